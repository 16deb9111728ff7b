/*
 * Carries a token id with its bundle id, user identifier, identifier type, enabled flag and
 * platform, serialized by Gson under each field's @SerializedName key. A new instance is already
 * enabled and marked as ANDROID under the OS key.
 */
package com.velsatro.vmobile.api.to.notification;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

public class SetDeviceTokenRequest extends To {
    public static final String PLATFORM_ANDROID = "ANDROID";

    @SerializedName("BundleId")
    private String bundleId;

    /**
     * Defaults to true, and only a call to setEnabled(false) changes that.
     */
    @SerializedName("Enabled")
    private boolean enabled = true;

    /**
     * Defaults to PLATFORM_ANDROID and is written under the key OS, not under the field name.
     */
    @SerializedName("OS")
    private String platform = PLATFORM_ANDROID;

    @SerializedName("TokenId")
    private String tokenId;

    @SerializedName("UserIdentifier")
    private String userIdentifier;

    /**
     * This is a primitive int, so an unset value is written as 0 rather than being left out.
     */
    @SerializedName("UserIdentifierType")
    private int userIdentifierType;

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public int getUserIdentifierType() {
        return userIdentifierType;
    }

    public void setUserIdentifierType(int userIdentifierType) {
        this.userIdentifierType = userIdentifierType;
    }
}
