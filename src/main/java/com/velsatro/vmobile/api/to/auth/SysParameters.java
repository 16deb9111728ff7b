/*
 * Turns a parameters JSON object into menu and feature switches, each kept as a string and tested
 * by comparing with "1". The no-arg constructor keeps the field initializers, mostly "1" with some
 * "0". The JSON constructor replaces every switch, so a key absent from the JSON usually becomes
 * "" and reads false; Vm-UrlLmsId and Vm-ClassMsgEnabled instead fall back to "1". Three nested
 * payloads are parsed from string values: one into a raw JSONObject and two into
 * ExternalWebAccessPayload objects, whose getters return fixed defaults for any part that failed
 * to parse.
 */
package com.velsatro.vmobile.api.to.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class SysParameters {

    /**
     * ENABLED and ONE hold the same text, so flag checks give the same result whichever is used.
     */
    private static final String ENABLED = "1";
    public static final String ONE = "1";

    private String coachingEnabled = ONE;
    private String vmMnuLmsEnabled = ONE;
    private String vmMnuChatEnabled = ONE;
    private String vmMnuMaterialEnabled = ONE;
    private String vmMnuAttendanceEnabled = ONE;
    private String vmMnuTicketEnabled = ONE;
    private String vmMnuFeedEnabled = ONE;
    private String vmMnuLibraryEnabled = ONE;
    private String vmMnuLibraryWebEnabled = "0";
    private String vmMnuLibraryPearsonEnabled = "0";
    private String vmUrlLmsId = ONE;
    private String uniarpTeacherTrackingAuthorized = "0";
    private String unipacContactUs = "0";
    private String unipacDigitalLibraryApiKey = "0";
    private String vmClassMsgEnabled = ONE;
    private String vmMnuIAExternalSurveyEnabled = "0";
    private String vmLmsAuthRequired = "0";
    private String vmLmsAuthRequiredPayLoad = "0";
    private String vmMnuLmsMoodleEnabled = ONE;
    private String vmMnuWalletEnabled = "0";
    private String vmMnuUnifaaCareersWebEnabled = "0";
    private String vmMnuUnifaaEventsWebEnabled = "0";

    /**
     * Null after the no-arg constructor, or when the payload key is missing or not valid JSON; the
     * course getters then return "".
     */
    private JSONObject vmMnuUnifaaCoursesWebAccessPayload;

    /**
     * Both payload fields are null after the no-arg constructor but set by the JSON one, so
     * callers of the getters must handle null for default instances.
     */
    private ExternalWebAccessPayload vmMnuExternalWebAccessPayload;

    private ExternalWebAccessPayload vmMnuExternalWebAccessPayload2;

    public SysParameters() {
    }

    /**
     * Expects a non-null JSON object; every switch uses optString, which returns a string instead
     * of throwing when a key is missing.
     */
    public SysParameters(JSONObject json) {
        // Without a default, optString gives "" for a missing key, so this permission becomes ""
        // rather than keeping the "1" initializer.
        coachingEnabled = json.optString("Unc®-AccessGOPermission");
        vmMnuLmsEnabled = json.optString("Vm-MnuLmsEnabled");
        vmMnuChatEnabled = json.optString("Vm-MnuChatEnabled");
        // The explicit "" fallback matches plain optString, so these flags also read false when
        // their keys are missing.
        vmMnuMaterialEnabled = json.optString("Vm-MnuMaterialEnabled", "");
        vmMnuAttendanceEnabled = json.optString("Vm-MnuAttendanceEnabled", "");
        vmMnuTicketEnabled = json.optString("Vm-MnuTicketEnabled", "");
        vmMnuFeedEnabled = json.optString("Vm-MnuFeedEnabled", "");
        vmMnuLibraryEnabled = json.optString("Vm-MnuLibraryEnabled", "");
        vmMnuLibraryWebEnabled = json.optString("Vm-MnuLibraryWebEnabled", "");
        vmMnuLibraryPearsonEnabled = json.optString("Vm-MnuLibraryPearsonEnabled", "");
        // Falls back to "1" when absent, the same as the field initializer, so both constructors
        // agree here.
        vmUrlLmsId = json.optString("Vm-UrlLmsId", SysParameters.ONE);
        uniarpTeacherTrackingAuthorized = json.optString("Uniarp-RegistroPontoProfAutorizado");
        unipacContactUs = json.optString("Unipac-FaleConosco");
        unipacDigitalLibraryApiKey = json.optString("Unipac-DigitalLibrary-Api-Key");
        vmClassMsgEnabled = json.optString("Vm-ClassMsgEnabled", SysParameters.ONE);
        vmMnuIAExternalSurveyEnabled = json.optString("Vm-MnuIAExternalSurveyEnabled");
        vmLmsAuthRequired = json.optString("Vm-LmsAuthRequired");
        vmLmsAuthRequiredPayLoad = json.optString("Vm-LmsAuthRequired-PayLoad");
        vmMnuLmsMoodleEnabled = json.optString("Vm-MnuLmsMoodleAppEnabled");
        vmMnuWalletEnabled = json.optString("Vm-MnuWalletEnabled");
        vmMnuUnifaaCareersWebEnabled = json.optString("Vm-MnuUnifaaCareersWebEnabled");
        vmMnuUnifaaEventsWebEnabled = json.optString("Vm-MnuUnifaaEventsWebEnabled");

        // A missing key gives "", which new JSONObject rejects with JSONException; the catch
        // leaves the payload null instead of failing construction.
        try {
            String unifaaCoursesWebAccess = json.optString("Vm-MnuUnifaaCoursesWebAccess-PayLoad");
            JSONObject jsonUnifaaCoursesWebAccess = new JSONObject(unifaaCoursesWebAccess);
            vmMnuUnifaaCoursesWebAccessPayload = jsonUnifaaCoursesWebAccess;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Parsed unconditionally, so a missing or malformed payload still yields an object, but
        // one whose isValid is false.
        String externalWebAccess = json.optString("Vm-MnuExternalWebAccess-Payload");
        vmMnuExternalWebAccessPayload = new ExternalWebAccessPayload(externalWebAccess);

        externalWebAccess = json.optString("Vm-MnuExternalWebAccess-Payload2");
        vmMnuExternalWebAccessPayload2 = new ExternalWebAccessPayload(externalWebAccess);
    }

    public String getCoachingPermission() {
        return coachingEnabled;
    }

    public boolean isLmsEnabled() {
        // Compares the string exactly, so "1" is on while "true", " 1" or "" is off.
        return vmMnuLmsEnabled.equals(ENABLED);
    }

    public boolean isChatEnabled() {
        return vmMnuChatEnabled.equals(ENABLED);
    }

    public boolean isMaterialEnabled() {
        return vmMnuMaterialEnabled.equals(ENABLED);
    }

    public boolean isAttendanceEnabled() {
        return vmMnuAttendanceEnabled.equals(ENABLED);
    }

    public boolean isTicketEnabled() {
        return vmMnuTicketEnabled.equals(ENABLED);
    }

    public boolean isFeedEnabled() {
        return vmMnuFeedEnabled.equals(ENABLED);
    }

    public boolean isLibraryEnabled() {
        return vmMnuLibraryEnabled.equals(ENABLED);
    }

    public boolean isLibraryWebEnabled() {
        return vmMnuLibraryWebEnabled.equals(ENABLED);
    }

    public boolean isLibraryPearsonEnabled() {
        return vmMnuLibraryPearsonEnabled.equals(ENABLED);
    }

    public boolean isUnifaaCareersWebEnabled() {
        return vmMnuUnifaaCareersWebEnabled.equals(ENABLED);
    }

    public boolean isUnifaaEventsWebEnabled() {
        return vmMnuUnifaaEventsWebEnabled.equals(ENABLED);
    }

    /**
     * Returns "" when the payload failed to parse, and also when the parsed object lacks
     * WebViewTitle.
     */
    public String getUnifaaCoursesWebAccessTitle() {
        if (vmMnuUnifaaCoursesWebAccessPayload == null) {
            return "";
        }

        return vmMnuUnifaaCoursesWebAccessPayload.optString("WebViewTitle");
    }

    public String getUnifaaCoursesWebAccessUrl() {
        if (vmMnuUnifaaCoursesWebAccessPayload == null) {
            return "";
        }

        return vmMnuUnifaaCoursesWebAccessPayload.optString("Url");
    }

    public ExternalWebAccessPayload getExternalWebAccessPayload() {
        return vmMnuExternalWebAccessPayload;
    }

    public ExternalWebAccessPayload getExternalWebAccessPayload2() {
        return vmMnuExternalWebAccessPayload2;
    }

    public String getVmUrlLmsId() {
        return vmUrlLmsId;
    }

    public boolean isTeacherTrackingAuthorized() {
        return uniarpTeacherTrackingAuthorized.equals(ONE);
    }

    public boolean isContactUsEnabled() {
        return unipacContactUs.equals(ONE);
    }

    public String getUnipacDigitalLibraryApiKey() {
        return unipacDigitalLibraryApiKey;
    }
    public boolean getClassMsgEnabledEnabled() {
        return vmClassMsgEnabled.equals(ONE);
    }

    public boolean getMnuIAExternalSurveyEnabled() {
        return vmMnuIAExternalSurveyEnabled.equals(ONE);
    }

    public boolean isVmLmsAuthRequired() {
        return vmLmsAuthRequired.equals(ONE);
    }

    public String getVmLmsAuthRequiredPayLoad() {
        return vmLmsAuthRequiredPayLoad;
    }

    public boolean getVmMnuLmsMoodleEnabled() {
        return vmMnuLmsMoodleEnabled.equals(ONE);
    }

    public Boolean getVmMnuWalletEnabled() {
        return vmMnuWalletEnabled.equals(ONE);
    }

    /**
     * Non-static inner class holding a menu object with optional AutoLogin and Icon sub-objects
     * read from the menu's values.
     */
    public class ExternalWebAccessPayload {
        JSONObject menu;
        JSONObject autoLogin;
        JSONObject icon;

        /**
         * Nested try blocks mean a bad AutoLogin or Icon leaves only that part null while the menu
         * stays; if the menu itself fails, all three stay null. optString turns a nested object
         * into its JSON text, so AutoLogin and Icon parse whether sent as objects or as encoded
         * strings.
         */
        ExternalWebAccessPayload(String payLoad) {
            try {
                menu = new JSONObject(payLoad);

                try {
                    autoLogin = new JSONObject(menu.optString("AutoLogin"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    icon = new JSONObject(menu.optString("Icon"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Checks only the menu; AutoLogin and Icon may still be null when this is true.
         */
        public boolean isValid() {
            return menu != null;
        }

        public String getTitle() {
            if (menu == null) return "";
            return menu.optString("WebViewTitle");
        }

        public String getUrl() {
            if (menu == null) return "";
            return menu.optString("Url");
        }

        public String getApplicationName() {
            if (menu == null) return "";
            return menu.optString("ApplicationName");
        }

        /**
         * Off unless AutoLogin parsed and its Enabled value is exactly "1".
         */
        public boolean isAutoLoginEnabled() {
            if (autoLogin == null) return false;
            return autoLogin.optString("Enabled").equals(ONE);
        }

        public String getAutoLoginFormKeyNameUsr() {
            if (autoLogin == null) return "";
            return autoLogin.optString("FormKeyName_Usr");
        }

        public String getAutoLoginFormKeyNamePwd() {
            if (autoLogin == null) return "";
            return autoLogin.optString("FormKeyName_Pwd");
        }

        public String getIconName() {
            if (icon == null) return "";
            return icon.optString("Name");
        }

        public String getIconColor() {
            if (icon == null) return "";
            return icon.optString("Color");
        }

        /**
         * Returns 26 only when no icon parsed; a parsed icon without Width gives optInt's 0. For
         * example, Icon {"Name":"x"} yields width 0, not 26.
         */
        public int getIconWidth() {
            if (icon == null) return 26;
            return icon.optInt("Width");
        }

        public int getIconHeight() {
            if (icon == null) return 26;
            return icon.optInt("Height");
        }
    }
}
