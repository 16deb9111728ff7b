/*
 * Requests an authenticated URL from the Minha Biblioteca integration service. It posts an XML
 * CreateAuthenticatedUrlRequest whose Email element carries the user's login. A 200 XML reply is
 * wrapped in an AuthMinhaBibliotecaResponse.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.AuthMinhaBibliotecaResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.util.Hashtable;

public final class AuthenticationMinhaBibliotecaApi {

	//region Public Methods

	/**
	 * Método responsável por autenticar o usuário no sistema do Minha Biblioteca
	 *
	 * @param userCredentials
	 * @return
	 */
	public static AuthMinhaBibliotecaResponse authenticate(UserCredentials userCredentials, String apiKey) {

		// The endpoint comes from the library_web_url string resource, and the API key passed in
		// goes into its own header.
		String url = VMApplication.getInstance().getResources().getString(R.string.library_web_url);

		try {

			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("accept-language", "pt-BR;q=1, en-BR;q=0.9");
			headers.put("content-type", "application/xml");
			headers.put("x-digitallibraryintegration-api-key", apiKey);

			// escapa o login antes de inseri-lo no XML
			String body = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
							"<CreateAuthenticatedUrlRequest xmlns=\"http://dli.zbra.com.br\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
							" <FirstName>Integracao</FirstName> " +
							"<LastName>Integracao</LastName>" +
							"<Email>%s</Email> <CourseId xsi:nil=\"true\"/> " +
							"<Tag xsi:nil=\"true\"/>" +
							"<Isbn xsi:nil=\"true\"/> </CreateAuthenticatedUrlRequest>",
					userCredentials.getLogin().replace("-", "")
							.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));

			Response r = HttpHelper.request(url, RequestMethod.POST, headers, body.toString());

			// A non-200 status, a null body or any exception yields null.
			if (r.getCode() == 200 && r.getData() != null) {

				String resultData = new String(r.getData());
				AuthMinhaBibliotecaResponse result = new AuthMinhaBibliotecaResponse(resultData);
				return result;
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return null;
	}

	//endregion

}
