/*
 * Signs the user in to the Studeo service by posting a JSON body with the login and a shortened
 * MD5 of the password. A 200 reply with a body is wrapped in an AuthStudeoResponse; any other
 * outcome, including an exception, gives null.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.api.to.auth.AuthStudeoResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;
import com.velsatro.vmobile.util.SecurityUtils;

import java.util.Hashtable;

import org.json.JSONObject;

public final class AuthenticationStudeoApi {

	/**
	 * Método responsável por autenticar o usuário no ws do studeo
	 *
	 * @param userCredentials
	 * @return
	 */
	public static AuthStudeoResponse authenticate(UserCredentials userCredentials) {

		// The URL comes from ConfigHelper rather than from the application's hosts.
		String url = ConfigHelper.getExternalWebAccessStudeoAuthApi();

		try {

			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("content-type", "application/json; charset=utf-8");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", userCredentials.getLogin());
			// o MD5 da senha é enviado sem os dois últimos caracteres
			String passwordMD5 = SecurityUtils.md5(userCredentials.getPassword());
			// If the digest were shorter than two characters, substring would throw and the catch
			// would return null.
			jsonObject.put("passwordMD5", passwordMD5.substring(0, passwordMD5.length()-2));

			Response r = HttpHelper.request(url, RequestMethod.POST, headers, jsonObject.toString());
			if (r.getCode() == 200 && r.getData() != null) {

				String resultData = new String(r.getData());
				AuthStudeoResponse authStudeoResponse = new AuthStudeoResponse(new JSONObject(resultData));
				return authStudeoResponse;
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return null;
	}
}
