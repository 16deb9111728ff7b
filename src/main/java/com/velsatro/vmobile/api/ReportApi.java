/*
 * Reads the user's report list and the parameters of a single report from the load-balance host's
 * RESTful service, asking for JSON through format=json. Both methods add the ctx and tk headers.
 * On the session-expired status they notify the global observer and return null; otherwise they
 * map the body with the response type's createByJson, passing it the target class. A missing body
 * or any exception also yields null.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;
import com.velsatro.vmobile.api.to.report.ReportResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

public final class ReportApi {
    public static ReportResponse getReports(UserCredentials userCredentials, UserContext ctx){
        Hashtable<String, String> headers = new Hashtable<String, String>();

        // Report endpoints live under RESTfulServices.svc on the load-balance host, not on the API
        // host used by the profile calls.
        String url = String.format("%s/RESTfulServices.svc/user/reports?format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                userCredentials.getPersonType());

        try{
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null){
                String responseData = new String(httpResponse.getData());

                // createByJson takes the raw JSON text plus the class to build, rather than a
                // JSONObject as the profile responses do.
                return ReportResponse.createByJson(responseData, ReportResponse.class);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    public static ReportParamResponse getReportParameters(UserCredentials userCredentials, UserContext ctx, String reportID){
        Hashtable<String,String> headers = new Hashtable<String, String>();

        // reportID goes into the path as given, without URL encoding; for reportID 42 the path
        // ends in /report/param/42, followed by the query.
        String url = String.format("%s/RESTfulServices.svc/user/report/param/%s?format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                reportID,
                userCredentials.getPersonType());

        try {
            headers.put("tk",userCredentials.getToken());
            headers.put("ctx",ctx.toString());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            // Expiry wins over any body: the observer is told and nothing is parsed.
            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if(httpResponse.getData() != null){
                String data = new String(httpResponse.getData());

                return ReportParamResponse.createByJson(data, ReportParamResponse.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
