/*
 * Fetches the user's finance entries from the load-balance host and wraps the JSON in a
 * SchoolEntriesResponse. The ctx and tk headers go with the GET. The session-expired status
 * notifies the global observer and returns null, as do an empty body and any exception, so a null
 * result does not tell these cases apart.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.schoolfinance.SchoolEntriesResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public final class SchoolFinanceApi {
    public static SchoolEntriesResponse getEntries (UserCredentials userCredentials, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        
        // Unlike the other RESTfulServices.svc calls, this query carries no format=json parameter,
        // only l.
        String url = String.format("%s/RESTfulServices.svc/user/finances?l=%s", VMApplication.getInstance().getLoadBalanceHost(),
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
                
                // A body that is not a JSON object throws here and ends in the catch with a null
                // result.
                JSONObject jsonObject = new JSONObject(jsonResponse);
                return new SchoolEntriesResponse(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
}
