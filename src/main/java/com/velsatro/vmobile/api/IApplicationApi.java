/*
 * Calls the ticket service on the load-balance host, not the API host that the feed calls use,
 * with one static blocking request per method. Each method builds a URL under
 * /VTKTicketServices.svc/user/tk with the person type in l, sends the ctx and tk headers through
 * HttpHelper, and wraps the JSON reply in a response object. A session-expired status notifies the
 * global observer and returns null; an empty body or any exception inside the try also returns
 * null. Write calls send the toString form of a request object as a JSON body.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.request.IAGroupsResponse;
import com.velsatro.vmobile.api.to.ia.request.params.IAParamResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicket;
import com.velsatro.vmobile.api.to.ia.search.IASearchStatusResponse;
import com.velsatro.vmobile.api.to.ia.ticket.IATicketResponse;
import com.velsatro.vmobile.api.to.ia.ticket.add.IATicketComment;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Stateless. Access to the host and the observer all goes through the VMApplication singleton.
 */
public final class IApplicationApi {

    /**
     * Requests the status endpoint with only the l parameter and the two headers.
     */
    public static IASearchStatusResponse getSearchStatus(UserCredentials credentials, UserContext context) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/VTKTicketServices.svc/user/tk/status?l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), credentials.getPersonType());

        try {
            headers.put("ctx", context.toString());
            headers.put("tk", credentials.getToken());
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);
            // Checked before the body is read, so an expired session is reported through the
            // observer and its reply is never parsed.
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }
            if (response.getData() != null) {
                // Bytes are decoded with the platform default charset before JSON parsing.
                // Malformed JSON throws and is caught below.
                String responseString = new String(response.getData());
                return new IASearchStatusResponse(new JSONObject(responseString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ticketReference is inserted as a path segment without URL encoding. For example, reference
     * 15 gives .../tk/tickets/15?l=..., so the value must already be valid inside a path.
     */
    public static IATicketResponse getMyTickets(UserCredentials credentials, UserContext context, String ticketReference) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/VTKTicketServices.svc/user/tk/tickets/%s?l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), ticketReference, credentials.getPersonType());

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
                return new IATicketResponse(new JSONObject(responseString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches groups with the same header and failure handling as the other reads. Only the groups
     * path and the response type differ.
     */
    public static IAGroupsResponse getGroups(UserCredentials credentials, UserContext context) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/VTKTicketServices.svc/user/tk/groups?l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), credentials.getPersonType());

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
                IAGroupsResponse iaResponse = new IAGroupsResponse(new JSONObject(responseString));
                return iaResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts a ticket comment and parses the reply as IATicketResponse, the same type that
     * getMyTickets returns.
     */
    public static IATicketResponse addTicketCommet(UserCredentials credentials, UserContext context, IATicketComment comment) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/VTKTicketServices.svc/user/tk/tickets/add?l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), credentials.getPersonType());

        try {
            headers.put("content-type", "application/json; charset=utf-8");
            headers.put("ctx", context.toString());
            headers.put("tk", credentials.getToken());
            // The body is comment.toString(). Nothing here serializes fields, so that method must
            // produce the JSON the service expects. A null comment throws inside the try and
            // yields null.
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers,
                    comment.toString());
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }
            if (response.getData() != null) {
                String responseString = new String(response.getData());
                return new IATicketResponse(new JSONObject(responseString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * requestId becomes the path segment before /params: id 3 gives .../tk/3/params?l=... without
     * URL encoding.
     */
    public static IAParamResponse getRequestParams(UserCredentials credentials, UserContext context, String requestId) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/VTKTicketServices.svc/user/tk/%s/params?l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), requestId, credentials.getPersonType());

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
                return new IAParamResponse(new JSONObject(responseString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a ticket by posting ticket.toString() to the create endpoint and wraps the reply in
     * IARequestResponse.
     */
    public static IARequestResponse sendTicket(UserCredentials credentials, UserContext context, IARequestTicket ticket) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/VTKTicketServices.svc/user/tk/create?l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), credentials.getPersonType());

        try {
            headers.put("content-type", "application/json; charset=utf-8");
            headers.put("ctx", context.toString());
            headers.put("tk", credentials.getToken());
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers,
                    ticket.toString());
            // As in every call here, an expired session ends the method before the body is read.
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }
            if (response.getData() != null) {
                String responseString = new String(response.getData());
                return new IARequestResponse(new JSONObject(responseString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
