/*
 * Same shape as the file service reply, but for the LP service flag. Success and LPServiceEnabled
 * default to false, and Error and Warning to null, until set.
 */
package com.velsatro.vmobile.api.to.auth;

import com.velsatro.vmobile.api.to.To;

public class LPServiceEnabledResponse extends To {

    private String Error;
    private boolean Success;
    private String Warning;
    private boolean LPServiceEnabled;

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getWarning() {
        return Warning;
    }

    public void setWarning(String warning) {
        Warning = warning;
    }

    public boolean isLPServiceEnabled() {
        return LPServiceEnabled;
    }

    public void setLPServiceEnabled(boolean lpServiceEnabled) {
        LPServiceEnabled = lpServiceEnabled;
    }
}
