/*
 * Part of the stand-in for the school's backend (see StubServer): the push notification service
 * (vpnservice.svc).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * POST /vpnservice.svc/setdevicetoken   headers tk, ctx; body SetDeviceTokenRequest
 * {BundleId, Enabled, OS, TokenId, UserIdentifier, UserIdentifierType}: Enabled true registers the
 * device token for the signed-in profile, false removes it.
 * GET  /vpnservice.svc/mydevice?bundle=&token=&user=&ltype=   headers tk, ctx: the profile's device
 *      as MyDeviceResponse {Success, BundleId, TokenId, UserIdentifier, UserIdentifierType,
 *      Categories: [{PushCategoryId, CategoryName, Enabled}]}; 404 when it is not registered
 * POST /vpnservice.svc/updatedevice       headers tk, ctx; body UpdateDeviceRequest: keeps the
 *      Enabled flag of each category for that device
 * GET  /vpnservice.svc/mymessages?token=&user=&ltype=   headers tk, ctx: the profile's messages as a
 *      bare array of PushMessage {Id, Alert, Payload (JSON text), PushCategoryId, Read}
 * POST /vpnservice.svc/setnotificationread   headers tk, ctx; body PushMessage: marks it (by Id) read
 * POST /vpnservice.svc/deletenotification    headers tk, ctx; body PushMessage: deletes it (by Id)
 * POST /vpnservice.svc/sendpush   body {UserIdentifier, UserIdentifierType, TokenId, BundleId,
 *      PushCategoryId, Alert, Payload (JSON text or object)}: the school's side sending a push to a
 *      registered device whose category is enabled. The message is kept for the profile (so
 *      mymessages lists it) and answered as the PushMessage JSON the device receives.
 * The store section "push" (/stubserver/push.json) holds "categories" (by person type), "settings"
 * (per profile "login/personType", per device token: category id -> enabled), "messages" (per
 * profile) and "nextId". The text "{server}" in a payload stands for this server's address.
 */
public final class NotificationEndpoints implements Endpoints {

