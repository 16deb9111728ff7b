package com.velsatro.vmobile.api.to.auth;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.To;

/**
 * The school unity the user picked. Its hosts are the items of the string-array resource named
 * after the unity, whose id is kept here: production host, approval host, production API host,
 * approval API host, in that order.
 */
public class SelectedUnity extends To {

    private static final int PRODUCTION_HOST = 0;
    private static final int APPROVAL_HOST = 1;
    private static final int PRODUCTION_API_HOST = 2;
    private static final int APPROVAL_API_HOST = 3;

    @SerializedName("Nome")
    private String nome;

    /**
     * getHost uses this as the resource id of the unity's string array.
     */
    @SerializedName("Id")
    private int id;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductionHost() {
        return getHost(PRODUCTION_HOST);
    }

    public String getApprovalHost() {
        return getHost(APPROVAL_HOST);
    }

    public String getProductionApiHost() {
        return getHost(PRODUCTION_API_HOST);
    }

    public String getAprovalApiHost() {
        return getHost(APPROVAL_API_HOST);
    }

    /**
     * Looks the array up on every call; an unknown id throws Resources.NotFoundException and an
     * array with fewer than four items throws ArrayIndexOutOfBoundsException.
     */
    private String getHost(int index) {
        return VMApplication.getAppContext().getResources().getStringArray(id)[index];
    }
}
