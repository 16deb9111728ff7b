/*
 * Fetches the signed-in user's profile and uploads a profile photo over HTTP, turning each JSON
 * reply into a response object. Both calls send the user context and token as the ctx and tk
 * headers. On the session-expired status code they notify the application's global observer and
 * return null. Any exception in a request is printed and also gives null, so callers must handle a
 * null result for expiry, for failure and, in getMyProfile, for an empty body.
 */
package com.velsatro.vmobile.api;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.profile.ProfileInfoResponse;
import com.velsatro.vmobile.api.to.profile.ProfileUploadResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.io.File;
import java.util.Hashtable;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public final class ProfileApi {
    /**
     * Defaults the photo source to Feed, which gives the same request as passing null to the
     * three-argument overload, since that overload also falls back to Feed.
     */
    public static ProfileInfoResponse getMyProfile(UserCredentials userCredentials, UserContext ctx) {
        return getMyProfile(userCredentials, ctx, "Feed");
    }

    public static ProfileUploadResponse uploadPhoto(
            UserCredentials userCredentials,
            UserContext ctx,
            String file){
        Hashtable<String, String> headers = new Hashtable<String, String>();
        // The l query parameter carries the person type. The URL is built before the try, so a
        // null userCredentials throws out of this method instead of yielding null.
        String url = String.format("%s/api/photo/upload?l=%s",
                VMApplication.getInstance().getApiHost(),
                userCredentials.getPersonType());

        try{
            File photoFile = new File(file);

            // Two form parts: a fixed string field and the photo itself, named after the file's
            // own name, so a path ending in me.jpg sends a part named me.jpg.
            Part[] parts = {
                    new StringPart("param_name", "value"),
                    new FilePart(photoFile.getName(), photoFile)};

            HttpPost request = new HttpPost(url);

            // Headers are filled inside the try, so a null ctx is caught and gives null.
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.addHeaders(headers, request);

            request.setEntity(new MultipartEntity(parts, request.getParams()));

            // Sent through the shared client directly rather than through HttpHelper.request,
            // because the body here is a multipart entity, not a string.
            HttpHelper.Response response = HttpHelper.getResponse(HttpHelper.getHttpClient().execute(request));

            // Checked before parsing, so an expired session produces the observer notification
            // instead of a JSON parse attempt.
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            // Decoded with the platform's default charset before JSON parsing; any failure from
            // here on lands in the catch and gives null.
            String responseStr = new String(response.getData());
            JSONObject jsonObject = new JSONObject(responseStr);

            return new ProfileUploadResponse(jsonObject);

        } catch (Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    public static ProfileInfoResponse getMyProfile(UserCredentials userCredentials, UserContext ctx, String photoSource) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url;

        // A null source falls back to Feed, so the query always carries a photoSource value; any
        // other value goes into the URL unencoded.
        if (photoSource == null){
            photoSource = "Feed";
        }
        url = String.format("%s/api/user/profile?l=%s&photoSource=%s",
                VMApplication.getInstance().getApiHost(),
                userCredentials.getPersonType(),
                photoSource);
        try {

            // This is the only request in the class that declares a JSON content type.
            headers.put("content-type", "application/json; charset=utf-8");
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            // A missing body skips the if and falls out of the try to the final null.
            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                JSONObject jsonObject = new JSONObject(jsonResponse);
                return new ProfileInfoResponse(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
