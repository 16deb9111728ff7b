/*
 * Holds an error text, a detailed error text and a success flag read from a JSON object, with
 * setters to change them afterwards.
 */
package com.velsatro.vmobile.api.to;

import org.json.JSONObject;

public class BaseApiResponse {
    private String error;
    private String ErrorDetailed;
    private boolean success;

    /**
     * Keys are read case-sensitively as Error, ErrorDetailed and Success. The org.json opt methods
     * give an empty string or false when a key is absent, so a missing key never throws here.
     */
    public BaseApiResponse(JSONObject json) {
        this.error = json.optString("Error");
        this.ErrorDetailed = json.optString("ErrorDetailed");
        this.success = json.optBoolean("Success");
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDetailed() {
        return ErrorDetailed;
    }

    public void setErrorDetailed(String errorDetailed) {
        ErrorDetailed = errorDetailed;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
