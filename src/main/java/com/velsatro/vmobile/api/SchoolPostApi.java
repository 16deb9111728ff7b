/*
 * Fetches, for a teacher, the receivers of one class message from the API host and wraps the JSON
 * reply in a SchoolClassPostReceiversResponse. It follows the same pattern as the other API calls:
 * ctx and tk headers, an observer notification plus null on the session-expired status, and null
 * for an empty body or any exception.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.schoolclassposts.SchoolClassPostReceiversResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public class SchoolPostApi {
    public static SchoolClassPostReceiversResponse getSchoolPostReceiversList(UserCredentials userCredentials, UserContext ctx, String messageId, String classCode) {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        // classCode and messageId are appended by plain concatenation after formatting, without
        // encoding. For example, classCode 7B and messageId 99 add &classCode=7B&messageId=99, and
        // a null value becomes the text null.
        String url = String.format("%s/api/teacher/class/message/receivers?l=%s",
                VMApplication.getInstance().getApiHost(),
                userCredentials.getPersonType()).concat("&classCode="+classCode+"&messageId="+messageId);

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

                JSONObject jsonObject = new JSONObject(jsonResponse);
                return new SchoolClassPostReceiversResponse(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
