// Stand-in for Google Maps' MapView (play-services-maps needs Play services on the device, which
// the Robolectric runs lack): a frame that shows, as text, where the camera of its map points.
// No tiles are fetched or drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class MapView extends FrameLayout {

    private final TextView position;
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub shows the camera as text, where the real MapView draws map tiles.
        position = new TextView(context);
        position.setGravity(Gravity.CENTER);
        position.setText("Mapa");
        addView(position, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Nothing to restore: the text map keeps no state. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Nothing to resume: the text map draws nothing in the background. */
    public void onResume() {
    }

    /** Nothing to pause: the text map draws nothing in the background. */
    public void onPause() {
    }

    /** Nothing to release: the text map holds no resources. */
    public void onDestroy() {
    }

    /** Nothing to trim: the text map caches nothing. */
    public void onLowMemory() {
    }

    /** Hands this view's map to the callback later on the main thread, as the real view does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new GoogleMap(MapView.this);
                }
                callback.onMapReady(map);
            }
        });
    }

    void showCamera(CameraUpdate update) {
        position.setText(String.format(Locale.US, "Mapa: %.6f, %.6f (zoom %.0f)",
                update.target.latitude, update.target.longitude, update.zoom));
    }
}
