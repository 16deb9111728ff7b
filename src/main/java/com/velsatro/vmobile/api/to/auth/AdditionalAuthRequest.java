/*
 * Request body holding a user name, password and payload string, each set and read through plain
 * accessors; it extends To and adds no logic of its own.
 */
package com.velsatro.vmobile.api.to.auth;

import com.velsatro.vmobile.api.to.To;

public class AdditionalAuthRequest extends To {

    private String User;
    private String Pwd;
    private String Payload;

    public String getUser() {
        return User;
    }

    public void setUser(String user) {
        this.User = user;
    }

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String pwd) {
        this.Pwd = pwd;
    }

    public String getPayload() {
        return Payload;
    }

    public void setPayload(String payload) {
        this.Payload = payload;
    }
}
