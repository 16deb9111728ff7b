/*
 * Fetches the signed-in user's grades from the load-balanced REST host and turns the JSON reply
 * into a SchoolScoresResponse. The caller gets null in three cases: the session has expired (the
 * global observer is told first), the reply has no body, or building the request, the call or the
 * parsing throws, since exceptions are only printed.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.schoolscore.SchoolScoresResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public final class SchoolScoreApi {

    public static SchoolScoresResponse getScores(UserCredentials userCredentials, UserContext userContext) {
        Hashtable<String, String> headers = new Hashtable<>();

        // The l query parameter carries the credentials' person type, so each kind of user reaches
        // the same endpoint.
        String url = String.format("%s/RESTfulServices.svc/user/grades?l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                userCredentials.getPersonType());

        SchoolScoresResponse schoolScoresResponse = null;
        try {
            headers.put("ctx", userContext.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);
            // The session-expired code is checked before any body is read, so an expired-token
            // reply never reaches the JSON parser.
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            } else if (response.getData() != null) {
                String json = new String(response.getData());
                JSONObject jObj = new JSONObject(json);
                schoolScoresResponse = new SchoolScoresResponse(jObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return schoolScoresResponse;
    }
}
