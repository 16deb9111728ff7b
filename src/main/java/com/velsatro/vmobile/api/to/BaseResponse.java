/*
 * Extends AuthProxyError with a not-found-results flag. Both constructors only delegate to the
 * parent, so the flag starts false and changes only through setNotFoundResults.
 */
package com.velsatro.vmobile.api.to;

import com.velsatro.vmobile.api.to.auth.AuthProxyError;

import org.json.JSONObject;

public class BaseResponse extends AuthProxyError {
    /**
     * Indica para a aplicação que não foram encontrados resultados.
     */
    private boolean notFoundResults = false;

    public BaseResponse() {
        super();
    }

    public BaseResponse(JSONObject json) {
        super(json);
    }

    public boolean isNotFoundResults() {
        return notFoundResults;
    }

    public void setNotFoundResults(boolean notFoundResults) {
        this.notFoundResults = notFoundResults;
    }
}
