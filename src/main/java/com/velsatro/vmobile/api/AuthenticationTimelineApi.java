/*
 * Signs the user in to the Timeline service. It posts form-encoded grant_type, scope, username and
 * password fields, in the style of an OAuth token request, with HTTP Basic client credentials. A
 * 200 JSON reply is wrapped in an AuthTimelineResponse. Unlike the other sign-in wrappers,
 * failures are logged and rethrown instead of turned into null.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.api.to.auth.AuthTimelineResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;
import com.velsatro.vmobile.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public final class AuthenticationTimelineApi {

	//region Public Methods

	/**
	 * Método responsável por autenticar o usuário no sistema da Timeline
	 *
	 * @param userCredentials
	 * @return
	 */
	public static AuthTimelineResponse authenticate(UserCredentials userCredentials) throws Exception {

		String url = ConfigHelper.timeLineUrl();

		try {

			Hashtable<String, String> headers = new Hashtable<String, String>();
			String credentials = "CLIENT_ID:CLIENT_SECRET";
			// The fixed client pair is Base64-encoded into the Basic Authorization header.
			String encodedCredentials = Base64.encodeBytes(credentials.getBytes());
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			headers.put("Authorization", "Basic " + encodedCredentials);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("grant_type", "custom");
			map.put("scope", "openid email edebe-oauth profile read write offline_access");
			map.put("username", userCredentials.getLogin());
			map.put("password", userCredentials.getPassword());
			// getDataString turns the map into the x-www-form-urlencoded body that the
			// Content-Type header declares.
			String body = getDataString(map);

			Response r = HttpHelper.request(url, RequestMethod.POST, headers, body);

			if (r.getCode() == 200 && r.getData() != null) {

				String resultData = new String(r.getData());
				AuthTimelineResponse result = new AuthTimelineResponse(new JSONObject(resultData));
				return result;
			}

		} catch (Exception ex) {

			ex.printStackTrace();
			throw ex;
		}

		// Reached only when the status is not 200 or the body is null.
		return null;
	}

	//endregion

	//region Private Methods

	private static String getDataString(HashMap<String, String> map) throws UnsupportedEncodingException {
		// Joins each entry as key=value with & between entries, URL-encoding both sides in UTF-8,
		// so the spaces in scope become +. HashMap iteration order is unspecified, so field order
		// in the body can vary.
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	//endregion
}
