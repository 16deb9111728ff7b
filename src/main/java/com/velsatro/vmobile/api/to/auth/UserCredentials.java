/*
 * Holds what the login sends and what the services return, written and read by Gson under the keys
 * given in SerializedName. Login, password and person type come in through the three-argument
 * constructor. The token and the last access time are set afterwards through their setters.
 */
package com.velsatro.vmobile.api.to.auth;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

/**
 * The user's login data and the token the services gave back. The person type is "2" student,
 * "3" teacher, "6" responsible, "7" coordinator or "8" employee.
 */
public class UserCredentials extends To {

    @SerializedName("Login")
    private String login;

    @SerializedName("Password")
    private String password;

    @SerializedName("PersonType")
    private String personType;

    @SerializedName("Token")
    private String token;

    /**
     * This field is a primitive, so it stays 0 until setLastAccess is called and is written to the
     * JSON as 0.
     */
    @SerializedName("LastAccess")
    private long lastAccess;

    /**
     * Gson uses this no-argument constructor when it builds an instance from JSON.
     */
    public UserCredentials() {
    }

    public UserCredentials(String login, String password, String personType) {
        this.login = login;
        this.password = password;
        this.personType = personType;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public String getPersonType() {
        return personType;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }
}
