/*
 * Wraps the system parameters reply: its Error, ErrorDetailed and Success fields plus a
 * SysParameters built from the nested Parameters object.
 */
package com.velsatro.vmobile.api.to.auth;

import org.json.JSONObject;

public class SysParamsResponse {

    private String error;
    private String errorDetailed;
    private boolean success = true;
    private SysParameters sysParameters;

    /**
     * Starts as a success with default SysParameters, so every switch keeps its field initializer
     * value.
     */
    public SysParamsResponse() {
        sysParameters = new SysParameters();
    }

    public SysParamsResponse(JSONObject json) {
        error = json.optString("Error");
        errorDetailed = json.optString("ErrorDetailed");
        // optBoolean returns false for a missing Success, so a reply without it counts as failed.
        success = json.optBoolean("Success");

        sysParameters = new SysParameters(json.optJSONObject("Parameters"));
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDetailed() {
        return errorDetailed;
    }

    public void setErrorDetailed(String errorDetailed) {
        this.errorDetailed = errorDetailed;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public SysParameters getSysParameters() {
        return sysParameters;
    }

    public void setSysParameters(SysParameters sysParameters) {
        this.sysParameters = sysParameters;
    }
}
