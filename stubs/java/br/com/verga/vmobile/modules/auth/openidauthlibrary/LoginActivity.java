// Stand-in for the OpenID sign-in library's LoginActivity (not served): a plain sign-in form built in
// code. It sends the user and password the way the app's own authenticate call does (GET
// <vmobileApiHost>/RESTfulServices.svc/user/auth with the "vmu" header and the Base64 password in
// "vmp") and returns a successful JSON reply as the "vmobile_token" result extra; a refused sign-in
// shows the server's error on the form.
package br.com.verga.vmobile.modules.auth.openidauthlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoginActivity extends Activity {

    private EditText edtUser;
    private EditText edtPass;
    private Button btnEnter;
    private TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        edtUser = new EditText(this);
        edtUser.setHint("Usuário");
        edtUser.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(edtUser);

        edtPass = new EditText(this);
        edtPass.setHint("Senha");
        edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(edtPass);

        btnEnter = new Button(this);
        btnEnter.setText("Entrar");
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(btnEnter);

        txtMessage = new TextView(this);
        layout.addView(txtMessage);

        setContentView(layout);
    }

    private void signIn() {
        final String host = getIntent().getStringExtra("vmobileApiHost");
        final String user = edtUser.getText().toString();
        final String password = edtPass.getText().toString();

        btnEnter.setEnabled(false);
        txtMessage.setText(null);

        new AsyncTask<Void, Void, String>() {
            private Exception error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(host + "/RESTfulServices.svc/user/auth?l=").openConnection();
                    try {
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("vmu", user);
                        connection.setRequestProperty("vmp", Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));

                        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                        if (in == null) {
                            return null;
                        }
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            body.write(buffer, 0, read);
                        }
                        in.close();
                        return body.toString("UTF-8");
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String json) {
                btnEnter.setEnabled(true);
                JSONObject reply = null;
                try {
                    reply = json != null && json.length() > 0 ? new JSONObject(json) : null;
                } catch (JSONException e) {
                    error = e;
                }
                if (reply != null && reply.optBoolean("Success")) {
                    Intent data = new Intent();
                    data.putExtra("vmobile_token", json);
                    setResult(RESULT_OK, data);
                    finish();
                } else if (reply != null) {
                    // a refused sign-in keeps the user on the form with the server's error
                    txtMessage.setText(reply.optString("error"));
                } else {
                    txtMessage.setText(error != null ? error.getLocalizedMessage() : "Sem resposta do servidor.");
                }
            }
        }.execute();
    }
}
