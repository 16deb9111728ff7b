/*
 * Wraps the feed endpoints of the API host as static blocking calls. Each method builds a URL from
 * the host and the caller's person type in the l parameter, adds the ctx and tk headers, sends one
 * HttpHelper request and turns the JSON reply into a response object. Every method follows the
 * same failure contract: a session-expired status is reported to the global observer and yields
 * null, as do an empty body and any exception thrown inside the try block. Listing methods page
 * through results with a reference id passed as before or after.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.Comment;
import com.velsatro.vmobile.api.to.feed.FeedCommentsResponse;
import com.velsatro.vmobile.api.to.feed.FeedLikeResponse;
import com.velsatro.vmobile.api.to.feed.FeedLikesResponse;
import com.velsatro.vmobile.api.to.feed.FeedResponse;
import com.velsatro.vmobile.api.to.feed.FeedShareLogResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Holds no state. Every call reads the host from the VMApplication singleton, so that instance
 * must exist before any method runs.
 */
public final class FeedApi {

    /**
     * Fetches one page of the feed. With a null feedReference the first page is requested;
     * otherwise nextInfo true asks for items before the reference and false for items after it.
     * For example, reference 42 with nextInfo true appends &before=42.
     */
    public static FeedResponse getMyFeeds(UserCredentials credentials, UserContext context, String feedReference,
                                          Boolean nextInfo) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/api/feed?l=%s", VMApplication.getInstance().getApiHost(),
                credentials.getPersonType());
        // nextInfo is unboxed here, outside the try block, so a non-null reference with a null
        // nextInfo throws a NullPointerException to the caller instead of producing a null result.
        if (feedReference != null) {
            url = url.concat(nextInfo ? "&before=" + feedReference :  "&after=" + feedReference);
        }

        try {
            // Hashtable rejects null values, so a null token or a null context makes these puts
            // throw, and the catch below turns that into a null result.
            headers.put("ctx", context.toString());
            headers.put("tk", credentials.getToken());
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);
            // The expired-session check comes before the body is read, so that reply is never
            // parsed. Callers get null and cannot tell this case from other failures by the return
            // value alone.
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }
            if (response.getData() != null) {
                // The body bytes are decoded with the platform default charset. A reply that is
                // not a JSON object makes the JSONObject constructor throw, which also ends in
                // null.
                String responseString = new String(response.getData());
                JSONObject object = new JSONObject(responseString);
                FeedResponse feedResponse = new FeedResponse(object);
                return feedResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Registers a like by POSTing to the same URL that getMyFeeds reads with GET, so the HTTP
     * method selects the action. The JSON body holds only feedId.
     */
    public static FeedLikeResponse sendLike(UserCredentials credentials, UserContext context, String feedId) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/api/feed?l=%s", VMApplication.getInstance().getApiHost(),
                credentials.getPersonType());

        try {
            headers.put("content-type", "application/json; charset=utf-8");
            headers.put("ctx", context.toString());
            headers.put("tk", credentials.getToken());
            // The body is built by concatenation: feedId abc yields {"feedId":"abc"}.
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers, "{\"feedId\":\"" + feedId + "\"}");
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }
            if (response.getData() != null) {
                String responseString = new String(response.getData());
                JSONObject object = new JSONObject(responseString);
                FeedLikeResponse likeResponse = new FeedLikeResponse(object);
                return likeResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes a like with a DELETE that sends no body, so feedId travels as a query parameter here
     * instead of in JSON as in sendLike.
     */
    public static FeedLikeResponse sendUnLike(UserCredentials credentials, UserContext context, String feedId) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/api/feed?l=%s&feedId=%s", VMApplication.getInstance().getApiHost(),
                credentials.getPersonType(), feedId);

        try {
            headers.put("content-type", "application/json; charset=utf-8");
            headers.put("ctx", context.toString());
            headers.put("tk", credentials.getToken());
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.DELETE, headers, null);
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }
            if (response.getData() != null) {
                String responseString = new String(response.getData());
                JSONObject object = new JSONObject(responseString);
                FeedLikeResponse likeResponse = new FeedLikeResponse(object);
                return likeResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pages the comments of one feed. The direction mapping is the reverse of getMyFeeds: nextInfo
     * true sends after and false sends before. For example, reference 7 with true appends &after=7
     * after the feedid parameter.
     */
    public static FeedCommentsResponse getMyFeedComments(UserCredentials credentials, UserContext context, String feedId,
                                                         String feedCommentReference, Boolean nextInfo) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/api/feed/comments?l=%s&feedid=%s", VMApplication.getInstance().getApiHost(),
                credentials.getPersonType(), feedId);
        if (feedCommentReference != null) {
            url = url.concat(nextInfo ? "&after=" + feedCommentReference :  "&before=" + feedCommentReference);
        }
        try {
            headers.put("ctx", context.toString());
            headers.put("tk", credentials.getToken());
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }
            if (response.getData() != null) {
                String responseString = new String(response.getData());
                JSONObject object = new JSONObject(responseString);
                FeedCommentsResponse commentsResponse = new FeedCommentsResponse(object);
                return commentsResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds a comment with a PUT and returns only the object nested under the Comment key of the
     * reply, not a wrapper response.
     */
    public static Comment sendComment(UserCredentials credentials, UserContext context, String feedId, String comment) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/api/feed/comments?l=%s", VMApplication.getInstance().getApiHost(),
                credentials.getPersonType());

        try {
            headers.put("content-type", "application/json; charset=utf-8");
            headers.put("ctx", context.toString());
            headers.put("tk", credentials.getToken());
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.PUT, headers,
                    "{\"feedId\":\"" + feedId + "\", \"comment\":" + JSONObject.quote(comment) + "}");
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }
            if (response.getData() != null) {
                String responseString = new String(response.getData());
                JSONObject object = new JSONObject(responseString);
                // optJSONObject returns null when the Comment key is absent or not an object, and
                // that null is passed on to the Comment constructor.
                return new Comment(object.optJSONObject("Comment"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pages the likes of one feed with the same after/before mapping as getMyFeedComments.
     * nextinfo must be non-null whenever a reference is given, because it is unboxed before the
     * try.
     */
    public static FeedLikesResponse getMyFeedLikes(UserCredentials credentials, UserContext context, String feedId,
                                                   String feedLikesReference, Boolean nextinfo) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/api/feed/likes?l=%s&feedid=%s", VMApplication.getInstance().getApiHost(),
                credentials.getPersonType(), feedId);
        if (feedLikesReference != null) {
            url = url.concat(nextinfo ? "&after=" + feedLikesReference : "&before=" + feedLikesReference);
        }

        try {
            headers.put("ctx", context.toString());
            headers.put("tk", credentials.getToken());
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }
            if (response.getData() != null) {
                String responseString = new String(response.getData());
                JSONObject object = new JSONObject(responseString);
                FeedLikesResponse likesResponse = new FeedLikesResponse(object);
                return likesResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Records that a feed was shared to another application by PUTting feedId and ShareAppName to
     * the shared endpoint. Both values go into the body as given, between literal quotes.
     */
    public static FeedShareLogResponse logFeedSharing(UserCredentials credentials, UserContext context, String feedId,
                                                      String applicationName) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/api/feed/shared?l=%s", VMApplication.getInstance().getApiHost(),
                credentials.getPersonType());

        try {
            headers.put("content-type", "application/json; charset=utf-8");
            headers.put("ctx", context.toString());
            headers.put("tk", credentials.getToken());
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.PUT, headers,
                    "{\"feedId\":\"" + feedId + "\", \"ShareAppName\":\"" + applicationName + "\"}");
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }
            if (response.getData() != null) {
                String responseString = new String(response.getData());
                JSONObject object = new JSONObject(responseString);
                FeedShareLogResponse logResponse = new FeedShareLogResponse(object);
                return logResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