	@Override
	public void register(Router router) {
		router.post("/vpnservice.svc/setdevicetoken", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				setDeviceToken(call);
			}
		});
		router.get("/vpnservice.svc/mydevice", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				myDevice(call);
			}
		});
		router.post("/vpnservice.svc/updatedevice", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				updateDevice(call);
			}
		});
		router.get("/vpnservice.svc/mymessages", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				myMessages(call);
			}
		});
		router.post("/vpnservice.svc/setnotificationread", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				setNotificationRead(call);
			}
		});
		router.post("/vpnservice.svc/deletenotification", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				deleteNotification(call);
			}
		});
		router.post("/vpnservice.svc/sendpush", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				sendPush(call);
			}
		});
	}

	private void setDeviceToken(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		String tokenId = Store.string(request, "TokenId");
		if (tokenId == null || tokenId.length() == 0) {
			call.json(400, Call.error("TokenId não informado."));
			return;
		}
		JsonElement enabled = request.get("Enabled");
		if (enabled == null || enabled.isJsonNull() || enabled.getAsBoolean()) {
			call.store().registerDevice(user, request);
		} else if (!call.store().unregisterDevice(user, tokenId, Store.string(request, "BundleId"))) {
			call.json(404, Call.error("Aparelho não registrado para este usuário."));
			return;
		}
		call.json(200, Call.ok());
	}

	static final String SECTION = "push";
	private static final String SERVER = "{server}";

	private void myDevice(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject result;
		synchronized (call.store()) {
			JsonObject device = device(user, call.query("token"), call.query("bundle"));
			result = Call.ok();
			result.addProperty("BundleId", Store.string(device, "BundleId"));
			result.addProperty("TokenId", Store.string(device, "TokenId"));
			result.addProperty("UserIdentifier", user.getLogin());
			result.addProperty("UserIdentifierType", Integer.parseInt(user.getPersonType()));
			JsonObject settings = settings(call.store(), user, Store.string(device, "TokenId"));
			JsonArray categories = new JsonArray();
			for (JsonElement e : categories(call.store(), user)) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				String id = c.get("PushCategoryId").getAsString();
				c.addProperty("Enabled", !settings.has(id) || settings.get(id).getAsBoolean());
				categories.add(c);
			}
			result.add("Categories", categories);
		}
		call.json(200, result);
	}

	private void updateDevice(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		synchronized (call.store()) {
			JsonObject device = device(user, Store.string(request, "TokenId"), Store.string(request, "BundleId"));
			JsonArray given = request.has("Categories") && request.get("Categories").isJsonArray()
					? request.getAsJsonArray("Categories") : new JsonArray();
			JsonObject changed = new JsonObject();
			for (JsonElement e : given) {
				JsonObject c = e.getAsJsonObject();
				String id = Store.string(c, "PushCategoryId");
				if (category(call.store(), user, id) == null) {
					throw new Router.HttpError(400, "Categoria desconhecida: " + id + ".");
				}
				changed.addProperty(id, c.has("Enabled") && c.get("Enabled").getAsBoolean());
			}
			JsonObject settings = settings(call.store(), user, Store.string(device, "TokenId"));
			for (java.util.Map.Entry<String, JsonElement> e : changed.entrySet()) {
				settings.add(e.getKey(), e.getValue());
			}
		}
		call.json(200, Call.ok());
	}

	private void myMessages(Call call) throws Exception {
		Store.User user = call.user();
		JsonArray result = new JsonArray();
		synchronized (call.store()) {
			for (JsonElement e : messages(call.store(), user)) {
				result.add(pushMessage(call, e.getAsJsonObject()));
			}
		}
		call.json(200, result);
	}

	private void setNotificationRead(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		synchronized (call.store()) {
			JsonArray messages = messages(call.store(), user);
			messages.get(indexOf(messages, request)).getAsJsonObject().addProperty("Read", true);
		}
		call.json(200, Call.ok());
	}

	private void deleteNotification(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		synchronized (call.store()) {
			JsonArray messages = messages(call.store(), user);
			messages.remove(indexOf(messages, request));
		}
		call.json(200, Call.ok());
	}

	/**
	 * The school sending a push: the device must be registered to that profile and have the
	 * message's category enabled (409 otherwise). Answers the stored message as PushMessage JSON.
	 */
	private void sendPush(Call call) throws Exception {
		JsonObject request = call.bodyJson();
		String alert = Store.string(request, "Alert");
		JsonElement payload = request.get("Payload");
		if (alert == null || payload == null || payload.isJsonNull() || !request.has("PushCategoryId")) {
			throw new Router.HttpError(400, "Informe PushCategoryId, Alert e Payload.");
		}
		JsonObject message;
		synchronized (call.store()) {
			Store.User user = call.store().findUser(String.valueOf(Store.string(request, "UserIdentifier")),
					String.valueOf(Store.string(request, "UserIdentifierType")));
			if (user == null) {
				throw new Router.HttpError(404, "Usuário não encontrado.");
			}
			JsonObject device = device(user, Store.string(request, "TokenId"), Store.string(request, "BundleId"));
			String categoryId = Store.string(request, "PushCategoryId");
			if (category(call.store(), user, categoryId) == null) {
				throw new Router.HttpError(400, "Categoria desconhecida: " + categoryId + ".");
			}
			JsonObject settings = settings(call.store(), user, Store.string(device, "TokenId"));
			if (settings.has(categoryId) && !settings.get(categoryId).getAsBoolean()) {
				throw new Router.HttpError(409, "Categoria desativada neste aparelho.");
			}
			int id = Store.nextId(root(call.store()), "nextId");
			message = new JsonObject();
			message.addProperty("Id", id);
			message.addProperty("PushCategoryId", Integer.parseInt(categoryId));
			message.addProperty("Read", false);
			message.addProperty("Alert", alert);
			message.add("Payload", payload.deepCopy());
			messages(call.store(), user).add(message);
			message = pushMessage(call, message);
		}
		call.json(200, message);
	}

	/** The message as the app reads it: the payload as JSON text, "{server}" made this server's address. */
	private static JsonObject pushMessage(Call call, JsonObject stored) {
		JsonElement payload = stored.get("Payload");
		String text = payload.isJsonPrimitive() ? payload.getAsString() : payload.toString();
		JsonObject o = new JsonObject();
		o.addProperty("Id", stored.get("Id").getAsInt());
		o.addProperty("Alert", Store.string(stored, "Alert"));
		o.addProperty("Payload", text.replace(SERVER, call.base()));
		o.addProperty("PushCategoryId", stored.get("PushCategoryId").getAsInt());
		o.addProperty("Read", stored.has("Read") && stored.get("Read").getAsBoolean());
		return o;
	}

	/** Position of the message with the request's Id; 404 when the profile has none. */
	private static int indexOf(JsonArray messages, JsonObject request) {
		String id = Store.string(request, "Id");
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getAsJsonObject().get("Id").getAsString().equals(id)) {
				return i;
			}
		}
		throw new Router.HttpError(404, "Mensagem não encontrada: " + id + ".");
	}

	/** The profile's registered device with this token and bundle; 404 when there is none. */
	private static JsonObject device(Store.User user, String tokenId, String bundleId) {
		for (JsonElement e : user.devices()) {
			JsonObject d = e.getAsJsonObject();
			if (tokenId != null && tokenId.equals(Store.string(d, "TokenId"))
					&& (bundleId == null || bundleId.equals(Store.string(d, "BundleId")))) {
				return d;
			}
		}
		throw new Router.HttpError(404, "Aparelho não registrado para este usuário.");
	}

	private static JsonObject root(Store store) {
		return store.section(SECTION, "Dados de notificações indisponíveis.");
	}

	private static String key(Store.User user) {
		return user.getLogin() + "/" + user.getPersonType();
	}

	private static JsonArray categories(Store store, Store.User user) {
		JsonObject all = root(store).getAsJsonObject("categories");
		return all.has(user.getPersonType()) ? all.getAsJsonArray(user.getPersonType()) : new JsonArray();
	}

	private static JsonObject category(Store store, Store.User user, String id) {
		return Store.find(categories(store, user), "PushCategoryId", id);
	}

	/** The category flags kept for one device of the profile (live, created empty). */
	private static JsonObject settings(Store store, Store.User user, String tokenId) {
		JsonObject all = root(store).getAsJsonObject("settings");
		JsonObject mine = all.getAsJsonObject(key(user));
		if (mine == null) {
			mine = new JsonObject();
			all.add(key(user), mine);
		}
		JsonObject device = mine.getAsJsonObject(tokenId);
		if (device == null) {
			device = new JsonObject();
			mine.add(tokenId, device);
		}
		return device;
	}

	/** The profile's messages (live, created empty). */
	private static JsonArray messages(Store store, Store.User user) {
		JsonObject all = root(store).getAsJsonObject("messages");
		JsonArray mine = all.getAsJsonArray(key(user));
		if (mine == null) {
			mine = new JsonArray();
			all.add(key(user), mine);
		}
		return mine;
	}
}
