/*
 * Holds the result of an authentication call: a success flag, a token, an error text, a user id, a
 * person type and a list of ExternalParams.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.auth.ExternalParams;

import java.util.List;

public class AuthenticateResponse extends To {
    private boolean Success;
    private String Token;
    private String error;
    private String NewUserId;
    private String PersonType;

    /**
     * The annotation fixes the Gson key to ExternalProps. The field defaults to null, so
     * getExternalProps returns null when nothing filled it.
     */
    @SerializedName("ExternalProps")
    private List<ExternalParams> ExternalProps = null;

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        this.Success = success;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        this.Token = token;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getNewUserId() {
        return NewUserId;
    }

    public void setNewUserId(String newUserId) {
        this.NewUserId = newUserId;
    }

    /**
     * PersonType has a getter but no setter in this class, so outside code can read it but not
     * assign it.
     */
    public String getPersonType() {
        return PersonType;
    }

    public List<ExternalParams> getExternalProps() {
        return ExternalProps;
    }

    public void setExternalProps(List<ExternalParams> externalProps) {
        this.ExternalProps = externalProps;
    }
}
