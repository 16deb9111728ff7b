/*
 * Opens the timeline web access screen. It shows the LMS title from the session, then
 * authenticates the session credentials with DoAuthenticateTimelineTask as soon as the view is
 * created. When the response carries a token, onLoginTimelineSucess builds an HTML page whose form
 * POSTs the token and fixed OAuth-style fields to ConfigHelper.timeLineWebUrl() and submits itself
 * through a script; a missing token shows a toast instead. Back navigation depends on a boolean
 * string resource, and cancelCloseApp returns true.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.auth.DoAuthenticateTimelineTask;
import com.velsatro.vmobile.api.to.auth.AuthTimelineResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class GeckoWebAccess extends FragmentBase {

    private UserCredentials credentials;

    public static Fragment newInstance(Context context) {
        return Fragment.instantiate(context, GeckoWebAccess.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.gecko_web_access, container, false);

        // Credentials and the title resource id both come from the UserSession singleton, so a
        // session must be set up before this fragment is shown.
        credentials = UserSession.getInstance().getUserCredentials();

        //Titulo do Gecko com o nome do LMS
        String lmsTitle = getResources().getString(UserSession.getInstance().getLmsTitleId());
        TextView tvTitle = (TextView) rootView.findViewById(R.id.search_title);
        tvTitle.setText(lmsTitle);

        //Requisição de Autenticação.
        doAuthenticateTimelineTask(credentials);

        return rootView;
    }

    /**
     * Runs the authentication task with the credentials serialized by toString; the result goes
     * straight to onLoginTimelineSucess.
     */
    private AsyncTask<?, ?, ?> doAuthenticateTimelineTask(final UserCredentials credentials) {

        return new DoAuthenticateTimelineTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {

                try {
                    // A response of another type makes this cast throw, and the exception's
                    // message is shown as a toast. A null transfer object instead reaches the
                    // failure toast in onLoginTimelineSucess.
                    onLoginTimelineSucess((AuthTimelineResponse) response.getTo());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }).execute(credentials.toString());
    }

    private void onLoginTimelineSucess(AuthTimelineResponse to) {
        // Both a response and a token are needed; without either, the user sees the failure toast.
        if (to != null && to.getToken() != null) {
            String htmlFormOpen = "<!DOCTYPE html>" +
                    "<html lang='en'> <head> " +
                    "<style>" +
                    "html{font-size:100%; font:inherit; vertical-align:baseline;}" +
                    "form#requisicao{display: flex; flex-direction: column; justify-content: center; min-height: 100vh; max-height:100vh;}" +
                    "form#requisicao > h4{text-align: center; margin: 0 !important;}" +
                    "body{background-color:#b8312f; color:#c57472; font-family:sans-serif; font-size:3em; padding:0; margin:0;}" +
                    "</style> " +
                    "</head> <body>" +
                    "<form id='requisicao' name='requisicao' action='" + ConfigHelper.timeLineWebUrl() + "' method='POST'>" +
                    "<h4>Preparando o ambiente...</h4>";

            String token = to.getToken();
            String state  = "1011098917719904";
            String tokenType  = "";
            String scopo  = "openid%20profile%20edebe-oauth";
            String audience  = "app-familia";

            // HashMap keeps no insertion order, so the hidden inputs may appear in any order,
            // which makes no difference to a form post.
            Map<String, String> params = new HashMap<>();
            params.put("id_token", token);
            params.put("state", state);
            params.put("token_type", tokenType);
            params.put("scope", scopo);
            params.put("audience", audience);

            // Each entry becomes a hidden input named by its key, with the value inserted as is.
            for (Map.Entry<String, String> param : params.entrySet() ) {
                htmlFormOpen+= "<input type='hidden' name='" + param.getKey() + "' value='" + param.getValue() + "'/>";
            }

            String htmlFormClose = "</form>";
            String htmlScriptOpen = "<script language='javascript'>";
            String htmlFormSubmit = "document.requisicao.submit();";

            // The page ends with a script that submits the form by its name, so the fields are
            // posted without any user action.
            String html = htmlFormOpen + htmlFormClose + htmlScriptOpen + htmlFormSubmit ;
        } else {
            Toast.makeText(getContext(), "Não foi possível autenticar.", Toast.LENGTH_LONG).show();
        }
    }

    private Boolean isFirstLmsUrl() {
        return UserSession.getInstance().getUrlId().equals("1");
    }

    @Override
    public boolean canBack() {
        // parseBoolean returns true only for the text "true" in any letter case. The screen
        // therefore allows back navigation unless that resource is "true".
        return !Boolean.parseBoolean(VMApplication.getInstance().getResources().getString(R.string.external_web_access_show_in_tab_bar));
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean cancelCloseApp() {
        // Returns true, overriding the base class default of false.
        return true;
    }
}
