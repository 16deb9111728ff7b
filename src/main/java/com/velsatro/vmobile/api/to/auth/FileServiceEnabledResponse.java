/*
 * Reply saying whether the file service is on, with success, error and warning fields. The
 * booleans are false until set, so an unfilled object reports the service off and the call
 * unsuccessful.
 */
package com.velsatro.vmobile.api.to.auth;

import com.velsatro.vmobile.api.to.To;

public class FileServiceEnabledResponse extends To {

    private String Error;
    private boolean Success;
    private String Warning;
    private boolean FileServiceEnabled;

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

    public boolean isFileServiceEnabled() {
        return FileServiceEnabled;
    }

    public void setFileServiceEnabled(boolean fileServiceEnabled) {
        FileServiceEnabled = fileServiceEnabled;
    }
}
