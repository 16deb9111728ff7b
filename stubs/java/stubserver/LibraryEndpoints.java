/*
 * Part of the stand-in for the school's backend (see StubServer): the library (catalogue search,
 * copies, loans with renewal, bookings and the search history), from the store section "library"
 * (/stubserver/library.json).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET  /api/library/args?l=TYPE                    LibraryArgsResponse {Success, SearchArgs, LibraryUnits, MediaTypes}
 * GET  /api/library/loans?l=TYPE                   LibraryBorrowResponse {Success, BorrowItems}
 * POST /api/library/loans/renew?l=TYPE             body {LoandId}    LibraryResponse {Success, Error}
 * GET  /api/library/bookings?l=TYPE                LibraryBookingResponse {Success, BookingItems}
 * POST /api/library/bookings/cancel?l=TYPE         body {BookingId}  LibraryResponse {Success, Error}
 * POST /api/library/search?page=N&l=TYPE           body LibrarySearchRequest {keyword, searchArg, mediaType, libraryUnits}
 *                                                  LibrarySearchResponse {Success, SearchItems}
 * GET  /api/library/search/history?l=TYPE          LibraryHistoryResponse {Success, HistoryItems: [{Id, Name, DateReadable}]}
 * GET  /api/library/search/history/{id}?page=N&l=TYPE  runs a stored search again: LibrarySearchResponse
 * POST /api/library/copies?l=TYPE                  body {TitleId}    LibraryCopiesResponse {Success, TotalCopiesAvailableHeaderDescription, TitleDetails, Items}
 * POST /api/library/copies/catch?l=TYPE            body {TitleId}    books a free copy: LibraryResponse {Success, Error}
 * All take headers tk and ctx. The reader is the student of the context (its RA, which must be one
 * of the user's contexts), else the user's login. Failures answer {Success: false, Error}.
 */
public final class LibraryEndpoints implements Endpoints {

	static final String SECTION = "library";

	/** Id of the "any" entry of the media type and library unit lists. */
	private static final String ANY = "0";

	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final DateTimeFormatter READABLE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
	/** Loans are due at closing time of their last day. */
	private static final LocalTime CLOSING = LocalTime.of(18, 0);

