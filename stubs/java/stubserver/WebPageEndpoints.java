/*
 * Part of the stand-in for the school's backend (see StubServer): the plain web pages the app
 * opens in its WebView (the addresses in strings.xml, the partner landing pages and the custom
 * survey forms that push alerts link to). Each page
 * shows what it received: method, path, query, body, and whose session a token in it names.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET or POST on each path of PAGES answers text/html echoing the request. A query or form
 * value that is a session token of this server (the app's tk token, a partner token from
 * PartnerAuthEndpoints; a value like "Verga TOKEN" counts by its last word) is shown with the
 * name of its user.
 */
public final class WebPageEndpoints implements Endpoints {

	/** Path -> page title. */
	private static final String[][] PAGES = {
			{"/web/lms", "Ambiente virtual de aprendizagem"},
			{"/approval/web/lms", "Ambiente virtual de aprendizagem (homologação)"},
			{"/web/survey", "Pesquisa"},
			{"/approval/web/survey", "Pesquisa (homologação)"},
			{"/web/institutional", "Institucional"},
			{"/web/contact-us", "Fale conosco"},
			{"/wallet", "Carteirinha"},
			{"/web/library-pearson", "Biblioteca Pearson"},
			{"/web/careers", "Carreiras"},
			{"/web/events", "Eventos"},
			{"/web/courses", "Cursos"},
			{"/timeline/web", "Timeline"},
			{"/approval/timeline/web", "Timeline (homologação)"},
			{"/library-web/reader", "Minha Biblioteca"},
			{"/pesquisa/formulario/{form}", "Formulário de pesquisa"},
	};

	@Override
	public void register(Router router) {
		for (final String[] page : PAGES) {
			Router.Handler handler = new Router.Handler() {
				@Override
				public void handle(Call call) throws Exception {
					page(call, page[1]);
				}
			};
			router.get(page[0], handler);
			router.post(page[0], handler);
		}
	}

	private void page(Call call, String title) throws Exception {
		String rawQuery = call.exchange().getRequestURI().getRawQuery();
		Map<String, String> query = form(rawQuery);
		String body = call.body();
		String contentType = call.header("Content-Type");
		boolean isForm = contentType != null && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded");
		Map<String, String> fields = isForm ? form(body) : new LinkedHashMap<String, String>();

		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html lang='pt-BR'><head><meta charset='utf-8'>")
				.append("<meta name='viewport' content='width=device-width, initial-scale=1'>")
				.append("<title>").append(escape(title)).append("</title></head><body>")
				.append("<h1>").append(escape(title)).append("</h1>")
				.append("<p id='request'>").append(escape(call.method())).append(' ')
				.append(escape(call.exchange().getRequestURI().getPath())).append("</p>");

		html.append("<h2>Parâmetros</h2>");
		table(html, "query", query);
		if (isForm) {
			html.append("<h2>Formulário</h2>");
			table(html, "form", fields);
		}
		if (body.length() > 0) {
			html.append("<h2>Corpo</h2><pre id='body'>").append(escape(body)).append("</pre>");
		}

		Map<String, String> all = new LinkedHashMap<String, String>(query);
		all.putAll(fields);
		StringBuilder sessions = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			String who = owner(call.store(), e.getValue());
			if (who != null) {
				sessions.append("<li>").append(escape(e.getKey())).append(": ").append(escape(who)).append("</li>");
			}
		}
		if (sessions.length() > 0) {
			html.append("<h2>Sessão</h2><ul id='sessions'>").append(sessions).append("</ul>");
		}
		html.append("</body></html>");
		call.send(200, "text/html; charset=utf-8", html.toString().getBytes(PartnerAuthEndpoints.UTF8));
	}

	/** Who a token value belongs to ("Name (login) - partner"), or null when it is no token of this server. */
	private static String owner(Store store, String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String token = value.trim();
		int space = token.lastIndexOf(' ');
		if (space >= 0) {
			token = token.substring(space + 1);
		}
		JsonObject session = PartnerAuthEndpoints.session(store, token);
		if (session != null) {
			return Store.string(session, "name") + " (" + Store.string(session, "login") + ") - " + Store.string(session, "partner");
		}
		Store.User user = store.userForToken(token);
		if (user != null) {
			return user.getName() + " (" + user.getLogin() + ") - app";
		}
		return null;
	}

	private static void table(StringBuilder html, String id, Map<String, String> values) {
		html.append("<table id='").append(id).append("'>");
		for (Map.Entry<String, String> e : values.entrySet()) {
			html.append("<tr><th>").append(escape(e.getKey())).append("</th><td>").append(escape(e.getValue())).append("</td></tr>");
		}
		html.append("</table>");
	}

	/** Decodes an application/x-www-form-urlencoded text (or a raw query) into its pairs, in order. */
	static Map<String, String> form(String text) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		if (text == null || text.length() == 0) {
			return out;
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			out.put(Call.decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : Call.decode(pair.substring(eq + 1)));
		}
		return out;
	}

	static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
