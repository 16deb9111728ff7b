/*
 * Reads and writes the user's report preferences on the load-balanced REST host: marking a report
 * as favourite, listing favourite reports and saving the order of report icons. Each call sends
 * the user context and token as ctx and tk headers. An expired session notifies the global
 * observer and returns the response object as it stood, not null. The two write calls map 200 to
 * success and otherwise parse the reply body into a UserPrefsResponse. Exceptions are printed and
 * their message is stored as the error.
 */
package com.velsatro.vmobile.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.favorites.ReportPrefOrder;
import com.velsatro.vmobile.api.to.favorites.UserPrefsResponse;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.List;

public final class UserPrefsApi {
    public static UserPrefsResponse setFavoriteReport(UserCredentials userCredentials, UserContext userContext, Report report, boolean favorite) {
        UserPrefsResponse responseAction = new UserPrefsResponse();
        Hashtable<String, String> headers = new Hashtable<>();

        // Native reports are addressed by their tipo and other reports by their layout id. The
        // last path segment is the literal true or false, so favouriting a native report with tipo
        // 5 posts to .../reports/5/true.
        boolean isNative = report.isNative();
        String url = "";
        if(isNative)
          url = String.format("%s/RESTfulServices.svc/user/userpref/reports/%s/%s",
                                VMApplication.getInstance().getLoadBalanceHost(),
                                report.getTipo(),
                                (favorite ? "true" : "false"));
        else
            url = String.format("%s/RESTfulServices.svc/user/userpref/reports/%s/%s",
                    VMApplication.getInstance().getLoadBalanceHost(),
                    report.getIdLayout(),
                    (favorite ? "true" : "false"));
        try {
            headers.put("content-type", "application/json");
            headers.put("ctx", userContext.toString());
            headers.put("tk", userCredentials.getToken());

            // The POST body is empty because the path carries all the data.
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers, "");
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                // On expiry the fresh object is returned, with success not set and no error.
                return responseAction;
            } else if(response.getCode() == 200) {
                responseAction.setSuccess(true);
            }else{
                // createByJson replaces the local object with one built from the error body.
                responseAction = UserPrefsResponse.createByJson(new String(response.getData()), UserPrefsResponse.class);
            }
        }catch(Exception e){
            e.printStackTrace();
            responseAction.setError(e.getMessage());
        }
        return responseAction;
    }

    public static ReportResponse getFavoriteReports(UserCredentials userCredentials, UserContext userContext) {
        ReportResponse reportListResponse = new ReportResponse();
        Hashtable<String, String> headers = new Hashtable<>();

        String url = String.format("%s/RESTfulServices.svc/user/userpref/reports",
                VMApplication.getInstance().getLoadBalanceHost());

        try {
            headers.put("content-type", "application/json");
            headers.put("ctx", userContext.toString());
            headers.put("tk", userCredentials.getToken());
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return reportListResponse;
            } else if (response.getCode() == 200) {
                String json = new String(response.getData(), "UTF-8");
                Type listReport = new TypeToken<List<Report>>() {}.getType();
                List<Report> list = new Gson().fromJson(json, listReport);
                reportListResponse.setReports(list);
            }else{
                // Any other non-expiry status returns null, while expiry returns an empty
                // ReportResponse, so callers must handle both results.
                return null;
            }
        }catch(Exception e){
            // A failed request or parse returns the ReportResponse as created, with no error set.
            e.printStackTrace();
        }
        return reportListResponse;
    }

    public static UserPrefsResponse setReportIconsOrder(UserCredentials userCredentials, UserContext userContext, List<ReportPrefOrder> list) {
        UserPrefsResponse responseAction = new UserPrefsResponse();
        Hashtable<String, String> headers = new Hashtable<>();

        // Here the l parameter comes from the context's user type, not from the credentials'
        // person type used by the other calls.
        String url = String.format("%s/RESTfulServices.svc/user/userpref/reports/setpos?l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                userContext.getUsrType());

        try {
            headers.put("content-type", "application/json");
            headers.put("ctx", userContext.toString());
            headers.put("tk", userCredentials.getToken());
            // The body is the list's toString(), so its shape depends on how List and
            // ReportPrefOrder render themselves.
            HttpHelper.Response response = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers, list.toString());
            if (response.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return responseAction;
            } else if(response.getCode() == 200) {
                responseAction.setSuccess(true);
            }else{
                responseAction = UserPrefsResponse.createByJson(new String(response.getData()), UserPrefsResponse.class);
            }
        }catch(Exception e){
            e.printStackTrace();
            responseAction.setError(e.getMessage());
        }
        return responseAction;
    }
}
