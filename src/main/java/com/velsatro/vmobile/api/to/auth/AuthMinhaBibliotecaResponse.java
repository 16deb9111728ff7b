/*
 * Pulls the text between the AuthenticatedUrl opening and closing tags out of a raw response
 * string. For example, "<AuthenticatedUrl>abc</AuthenticatedUrl>" gives "abc".
 */
package com.velsatro.vmobile.api.to.auth;

public class AuthMinhaBibliotecaResponse {

    private boolean success = false;
    private String authUrl;

    public AuthMinhaBibliotecaResponse(String response) {

        String match = "<AuthenticatedUrl>";
        int foundIndex = response.indexOf(match);
        if (foundIndex != -1) {
            int foundIndex2 = response.indexOf("</AuthenticatedUrl>");
            String sub = response.substring(foundIndex+match.length(), foundIndex2);
            authUrl = sub;
        }

        // Set even when the opening tag is absent, in which case authUrl stays null.
        success = true;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public boolean isSuccess() {
        return success;
    }
}
