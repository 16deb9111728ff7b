package com.velsatro.vmobile.api.to.auth;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

import java.util.List;

/**
 * A name and value pair handed out by the authentication for outside services.
 */
public class ExternalParams extends To {

    @SerializedName("Name")
    private String name;

    @SerializedName("Value")
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return The value of the first param with the given name, or null when there is none.
     */
    public static String getParam(List<ExternalParams> params, String name) {
        // Names match case-sensitively and the first wins among duplicates; a param with a null
        // name is skipped, but a null list or name throws NullPointerException.
        for (ExternalParams param : params) {
            if (name.equals(param.getName())) {
                return param.getValue();
            }
        }
        return null;
    }
}