	@Override
	public void register(Router router) {
		router.get("/api/library/args", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				args(call);
			}
		});
		router.get("/api/library/loans", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				loans(call);
			}
		});
		router.post("/api/library/loans/renew", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				renew(call);
			}
		});
		router.get("/api/library/bookings", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				bookings(call);
			}
		});
		router.post("/api/library/bookings/cancel", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				cancelBooking(call);
			}
		});
		router.post("/api/library/search", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				search(call);
			}
		});
		router.get("/api/library/search/history", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				searchHistory(call);
			}
		});
		router.get("/api/library/search/history/{id}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				searchAgain(call);
			}
		});
		router.post("/api/library/copies", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				copies(call);
			}
		});
		router.post("/api/library/copies/catch", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				book(call);
			}
		});
	}

	// ---------------------------------------------------------------- endpoints

	private void args(Call call) throws Exception {
		call.user();
		JsonObject result = Call.ok();
		synchronized (call.store()) {
			JsonObject root = root(call.store());
			JsonArray args = new JsonArray();
			for (JsonElement e : root.getAsJsonArray("searchArgs")) {
				JsonObject a = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.add("Id", a.get("Id"));
				o.add("Name", a.get("Name"));
				args.add(o);
			}
			result.add("SearchArgs", args);
			result.add("LibraryUnits", root.getAsJsonArray("libraryUnits").deepCopy());
			result.add("MediaTypes", root.getAsJsonArray("mediaTypes").deepCopy());
		}
		call.json(200, result);
	}

	private void loans(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject result = Call.ok();
		synchronized (call.store()) {
			JsonObject root = root(call.store());
			JsonObject patron = patron(root, reader(call, user));
			JsonArray items = new JsonArray();
			for (JsonElement e : patron.getAsJsonArray("Loans")) {
				items.add(borrowItem(root, e.getAsJsonObject()));
			}
			result.add("BorrowItems", items);
		}
		call.json(200, result);
	}

	/** Renews a loan of the reader for the loan type's days from today, within the type's rules. */
	private void renew(Call call) throws Exception {
		Store.User user = call.user();
		String loanId = string(call.bodyJson(), "LoandId");
		if (SchoolData.isEmpty(loanId)) {
			throw new Router.HttpError(400, "Empréstimo não informado.");
		}
		synchronized (call.store()) {
			JsonObject root = root(call.store());
			JsonObject patron = patron(root, reader(call, user));
			JsonObject loan = Store.find(patron.getAsJsonArray("Loans"), "LoanId", loanId);
			if (loan == null) {
				throw new Router.HttpError(404, "Empréstimo não encontrado.");
			}
			JsonObject copy = copy(root, Store.string(loan, "Copy"));
			JsonObject type = loanType(root, Store.string(copy, "LoanType"));
			LocalDate due = LocalDateTime.parse(Store.string(loan, "ExpectedDateReturn"), ISO).toLocalDate();
			LocalDate today = LocalDate.now();
			if (due.isBefore(today)) {
				throw new Router.HttpError(409, "Empréstimo em atraso (devolução prevista para " + due.format(DAY)
						+ "): não pode ser renovado. Devolva o item na biblioteca.");
			}
			int max = type.get("maxRenewals").getAsInt();
			int renewals = loan.get("Renewals").getAsInt();
			if (renewals >= max) {
				throw new Router.HttpError(409, max == 0 ? "Este tipo de empréstimo não permite renovação."
						: "Limite de " + max + (max == 1 ? " renovação atingido" : " renovações atingido") + " para este empréstimo.");
			}
			loan.addProperty("Renewals", renewals + 1);
			loan.addProperty("ExpectedDateReturn", today.plusDays(type.get("days").getAsInt()).atTime(CLOSING).format(ISO));
		}
		call.json(200, Call.ok());
	}

	private void bookings(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject result = Call.ok();
		synchronized (call.store()) {
			JsonObject root = root(call.store());
			JsonObject patron = patron(root, reader(call, user));
			JsonArray items = new JsonArray();
			for (JsonElement e : patron.getAsJsonArray("Bookings")) {
				items.add(bookingItem(root, e.getAsJsonObject()));
			}
			result.add("BookingItems", items);
		}
		call.json(200, result);
	}

	/** Cancels a booking of the reader, which frees its copy. */
	private void cancelBooking(Call call) throws Exception {
		Store.User user = call.user();
		String bookingId = string(call.bodyJson(), "BookingId");
		if (SchoolData.isEmpty(bookingId)) {
			throw new Router.HttpError(400, "Reserva não informada.");
		}
		synchronized (call.store()) {
			JsonObject root = root(call.store());
			JsonArray bookings = patron(root, reader(call, user)).getAsJsonArray("Bookings");
			JsonObject booking = Store.find(bookings, "BookingId", bookingId);
			if (booking == null) {
				throw new Router.HttpError(404, "Reserva não encontrada.");
			}
			bookings.remove(booking);
		}
		call.json(200, Call.ok());
	}

	/** Searches the titles and keeps the search in the reader's search history. */
	private void search(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		int page = page(call);
		JsonObject search = new JsonObject();
		String keyword = string(request, "Keyword");
		search.addProperty("Keyword", keyword == null ? "" : keyword.trim());
		JsonObject arg = object(request, "SearchArg");
		search.addProperty("SearchArg", arg != null && ci(arg, "Id") != null ? ci(arg, "Id").getAsInt() : 0);
		search.addProperty("MediaType", firstId(request, "MediaType"));
		search.addProperty("LibraryUnit", firstId(request, "LibraryUnits"));
		if (search.get("Keyword").getAsString().length() == 0) {
			throw new Router.HttpError(400, "Campo \"Termo da Pesquisa\" deve ser informado.");
		}
		JsonObject result;
		synchronized (call.store()) {
			JsonObject root = root(call.store());
			JsonObject patron = patron(root, reader(call, user));
			result = runSearch(root, search, page);
			remember(root, patron, search);
		}
		call.json(200, result);
	}

	private void searchHistory(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject result = Call.ok();
		synchronized (call.store()) {
			JsonObject root = root(call.store());
			JsonArray items = new JsonArray();
			for (JsonElement e : patron(root, reader(call, user)).getAsJsonArray("Searches")) {
				JsonObject s = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.add("Id", s.get("Id"));
				o.addProperty("Name", describe(root, s));
				o.addProperty("DateReadable", LocalDateTime.parse(Store.string(s, "Date"), ISO).format(READABLE));
				items.add(o);
			}
			result.add("HistoryItems", items);
		}
		call.json(200, result);
	}

	/** Runs a search of the reader's history again; it moves to the top of the history. */
	private void searchAgain(Call call) throws Exception {
		Store.User user = call.user();
		int page = page(call);
		JsonObject result;
		synchronized (call.store()) {
			JsonObject root = root(call.store());
			JsonObject patron = patron(root, reader(call, user));
			JsonObject search = Store.find(patron.getAsJsonArray("Searches"), "Id", call.pathParam("id"));
			if (search == null) {
				throw new Router.HttpError(404, "Pesquisa não encontrada no histórico.");
			}
			result = runSearch(root, search, page);
			remember(root, patron, search);
		}
		call.json(200, result);
	}

	/** A title's details and, per library unit that holds it, its copies. */
	private void copies(Call call) throws Exception {
		Store.User user = call.user();
		String titleId = string(call.bodyJson(), "TitleId");
		JsonObject result = Call.ok();
		synchronized (call.store()) {
			JsonObject root = root(call.store());
			JsonObject patron = patron(root, reader(call, user));
			JsonObject title = title(root, titleId);
			// A booking takes the first free copy, so only the row of that copy's unit offers it.
			String bookingUnit = bookingRefusal(root, patron, title) == null
					? Store.string(freeCopies(root, title).get(0), "Unit") : null;
			Map<String, List<JsonObject>> byUnit = new LinkedHashMap<String, List<JsonObject>>();
			for (JsonObject unit : list(root.getAsJsonArray("libraryUnits"))) {
				byUnit.put(Store.string(unit, "Id"), new ArrayList<JsonObject>());
			}
			for (JsonObject c : list(title.getAsJsonArray("Copies"))) {
				byUnit.get(Store.string(c, "Unit")).add(c);
			}
			JsonArray items = new JsonArray();
			for (Map.Entry<String, List<JsonObject>> entry : byUnit.entrySet()) {
				if (!entry.getValue().isEmpty()) {
					items.add(copyItem(root, title, entry.getKey(), entry.getValue(), entry.getKey().equals(bookingUnit)));
				}
			}
			result.addProperty("TotalCopiesAvailableHeaderDescription", availability(root, list(title.getAsJsonArray("Copies"))));
			result.add("TitleDetails", details(root, title));
			result.add("Items", items);
		}
		call.json(200, result);
	}

	/** Books ("catches") a free lendable copy of a title for the reader to pick up. */
	private void book(Call call) throws Exception {
		Store.User user = call.user();
		String titleId = string(call.bodyJson(), "TitleId");
		synchronized (call.store()) {
			JsonObject root = root(call.store());
			JsonObject patron = patron(root, reader(call, user));
			JsonObject title = title(root, titleId);
			String refusal = bookingRefusal(root, patron, title);
			if (refusal != null) {
				throw new Router.HttpError(409, refusal);
			}
			JsonObject booking = new JsonObject();
			booking.addProperty("BookingId", "R" + Store.nextId(root, "nextBookingId"));
			booking.addProperty("Copy", Store.string(freeCopies(root, title).get(0), "Id"));
			booking.addProperty("Date", LocalDateTime.now().withNano(0).format(ISO));
			patron.getAsJsonArray("Bookings").add(booking);
		}
		call.json(200, Call.ok());
	}

	// ---------------------------------------------------------------- rules

	/** Why the reader may not book this title now, or null when it may. */
	private static String bookingRefusal(JsonObject root, JsonObject patron, JsonObject title) {
		String titleId = Store.string(title, "Id");
		for (JsonObject loan : list(patron.getAsJsonArray("Loans"))) {
			if (titleId.equals(Store.string(titleOfCopy(root, Store.string(loan, "Copy")), "Id"))) {
				return "Você já está com um exemplar deste título emprestado.";
			}
		}
		for (JsonObject booking : list(patron.getAsJsonArray("Bookings"))) {
			if (titleId.equals(Store.string(titleOfCopy(root, Store.string(booking, "Copy")), "Id"))) {
				return "Você já possui uma reserva para este título.";
			}
		}
		int max = rules(root).get("maxBookings").getAsInt();
		if (patron.getAsJsonArray("Bookings").size() >= max) {
			return "Limite de " + max + " reservas simultâneas atingido.";
		}
		if (freeCopies(root, title).isEmpty()) {
			return "Não há exemplar disponível para reserva deste título no momento.";
		}
		return null;
	}

	/** The copies of a title that may be lent and are neither on loan nor booked. */
	private static List<JsonObject> freeCopies(JsonObject root, JsonObject title) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : list(title.getAsJsonArray("Copies"))) {
			if (isFree(root, c)) {
				out.add(c);
			}
		}
		return out;
	}

	private static boolean isFree(JsonObject root, JsonObject copy) {
		return loanType(root, Store.string(copy, "LoanType")).get("lendable").getAsBoolean()
				&& holder(root, Store.string(copy, "Id"), "Loans") == null
				&& holder(root, Store.string(copy, "Id"), "Bookings") == null;
	}

	/** The loan or booking (by list name) that holds a copy, or null. */
	private static JsonObject holder(JsonObject root, String copyId, String listName) {
		for (Map.Entry<String, JsonElement> p : root.getAsJsonObject("patrons").entrySet()) {
			JsonObject found = Store.find(p.getValue().getAsJsonObject().getAsJsonArray(listName), "Copy", copyId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean canBeRenewed(JsonObject root, JsonObject loan) {
		JsonObject type = loanType(root, Store.string(copy(root, Store.string(loan, "Copy")), "LoanType"));
		return loan.get("Renewals").getAsInt() < type.get("maxRenewals").getAsInt();
	}

	// ---------------------------------------------------------------- search

	private static JsonObject runSearch(JsonObject root, JsonObject search, int page) {
		String field = null;
		int argId = search.get("SearchArg").getAsInt();
		for (JsonObject a : list(root.getAsJsonArray("searchArgs"))) {
			if (argId == 0 || a.get("Id").getAsInt() == argId) {
				field = Store.string(a, "Field");
				break;
			}
		}
		if (field == null) {
			throw new Router.HttpError(400, "Tipo de pesquisa inválido.");
		}
		String media = Store.string(search, "MediaType");
		String unit = Store.string(search, "LibraryUnit");
		if (named(root.getAsJsonArray("mediaTypes"), media) == null) {
			throw new Router.HttpError(400, "Tipo de material inválido.");
		}
		if (named(root.getAsJsonArray("libraryUnits"), unit) == null) {
			throw new Router.HttpError(400, "Biblioteca inválida.");
		}
		String[] words = normalize(Store.string(search, "Keyword")).split("\\s+");

		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject t : list(root.getAsJsonArray("titles"))) {
			if (!ANY.equals(media) && !media.equals(Store.string(t, "MediaType"))) {
				continue;
			}
			List<JsonObject> copies = copiesIn(t, unit);
			if (copies.isEmpty()) {
				continue;
			}
			String text = normalize(searchText(t, field));
			boolean all = true;
			for (String w : words) {
				all &= text.contains(w);
			}
			if (all) {
				found.add(t);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return normalize(Store.string(a, "Title")).compareTo(normalize(Store.string(b, "Title")));
			}
		});

		int size = rules(root).get("pageSize").getAsInt();
		JsonArray items = new JsonArray();
		for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
			JsonObject t = found.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("Id", Store.string(t, "Id"));
			o.addProperty("Title", title(t));
			o.addProperty("Author", Store.string(t, "Author"));
			o.add("MediaType", named(root.getAsJsonArray("mediaTypes"), Store.string(t, "MediaType")).deepCopy());
			o.addProperty("TotalCopiesAvailableHeaderDescription", availability(root, copiesIn(t, unit)));
			items.add(o);
		}
		JsonObject result = Call.ok();
		result.add("SearchItems", items);
		return result;
	}

	private static String searchText(JsonObject t, String field) {
		if ("title".equals(field)) {
			return Store.string(t, "Title");
		}
		if ("author".equals(field)) {
			return Store.string(t, "Author");
		}
		if ("subject".equals(field)) {
			return Store.string(t, "Subject");
		}
		return Store.string(t, "Title") + " " + Store.string(t, "Author") + " " + Store.string(t, "Subject")
				+ " " + Store.string(t, "ISBN") + " " + Store.string(t, "Publisher");
	}

	/** Puts a search at the top of the reader's history (the same search keeps its id). */
	private static void remember(JsonObject root, JsonObject patron, JsonObject search) {
		JsonArray searches = patron.getAsJsonArray("Searches");
		JsonObject kept = null;
		for (JsonObject s : list(searches)) {
			if (sameSearch(s, search)) {
				kept = s;
				searches.remove(s);
				break;
			}
		}
		if (kept == null) {
			kept = search.deepCopy();
			kept.addProperty("Id", Store.nextId(root, "nextSearchId"));
		}
		kept.addProperty("Date", LocalDateTime.now().withNano(0).format(ISO));
		JsonArray reordered = new JsonArray();
		reordered.add(kept);
		reordered.addAll(searches);
		int max = rules(root).get("maxSearchHistory").getAsInt();
		while (reordered.size() > max) {
			reordered.remove(reordered.size() - 1);
		}
		patron.add("Searches", reordered);
	}

	private static boolean sameSearch(JsonObject a, JsonObject b) {
		return normalize(Store.string(a, "Keyword")).equals(normalize(Store.string(b, "Keyword")))
				&& a.get("SearchArg").getAsInt() == b.get("SearchArg").getAsInt()
				&& Store.string(a, "MediaType").equals(Store.string(b, "MediaType"))
				&& Store.string(a, "LibraryUnit").equals(Store.string(b, "LibraryUnit"));
	}

	/** The keyword plus the choices that narrowed the search, e.g. "machado (Autor; Livro)". */
	private static String describe(JsonObject root, JsonObject s) {
		List<String> parts = new ArrayList<String>();
		List<JsonObject> args = list(root.getAsJsonArray("searchArgs"));
		for (JsonObject a : args) {
			if (a != args.get(0) && a.get("Id").getAsInt() == s.get("SearchArg").getAsInt()) {
				parts.add(Store.string(a, "Name"));
			}
		}
		if (!ANY.equals(Store.string(s, "MediaType"))) {
			parts.add(Store.string(named(root.getAsJsonArray("mediaTypes"), Store.string(s, "MediaType")), "Name"));
		}
		if (!ANY.equals(Store.string(s, "LibraryUnit"))) {
			parts.add(Store.string(named(root.getAsJsonArray("libraryUnits"), Store.string(s, "LibraryUnit")), "Name"));
		}
		String name = Store.string(s, "Keyword");
		return parts.isEmpty() ? name : name + " (" + String.join("; ", parts) + ")";
	}

	private static int page(Call call) {
		String p = call.query("page");
		try {
			int page = p == null ? 1 : Integer.parseInt(p.trim());
			if (page >= 1) {
				return page;
			}
		} catch (NumberFormatException e) {
			// answered below
		}
		throw new Router.HttpError(400, "Página inválida: " + p);
	}

	// ---------------------------------------------------------------- items

	private static JsonObject borrowItem(JsonObject root, JsonObject loan) {
		JsonObject copy = copy(root, Store.string(loan, "Copy"));
		JsonObject title = titleOfCopy(root, Store.string(loan, "Copy"));
		JsonObject type = loanType(root, Store.string(copy, "LoanType"));
		LocalDate due = LocalDateTime.parse(Store.string(loan, "ExpectedDateReturn"), ISO).toLocalDate();
		JsonObject o = new JsonObject();
		o.addProperty("LoandId", Store.string(loan, "LoanId"));
		o.addProperty("Id", Store.string(copy, "Id"));
		o.addProperty("Title", title(title));
		o.addProperty("Author", Store.string(title, "Author"));
		o.addProperty("ISBN", text(title, "ISBN"));
		o.addProperty("Volume", text(title, "Volume"));
		o.add("MediaType", named(root.getAsJsonArray("mediaTypes"), Store.string(title, "MediaType")).deepCopy());
		o.add("LibraryUnit", named(root.getAsJsonArray("libraryUnits"), Store.string(copy, "Unit")).deepCopy());
		o.addProperty("Location", Store.string(copy, "Location"));
		o.addProperty("LoanType", Store.string(copy, "LoanType"));
		o.addProperty("LoanDate", Store.string(loan, "LoanDate"));
		o.addProperty("ExpectedDateReturn", Store.string(loan, "ExpectedDateReturn"));
		o.addProperty("CanBeRenewed", canBeRenewed(root, loan));
		JsonArray details = details(root, title);
		detail(details, "Biblioteca", Store.string(named(root.getAsJsonArray("libraryUnits"), Store.string(copy, "Unit")), "Name"));
		detail(details, "Exemplar", Store.string(copy, "Id"));
		detail(details, "Empréstimo", LocalDateTime.parse(Store.string(loan, "LoanDate"), ISO).format(DAY));
		detail(details, "Devolução prevista", due.format(DAY));
		detail(details, "Renovações", loan.get("Renewals").getAsInt() + " de " + type.get("maxRenewals").getAsInt());
		detail(details, "Situação", due.isBefore(LocalDate.now()) ? "Em atraso" : "No prazo");
		o.add("Details", details);
		return o;
	}

	private static JsonObject bookingItem(JsonObject root, JsonObject booking) {
		JsonObject copy = copy(root, Store.string(booking, "Copy"));
		JsonObject title = titleOfCopy(root, Store.string(booking, "Copy"));
		String unit = Store.string(named(root.getAsJsonArray("libraryUnits"), Store.string(copy, "Unit")), "Name");
		LocalDate date = LocalDateTime.parse(Store.string(booking, "Date"), ISO).toLocalDate();
		JsonObject o = new JsonObject();
		o.addProperty("BookingId", Store.string(booking, "BookingId"));
		o.addProperty("Title", title(title));
		o.addProperty("Author", Store.string(title, "Author"));
		o.addProperty("Location", unit + " - " + Store.string(copy, "Location"));
		o.addProperty("CanBeCancel", true);
		o.add("MediaType", named(root.getAsJsonArray("mediaTypes"), Store.string(title, "MediaType")).deepCopy());
		JsonArray details = details(root, title);
		detail(details, "Biblioteca", unit);
		detail(details, "Exemplar", Store.string(copy, "Id"));
		detail(details, "Reservado em", date.format(DAY));
		detail(details, "Retirar até", date.plusDays(rules(root).get("bookingHoldDays").getAsInt()).format(DAY));
		o.add("Details", details);
		return o;
	}

	/** One row of the copies list: the copies of a title in one library unit. */
	private static JsonObject copyItem(JsonObject root, JsonObject title, String unitId, List<JsonObject> copies, boolean canBook) {
		List<String> locations = new ArrayList<String>();
		List<String> loanTypes = new ArrayList<String>();
		int free = 0;
		LocalDateTime nextReturn = null;
		for (JsonObject c : copies) {
			addOnce(locations, Store.string(c, "Location"));
			addOnce(loanTypes, Store.string(c, "LoanType"));
			free += isFree(root, c) ? 1 : 0;
			JsonObject loan = holder(root, Store.string(c, "Id"), "Loans");
			if (loan != null) {
				LocalDateTime due = LocalDateTime.parse(Store.string(loan, "ExpectedDateReturn"), ISO);
				if (nextReturn == null || due.isBefore(nextReturn)) {
					nextReturn = due;
				}
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("Id", Store.string(title, "Id") + "-" + unitId);
		o.addProperty("TitleId", Store.string(title, "Id"));
		o.addProperty("Title", title(title));
		o.addProperty("Author", Store.string(title, "Author"));
		o.addProperty("ISBN", text(title, "ISBN"));
		o.addProperty("Volume", text(title, "Volume"));
		o.add("MediaType", named(root.getAsJsonArray("mediaTypes"), Store.string(title, "MediaType")).deepCopy());
		o.add("LibraryUnit", named(root.getAsJsonArray("libraryUnits"), unitId).deepCopy());
		o.addProperty("Location", String.join(", ", locations));
		o.addProperty("LoanType", String.join(", ", loanTypes));
		o.addProperty("TotalCopiesAvailable", free);
		o.addProperty("TotalCopiesAvailableDescription", availability(root, copies));
		o.addProperty("ReturnDate", free == 0 && nextReturn != null ? nextReturn.format(ISO) : "");
		o.addProperty("LoanDate", "");
		o.addProperty("CanBooking", canBook && free > 0);
		return o;
	}

	/** "Disponíveis: 1 de 3", or why none can be lent. */
	private static String availability(JsonObject root, List<JsonObject> copies) {
		int free = 0;
		int lendable = 0;
		for (JsonObject c : copies) {
			if (loanType(root, Store.string(c, "LoanType")).get("lendable").getAsBoolean()) {
				lendable++;
				free += isFree(root, c) ? 1 : 0;
			}
		}
		if (lendable == 0) {
			return "Somente consulta local";
		}
		return "Disponíveis: " + free + " de " + copies.size();
	}

	/** The title's catalogue data as Name/Value rows. */
	private static JsonArray details(JsonObject root, JsonObject title) {
		JsonArray a = new JsonArray();
		detail(a, "Título", Store.string(title, "Title"));
		detail(a, "Autor", Store.string(title, "Author"));
		detail(a, "Material", Store.string(named(root.getAsJsonArray("mediaTypes"), Store.string(title, "MediaType")), "Name"));
		detail(a, "Volume", Store.string(title, "Volume"));
		detail(a, "Edição", Store.string(title, "Edition"));
		detail(a, "Editora", Store.string(title, "Publisher"));
		detail(a, "Ano", Store.string(title, "Year"));
		detail(a, "ISBN", Store.string(title, "ISBN"));
		detail(a, "ISSN", Store.string(title, "ISSN"));
		detail(a, "Páginas", Store.string(title, "Pages"));
		detail(a, "Assunto", Store.string(title, "Subject"));
		detail(a, "Número de chamada", Store.string(title, "CallNumber"));
		return a;
	}

	private static void detail(JsonArray details, String name, String value) {
		if (!SchoolData.isEmpty(value)) {
			JsonObject o = new JsonObject();
			o.addProperty("Name", name);
			o.addProperty("Value", value);
			details.add(o);
		}
	}

	/** The title with its volume, e.g. "Os Fundamentos da Física - Vol. 2". */
	private static String title(JsonObject title) {
		String volume = Store.string(title, "Volume");
		return Store.string(title, "Title") + (SchoolData.isEmpty(volume) ? "" : " - Vol. " + volume);
	}

	// ---------------------------------------------------------------- data

	/**
	 * The library section. On first use the seed's relative days (LoanDay, DueDay, Day with
	 * Time) become dates counted from today, so the loans stay current whenever the server runs.
	 */
	private static JsonObject root(Store store) {
		JsonObject root = store.section(SECTION, "Dados da biblioteca indisponíveis.");
		if (!root.has("prepared")) {
			LocalDate today = LocalDate.now();
			for (Map.Entry<String, JsonElement> p : root.getAsJsonObject("patrons").entrySet()) {
				JsonObject patron = p.getValue().getAsJsonObject();
				for (JsonObject loan : list(patron.getAsJsonArray("Loans"))) {
					loan.addProperty("LoanDate", today.plusDays(loan.remove("LoanDay").getAsInt()).atTime(10, 0).format(ISO));
					loan.addProperty("ExpectedDateReturn", today.plusDays(loan.remove("DueDay").getAsInt()).atTime(CLOSING).format(ISO));
				}
				for (JsonObject booking : list(patron.getAsJsonArray("Bookings"))) {
					booking.addProperty("Date", today.plusDays(booking.remove("Day").getAsInt()).atTime(9, 0).format(ISO));
				}
				for (JsonObject search : list(patron.getAsJsonArray("Searches"))) {
					LocalTime time = LocalTime.parse(search.remove("Time").getAsString());
					search.addProperty("Date", today.plusDays(search.remove("Day").getAsInt()).atTime(time).format(ISO));
				}
			}
			root.addProperty("prepared", true);
		}
		return root;
	}

	/**
	 * Whose library account a call is for: the student (RA) of the ctx header, which must be one
	 * of the user's contexts (a responsible sees each student's account), else the user's login.
	 */
	private static String reader(Call call, Store.User user) {
		JsonObject ctx = call.context();
		String ra = ctx == null ? null : Store.string(ctx, "RA");
		if (SchoolData.isEmpty(ra)) {
			return user.getLogin();
		}
		for (JsonElement c : user.getContexts()) {
			if (ra.equals(Store.string(c.getAsJsonObject(), "RA"))) {
				return ra;
			}
		}
		throw new Router.HttpError(403, "Contexto educacional não pertence a este usuário.");
	}

	/** The reader's account, opened empty on first use. */
	private static JsonObject patron(JsonObject root, String reader) {
		JsonObject patrons = root.getAsJsonObject("patrons");
		if (!patrons.has(reader)) {
			JsonObject p = new JsonObject();
			p.add("Loans", new JsonArray());
			p.add("Bookings", new JsonArray());
			p.add("Searches", new JsonArray());
			patrons.add(reader, p);
		}
		return patrons.getAsJsonObject(reader);
	}

	private static JsonObject title(JsonObject root, String titleId) {
		if (SchoolData.isEmpty(titleId)) {
			throw new Router.HttpError(400, "Título não informado.");
		}
		JsonObject t = Store.find(root.getAsJsonArray("titles"), "Id", titleId);
		if (t == null) {
			throw new Router.HttpError(404, "Título não encontrado.");
		}
		return t;
	}

	private static JsonObject titleOfCopy(JsonObject root, String copyId) {
		for (JsonObject t : list(root.getAsJsonArray("titles"))) {
			if (Store.find(t.getAsJsonArray("Copies"), "Id", copyId) != null) {
				return t;
			}
		}
		throw new Router.HttpError(500, "Exemplar sem título: " + copyId);
	}

	private static JsonObject copy(JsonObject root, String copyId) {
		return Store.find(titleOfCopy(root, copyId).getAsJsonArray("Copies"), "Id", copyId);
	}

	/** The copies of a title in a library unit (all of them for ANY). */
	private static List<JsonObject> copiesIn(JsonObject title, String unit) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : list(title.getAsJsonArray("Copies"))) {
			if (ANY.equals(unit) || unit.equals(Store.string(c, "Unit"))) {
				out.add(c);
			}
		}
		return out;
	}

	private static JsonObject rules(JsonObject root) {
		return root.getAsJsonObject("rules");
	}

	private static JsonObject loanType(JsonObject root, String name) {
		return rules(root).getAsJsonObject("loanTypes").getAsJsonObject(name);
	}

	/** The {Id, Name} entry of a media type or library unit list, or null. */
	private static JsonObject named(JsonArray list, String id) {
		return Store.find(list, "Id", id);
	}

	private static List<JsonObject> list(JsonArray array) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static void addOnce(List<String> list, String value) {
		if (!SchoolData.isEmpty(value) && !list.contains(value)) {
			list.add(value);
		}
	}

	// ---------------------------------------------------------------- request reading

	/**
	 * A member of a request object whatever the case of its name: the app sends the search
	 * request with the field names of its LibrarySearchRequest (keyword, searchArg, ...) and the
	 * other bodies with capitalised names (TitleId, LoandId, BookingId).
	 */
	private static JsonElement ci(JsonObject o, String key) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) {
				return e.getValue();
			}
		}
		return null;
	}

	private static String string(JsonObject o, String key) {
		JsonElement e = ci(o, key);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
	}

	private static JsonObject object(JsonObject o, String key) {
		JsonElement e = ci(o, key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	/** The Id of the first {id, name} of a list member (or of a lone object), ANY when none. */
	private static String firstId(JsonObject request, String key) {
		JsonElement e = ci(request, key);
		JsonObject first = null;
		if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0 && e.getAsJsonArray().get(0).isJsonObject()) {
			first = e.getAsJsonArray().get(0).getAsJsonObject();
		} else if (e != null && e.isJsonObject()) {
			first = e.getAsJsonObject();
		}
		String id = first == null ? null : string(first, "Id");
		return SchoolData.isEmpty(id) ? ANY : id;
	}

	/** A member of the data as text, "" when absent (the app would show a JSON null as "null"). */
	private static String text(JsonObject o, String key) {
		String s = Store.string(o, key);
		return s == null ? "" : s;
	}

	/** Lower case without accents, for matching search terms. */
	private static String normalize(String s) {
		if (s == null) {
			return "";
		}
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}
}
