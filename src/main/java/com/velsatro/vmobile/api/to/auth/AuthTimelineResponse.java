/*
 * Reads id_token, expires_in, token_type and refresh_token from a JSON reply as strings, empty
 * when missing. It exposes only the id token, plus a success flag that the constructor always
 * sets.
 */
package com.velsatro.vmobile.api.to.auth;

import org.json.JSONObject;

public class AuthTimelineResponse {

    private boolean success;
    private String idToken;
    private String expiresIn;
    private String tokenType;
    private String refreshToken;

    public AuthTimelineResponse(JSONObject json) {
        idToken = json.optString("id_token");
        expiresIn = json.optString("expires_in");
        tokenType = json.optString("token_type");
        refreshToken = json.optString("refresh_token");
        success = true;
    }

    public String getToken() {
        return idToken;
    }

    public boolean isSuccess() {
        return success;
    }
}
