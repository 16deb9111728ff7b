/*
 * Part of the stand-in for the school's backend (see StubServer): the ticket service
 * (VTKTicketServices.svc), where users file requests to the school's departments and follow them.
 * Data in the store section "tickets" (/stubserver/tickets.json).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * GET  /VTKTicketServices.svc/user/tk/status?l=TYPE           IASearchStatusResponse {Success, Error, Status: [{Key, Value}]}
 * GET  /VTKTicketServices.svc/user/tk/tickets/{status}?l=TYPE  IATicketResponse {Success, Error, Tickets: [Tickets]}
 * GET  /VTKTicketServices.svc/user/tk/groups?l=TYPE           IAGroupsResponse {Groups: [{Name, Childs: [Childs]}]}
 * GET  /VTKTicketServices.svc/user/tk/{requestId}/params?l=TYPE IAParamResponse {Success, Error, Fields: [Fields]}
 * POST /VTKTicketServices.svc/user/tk/create?l=TYPE           body IARequestTicket, answers IARequestResponse {Success, Error, Message}
 * POST /VTKTicketServices.svc/user/tk/tickets/add?l=TYPE      body IATicketComment {Text, TicketId}, answers IATicketResponse
 * All take headers tk and ctx. Tickets are kept per login; the request groups a user sees are the
 * ones whose PersonTypes hold the user's person type. The status "allStatusKey" lists every ticket.
 */
public final class TicketEndpoints implements Endpoints {

	private static final String SECTION = "tickets";
	private static final String BASE = "/VTKTicketServices.svc/user/tk";

	/** Field types, as the app's IARequestDetailAdapter.FieldType numbers them. */
	private static final int TYPE_BOOLEAN = 3;
	private static final int TYPE_DATE = 5;
	private static final int TYPE_LOOKUP = 18;

