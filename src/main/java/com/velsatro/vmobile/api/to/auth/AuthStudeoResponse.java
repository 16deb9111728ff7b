/*
 * Copies the "token" field of a JSON reply, an empty string when absent, and marks success once
 * the constructor finishes.
 */
package com.velsatro.vmobile.api.to.auth;

import org.json.JSONObject;

public class AuthStudeoResponse {

    private boolean success = false;
    private String token;

    public AuthStudeoResponse(JSONObject json) {
        token = json.optString("token");
        success = true;
    }

    public String getToken() {
        return token;
    }

    public boolean isSuccess() {
        return success;
    }
}
