/*
 * Part of the stand-in for the school's backend (see StubServer): the chat rooms, their messages
 * and who is typing in them. Data in the store section "social" (/stubserver/social.json), member
 * "chat".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * GET  /api/chat/rooms?l=TYPE[&page=N]                              headers tk, ctx   ChatRoomResponse {Success, Error, Rooms: [Rooms]}
 * GET  /api/chat/messages?l=TYPE&roomid=ID[&before=ID|&after=ID]                      MessageResponse {Success, Error, OpenRoom, Messages: [Messages]}
 * PUT  /api/chat/messages?l=TYPE        body NewMessage {RoomId, Type, Data}          DefaultResponse {Success, Error, ErrorDetailed, Message: Messages}
 * POST /api/chat/settyping?l=TYPE       body {Id: room id}                            DefaultResponse {Success, Error, ErrorDetailed}
 * GET  /api/chat/whoistyping?l=TYPE&roomid=ID                                         TypingResponse {Success, Error, User: {Name}} (no User when nobody else types)
 * A user sees the rooms whose members hold their login, the latest message first, ROOMS_PAGE_SIZE
 * a page from page 0. Messages have ids that grow across rooms and dates as yyyy-MM-dd'T'HH:mm:ss;
 * with no reference the last MESSAGES_PAGE_SIZE come oldest first, "after" gives the newer ones
 * oldest first and "before" the older ones newest first. A room is open from StartDate to EndDate
 * (none: no end), each day from OpenAfterTime to CloseUpTime (HH:mm); only an open room takes
 * messages. Typing shows to the other members for TYPING_SECONDS.
 */
public final class ChatEndpoints implements Endpoints {

