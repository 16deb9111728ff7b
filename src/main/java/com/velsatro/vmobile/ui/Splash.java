/*
 * Shows the splash layout and, after a two-second delay, initializes UserSession. If stored
 * credentials carry a non-empty token, it runs Login.getContextTask with Splash's own callbacks so
 * the user can go straight to Home. Otherwise, and also offline or on a context error, it sends
 * the user to sign in, through either the OpenID LoginActivity or the Login screen, as a boolean
 * resource selects. A successful OpenID result is turned into credentials and the context check
 * runs again.
 */
package com.velsatro.vmobile.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import br.com.verga.vmobile.modules.auth.openidauthlibrary.LoginActivity;

import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.attendance.AuthenticateResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.helper.NetworkHelper;

public class Splash extends ActivityBase {

    public Login.OnCompleteContextTasks onCompleteContextTasks;
    private TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideActionBar();
        setContentView(R.layout.splash);

        txtMessage = (TextView) findViewById(R.id.splash_message);

        initApp();
    }

    private void initApp() {

        // The session is initialized inside the delayed runnable, so it is ready before
        // getUserContext reads the stored credentials.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                txtMessage.setText(null);
                UserSession.getInstance().init(getApplicationContext());
                getUserContext();

            }// run
        }, 2000);
    }

    private void getUserContext() {
        UserCredentials userCredentials = UserSession.getInstance().getUserCredentials();
        if (userCredentials != null &&
                userCredentials.getToken() != null &&
                userCredentials.getToken().length() > 0) {

            // Created with new and never started as an activity; only its context task and
            // callback field are used.
            Login loginActivity = new Login();
            loginActivity.onCompleteContextTasks = getOnCompleteContextTasks();

            if(!NetworkHelper.isOnline(this)){
                Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                navigateToLogin();
                return;
            }

            final AsyncTask service = loginActivity.getContextTask(userCredentials);
            showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    service.cancel(true);
                }
            });
        }else{
            navigateToLogin();
        }
    }

    private void navigateToLogin() {
        if(getResources().getBoolean(R.bool.login_openid_enabled)){
            loginWithOpenId();

        }else{
            showLogin();
        }
    }
    private void loginWithOpenId() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("vmobileApiHost", ConfigHelper.getApiHost());
        // Request code 100 is matched in onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && requestCode == 100){
            // The extra holds AuthenticateResponse JSON. On success it builds credentials from the
            // token, person type and optional new user id, and getUserContext then sees that
            // token; any other outcome leaves the user on the splash screen.
            String token = data.getStringExtra("vmobile_token");
            if(token != null) {
                AuthenticateResponse auth = AuthenticateResponse.createByJson(token, AuthenticateResponse.class);
                if(auth.isSuccess()){

                    UserCredentials cred = new UserCredentials();
                    cred.setToken(auth.getToken());
                    cred.setPersonType(auth.getPersonType());

                    if (auth.getNewUserId() != null)
                        cred.setLogin(auth.getNewUserId());

                    UserSession.getInstance().setUserCredentials(cred);
                    UserSession.getInstance().setExternalParams(auth.getExternalProps());
                    getUserContext();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showLogin() {
        startActivity(new Intent(this, Login.class));
        finish();
    }

    private void showHome() {
        hideActionBar();
        Intent homeActivity = new Intent(this, Home.class);
        // Passes the notification flag from the launching intent on to Home.
        if (getIntent().getBooleanExtra("should_process_notifiction", false))
            homeActivity.putExtra("should_process_notifiction", true);

        startActivity(homeActivity);
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        finish();
    }


    /**
     * For Splash an error hides the dialog, shows any message and falls back to the sign-in path;
     * completion opens Home.
     */
    private Login.OnCompleteContextTasks getOnCompleteContextTasks() {

        return new Login.OnCompleteContextTasks() {
            @Override
            public void onContextError(String message) {

                hideProgressDialog();

                if (message != null) {
                    Toast.makeText(Splash.this, message, Toast.LENGTH_LONG).show();
                }

                navigateToLogin();
            }

            @Override
            public void onGetSysParamsCompleted(Boolean success) {

                hideProgressDialog();

                if (success){
                    showHome();
                }

            }
        };
    }
}
