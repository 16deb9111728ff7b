/*
 * Handles sign-in against the backend. authenticate trades a login and password for an
 * AuthenticateResponse on the load-balance host. getMySysParams reads system parameters from the
 * API host using a token and a UserContext. doAdditionalAuth posts a proxy authentication request
 * and returns its external parameters. The three handle failure differently: authenticate returns
 * an error response, getMySysParams returns null, and doAdditionalAuth throws.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.attendance.AuthenticateResponse;
import com.velsatro.vmobile.api.to.auth.AdditionalAuthRequest;
import com.velsatro.vmobile.api.to.auth.AuthProxyError;
import com.velsatro.vmobile.api.to.auth.ExternalParams;
import com.velsatro.vmobile.api.to.auth.SysParamsResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;
import com.velsatro.vmobile.util.Base64;

import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Classe responsável tratar todas as requisições relacionadas a autenticação.
 *
 */
public final class AuthenticationApi {

	/**
	 * Método responsável por autenticar o usuário no ws
	 *
	 * @param userData
	 * @return
	 */
	public static AuthenticateResponse authenticate(UserCredentials userData) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		String urls = String.format("%s/RESTfulServices.svc/user/auth?l=%s", VMApplication.getInstance().getLoadBalanceHost(), userData.getPersonType());
		AuthenticateResponse result = new AuthenticateResponse();

		try {

			headers.put("vmu", userData.getLogin());
			// The password is only Base64-encoded, from the platform default charset, and sent in
			// the vmp header beside the login in vmu.
			headers.put("vmp", Base64.encodeBytes(userData.getPassword().getBytes()));

			Response r = HttpHelper.request(urls, RequestMethod.GET, headers, null);
			// A null body falls through to the empty result created above, which this method
			// leaves without success or error set.
			if(r.getData() != null) {
				// Both branches parse the body the same way, so an error status also yields an
				// AuthenticateResponse built from the server's JSON.
				if(r.getCode() == 200){
					return AuthenticateResponse.createByJson(new String(r.getData()), AuthenticateResponse.class);
				} else {
					return AuthenticateResponse.createByJson(new String(r.getData()), AuthenticateResponse.class);
				}
			}
		} catch (UnknownHostException uhe) {
			// An unresolvable host and every other failure, including a JSON parse error, give the
			// same localized connection-error message with success false.
			result.setSuccess(false);
			result.setError(VMApplication.getAppContext().getResources().getString(R.string.http_connection_error));
		} catch (Exception ex) {

			result.setSuccess(false);
			result.setError(VMApplication.getAppContext().getResources().getString(R.string.http_connection_error));
		}

		return result;
	}

	/**
	 * Método responsável por obter as configurações do sistema
	 *
	 * @param userCredentials
	 * @param userContext
	 * @return
	 */
	public static SysParamsResponse getMySysParams(UserCredentials userCredentials, UserContext userContext) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/api/system/params?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());

		try {

			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());

			Response r = HttpHelper.request(url, RequestMethod.GET, headers, null);

			// The expired-token check runs before parsing, so the global observer is told and null
			// is returned instead of a parsed error body.
			if (r.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}

			if(r.getData() != null) {

				String resultData = new String(r.getData());
				SysParamsResponse result = new SysParamsResponse(new JSONObject(resultData));
				return result;
			}
			// A null body gives an empty SysParamsResponse, while an exception gives null, so the
			// caller sees two different results.
			return new SysParamsResponse();
		}
		catch(Exception ex) {

			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Método responsável por realizar a autenticação adicional
	 *
	 * @param requestObject
	 * @return
	 * @throws Exception
	 */
	public static List<ExternalParams> doAdditionalAuth(AdditionalAuthRequest requestObject) throws Exception {

		Hashtable<String, String> headers = new Hashtable<String, String>();

		List<ExternalParams> result = null;

		try {

			String url = String.format("%s/api/security/proxy/authenticate/service", VMApplication.getInstance().getApiHost());

			headers.put("content-type", "application/json; charset=utf-8");

			Response r = HttpHelper.request(url, RequestMethod.POST, headers,
					requestObject.toString());

			// On 200 the body is read as an AuthenticateResponse and only its external properties
			// are kept.
			if(r.getCode() == 200) {
				String resultData = new String(r.getData());
				AuthenticateResponse authenticateResponse = AuthenticateResponse
						.createByJson(resultData, AuthenticateResponse.class);

				result = authenticateResponse.getExternalProps();
			} else {
				String resultData = new String(r.getData());
				// Other statuses are read as an AuthProxyError and its message is thrown; when
				// that message is null the method returns null.
				AuthProxyError error = To.getGson().fromJson(resultData, AuthProxyError.class);

				if(error.getError() != null) {
					throw new Exception(error.getError());
				}
			}
		} catch(Exception ex) {

			// Every failure, including the one thrown above, is logged and rethrown.
			ex.printStackTrace();
			throw ex;
		}

		return result;
	}
}
