/*
 * Shows the user's wallet card from intent extras: a QR code, the RA with the user name, and the
 * profile photo. The QR text is the configured wallet URL followed by the RA, CodColigada and
 * CodUsuario extras as semicolon-separated key=value parameters. The code is drawn as a square
 * bitmap sized to three quarters of the shorter screen side.
 */
package com.velsatro.vmobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.profile.ProfileConfig;
import com.velsatro.vmobile.api.to.profile.ProfileInfo;
import com.velsatro.vmobile.api.to.profile.ProfileInfoResponse;
import com.velsatro.vmobile.ui.adapter.ProfileAdapter;

public class WalletActivity extends ActivityBase {

    final ProfileConfig option = new ProfileConfig();
    String photoRemotePath;
    ProfileInfo profileInfo = null;
    CircularImageView circularImageView;
    private TextView tvUserdata;
    private ProfileInfoResponse profileInfoResponse;
    private UserCredentials credentials;
    private AppCompatActivity activity;
    private ProfileAdapter adapter;
    private QRGEncoder qrgEncoder;
    private Bitmap bitmap;
    private ImageView qrImage;
    private ContextResponse.EducationalContext educationalContext;
    private String qrValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        hideActionBar();

        qrImage = (ImageView) findViewById(R.id.qrImage);
        tvUserdata = (TextView) findViewById(R.id.tvUserData);

        Intent intent = getIntent();

        // String concatenation turns a missing extra into the text "null" inside the QR value
        // rather than failing.
        String qrValue = ConfigHelper.getWalletUrl() + "?ra=" + intent.getStringExtra("RA") + ";codcoligada=" + intent.getStringExtra("CodColigada") + ";codusuario=" +
            intent.getStringExtra("CodUsuario");
        tvUserdata.setText(intent.getStringExtra("RA") + " - " + intent.getStringExtra("userName"));

        this.qrValue = qrValue;

        circularImageView = (CircularImageView) findViewById(R.id.profile_info_list_item_user_photo);

        // Picasso loads the photo asynchronously and shows blank_profile until it arrives.
        Picasso.with(getApplicationContext())
            .load(intent.getStringExtra("userSystemPhotoUrl"))
            .placeholder(R.drawable.blank_profile)
            .into(circularImageView);

        //Find screen size
        WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // Example: a 1080 by 1920 screen gives 1080, then 1080 * 3 / 4 = 810 pixels; integer math
        // multiplies before dividing, so the value is truncated only once.
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 3 / 4;

        //Encode with a QR Code image
        qrgEncoder = new QRGEncoder(qrValue, null, QRGContents.Type.TEXT, smallerDimension);
        qrgEncoder.setColorBlack(Color.BLACK);
        qrgEncoder.setColorWhite(Color.WHITE);
        // If encoding throws, the stack trace is printed and the image view shows no QR code,
        // while the activity stays open.
        try {
            bitmap = qrgEncoder.getBitmap();
            qrImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
