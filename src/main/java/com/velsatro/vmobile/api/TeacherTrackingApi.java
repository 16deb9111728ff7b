/*
 * Posts a teacher's time-clock record as JSON to the API host, with the user's context and token
 * headers. Unlike the other calls here, it reports failure by throwing: a non-200 status becomes
 * an Exception carrying the server's ErrorDetailed text, or a fixed Portuguese message when that
 * text cannot be read. It returns null when the session has expired, after notifying the global
 * observer, or when a 200 reply has no body.
 */
package com.velsatro.vmobile.api;

import android.util.Log;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.tracking.TeacherTrackingRecord;
import com.velsatro.vmobile.api.to.tracking.TeacherTrackingRecordResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public final class TeacherTrackingApi {

    public static TeacherTrackingRecordResponse putTrackingRecord(UserCredentials userCredentials, UserContext userContext,
                                                                  TeacherTrackingRecord trackingRecord) throws Exception {
        Hashtable<String, String> headers = new Hashtable<>();
        String url = String.format("%s/api/teacher/tracking?l=%s",
                VMApplication.getInstance().getApiHost(),
                userCredentials.getPersonType());

        try {
            headers.put("content-type", "application/json; charset=utf-8");
            headers.put("ctx", userContext.toString());
            headers.put("tk", userCredentials.getToken());
            // The record's toString() is sent as the request body.
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers, trackingRecord.toString());
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            } else if (response.getCode() == 200) {
                if (response.getData() != null) {
                    String json = new String(response.getData());
                    JSONObject jObj = new JSONObject(json);
                    return new TeacherTrackingRecordResponse(jObj);
                } else {
                    return null;
                }
            } else {
                // This default message is kept when the error body is absent or lacks
                // ErrorDetailed. A null body makes new String throw, which is caught and logged
                // just below.
                String message = "Não foi possível realizar a batida de ponto";
                try {
                    JSONObject jObj = new JSONObject(new String(response.getData()));
                    message = jObj.getString("ErrorDetailed");
                } catch (Exception e) {
                    Log.e("TeacherTrackingResponse", e.getLocalizedMessage());
                }
                throw new Exception(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
