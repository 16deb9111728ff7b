/*
 * Holds the result of a student-attendance update as an error text, a success flag and a warning
 * text. It has the same fields as UpdateStudentApprovalResponse, but the two share no parent type
 * besides To.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

public class UpdateStudentAttendanceResponse extends To {
    private String Error;
    private boolean Success;
    private String Warning;

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        this.Error = error;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        this.Success = success;
    }

    public String getWarning() {
        return Warning;
    }

    public void setWarning(String warning) {
        this.Warning = warning;
    }
}
