/*
 * Shows a student's wallet screen: the first context's RA and the user name as text, a QR code of
 * a wallet URL built from session data, and the profile photo. The text and URL are read from
 * UserSession when the view is created, and the QR bitmap is encoded at once at a size taken from
 * the screen. The photo is loaded only after GetProfileInfoTask answers: its result stores the
 * photo URL in UserSession, then the completion callback loads that URL into the circular image.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.profile.GetProfileInfoTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.api.to.profile.ProfileConfig;
import com.velsatro.vmobile.api.to.profile.ProfileInfo;
import com.velsatro.vmobile.api.to.profile.ProfileInfoResponse;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ProfileAdapter;

import java.util.Observable;

public class WalletFragment extends FragmentBase {

    private ImageView qrImage;
    private String qrValue;
    private QRGEncoder qrgEncoder;
    private Bitmap bitmap;
    private TextView tvUserdata;
    CircularImageView circularImageView;
    private AppCompatActivity activity;
    private ProfileInfoResponse profileInfoResponse;
    final ProfileConfig option = new ProfileConfig();
    ProfileInfo profileInfo = null;
    String photoRemotePath;
    private ProfileAdapter adapter;

    /**
     * Created with no arguments; the data comes from the Home activity and UserSession.
     */
    public static Fragment newInstance(Context context) {
        return WalletFragment.instantiate(context, WalletFragment.class.getName(), null);
    }

    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.wallet_student, container, false);

        // The host activity must be a Home.
        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();

        qrImage = (ImageView) view.findViewById(R.id.qrImage);

        tvUserdata = (TextView) view.findViewById(R.id.tvUserData);
        // Assumes the session user has at least one context; the RA comes from the first one.
        tvUserdata.setText(UserSession.getInstance().getUserContext().getContexts().get(0).getRA()
                + " - " + UserSession.getInstance().getUserContext().getUserName());

        circularImageView = (CircularImageView) view.findViewById(R.id.profile_info_list_item_user_photo);

        // Parameters follow '?' separated by ';'. The RA comes from the user context but
        // codcoligada comes from studentContext, each taken from its first entry.
        qrValue = ConfigHelper.getWalletUrl()
                +"?ra="+UserSession.getInstance().getUserContext().getContexts().get(0).getRA()
                +";codcoligada="+UserSession.getInstance().studentContext.getContexts().get(0).getCodColigada()
                +";codusuario="+UserSession.getInstance().getStudent().getLogin()
                ;


        // The task runs asynchronously, so the QR code below is drawn before the photo arrives.
        getProfileInfoTask(this.credentials, this.educationalContext, new Runnable() {
            @Override
            public void run() {
                loadUserSystemPhotoToImageView();

            }
        });


        // QR code side is 3/5 of the smaller screen dimension
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        // Integer math: a 1080×1920 screen gives 1080, and 1080 * 3 / 5 = 648 pixels.
        smallerDimension = smallerDimension * 3 / 5;
        qrgEncoder = new QRGEncoder(
                qrValue, null,
                "TEXT_TYPE",
                smallerDimension);
        qrgEncoder.setColorBlack(Color.BLACK);
        qrgEncoder.setColorWhite(Color.WHITE);
        // If encoding fails, the exception is only printed and the image view stays empty.
        try {
            bitmap = qrgEncoder.getBitmap();
            qrImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
    /**
     * The same blank profile image is shown while loading and on error.
     */
    private void loadUserSystemPhotoToImageView() {
        Picasso.with(getActivity()).load(UserSession.getInstance().getUserSystemPhotoUrl())
                .placeholder(R.drawable.blank_profile).error(R.drawable.blank_profile)
                .into(circularImageView);
    }
    /**
     * Sends credentials, the context and "System". A non-null response saves the profile and its
     * photo URL; the callback then runs even when the response was null, loading whatever URL
     * UserSession already holds.
     */
    private AsyncTask<?, ?, ?> getProfileInfoTask(final UserCredentials credentials,
                                                  final ContextResponse.EducationalContext context, final Runnable completeCallback) {
        GetProfileInfoTask task;
        task
                = new GetProfileInfoTask(new TaskResult() {

            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task,
                                     TaskResponse response) {
                try {
                    finishFragment();

                    if (response.getTo() != null) {
                        profileInfoResponse = (ProfileInfoResponse) response.getTo();

                        profileInfo = profileInfoResponse.getProfile();
                        photoRemotePath = profileInfo.getUserPhoto();
                        // Saving the URL in UserSession is what lets
                        // loadUserSystemPhotoToImageView find it.
                        UserSession.getInstance().setUserSystemPhotoUrl(profileInfo.getUserPhoto());
                    }

                    if (completeCallback != null) {
                        completeCallback.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return task
                .execute(credentials.toString(), context.toString(),"System");
    }
    /**
     * Context changes are ignored; the screen keeps the data read when the view was created.
     */
    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Back presses are ignored by this fragment.
     */
    @Override
    public void onBackPressed() {
        return;
    }
}
