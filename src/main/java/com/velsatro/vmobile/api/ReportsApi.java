/*
 * Fetches a teacher's face list from the API host and wraps the JSON reply in a FacesResponse. The
 * request carries the ctx and tk headers, and the session-expired status notifies the global
 * observer. That case, an empty body and any exception all return null.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.faces.FacesResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public final class ReportsApi {

    public static FacesResponse getStudentsFaces(UserCredentials userCredentials, UserContext ctx, String schoolSubClass) {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        // Built outside the try, so a null userCredentials throws to the caller rather than
        // returning null.
        String url = String.format("%s/api/teacher/facelist?l=%s",
                VMApplication.getInstance().getApiHost(),
                userCredentials.getPersonType());

        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                // Parsed into a JSONObject first; malformed JSON throws JSONException, which the
                // catch turns into null.
                JSONObject jsonObject = new JSONObject(jsonResponse);
                return new FacesResponse(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
