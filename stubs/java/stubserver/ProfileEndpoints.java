/*
 * Part of the stand-in for the school's backend (see StubServer): the signed-in user's profile
 * (name, description and photo) and the profile photo upload, with the photos served back by this
 * server. Data: /stubserver/profile.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.Charset;
import java.util.Base64;

/**
 * GET  /api/user/profile?l=TYPE&photoSource=Feed|System   headers tk, ctx
 *      ProfileInfoResponse {Success, Error, ErrorDetailed, Profile: {UserName, UserInfo, UserPhoto}}.
 *      Feed is the photo the user uploaded (the system photo until there is one), System the
 *      school's registry photo.
 * POST /api/photo/upload?l=TYPE   headers tk, ctx; multipart/form-data body whose file part is
 *      the photo. Answers ProfileUploadResponse {Success, Error}; the photo becomes the user's
 *      Feed photo, under a new URL.
 * GET  /api/photo/{login}/{photo}   the photo: "system" or the id of an uploaded photo.
 */
public final class ProfileEndpoints implements Endpoints {

	static final String SECTION = "profile";
	static final String SYSTEM_PHOTO = "system";

	private static final Charset ISO = Charset.forName("ISO-8859-1");

	@Override
	public void register(Router router) {
		router.get("/api/user/profile", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				profile(call);
			}
		});
		router.post("/api/photo/upload", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				upload(call);
			}
		});
		router.get("/api/photo/{login}/{photo}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				photo(call);
			}
		});
	}

	private void profile(Call call) throws Exception {
		Store.User user = call.user();
		String source = call.query("photoSource");
		if (source == null || source.length() == 0) {
			source = "Feed";
		}
		if (!source.equalsIgnoreCase("Feed") && !source.equalsIgnoreCase("System")) {
			JsonObject error = Call.error("Origem de foto desconhecida: " + source);
			error.addProperty("ErrorDetailed", "photoSource deve ser Feed ou System.");
			call.json(400, error);
			return;
		}

		JsonObject info = new JsonObject();
		synchronized (call.store()) {
			JsonObject p = profileOf(call.store(), user);
			info.addProperty("UserName", user.getName());
			info.addProperty("UserInfo", userInfo(p, user, call.context()));
			JsonObject feed = p.get("feedPhoto") != null && p.get("feedPhoto").isJsonObject() ? p.getAsJsonObject("feedPhoto") : null;
			String photo = source.equalsIgnoreCase("Feed") && feed != null ? Store.string(feed, "id") : SYSTEM_PHOTO;
			info.addProperty("UserPhoto", photoUrl(call, user.getLogin(), photo));
		}

		JsonObject result = Call.success();
		result.addProperty("ErrorDetailed", "");
		result.add("Profile", info);
		call.json(200, result);
	}

	/** The seed's description of the user, then the name of the context the ctx header names. */
	private static String userInfo(JsonObject profile, Store.User user, JsonObject ctx) {
		StringBuilder sb = new StringBuilder();
		String info = Store.string(profile, "info");
		if (info != null) {
			sb.append(info);
		}
		String context = contextName(user.getContexts(), ctx);
		if (context != null) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(context);
		}
		return sb.toString();
	}

	private static String contextName(JsonArray contexts, JsonObject ctx) {
		if (ctx == null) {
			return null;
		}
		String[] keys = {"CodColigada", "CodFilial", "CodPerlet", "CodTurma", "CodTurmaDisc", "RA"};
		for (JsonElement e : contexts) {
			JsonObject c = e.getAsJsonObject();
			boolean same = true;
			for (String key : keys) {
				String want = Store.string(ctx, key);
				if (want != null && want.length() > 0 && !want.equals(Store.string(c, key))) {
					same = false;
					break;
				}
			}
			if (same) {
				return Store.string(c, "Contexto");
			}
		}
		return null;
	}

	private void upload(Call call) throws Exception {
		Store.User user = call.user();
		String contentType = call.header("Content-Type");
		String boundary = boundary(contentType);
		if (boundary == null) {
			call.json(400, Call.error("Envie a foto como multipart/form-data."));
			return;
		}
		byte[] file = filePart(Call.readAll(call.exchange().getRequestBody()), boundary);
		if (file == null || file.length == 0) {
			call.json(400, Call.error("Nenhuma foto recebida."));
			return;
		}

		synchronized (call.store()) {
			JsonObject p = profileOf(call.store(), user);
			JsonObject feed = new JsonObject();
			feed.addProperty("id", Store.newToken().substring(0, 16));
			feed.addProperty("contentType", imageType(file));
			feed.addProperty("data", Base64.getEncoder().encodeToString(file));
			p.add("feedPhoto", feed);
		}
		JsonObject result = Call.success();
		call.json(200, result);
	}

	private void photo(Call call) throws Exception {
		String login = call.pathParam("login");
		String photo = call.pathParam("photo");
		JsonObject p;
		byte[] data = null;
		String type = null;
		String color = null;
		synchronized (call.store()) {
			JsonObject profiles = profiles(call.store());
			p = login != null && profiles.has(login.toLowerCase()) ? profiles.getAsJsonObject(login.toLowerCase()) : null;
			if (p != null) {
				JsonObject feed = p.get("feedPhoto") != null && p.get("feedPhoto").isJsonObject() ? p.getAsJsonObject("feedPhoto") : null;
				if (SYSTEM_PHOTO.equals(photo)) {
					color = Store.string(p, "systemPhotoColor");
				} else if (feed != null && photo.equals(Store.string(feed, "id"))) {
					data = Base64.getDecoder().decode(Store.string(feed, "data"));
					type = Store.string(feed, "contentType");
				}
			}
		}
		if (data == null && color == null) {
			call.json(404, Call.error("Foto não encontrada."));
			return;
		}
		if (data == null) {
			data = solidPng(color);
			type = "image/png";
		}
		call.send(200, type, data);
	}

	// ---------------------------------------------------------------- data

	private static JsonObject profiles(Store store) {
		return store.requiredSection(SECTION).getAsJsonObject("profiles");
	}

	/** The user's profile entry (a new empty one for a user the seed does not describe). */
	private static JsonObject profileOf(Store store, Store.User user) {
		JsonObject profiles = profiles(store);
		String key = user.getLogin().toLowerCase();
		if (!profiles.has(key)) {
			profiles.add(key, new JsonObject());
		}
		return profiles.getAsJsonObject(key);
	}

	static String photoUrl(Call call, String login, String photo) {
		return call.base() + "/api/photo/" + encode(login.toLowerCase()) + "/" + photo;
	}

	private static String encode(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	/** A 128x128 PNG of one solid colour (the registry photo's stand-in). */
	private static byte[] solidPng(String color) throws java.io.IOException {
		BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(color != null ? color : "#808080"));
		g.fillRect(0, 0, 128, 128);
		g.dispose();
		return FeedEndpoints.png(image);
	}

	// ---------------------------------------------------------------- multipart

	private static String boundary(String contentType) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
			return null;
		}
		for (String param : contentType.split(";")) {
			String p = param.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring("boundary=".length());
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	/** The content of the first part that carries a file name, or null when there is none. */
	private static byte[] filePart(byte[] body, String boundary) {
		// ISO-8859-1 maps every byte to one char, so indexes in the text are indexes in the body.
		String text = new String(body, ISO);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int headersStart = start + delimiter.length();
			if (text.startsWith("--", headersStart)) {
				return null;
			}
			int headersEnd = text.indexOf("\r\n\r\n", headersStart);
			if (headersEnd < 0) {
				return null;
			}
			int next = text.indexOf("\r\n" + delimiter, headersEnd + 4);
			if (next < 0) {
				return null;
			}
			String headers = text.substring(headersStart, headersEnd).toLowerCase();
			if (headers.contains("content-disposition") && headers.contains("filename=")) {
				byte[] out = new byte[next - (headersEnd + 4)];
				System.arraycopy(body, headersEnd + 4, out, 0, out.length);
				return out;
			}
			start = next + 2;
		}
		return null;
	}

	private static String imageType(byte[] data) {
		if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "image/png";
		}
		if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			return "image/gif";
		}
		return "application/octet-stream";
	}
}
