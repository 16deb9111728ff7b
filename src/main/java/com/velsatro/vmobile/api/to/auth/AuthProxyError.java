/*
 * Carries an authentication error with a title, instructions and a payload string. The JSON
 * constructor fills only those three, reading missing keys as empty strings; Error and
 * ErrorDetailed stay null until their setters run.
 */
package com.velsatro.vmobile.api.to.auth;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class AuthProxyError extends To {

    private String Error;
    private String ErrorDetailed;
    private String AuthInstructions;
    private String AuthTitle;
    private String Payload;

    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public AuthProxyError() {
    }

    /**
     * Does not read "Error" or "ErrorDetailed" from the JSON, so those getters return null for
     * objects built here.
     */
    public AuthProxyError(JSONObject json) {
        AuthInstructions = json.optString("AuthInstructions");
        AuthTitle = json.optString("AuthTitle");
        Payload = json.optString("Payload");
    }

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        this.Error = error;
    }

    public String getErrorDetailed() {
        return ErrorDetailed;
    }

    public void setErrorDetailed(String errorDetailed) {
        this.ErrorDetailed = errorDetailed;
    }

    public String getAuthTitle() {
        return AuthTitle;
    }

    public void setAuthTitle(String authTitle) {
        this.AuthTitle = authTitle;
    }

    public String getAuthInstructions() {
        return AuthInstructions;
    }

    public void setAuthInstructions(String authInstructions) {
        this.AuthInstructions = authInstructions;
    }

    public String getPayload() {
        return Payload;
    }

    public void setPayload(String payload) {
        this.Payload = payload;
    }
}
