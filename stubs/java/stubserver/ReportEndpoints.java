/*
 * Part of the stand-in for the school's backend (see StubServer): the report catalogue, each
 * report's parameters, the user's favourite reports and their order, and the building of a report
 * as a PDF. Catalogue, parameters and favourites live in the store section "reports"
 * (/stubserver/reports.json); the data the reports show comes from SchoolData.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * GET  /RESTfulServices.svc/user/reports?format=json&l=TYPE           headers tk, ctx   ReportResponse {Reports: [Report]}
 * GET  /RESTfulServices.svc/user/report/param/{IdSql}?format=json&l=   headers tk, ctx   ReportParamResponse {Error, ReportParams}
 * POST /RESTfulServices.svc/user/buildreport/{IdSql}/{IdLayout}?l=     headers tk, ctx; body {param: value | [codes]}
 *      answers the PDF, or {Success: false, Error} (at most 300 bytes, as the app tells them apart)
 * GET  /RESTfulServices.svc/user/userpref/reports                      headers tk, ctx   [Report] in the user's order
 * POST /RESTfulServices.svc/user/userpref/reports/{Tipo|IdLayout}/{true|false}   adds or removes a favourite
 * POST /RESTfulServices.svc/user/userpref/reports/setpos?l=TYPE        body [{IdUserPref, NewPosition}]
 * A report is keyed for favourites by its Tipo when Native, else by its IdLayout. Favourites are
 * kept per profile (login/personType); a catalogue entry lists the person types that see it.
 */
public final class ReportEndpoints implements Endpoints {

	static final String SECTION = "reports";
	/** BuildReportApi reads a body of at most this many bytes as a JSON error. */
	private static final int MAX_ERROR_BYTES = 300;
	/** Parameters whose value must be the one of the request's educational context. */
	private static final String[] CONTEXT_PARAMS = {"CodColigada", "CodFilial", "CodCurso", "CodPerlet", "CodTurma", "CodTurmaDisc", "RA"};
	private static final Charset UTF8 = Charset.forName("UTF-8");

