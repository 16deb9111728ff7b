/*
 * Fetches the user's context from the load-balance host, sending only the token header. On every
 * path that does not parse a body, it falls back to a ContextResponse built up front.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.util.Hashtable;

/**
 *
 * Classe responsável tratar todas as requisições relacionadas ao contexto do usuário
 */
public final class ContextApi {

    /**
     * Método responsável por obter o contexto
     *
     * @param userCredentials
     * @return
     */
    public static ContextResponse getContext(UserCredentials userCredentials) {

        String url = String.format("%s/RESTfulServices.svc/user/context?format=json&l=%s", VMApplication.getInstance().getLoadBalanceHost(), userCredentials.getPersonType());
        Hashtable<String, String> headers = new Hashtable<String, String>();
        headers.put("tk", userCredentials.getToken());
        ContextResponse result = new ContextResponse();

        try {

            Response r = HttpHelper.request(url, RequestMethod.GET, headers, null);
            // Unlike most calls in this package, an expired session returns that pre-built
            // response, not null, after notifying the global observer.
            if (r.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return result;
            }

            // The HTTP status is stored as the error code, but it survives only when the body is
            // null, since a parsed body replaces the whole object. For example, a 500 with no body
            // gives error code 500.
            result.setErrorCode(Integer.toString(r.getCode()));

            if (r.getData() != null) {
                return ContextResponse.createByJson(new String(r.getData()), ContextResponse.class);
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }
}
