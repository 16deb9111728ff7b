/*
 * Reads the user's class times for a week from the API host and the user's class events from the
 * load-balance host, wrapping each JSON reply in its response type. Both calls send the ctx and tk
 * headers. The session-expired status notifies the global observer and returns null, and an empty
 * body or any exception also gives null.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.schoolschedule.ClassEventResponse;
import com.velsatro.vmobile.api.to.schoolschedule.ClassTimeResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public final class SchoolScheduleApi {
    public static ClassTimeResponse getMyClassTimes(UserCredentials userCredentials, UserContext ctx, String week) {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        // week is inserted into the query as given; a week of 3 yields times?week=3, followed by
        // the person type.
        String url = String.format("%s/api/times?week=%s&l=%s",
                VMApplication.getInstance().getApiHost(),
                week,
                userCredentials.getPersonType());
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            // Checked first, so an expired token never reaches JSON parsing.
            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                JSONObject jsonObject = new JSONObject(jsonResponse);
                return new ClassTimeResponse(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ClassEventResponse getMyClassEvents(UserCredentials userCredentials, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        // Events come from the RESTfulServices.svc service rather than the API host used for
        // times, and they take no week parameter.
        String url = String.format("%s/RESTfulServices.svc/user/events?l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                userCredentials.getPersonType());
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                // A body that is not a JSON object throws JSONException, and the method returns
                // null from its final line.
                JSONObject jsonObject = new JSONObject(jsonResponse);

                return new ClassEventResponse(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