	@Override
	public void register(Router router) {
		router.get("/RESTfulServices.svc/user/reports", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				catalogue(call);
			}
		});
		router.get("/RESTfulServices.svc/user/report/param/{id}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				parameters(call);
			}
		});
		router.post("/RESTfulServices.svc/user/buildreport/{idSql}/{idLayout}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				build(call);
			}
		});
		router.get("/RESTfulServices.svc/user/userpref/reports", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				favorites(call);
			}
		});
		router.post("/RESTfulServices.svc/user/userpref/reports/setpos", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				setPositions(call);
			}
		});
		router.post("/RESTfulServices.svc/user/userpref/reports/{key}/{favorite}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				setFavorite(call);
			}
		});
	}

	// ---------------------------------------------------------------- catalogue

	private void catalogue(Call call) throws Exception {
		Store.User user = call.user();
		SchoolData.context(call, user);
		JsonArray reports = new JsonArray();
		synchronized (call.store()) {
			JsonArray favs = favoritesOf(call.store(), user);
			for (JsonObject def : visible(call.store(), user)) {
				JsonObject fav = favoriteEntry(favs, key(def));
				reports.add(report(def, fav));
			}
		}
		JsonObject result = new JsonObject();
		result.add("Reports", reports);
		call.json(200, result);
	}

	/** The parameters of a visible report (by IdSql), lookups of a source filled for the context. */
	private void parameters(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject ctx = SchoolData.context(call, user);
		JsonObject result = new JsonObject();
		synchronized (call.store()) {
			JsonObject def = findBySql(call.store(), user, call.pathParam("id"));
			if (def == null) {
				result.addProperty("Error", "Relatório não encontrado: " + call.pathParam("id") + ".");
				call.json(404, result);
				return;
			}
			JsonArray params = new JsonArray();
			for (JsonObject p : paramDefs(call.store(), def)) {
				JsonObject o = new JsonObject();
				o.addProperty("Nome", Store.string(p, "Nome"));
				o.addProperty("Titulo", Store.string(p, "Titulo"));
				o.addProperty("Tipo", p.get("Tipo").getAsInt());
				o.addProperty("Ordem", p.get("Ordem").getAsInt());
				o.addProperty("Obrigatorio", flag(p, "Obrigatorio"));
				o.addProperty("Lookup", flag(p, "Lookup"));
				o.addProperty("MultiSelection", flag(p, "MultiSelection"));
				o.addProperty("Senha", flag(p, "Senha"));
				o.addProperty("Mensagem", Store.string(p, "Mensagem"));
				if (flag(p, "Lookup")) {
					o.add("lookupTable", lookupTable(call.store(), p, ctx));
				}
				params.add(o);
			}
			result.addProperty("Error", (String) null);
			result.add("ReportParams", params);
		}
		call.json(200, result);
	}

	// ---------------------------------------------------------------- favourites

	private void favorites(Call call) throws Exception {
		Store.User user = call.user();
		SchoolData.context(call, user);
		JsonArray out = new JsonArray();
		synchronized (call.store()) {
			List<JsonObject> favs = new ArrayList<JsonObject>();
			for (JsonElement e : favoritesOf(call.store(), user)) {
				favs.add(e.getAsJsonObject());
			}
			sortByPosition(favs);
			List<JsonObject> defs = visible(call.store(), user);
			for (JsonObject fav : favs) {
				for (JsonObject def : defs) {
					if (key(def).equalsIgnoreCase(fav.get("Report").getAsString())) {
						out.add(report(def, fav));
						break;
					}
				}
			}
		}
		call.json(200, out);
	}

	private void setFavorite(Call call) throws Exception {
		Store.User user = call.user();
		SchoolData.context(call, user);
		String key = call.pathParam("key");
		String favorite = call.pathParam("favorite");
		if (!"true".equalsIgnoreCase(favorite) && !"false".equalsIgnoreCase(favorite)) {
			call.json(400, Call.error("Valor de favorito inválido: " + favorite + "."));
			return;
		}
		synchronized (call.store()) {
			JsonObject def = null;
			for (JsonObject d : visible(call.store(), user)) {
				if (key(d).equalsIgnoreCase(key)) {
					def = d;
					break;
				}
			}
			if (def == null) {
				call.json(404, Call.error("Relatório não encontrado: " + key + "."));
				return;
			}
			JsonArray favs = favoritesOf(call.store(), user);
			JsonObject existing = favoriteEntry(favs, key(def));
			if ("true".equalsIgnoreCase(favorite)) {
				if (existing == null) {
					int max = 0;
					for (JsonElement e : favs) {
						max = Math.max(max, e.getAsJsonObject().get("Position").getAsInt());
					}
					JsonObject reports = section(call.store());
					int id = reports.has("nextUserPref") ? reports.get("nextUserPref").getAsInt() : 1;
					reports.addProperty("nextUserPref", id + 1);
					JsonObject fav = new JsonObject();
					fav.addProperty("IdUserPref", id);
					fav.addProperty("Report", key(def));
					fav.addProperty("Position", max + 1);
					favs.add(fav);
				}
			} else if (existing != null) {
				favs.remove(existing);
				renumber(favs);
			}
		}
		call.json(200, Call.ok());
	}

	/** Moves each listed favourite (by IdUserPref) to its new position, then numbers them 1..n. */
	private void setPositions(Call call) throws Exception {
		Store.User user = call.user();
		SchoolData.context(call, user);
		JsonArray orders;
		try {
			orders = JsonParser.parseString(call.body()).getAsJsonArray();
		} catch (RuntimeException e) {
			call.json(400, Call.error("Lista de posições inválida."));
			return;
		}
		synchronized (call.store()) {
			JsonArray favs = favoritesOf(call.store(), user);
			Map<JsonObject, Integer> moves = new LinkedHashMap<JsonObject, Integer>();
			for (JsonElement e : orders) {
				JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
				if (o == null || !o.has("IdUserPref") || o.get("IdUserPref").isJsonNull()
						|| !o.has("NewPosition") || o.get("NewPosition").isJsonNull()) {
					call.json(400, Call.error("Cada item precisa de IdUserPref e NewPosition."));
					return;
				}
				JsonObject fav = null;
				for (JsonElement f : favs) {
					if (f.getAsJsonObject().get("IdUserPref").getAsInt() == o.get("IdUserPref").getAsInt()) {
						fav = f.getAsJsonObject();
					}
				}
				if (fav == null) {
					call.json(404, Call.error("Favorito não encontrado: " + o.get("IdUserPref").getAsInt() + "."));
					return;
				}
				moves.put(fav, o.get("NewPosition").getAsInt());
			}
			for (Map.Entry<JsonObject, Integer> m : moves.entrySet()) {
				m.getKey().addProperty("Position", m.getValue());
			}
			renumber(favs);
		}
		call.json(200, Call.ok());
	}

	// ---------------------------------------------------------------- build

	private void build(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject ctx = SchoolData.context(call, user);
		byte[] pdf;
		synchronized (call.store()) {
			JsonObject def = findBySql(call.store(), user, call.pathParam("idSql"));
			if (def == null || !String.valueOf(def.get("IdLayout").getAsInt()).equals(call.pathParam("idLayout"))) {
				throw fail(404, "Relatório não encontrado: " + call.pathParam("idSql") + "/" + call.pathParam("idLayout") + ".");
			}
			JsonObject body = parseBody(call.body());
			Map<String, Object> values = new LinkedHashMap<String, Object>();
			List<String[]> shown = new ArrayList<String[]>();
			for (JsonObject p : paramDefs(call.store(), def)) {
				checkParam(call.store(), p, body, ctx, values, shown);
			}
			pdf = new ReportBuilder(call.store(), user, ctx, def, values, shown).build();
		}
		call.send(200, "application/pdf", pdf);
	}

	private static JsonObject parseBody(String text) {
		if (text == null || text.trim().length() == 0) {
			return new JsonObject();
		}
		try {
			JsonElement e = JsonParser.parseString(text);
			if (e.isJsonObject()) {
				return e.getAsJsonObject();
			}
		} catch (RuntimeException e) {
			// answered below
		}
		throw fail(400, "Parâmetros do relatório inválidos.");
	}

	/**
	 * Validates one parameter's value from the body (names compared without case) and keeps it
	 * (a String, or a List of lookup codes) under the parameter's name, and its title and shown
	 * value in shown.
	 */
	private static void checkParam(Store store, JsonObject p, JsonObject body, JsonObject ctx, Map<String, Object> values,
			List<String[]> shown) throws Exception {
		String name = Store.string(p, "Nome");
		String title = Store.string(p, "Titulo");
		JsonElement raw = null;
		for (Map.Entry<String, JsonElement> e : body.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				raw = e.getValue();
			}
		}
		List<String> given = new ArrayList<String>();
		if (raw != null && raw.isJsonArray()) {
			for (JsonElement e : raw.getAsJsonArray()) {
				if (!e.isJsonNull() && e.getAsString().trim().length() > 0) {
					given.add(e.getAsString().trim());
				}
			}
		} else if (raw != null && raw.isJsonPrimitive() && raw.getAsString().trim().length() > 0) {
			given.add(raw.getAsString().trim());
		}
		if (given.isEmpty()) {
			if (flag(p, "Obrigatorio")) {
				throw fail(400, "Informe o parâmetro \"" + title + "\".");
			}
			return;
		}

		if (flag(p, "Lookup")) {
			JsonArray table = lookupTable(store, p, ctx);
			if (!flag(p, "MultiSelection") && given.size() > 1) {
				throw fail(400, "Escolha só uma opção em \"" + title + "\".");
			}
			List<String> descriptions = new ArrayList<String>();
			for (String code : given) {
				String d = null;
				for (JsonElement e : table) {
					if (e.getAsJsonObject().get("Codigo").getAsString().equals(code)) {
						d = e.getAsJsonObject().get("Descricao").getAsString();
					}
				}
				if (d == null) {
					throw fail(400, "Opção inválida em \"" + title + "\": " + code + ".");
				}
				descriptions.add(d);
			}
			values.put(name, given);
			shown.add(new String[] {title, String.join(", ", descriptions)});
			return;
		}

		String value = given.get(0);
		int type = p.get("Tipo").getAsInt();
		if (type == 3) {
			value = isoDate(value);
			if (value == null) {
				throw fail(400, "Data inválida em \"" + title + "\": " + given.get(0) + ".");
			}
		} else if (type == 2) {
			try {
				Long.parseLong(value);
			} catch (NumberFormatException e) {
				throw fail(400, "Número inválido em \"" + title + "\": " + value + ".");
			}
		}
		for (String key : CONTEXT_PARAMS) {
			String mine = Store.string(ctx, key);
			if (key.equalsIgnoreCase(name) && !SchoolData.isEmpty(mine) && !mine.equals(value)) {
				throw fail(403, "O parâmetro \"" + title + "\" não corresponde ao contexto.");
			}
		}
		values.put(name, value);
		shown.add(new String[] {title, type == 3 ? SchoolData.brDate(value) : value});
	}

	/** yyyy-MM-dd (also read from dd/MM/yyyy or an ISO date-time), or null when not a date. */
	private static String isoDate(String s) {
		String[] formats = {"yyyy-MM-dd", "dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss"};
		for (String f : formats) {
			SimpleDateFormat in = new SimpleDateFormat(f);
			in.setLenient(false);
			try {
				Date d = in.parse(s);
				if (in.format(d).equals(s)) {
					return new SimpleDateFormat("yyyy-MM-dd").format(d);
				}
			} catch (ParseException e) {
				// next format
			}
		}
		return null;
	}

	/** A Router error whose JSON body fits in the bytes BuildReportApi reads as an error. */
	static Router.HttpError fail(int code, String message) {
		String m = message;
		JsonObject body = Call.error(m);
		while (body.toString().getBytes(UTF8).length > MAX_ERROR_BYTES && m.length() > 4) {
			m = m.substring(0, m.length() - 4) + "...";
			body = Call.error(m);
		}
		return new Router.HttpError(code, body);
	}

	// ---------------------------------------------------------------- catalogue data

	static JsonObject section(Store store) {
		return store.section(SECTION, "Catálogo de relatórios indisponível.");
	}

	/** The catalogue entries this profile's person type sees, in catalogue order. */
	private static List<JsonObject> visible(Store store, Store.User user) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : section(store).getAsJsonArray("catalogue")) {
			JsonObject def = e.getAsJsonObject();
			for (JsonElement t : def.getAsJsonArray("PersonTypes")) {
				if (t.getAsString().equals(user.getPersonType())) {
					out.add(def);
					break;
				}
			}
		}
		return out;
	}

	private static JsonObject findBySql(Store store, Store.User user, String idSql) {
		for (JsonObject def : visible(store, user)) {
			int id = def.get("IdSql").getAsInt();
			if (id != 0 && String.valueOf(id).equals(idSql)) {
				return def;
			}
		}
		return null;
	}

	private static List<JsonObject> paramDefs(Store store, JsonObject def) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonObject all = section(store).getAsJsonObject("params");
		JsonElement list = all.get(String.valueOf(def.get("IdSql").getAsInt()));
		if (list != null) {
			for (JsonElement e : list.getAsJsonArray()) {
				out.add(e.getAsJsonObject());
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return a.get("Ordem").getAsInt() - b.get("Ordem").getAsInt();
			}
		});
		return out;
	}

	/**
	 * A parameter's choices: its own lookupTable, or those of its LookupSource for the context:
	 * "disciplines" (the student's class disciplines) or "periods" (the periods with classes in
	 * the context's coligada and unit).
	 */
	static JsonArray lookupTable(Store store, JsonObject p, JsonObject ctx) {
		if (p.has("lookupTable")) {
			return p.getAsJsonArray("lookupTable").deepCopy();
		}
		JsonArray out = new JsonArray();
		String source = Store.string(p, "LookupSource");
		JsonObject root = SchoolData.root(store);
		if ("disciplines".equals(source) && ctx != null && SchoolData.isStudentContext(ctx)) {
			JsonObject cls = SchoolData.studentClass(root, ctx);
			for (JsonElement e : SchoolData.array(cls, "Disciplines")) {
				out.add(choice(e.getAsJsonObject().get("Code").getAsString(), e.getAsJsonObject().get("Name").getAsString()));
			}
		} else if ("periods".equals(source) && ctx != null) {
			TreeSet<String> periods = new TreeSet<String>(Collections.reverseOrder());
			for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("classes").entrySet()) {
				JsonObject cls = e.getValue().getAsJsonObject();
				if (cls.get("CodColigada").getAsString().equals(Store.string(ctx, "CodColigada"))
						&& cls.get("CodFilial").getAsString().equals(Store.string(ctx, "CodFilial"))) {
					periods.add(cls.get("CodPerlet").getAsString());
				}
			}
			for (String period : periods) {
				out.add(choice(period, "Ano letivo " + period));
			}
		}
		return out;
	}

	private static JsonObject choice(String code, String description) {
		JsonObject o = new JsonObject();
		o.addProperty("Codigo", code);
		o.addProperty("Descricao", description);
		return o;
	}

	/** The key a favourite is stored and asked by: Tipo for a native report, else IdLayout. */
	private static String key(JsonObject def) {
		return flag(def, "Native") ? Store.string(def, "Tipo") : String.valueOf(def.get("IdLayout").getAsInt());
	}

	/** The app's Report shape of a catalogue entry, marked as favourite when fav is given. */
	private static JsonObject report(JsonObject def, JsonObject fav) {
		JsonObject r = new JsonObject();
		r.addProperty("Ativo", true);
		r.addProperty("Descricao", Store.string(def, "Descricao"));
		r.addProperty("Favorito", fav != null);
		r.addProperty("Grupo", Store.string(def, "Grupo"));
		r.addProperty("IdLayout", def.get("IdLayout").getAsInt());
		r.addProperty("IdSql", def.get("IdSql").getAsInt());
		r.addProperty("IdUserPref", fav != null ? fav.get("IdUserPref").getAsInt() : 0);
		r.addProperty("Mensagem", Store.string(def, "Mensagem"));
		r.addProperty("Native", flag(def, "Native"));
		r.addProperty("NomeImgIcone", Store.string(def, "NomeImgIcone"));
		r.addProperty("Tipo", Store.string(def, "Tipo"));
		return r;
	}

	/** The profile's favourites (live), created empty on first use. */
	private static JsonArray favoritesOf(Store store, Store.User user) {
		JsonObject reports = section(store);
		JsonObject all = reports.getAsJsonObject("favorites");
		if (all == null) {
			all = new JsonObject();
			reports.add("favorites", all);
		}
		String owner = user.getLogin() + "/" + user.getPersonType();
		JsonArray favs = all.getAsJsonArray(owner);
		if (favs == null) {
			favs = new JsonArray();
			all.add(owner, favs);
		}
		return favs;
	}

	private static JsonObject favoriteEntry(JsonArray favs, String key) {
		for (JsonElement e : favs) {
			if (e.getAsJsonObject().get("Report").getAsString().equalsIgnoreCase(key)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static void sortByPosition(List<JsonObject> favs) {
		Collections.sort(favs, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = a.get("Position").getAsInt() - b.get("Position").getAsInt();
				return c != 0 ? c : a.get("IdUserPref").getAsInt() - b.get("IdUserPref").getAsInt();
			}
		});
	}

	/** Sorts the favourites by position and numbers them 1..n. */
	private static void renumber(JsonArray favs) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : favs) {
			list.add(e.getAsJsonObject());
		}
		sortByPosition(list);
		while (favs.size() > 0) {
			favs.remove(0);
		}
		for (int i = 0; i < list.size(); i++) {
			list.get(i).addProperty("Position", i + 1);
			favs.add(list.get(i));
		}
	}

	static boolean flag(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}
}