	@Override
	public void register(Router router) {
		router.get(BASE + "/status", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				statuses(call);
			}
		});
		router.post(BASE + "/tickets/add", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				addComment(call);
			}
		});
		router.get(BASE + "/tickets/{status}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				tickets(call);
			}
		});
		router.get(BASE + "/groups", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				groups(call);
			}
		});
		router.get(BASE + "/{requestId}/params", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				params(call);
			}
		});
		router.post(BASE + "/create", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				create(call);
			}
		});
	}

	private void statuses(Call call) throws Exception {
		call.user();
		JsonObject result = Call.success();
		synchronized (call.store()) {
			result.add("Status", data(call).getAsJsonArray("statuses").deepCopy());
		}
		call.json(200, result);
	}

	/** The user's tickets in the given status (every ticket for allStatusKey), newest first. */
	private void tickets(Call call) throws Exception {
		Store.User user = call.user();
		String status = call.pathParam("status");
		JsonObject result;
		synchronized (call.store()) {
			JsonObject data = data(call);
			if (!knownStatus(data, status)) {
				call.json(200, Call.error("Situação de solicitação desconhecida: " + status));
				return;
			}
			boolean all = status.equals(Store.string(data, "allStatusKey"));
			JsonArray list = new JsonArray();
			for (JsonElement e : userTickets(data, user)) {
				if (all || status.equals(Store.string(e.getAsJsonObject(), "Status"))) {
					list.add(e.deepCopy());
				}
			}
			result = Call.success();
			result.add("Tickets", list);
		}
		call.json(200, result);
	}

	/** The groups offered to the user's person type, without the server-side keys. */
	private void groups(Call call) throws Exception {
		Store.User user = call.user();
		JsonArray groups = new JsonArray();
		synchronized (call.store()) {
			for (JsonElement e : data(call).getAsJsonArray("groups")) {
				JsonObject group = e.getAsJsonObject();
				if (!offeredTo(group, user)) {
					continue;
				}
				JsonObject out = new JsonObject();
				out.addProperty("Name", Store.string(group, "Name"));
				JsonArray childs = new JsonArray();
				for (JsonElement c : group.getAsJsonArray("Childs")) {
					JsonObject child = c.getAsJsonObject().deepCopy();
					child.remove("Fields");
					childs.add(child);
				}
				out.add("Childs", childs);
				groups.add(out);
			}
		}
		JsonObject result = Call.success();
		result.add("Groups", groups);
		call.json(200, result);
	}

	/** The fields of one request type, with their default values. */
	private void params(Call call) throws Exception {
		Store.User user = call.user();
		String requestId = call.pathParam("requestId");
		JsonObject result;
		synchronized (call.store()) {
			JsonObject request = findRequest(data(call), user, requestId);
			if (request == null) {
				call.json(200, Call.error("Tipo de solicitação não encontrado: " + requestId));
				return;
			}
			JsonArray fields = new JsonArray();
			for (JsonObject f : fields(request)) {
				fields.add(field(f, f.get("Value")));
			}
			result = Call.success();
			result.add("Fields", fields);
		}
		call.json(200, result);
	}

	/**
	 * Files a ticket from an IARequestTicket. The fields are matched by Id (the app sends its own
	 * class name as Name, and hidden fields twice); a hidden field that was not sent keeps its
	 * default. A missing required value answers {Success false, Error} as the app's own check
	 * words it.
	 */
	private void create(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject body = call.bodyJson();
		String message;
		synchronized (call.store()) {
			JsonObject data = data(call);
			String typeId = Store.string(body, "TicketTypeId");
			JsonObject request = findRequest(data, user, typeId);
			if (request == null) {
				call.json(200, Call.error("Tipo de solicitação não encontrado: " + typeId));
				return;
			}
			String justification = Store.string(body, "JustificationText");
			if (number(request, "JustificationRequired") == 1 && SchoolData.isEmpty(justification)) {
				call.json(200, Call.error("O campo \"Justificativa\" deve ser informado."));
				return;
			}
			JsonObject place = null;
			JsonArray places = request.getAsJsonArray("DeliveryPlaces");
			if (places != null && places.size() > 0) {
				JsonElement sent = body.get("DeliveryPlace");
				String placeId = sent != null && sent.isJsonObject() ? Store.string(sent.getAsJsonObject(), "Id") : null;
				place = Store.find(places, "Id", placeId);
				if (place == null) {
					call.json(200, Call.error("O campo \"Local da Entrega\" deve ser informado."));
					return;
				}
			}

			Map<String, String> values = new LinkedHashMap<String, String>();
			JsonArray sentParams = body.getAsJsonArray("Parameters");
			if (sentParams != null) {
				for (JsonElement e : sentParams) {
					JsonObject p = e.getAsJsonObject();
					String id = Store.string(p, "Id");
					if (id != null && !values.containsKey(id)) {
						values.put(id, Store.string(p, "Value"));
					}
				}
			}

			JsonArray parameters = new JsonArray();
			StringBuilder text = new StringBuilder();
			for (JsonObject f : fields(request)) {
				String id = Store.string(f, "Id");
				String value = values.containsKey(id) ? values.get(id) : Store.string(f, "Value");
				String name = Store.string(f, "Name");
				int type = (int) number(f, "Type");
				boolean empty = SchoolData.isEmpty(value) || "null".equalsIgnoreCase(value.trim())
						|| (type == TYPE_LOOKUP ? "-1".equals(value) : "0".equals(value));
				if (number(f, "Required") == 1 && empty) {
					call.json(200, Call.error(String.format("O campo \"%s\" deve ser informado.", name)));
					return;
				}
				String shown = value;
				if (type == TYPE_LOOKUP && !empty) {
					shown = lookupText(f, value);
					if (shown == null) {
						call.json(200, Call.error(String.format("Valor inválido para o campo \"%s\".", name)));
						return;
					}
				} else if (type == TYPE_BOOLEAN) {
					shown = "1".equals(value) ? "Sim" : "Não";
				} else if (type == TYPE_DATE && !empty && !validDate(value)) {
					call.json(200, Call.error(String.format("Data inválida no campo \"%s\".", name)));
					return;
				}
				if (number(f, "Visible") == 1 && (!empty || type == TYPE_BOOLEAN)) {
					line(text, name, shown);
				}
				parameters.add(field(f, value == null ? JsonNull.INSTANCE : new JsonPrimitive(value)));
			}
			if (place != null) {
				line(text, "Local de entrega", Store.string(place, "Name"));
			}
			if (!SchoolData.isEmpty(justification)) {
				line(text, "Justificativa", justification.trim());
			}

			int number = (int) number(data, "nextNumber");
			data.addProperty("nextNumber", number + 1);
			JsonObject ticket = new JsonObject();
			ticket.addProperty("Id", UUID.randomUUID().toString());
			ticket.addProperty("IdUI", String.valueOf(number));
			ticket.addProperty("TicketTypeId", typeId);
			ticket.addProperty("Name", Store.string(request, "Name"));
			ticket.addProperty("Status", Store.string(data, "openStatus"));
			ticket.addProperty("CurrentStep", Store.string(data, "openStep"));
			ticket.addProperty("OpenDate", FeedEndpoints.now());
			ticket.add("ClosingDate", JsonNull.INSTANCE);
			ticket.addProperty("Request", text.toString());
			ticket.add("Discussion", JsonNull.INSTANCE);
			ticket.add("Solution", JsonNull.INSTANCE);
			ticket.addProperty("AllowInteraction", 1);
			ticket.add("Parameters", parameters);
			JsonArray list = userTickets(data, user);
			list.add(ticket);
			// newest first: move the new ticket to the front
			for (int i = list.size() - 1; i > 0; i--) {
				list.set(i, list.get(i - 1));
			}
			list.set(0, ticket);
			message = String.format("Solicitação nº %d registrada com sucesso. Acompanhe o andamento em suas solicitações.", number);
		}
		JsonObject result = Call.success();
		result.addProperty("Message", message);
		call.json(200, result);
	}

	/**
	 * Appends an IATicketComment to the discussion of one of the user's tickets as
	 * "dd/MM/yyyy HH:mm: text" on its own line, and answers the changed ticket.
	 */
	private void addComment(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject body = call.bodyJson();
		String ticketId = Store.string(body, "TicketId");
		String text = Store.string(body, "Text");
		JsonObject result;
		synchronized (call.store()) {
			JsonObject ticket = Store.find(userTickets(data(call), user), "Id", ticketId);
			if (ticket == null) {
				call.json(200, Call.error("Solicitação não encontrada."));
				return;
			}
			if (number(ticket, "AllowInteraction") != 1) {
				call.json(200, Call.error("Esta solicitação não aceita novos comentários."));
				return;
			}
			if (SchoolData.isEmpty(text)) {
				call.json(200, Call.error("Informe o texto do comentário."));
				return;
			}
			String entry = String.format("%s: %s", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()), text.trim());
			String discussion = Store.string(ticket, "Discussion");
			ticket.addProperty("Discussion", SchoolData.isEmpty(discussion) ? entry : discussion + "\n" + entry);
			JsonArray list = new JsonArray();
			list.add(ticket.deepCopy());
			result = Call.success();
			result.add("Tickets", list);
		}
		call.json(200, result);
	}

	// ---------------------------------------------------------------- data

	private static JsonObject data(Call call) {
		return call.store().section(SECTION, "Dados de solicitações indisponíveis.");
	}

	private static JsonArray userTickets(JsonObject data, Store.User user) {
		JsonObject all = data.getAsJsonObject("tickets");
		if (all == null) {
			all = new JsonObject();
			data.add("tickets", all);
		}
		String login = user.getLogin().toLowerCase();
		JsonArray list = all.getAsJsonArray(login);
		if (list == null) {
			list = new JsonArray();
			all.add(login, list);
		}
		return list;
	}

	private static boolean knownStatus(JsonObject data, String key) {
		return Store.find(data.getAsJsonArray("statuses"), "Key", key) != null;
	}

	private static boolean offeredTo(JsonObject group, Store.User user) {
		JsonArray types = group.getAsJsonArray("PersonTypes");
		if (types == null) {
			return true;
		}
		for (JsonElement t : types) {
			if (t.getAsString().equals(user.getPersonType())) {
				return true;
			}
		}
		return false;
	}

	/** The request type (a group's child) with this Id among the groups offered to the user. */
	private static JsonObject findRequest(JsonObject data, Store.User user, String id) {
		for (JsonElement e : data.getAsJsonArray("groups")) {
			JsonObject group = e.getAsJsonObject();
			if (!offeredTo(group, user)) {
				continue;
			}
			JsonObject request = Store.find(group.getAsJsonArray("Childs"), "Id", id);
			if (request != null) {
				return request;
			}
		}
		return null;
	}

	/** The request type's field definitions in display order. */
	private static List<JsonObject> fields(JsonObject request) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonArray fields = request.getAsJsonArray("Fields");
		if (fields != null) {
			for (JsonElement e : fields) {
				out.add(e.getAsJsonObject());
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(number(a, "DisplayOrder"), number(b, "DisplayOrder"));
			}
		});
		return out;
	}

	/**
	 * A field as the app reads it (Fields / ticket Parameters): every number present, since the
	 * app's transfer objects hold them as doubles that must not end up NaN.
	 */
	private static JsonObject field(JsonObject f, JsonElement value) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", Store.string(f, "Id"));
		o.addProperty("Name", Store.string(f, "Name"));
		o.addProperty("Type", (int) number(f, "Type"));
		o.addProperty("DisplayOrder", (int) number(f, "DisplayOrder"));
		o.addProperty("Required", (int) number(f, "Required"));
		o.addProperty("Visible", f.has("Visible") ? (int) number(f, "Visible") : 1);
		o.addProperty("MaxLength", (int) number(f, "MaxLength"));
		o.add("Value", value == null ? JsonNull.INSTANCE : value.deepCopy());
		JsonArray lookups = f.getAsJsonArray("LookupValues");
		o.add("LookupValues", lookups != null ? lookups.deepCopy() : new JsonArray());
		return o;
	}

	/** The text of a lookup field's key, or null when the key is not one of its values. */
	private static String lookupText(JsonObject f, String key) {
		return Store.string(Store.find(f.getAsJsonArray("LookupValues"), "Key", key), "Value");
	}

	/** A date as the app's date picker writes it, dd/MM/yyyy. */
	private static boolean validDate(String value) {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		format.setLenient(false);
		try {
			format.parse(value.trim());
			return true;
		} catch (java.text.ParseException e) {
			return false;
		}
	}

	private static void line(StringBuilder text, String name, String value) {
		if (text.length() > 0) {
			text.append('\n');
		}
		text.append(name).append(": ").append(value);
	}

	private static double number(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}
}
