/*
 * Part of the stand-in for the school's backend (see StubServer): sign-in, the additional
 * authentication proxy and the system parameters read after sign-in.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;

/**
 * GET  /RESTfulServices.svc/user/auth?l=TYPE           headers vmu (login), vmp (Base64 password)
 * POST /api/security/proxy/authenticate/service        body {User, Pwd, Payload}
 * GET  /api/system/params?l=TYPE                        headers tk, ctx
 */
public final class AuthEndpoints implements Endpoints {

	static final String LOGIN_HEADER = "vmu";
	static final String PASSWORD_HEADER = "vmp";

	@Override
	public void register(Router router) {
		router.get("/RESTfulServices.svc/user/auth", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				authenticate(call);
			}
		});
		router.post("/api/security/proxy/authenticate/service", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				additionalAuthentication(call);
			}
		});
		router.get("/api/system/params", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				systemParameters(call);
			}
		});
	}

	/**
	 * Answers an AuthenticateResponse: {Success, Token, NewUserId, PersonType, error, ExternalProps}.
	 * The password comes Base64-encoded, so the seed password is encoded the same way and the two
	 * are compared. Without a type (l empty, the OpenID sign-in) the profile is found by password.
	 */
	private void authenticate(Call call) throws Exception {
		String login = call.header(LOGIN_HEADER);
		String encodedPassword = call.header(PASSWORD_HEADER);
		String personType = call.personType();

		if (SchoolData.isEmpty(login) || SchoolData.isEmpty(encodedPassword)) {
			call.json(400, authError("Informe usuário e senha."));
			return;
		}
		Store store = call.store();
		Store.User matched = null;
		boolean passwordOk = false;
		for (Store.User u : store.findUsers(login.trim())) {
			if (encode(u.getPassword()).equals(encodedPassword.trim())) {
				passwordOk = true;
				// The OpenID sign-in sends no type: the first profile that the password opens.
				if (matched == null && (SchoolData.isEmpty(personType) || u.getPersonType().equals(personType))) {
					matched = u;
				}
			}
		}
		if (!passwordOk) {
			call.json(200, authError("Usuário ou senha inválidos."));
			return;
		}
		if (matched == null) {
			call.json(200, authError("Usuário sem acesso como " + personTypeName(personType) + "."));
			return;
		}

		JsonObject result = new JsonObject();
		result.addProperty("Success", true);
		result.addProperty("Token", store.issueToken(matched));
		result.addProperty("NewUserId", matched.getLogin());
		result.addProperty("PersonType", matched.getPersonType());
		JsonArray props = matched.data().getAsJsonArray("externalProps");
		result.add("ExternalProps", props != null ? props.deepCopy() : new JsonArray());
		call.json(200, result);
	}

	/**
	 * Authenticates a user on an external service named by Payload (a key of the seed's
	 * "services"). The service takes the user's own password, except for users whose seed entry
	 * has a secondFactor for it: they get an AuthProxyError (412) when they send their own password
	 * and pass only with that extra credential. Success is an AuthenticateResponse whose
	 * ExternalProps hold the service's props plus {Name: payload, Value: a new
	 * random service token}.
	 */
	private void additionalAuthentication(Call call) throws Exception {
		JsonObject request = call.bodyJson();
		String user = Store.string(request, "User");
		String pwd = Store.string(request, "Pwd");
		String payload = Store.string(request, "Payload");

		Store store = call.store();
		JsonObject service = store.service(payload);
		if (service == null) {
			call.json(400, proxyError("Serviço de autenticação desconhecido: " + payload, null, payload));
			return;
		}
		if (SchoolData.isEmpty(user) || SchoolData.isEmpty(pwd)) {
			call.json(400, proxyError("Informe usuário e senha.", service, payload));
			return;
		}

		boolean ownPasswordOk = false;
		boolean needsSecondFactor = false;
		boolean secondFactorOk = false;
		for (Store.User u : store.findUsers(user.trim())) {
			String second = u.getSecondFactor(payload);
			if (second != null) {
				needsSecondFactor = true;
				secondFactorOk |= second.equals(pwd);
			}
			ownPasswordOk |= pwd.equals(u.getPassword());
		}

		if (needsSecondFactor ? !secondFactorOk : !ownPasswordOk) {
			if (needsSecondFactor && ownPasswordOk) {
				call.json(412, proxyError("Este serviço exige a sua senha de acesso adicional.", service, payload));
			} else {
				call.json(403, proxyError("Usuário ou senha inválidos.", service, payload));
			}
			return;
		}

		String serviceToken = Store.newToken();
		JsonArray props = service.has("props") ? service.getAsJsonArray("props") : new JsonArray();
		JsonObject tokenProp = new JsonObject();
		tokenProp.addProperty("Name", payload);
		tokenProp.addProperty("Value", serviceToken);
		props.add(tokenProp);

		JsonObject result = new JsonObject();
		result.addProperty("Success", true);
		result.addProperty("Token", serviceToken);
		result.add("ExternalProps", props);
		call.json(200, result);
	}

	/** Answers {Success, Error, ErrorDetailed, Parameters: {flag: "1"/"0"/text}}, "{server}" made this server's address. */
	private void systemParameters(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject result = Call.success();
		result.addProperty("ErrorDetailed", "");
		JsonObject parameters = call.store().systemParameters();
		// The wallet is the student's card: on only for a student's session.
		if (!user.getPersonType().equals("2"))
			parameters.addProperty("Vm-MnuWalletEnabled", "0");
		for (String name : parameters.keySet()) {
			// "{server}" in a value (the payloads' page addresses) stands for this server's address
			parameters.addProperty(name, Store.string(parameters, name).replace("{server}", call.base()));
		}
		result.add("Parameters", parameters);
		call.json(200, result);
	}

	/** The AuthProxyError shape: Error plus the title, instructions and payload of the prompt. */
	static JsonObject proxyError(String error, JsonObject service, String payload) {
		JsonObject o = new JsonObject();
		o.addProperty("Error", error);
		o.addProperty("ErrorDetailed", "");
		o.addProperty("AuthTitle", service != null ? Store.string(service, "title") : "");
		o.addProperty("AuthInstructions", service != null ? Store.string(service, "instructions") : "");
		o.addProperty("Payload", payload);
		return o;
	}

	/** The failure shape AuthenticationApi reads: Success false and the lower-case "error". */
	private static JsonObject authError(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("Success", false);
		o.addProperty("error", message);
		return o;
	}

	private static String encode(String password) {
		if (password == null) {
			return "";
		}
		return java.util.Base64.getEncoder().encodeToString(password.getBytes(Charset.forName("UTF-8")));
	}

	private static String personTypeName(String personType) {
		if ("2".equals(personType)) return "aluno";
		if ("3".equals(personType)) return "professor";
		if ("6".equals(personType)) return "responsável";
		if ("7".equals(personType)) return "coordenador";
		if ("8".equals(personType)) return "funcionário";
		return "tipo " + personType;
	}
}
