/*
 * Part of the stand-in for the school's backend (see StubServer): the partner sign-ins the app
 * makes with the user's own credentials (Timeline, Studeo, Minha Biblioteca), answered from this
 * server's users. Each issues a session token kept in the "sessions" of /stubserver/partners.json;
 * the web pages (WebPageEndpoints) tell whose session a token they receive is.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * POST /timeline/connect/token (and /approval/...)   header Authorization: Basic id:secret of the
 *      client in partners.timeline; form body grant_type, scope, username, password. Answers
 *      {id_token, token_type, expires_in, refresh_token, scope}; failures are OAuth errors
 *      {error, error_description} with 400 (or 401 for an unknown client).
 * POST /studeo/auth (and /approval/...)   JSON {username, passwordMD5: the password's MD5 in hex
 *      without its last two digits}. Answers {token}, 401 {message} on failure.
 * POST /library-web/authenticated-url   header x-digitallibraryintegration-api-key (the system
 *      parameter named in partners.minhaBiblioteca.apiKeyParameter); XML
 *      CreateAuthenticatedUrlRequest whose Email is the user's login (without "-"). Answers XML
 *      with the AuthenticatedUrl of the library reader page on this server.
 */
public final class PartnerAuthEndpoints implements Endpoints {

	static final String SECTION = "partners";
	static final Charset UTF8 = Charset.forName("UTF-8");