	static final int ROOMS_PAGE_SIZE = 10;
	static final int MESSAGES_PAGE_SIZE = 15;
	static final int NEW_MESSAGES_MAX = 50;
	static final int TYPING_SECONDS = 10;

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	@Override
	public void register(Router router) {
		router.get("/api/chat/rooms", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				rooms(call);
			}
		});
		router.get("/api/chat/messages", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				messages(call);
			}
		});
		router.put("/api/chat/messages", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				sendMessage(call);
			}
		});
		router.post("/api/chat/settyping", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				setTyping(call);
			}
		});
		router.get("/api/chat/whoistyping", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				whoIsTyping(call);
			}
		});
	}

	private void rooms(Call call) throws Exception {
		Store.User user = call.user();
		int page = 0;
		String p = call.query("page");
		if (p != null && p.length() > 0) {
			try {
				page = Integer.parseInt(p.trim());
			} catch (NumberFormatException e) {
				throw new Router.HttpError(400, "Página inválida: " + p);
			}
		}
		JsonArray out = new JsonArray();
		synchronized (call.store()) {
			final JsonObject chat = chat(call.store());
			List<JsonObject> rooms = new ArrayList<JsonObject>();
			for (JsonElement e : chat.getAsJsonArray("rooms")) {
				if (isMember(e.getAsJsonObject(), user)) {
					rooms.add(e.getAsJsonObject());
				}
			}
			// the room with the latest message (or the latest start) first
			Collections.sort(rooms, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return lastActivity(chat, b).compareTo(lastActivity(chat, a));
				}
			});
			for (int i = page * ROOMS_PAGE_SIZE; i >= 0 && i < rooms.size() && i < (page + 1) * ROOMS_PAGE_SIZE; i++) {
				out.add(room(call.store(), rooms.get(i)));
			}
		}
		JsonObject result = Call.success();
		result.add("Rooms", out);
		call.json(200, result);
	}

	private void messages(Call call) throws Exception {
		Store.User user = call.user();
		Integer before = optId(call.query("before"));
		Integer after = optId(call.query("after"));
		JsonObject result = Call.success();
		JsonArray out = new JsonArray();
		synchronized (call.store()) {
			JsonObject chat = chat(call.store());
			JsonObject room = room(chat, user, call.query("roomid"));
			List<JsonObject> messages = roomMessages(chat, id(room));
			if (after != null) {
				for (JsonObject m : messages) {
					if (id(m) > after && out.size() < NEW_MESSAGES_MAX) {
						out.add(message(m));
					}
				}
			} else {
				List<JsonObject> page = new ArrayList<JsonObject>();
				for (int i = messages.size() - 1; i >= 0 && page.size() < MESSAGES_PAGE_SIZE; i--) {
					if (before == null || id(messages.get(i)) < before) {
						page.add(messages.get(i));
					}
				}
				if (before == null) {
					Collections.reverse(page);
				}
				for (JsonObject m : page) {
					out.add(message(m));
				}
			}
			result.addProperty("OpenRoom", isOpen(room));
		}
		result.add("Messages", out);
		call.json(200, result);
	}

	private void sendMessage(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		String data = Store.string(request, "Data");
		String type = Store.string(request, "Type");
		JsonObject result;
		synchronized (call.store()) {
			JsonObject chat = chat(call.store());
			JsonObject room = room(chat, user, Store.string(request, "RoomId"));
			if (!isOpen(room)) {
				Date end = parse(Store.string(room, "EndDate"));
				call.json(200, failure(end != null && new Date().after(end) ? "Esta sala foi encerrada e não recebe mais mensagens."
						: "Esta sala está fechada agora. Horário: " + Store.string(room, "WorkingTimes")));
				return;
			}
			if (data == null || data.trim().length() == 0) {
				call.json(200, failure("A mensagem está vazia."));
				return;
			}
			JsonArray messages = chat.getAsJsonArray("messages");
			int max = 0;
			for (JsonElement e : messages) {
				max = Math.max(max, id(e.getAsJsonObject()));
			}
			JsonObject m = new JsonObject();
			m.addProperty("Id", max + 1);
			m.addProperty("RoomId", id(room));
			m.addProperty("Type", type != null && type.length() > 0 ? type : "text");
			m.addProperty("Message", data);
			m.addProperty("Name", user.getName());
			m.addProperty("CreatedOn", FeedEndpoints.now());
			m.addProperty("CreatedBy", user.getLogin());
			messages.add(m);
			// a sent message ends the sender's typing
			typing(chat, id(room)).remove(user.getLogin().toLowerCase());
			result = Call.success();
			result.addProperty("ErrorDetailed", "");
			result.add("Message", message(m));
		}
		call.json(200, result);
	}

	private void setTyping(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		synchronized (call.store()) {
			JsonObject chat = chat(call.store());
			JsonObject room = room(chat, user, Store.string(request, "Id"));
			JsonObject t = new JsonObject();
			t.addProperty("name", user.getName());
			t.addProperty("until", System.currentTimeMillis() + TYPING_SECONDS * 1000L);
			typing(chat, id(room)).add(user.getLogin().toLowerCase(), t);
		}
		JsonObject result = Call.success();
		result.addProperty("ErrorDetailed", "");
		call.json(200, result);
	}

	private void whoIsTyping(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject result = Call.success();
		synchronized (call.store()) {
			JsonObject chat = chat(call.store());
			JsonObject room = room(chat, user, call.query("roomid"));
			JsonObject typing = typing(chat, id(room));
			long now = System.currentTimeMillis();
			long latest = 0;
			String name = null;
			for (String login : new ArrayList<String>(typing.keySet())) {
				JsonObject t = typing.getAsJsonObject(login);
				long until = t.get("until").getAsLong();
				if (until <= now) {
					typing.remove(login);
				} else if (!login.equalsIgnoreCase(user.getLogin()) && until > latest) {
					latest = until;
					name = Store.string(t, "name");
				}
			}
			if (name != null) {
				JsonObject u = new JsonObject();
				u.addProperty("Name", name);
				result.add("User", u);
			}
		}
		call.json(200, result);
	}

	// ---------------------------------------------------------------- shapes

	/** A room in the shape of the app's Rooms. */
	private static JsonObject room(Store store, JsonObject r) {
		String admin = Store.string(r, "admin");
		Store.User adminUser = store.findUser(admin, Store.string(r, "adminPersonType"));
		JsonObject o = new JsonObject();
		o.addProperty("Id", id(r));
		o.addProperty("Name", Store.string(r, "Name"));
		o.addProperty("IdExt", Store.string(r, "IdExt"));
		o.addProperty("AdminId", admin);
		o.addProperty("AdminName", adminUser != null ? adminUser.getName() : admin);
		o.addProperty("WorkingTimes", Store.string(r, "WorkingTimes"));
		o.addProperty("StartDate", Store.string(r, "StartDate"));
		o.addProperty("EndDate", Store.string(r, "EndDate"));
		o.addProperty("OpenAfterTime", Store.string(r, "OpenAfterTime"));
		o.addProperty("CloseUpTime", Store.string(r, "CloseUpTime"));
		Date start = parse(Store.string(r, "StartDate"));
		o.addProperty("StartDateReadable", start != null ? "Desde " + new SimpleDateFormat("dd/MM/yyyy").format(start) : "");
		return o;
	}

	/** A message in the shape of the app's Messages; a stored message counts as sent when created. */
	private static JsonObject message(JsonObject m) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", id(m));
		o.addProperty("RoomId", m.get("RoomId").getAsInt());
		o.addProperty("Type", Store.string(m, "Type"));
		o.addProperty("Message", Store.string(m, "Message"));
		o.addProperty("Name", Store.string(m, "Name"));
		o.addProperty("CreatedOn", Store.string(m, "CreatedOn"));
		o.addProperty("CreatedBy", Store.string(m, "CreatedBy"));
		o.addProperty("SentOn", Store.string(m, "CreatedOn"));
		return o;
	}

	// ---------------------------------------------------------------- data

	private static JsonObject chat(Store store) {
		JsonElement section = store.section(FeedEndpoints.SECTION);
		if (section == null || !section.getAsJsonObject().has("chat")) {
			throw new Router.HttpError(500, "Dados do chat não encontrados.");
		}
		return section.getAsJsonObject().getAsJsonObject("chat");
	}

	/** The room with this id of which the user is a member; 400 for a missing id, 404 otherwise. */
	private static JsonObject room(JsonObject chat, Store.User user, String roomId) {
		Integer id = optId(roomId);
		if (id == null) {
			throw new Router.HttpError(400, "Sala não informada.");
		}
		for (JsonElement e : chat.getAsJsonArray("rooms")) {
			JsonObject r = e.getAsJsonObject();
			if (id(r) == id && isMember(r, user)) {
				return r;
			}
		}
		throw new Router.HttpError(404, "Sala não encontrada: " + roomId);
	}

	private static boolean isMember(JsonObject room, Store.User user) {
		for (JsonElement m : room.getAsJsonArray("members")) {
			if (m.getAsString().equalsIgnoreCase(user.getLogin())) {
				return true;
			}
		}
		return false;
	}

	/** The messages of a room by id, oldest first. */
	private static List<JsonObject> roomMessages(JsonObject chat, int roomId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : chat.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("RoomId").getAsInt() == roomId) {
				list.add(m);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return id(a) - id(b);
			}
		});
		return list;
	}

	/** The CreatedOn of the room's last message, else its StartDate (both sort as text). */
	private static String lastActivity(JsonObject chat, JsonObject room) {
		List<JsonObject> messages = roomMessages(chat, id(room));
		String last = messages.isEmpty() ? Store.string(room, "StartDate") : Store.string(messages.get(messages.size() - 1), "CreatedOn");
		return last != null ? last : "";
	}

	/** Whether the room takes messages now: within its dates and its daily hours. */
	static boolean isOpen(JsonObject room) {
		Date now = new Date();
		Date start = parse(Store.string(room, "StartDate"));
		Date end = parse(Store.string(room, "EndDate"));
		if ((start != null && now.before(start)) || (end != null && now.after(end))) {
			return false;
		}
		int from = minutes(Store.string(room, "OpenAfterTime"));
		int to = minutes(Store.string(room, "CloseUpTime"));
		if (from < 0 || to < 0) {
			return true;
		}
		Calendar c = Calendar.getInstance();
		int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		return minute >= from && minute <= to;
	}

	/** The login (lower case) -> {name, until} of those typing in a room, kept in the chat data. */
	private static JsonObject typing(JsonObject chat, int roomId) {
		JsonObject all = chat.getAsJsonObject("typing");
		if (all == null) {
			all = new JsonObject();
			chat.add("typing", all);
		}
		String key = String.valueOf(roomId);
		if (!all.has(key)) {
			all.add(key, new JsonObject());
		}
		return all.getAsJsonObject(key);
	}

	/** HH:mm as minutes of the day, or -1 when empty or not a time. */
	private static int minutes(String time) {
		if (time == null || !time.matches("\\d{1,2}:\\d{2}")) {
			return -1;
		}
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	private static Date parse(String date) {
		if (date == null || date.length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	private static int id(JsonObject o) {
		return o.get("Id").getAsInt();
	}

	private static Integer optId(String s) {
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			throw new Router.HttpError(400, "Identificador inválido: " + s);
		}
	}

	private static JsonObject failure(String message) {
		JsonObject o = Call.error(message);
		o.addProperty("ErrorDetailed", "");
		return o;
	}
}
