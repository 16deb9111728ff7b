/*
 * Part of the stand-in for the school's backend (see StubServer): its in-memory state, seeded from
 * the classpath resource /stubserver/seed.json, plus the tokens it has issued.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The seed is kept as a JSON tree and is the live state: endpoints read it and change it (under
 * the store's lock). Top-level sections: "systemParameters", "services" and "users"; an area that
 * needs more data adds its own section (read it with section(name)) or per-user fields (read them
 * with User.data()).
 */
public final class Store {

	public static final String SEED_RESOURCE = "/stubserver/seed.json";

	private static final SecureRandom RANDOM = new SecureRandom();

	private final JsonObject seed;
	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> tokens = new HashMap<String, User>();

	public Store(JsonObject seed) {
		this.seed = seed;
		JsonArray list = seed.has("users") ? seed.getAsJsonArray("users") : new JsonArray();
		for (JsonElement e : list) {
			users.add(new User(e.getAsJsonObject()));
		}
	}

	/** Loads a fresh store from the seed resource on the classpath. */
	public static Store load() {
		InputStream in = Store.class.getResourceAsStream(SEED_RESOURCE);
		if (in == null) {
			throw new IllegalStateException("Seed not found on the classpath: " + SEED_RESOURCE);
		}
		try {
			Reader reader = new InputStreamReader(in, "UTF-8");
			try {
				return new Store(JsonParser.parseReader(reader).getAsJsonObject());
			} finally {
				reader.close();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException("Cannot read " + SEED_RESOURCE, e);
		}
	}

	/**
	 * A top-level section of the state: from the seed, else from the classpath resource
	 * /stubserver/NAME.json, where an area keeps its own data (null when neither has it).
	 */
	public synchronized JsonElement section(String name) {
		if (!seed.has(name)) {
			InputStream in = Store.class.getResourceAsStream("/stubserver/" + name + ".json");
			if (in == null) {
				return null;
			}
			try (Reader reader = new InputStreamReader(in, "UTF-8")) {
				seed.add(name, JsonParser.parseReader(reader));
			} catch (java.io.IOException e) {
				throw new IllegalStateException("Cannot read /stubserver/" + name + ".json", e);
			}
		}
		return seed.get(name);
	}

	/** A section that is a JSON object; when it is missing or not one, answers 500 with the message. */
	public JsonObject section(String name, String missing) {
		JsonElement e = section(name);
		if (e == null || !e.isJsonObject()) {
			throw new Router.HttpError(500, missing);
		}
		return e.getAsJsonObject();
	}

	/** A section that an area's own seed file holds; a missing one is a broken build. */
	public JsonObject requiredSection(String name) {
		JsonElement section = section(name);
		if (section == null) {
			throw new IllegalStateException("Seed not found on the classpath: /stubserver/" + name + ".json");
		}
		return section.getAsJsonObject();
	}

	// ---------------------------------------------------------------- users and tokens

	/** The profile with this login and person type (2, 3, 6, 7 or 8), or null. */
	public synchronized User findUser(String login, String personType) {
		for (User u : users) {
			if (u.getLogin().equalsIgnoreCase(login) && u.getPersonType().equals(personType)) {
				return u;
			}
		}
		return null;
	}

	/** Every profile (of any person type) under this login. */
	public synchronized List<User> findUsers(String login) {
		List<User> out = new ArrayList<User>();
		for (User u : users) {
			if (login != null && u.getLogin().equalsIgnoreCase(login)) {
				out.add(u);
			}
		}
		return out;
	}

	/** Issues a new random session token for this profile. */
	public synchronized String issueToken(User user) {
		String token = newToken();
		tokens.put(token, user);
		return token;
	}

	/** The profile a token was issued to, or null for a token this server did not issue. */
	public synchronized User userForToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	// ---------------------------------------------------------------- system parameters and services

	/** A copy of the system parameters (flag name -> string value). */
	public synchronized JsonObject systemParameters() {
		JsonObject p = seed.getAsJsonObject("systemParameters");
		return p != null ? p.deepCopy() : new JsonObject();
	}

	/** The additional-authentication service named by this payload, or null. */
	public synchronized JsonObject service(String payload) {
		JsonObject services = seed.getAsJsonObject("services");
		if (services == null || payload == null || !services.has(payload)) {
			return null;
		}
		return services.getAsJsonObject(payload).deepCopy();
	}

	// ---------------------------------------------------------------- push device tokens

	/**
	 * Registers a device token (the app's SetDeviceTokenRequest JSON) for this profile. The same
	 * TokenId and BundleId are first taken away from every profile, so a device gets the pushes of
	 * the last user who signed in on it.
	 */
	public synchronized void registerDevice(User user, JsonObject device) {
		String tokenId = string(device, "TokenId");
		String bundleId = string(device, "BundleId");
		for (User u : users) {
			removeDevice(u, tokenId, bundleId);
		}
		user.devices().add(device.deepCopy());
	}

	/** Removes a device token from this profile; false when it was not registered there. */
	public synchronized boolean unregisterDevice(User user, String tokenId, String bundleId) {
		return removeDevice(user, tokenId, bundleId);
	}

	private static boolean removeDevice(User u, String tokenId, String bundleId) {
		JsonArray devices = u.devices();
		boolean removed = false;
		for (int i = devices.size() - 1; i >= 0; i--) {
			JsonObject d = devices.get(i).getAsJsonObject();
			if (same(string(d, "TokenId"), tokenId) && same(string(d, "BundleId"), bundleId)) {
				devices.remove(i);
				removed = true;
			}
		}
		return removed;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The first object of the array whose key has this value (compared as text), or null. */
	static JsonObject find(JsonArray array, String key, String value) {
		if (array == null || value == null) {
			return null;
		}
		for (JsonElement e : array) {
			JsonObject o = e.getAsJsonObject();
			if (value.equals(string(o, key))) {
				return o;
			}
		}
		return null;
	}

	static String string(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The value of a counter member of an object, which moves on to the next one. */
	static int nextId(JsonObject o, String counter) {
		int id = o.get(counter).getAsInt();
		o.addProperty(counter, id + 1);
		return id;
	}

	/** A new random token (48 hex digits). */
	static String newToken() {
		byte[] bytes = new byte[24];
		RANDOM.nextBytes(bytes);
		return hex(bytes);
	}

	/** The bytes as lower-case hex digits, two per byte. */
	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * One profile of a seed user: a login with its password and person type. Its JSON object in the
	 * seed is live state; data() gives it to areas that keep per-user data there.
	 */
	public static final class User {
		private final JsonObject data;

		User(JsonObject data) {
			this.data = data;
		}

		public JsonObject data() {
			return data;
		}

		public String getLogin() {
			return string(data, "login");
		}

		public String getPassword() {
			return string(data, "password");
		}

		/** 2 student, 3 teacher, 6 responsible, 7 coordinator, 8 employee (Login's tabs). */
		public String getPersonType() {
			return string(data, "personType");
		}

		public String getName() {
			return string(data, "name");
		}

		/** The educational contexts, in the JSON shape of the app's EducationalContext. */
		public JsonArray getContexts() {
			JsonArray c = data.getAsJsonArray("contexts");
			return c != null ? c : new JsonArray();
		}

		/**
		 * The extra credential an additional-authentication service (by payload) asks of this
		 * user, or null when the service takes the user's own password.
		 */
		public String getSecondFactor(String payload) {
			return string(data.getAsJsonObject("secondFactor"), payload);
		}

		JsonArray devices() {
			JsonArray d = data.getAsJsonArray("devices");
			if (d == null) {
				d = new JsonArray();
				data.add("devices", d);
			}
			return d;
		}
	}
}