	@Override
	public void register(Router router) {
		Router.Handler timeline = new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				timeline(call);
			}
		};
		router.post("/timeline/connect/token", timeline);
		router.post("/approval/timeline/connect/token", timeline);
		Router.Handler studeo = new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				studeo(call);
			}
		};
		router.post("/studeo/auth", studeo);
		router.post("/approval/studeo/auth", studeo);
		router.post("/library-web/authenticated-url", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				minhaBiblioteca(call);
			}
		});
	}

	// ---------------------------------------------------------------- Timeline

	private void timeline(Call call) throws Exception {
		JsonObject config = config(call.store(), "timeline");
		String expected = Store.string(config, "clientId") + ":" + Store.string(config, "clientSecret");
		String authorization = call.header("Authorization");
		String client = null;
		if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			try {
				client = new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()), UTF8);
			} catch (IllegalArgumentException e) {
				client = null;
			}
		}
		if (!expected.equals(client)) {
			call.json(401, oauthError("invalid_client", "Cliente não autorizado."));
			return;
		}
		Map<String, String> form = WebPageEndpoints.form(call.body());
		if (!Store.string(config, "grantType").equals(form.get("grant_type"))) {
			call.json(400, oauthError("unsupported_grant_type", "grant_type não suportado: " + form.get("grant_type")));
			return;
		}
		Store.User user = byPassword(call.store(), form.get("username"), form.get("password"));
		if (user == null) {
			call.json(400, oauthError("invalid_grant", "Usuário ou senha inválidos."));
			return;
		}
		JsonObject result = new JsonObject();
		result.addProperty("id_token", openSession(call.store(), "timeline", user));
		result.addProperty("token_type", "Bearer");
		result.addProperty("expires_in", config.get("expiresIn").getAsInt());
		result.addProperty("refresh_token", Store.newToken());
		result.addProperty("scope", form.get("scope"));
		call.json(200, result);
	}

	private static JsonObject oauthError(String error, String description) {
		JsonObject o = new JsonObject();
		o.addProperty("error", error);
		o.addProperty("error_description", description);
		return o;
	}

	// ---------------------------------------------------------------- Studeo

	private void studeo(Call call) throws Exception {
		JsonObject request = call.bodyJson();
		String username = Store.string(request, "username");
		String passwordMD5 = Store.string(request, "passwordMD5");
		Store.User user = null;
		if (username != null && passwordMD5 != null) {
			for (Store.User u : call.store().findUsers(username.trim())) {
				String md5 = md5(u.getPassword());
				if (md5.substring(0, md5.length() - 2).equalsIgnoreCase(passwordMD5)) {
					user = u;
					break;
				}
			}
		}
		if (user == null) {
			JsonObject error = new JsonObject();
			error.addProperty("message", "Usuário ou senha inválidos.");
			call.json(401, error);
			return;
		}
		JsonObject result = new JsonObject();
		result.addProperty("token", openSession(call.store(), "studeo", user));
		call.json(200, result);
	}

	static String md5(String s) throws Exception {
		return Store.hex(MessageDigest.getInstance("MD5").digest((s != null ? s : "").getBytes(UTF8)));
	}

	// ---------------------------------------------------------------- Minha Biblioteca

	private void minhaBiblioteca(Call call) throws Exception {
		JsonObject config = config(call.store(), "minhaBiblioteca");
		String key = Store.string(call.store().systemParameters(), Store.string(config, "apiKeyParameter"));
		String sent = call.header("x-digitallibraryintegration-api-key");
		if (key == null || key.length() == 0 || !key.equals(sent)) {
			call.send(401, "application/xml; charset=utf-8", libraryError("Chave de integração inválida.").getBytes(UTF8));
			return;
		}
		String email = unescape(element(call.body(), "Email"));
		Store.User user = null;
		if (email != null) {
			for (Store.User u : call.store().findUsers(email.trim())) {
				user = u;
				break;
			}
			if (user == null) {
				for (String login : logins(call.store())) {
					if (login.replace("-", "").equalsIgnoreCase(email.trim())) {
						user = call.store().findUsers(login).get(0);
						break;
					}
				}
			}
		}
		if (user == null) {
			call.send(404, "application/xml; charset=utf-8", libraryError("Usuário não encontrado: " + email).getBytes(UTF8));
			return;
		}
		String url = call.base() + "/library-web/reader?session=" + openSession(call.store(), "minhaBiblioteca", user);
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<CreateAuthenticatedUrlResponse>"
				+ "<Success>true</Success>"
				+ "<AuthenticatedUrl>" + url + "</AuthenticatedUrl>"
				+ "</CreateAuthenticatedUrlResponse>";
		call.send(200, "application/xml; charset=utf-8", xml.getBytes(UTF8));
	}

	private static java.util.List<String> logins(Store store) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		JsonElement users = store.section("users");
		if (users != null && users.isJsonArray()) {
			for (JsonElement e : users.getAsJsonArray()) {
				out.add(Store.string(e.getAsJsonObject(), "login"));
			}
		}
		return out;
	}

	private static String libraryError(String message) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<CreateAuthenticatedUrlResponse>"
				+ "<Success>false</Success>"
				+ "<Message>" + WebPageEndpoints.escape(message) + "</Message>"
				+ "</CreateAuthenticatedUrlResponse>";
	}

	/** The text of the first element with this local name, or null. */
	private static String element(String xml, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", java.util.regex.Pattern.DOTALL)
				.matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static String unescape(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	// ---------------------------------------------------------------- shared

	/** The user with this login and password (any person type), or null. */
	private static Store.User byPassword(Store store, String login, String password) {
		if (login == null || password == null) {
			return null;
		}
		for (Store.User u : store.findUsers(login.trim())) {
			if (password.equals(u.getPassword())) {
				return u;
			}
		}
		return null;
	}

	/** Issues a partner session token for the user and keeps it in the section's sessions. */
	private static String openSession(Store store, String partner, Store.User user) {
		String token = Store.newToken();
		JsonObject session = new JsonObject();
		session.addProperty("partner", partner);
		session.addProperty("login", user.getLogin());
		session.addProperty("personType", user.getPersonType());
		session.addProperty("name", user.getName());
		session.addProperty("issuedAt", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
		synchronized (store) {
			sections(store).getAsJsonObject("sessions").add(token, session);
		}
		return token;
	}

	/** The partner session a token names, or null. */
	static JsonObject session(Store store, String token) {
		synchronized (store) {
			JsonObject sessions = sections(store).getAsJsonObject("sessions");
			return token != null && sessions.has(token) ? sessions.getAsJsonObject(token).deepCopy() : null;
		}
	}

	private static JsonObject config(Store store, String partner) {
		synchronized (store) {
			return sections(store).getAsJsonObject(partner).deepCopy();
		}
	}

	private static JsonObject sections(Store store) {
		return store.requiredSection(SECTION);
	}
}
