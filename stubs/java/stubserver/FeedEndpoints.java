/*
 * Part of the stand-in for the school's backend (see StubServer): the news feed with the likes,
 * comments and shares of its posts, and the pictures and pages the posts point at. Data in the
 * store section "social" (/stubserver/social.json), member "feed".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * GET    /api/feed?l=TYPE[&before=ID|&after=ID]                    headers tk, ctx   FeedResponse {Success, Error, Feeds: [Feeds]}
 * POST   /api/feed?l=TYPE                  body {feedId}            like       FeedLikeResponse {Success, Error, TotalLikes, UserLiked}
 * DELETE /api/feed?l=TYPE&feedId=ID                                 unlike     FeedLikeResponse
 * GET    /api/feed/likes?l=TYPE&feedid=ID[&before=ID|&after=ID]                FeedLikesResponse {Success, Error, Items: [Like]}
 * GET    /api/feed/comments?l=TYPE&feedid=ID[&before=ID|&after=ID]             FeedCommentsResponse {Success, Error, Items: [Comment]}
 * PUT    /api/feed/comments?l=TYPE         body {feedId, comment}              {Success, Error, Comment: Comment}
 * PUT    /api/feed/shared?l=TYPE           body {feedId, ShareAppName}         FeedShareLogResponse {Success, Error, ErrorDetailed, Warning, Shared}
 * GET    /files/feed/{name}.png            the picture of a post (drawn here)
 * GET    /files/feed/{name}.html           the page a link post opens
 * GET    /files/feed/user/{login}.png      the photo of a user in likes and comments (drawn here)
 * Posts come newest first, PAGE_SIZE at a time: "before" pages to older posts, "after" to newer
 * ones. Likes come newest first and comments oldest first, paged the same way by their ids. A
 * post with an "audience" is seen only by those person types.
 */
public final class FeedEndpoints implements Endpoints {

	static final String SECTION = "social";
	static final int PAGE_SIZE = 5;
	static final int LIKES_PAGE_SIZE = 10;
	static final int COMMENTS_PAGE_SIZE = 20;

	/** The app's Feeds.FeedsType codes, by the seed's "kind". */
	private static final String[] KINDS = {"image", "video", "url", "text"};
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	@Override
	public void register(Router router) {
		router.get("/api/feed", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				feeds(call);
			}
		});
		router.post("/api/feed", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				like(call, Store.string(call.bodyJson(), "feedId"), true);
			}
		});
		router.delete("/api/feed", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				like(call, call.query("feedId"), false);
			}
		});
		router.get("/api/feed/likes", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				likes(call);
			}
		});
		router.get("/api/feed/comments", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				comments(call);
			}
		});
		router.put("/api/feed/comments", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				addComment(call);
			}
		});
		router.put("/api/feed/shared", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				share(call);
			}
		});
		router.get("/files/feed/{file}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				file(call);
			}
		});
		router.get("/files/feed/user/{file}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				userPhoto(call);
			}
		});
	}

	// ---------------------------------------------------------------- posts

	private void feeds(Call call) throws Exception {
		Store.User user = call.user();
		Integer before = optId(call.query("before"));
		Integer after = optId(call.query("after"));
		JsonArray out = new JsonArray();
		synchronized (call.store()) {
			List<JsonObject> page = page(visiblePosts(call.store(), user), before, after, false, PAGE_SIZE);
			String base = call.base();
			for (JsonObject p : page) {
				out.add(feed(p, user, base));
			}
		}
		JsonObject result = Call.success();
		result.add("Feeds", out);
		call.json(200, result);
	}

	private void like(Call call, String feedId, boolean liked) throws Exception {
		Store.User user = call.user();
		JsonObject result = Call.success();
		synchronized (call.store()) {
			JsonObject post = post(call.store(), user, feedId);
			JsonArray likes = post.getAsJsonArray("likes");
			JsonObject mine = null;
			for (JsonElement e : likes) {
				if (isBy(e.getAsJsonObject(), user)) {
					mine = e.getAsJsonObject();
				}
			}
			if (liked && mine == null) {
				JsonObject like = new JsonObject();
				like.addProperty("Id", nextId(call.store(), "likes"));
				like.addProperty("login", user.getLogin());
				like.addProperty("personType", user.getPersonType());
				like.addProperty("date", now());
				likes.add(like);
			} else if (!liked && mine != null) {
				likes.remove(mine);
			}
			result.addProperty("TotalLikes", likes.size());
			result.addProperty("UserLiked", liked);
		}
		call.json(200, result);
	}

	private void likes(Call call) throws Exception {
		Store.User user = call.user();
		JsonArray out = new JsonArray();
		synchronized (call.store()) {
			JsonObject post = post(call.store(), user, call.query("feedid"));
			List<JsonObject> likes = sortedById(post.getAsJsonArray("likes"), false);
			String base = call.base();
			for (JsonObject like : page(likes, optId(call.query("before")), optId(call.query("after")), false, LIKES_PAGE_SIZE)) {
				JsonObject o = new JsonObject();
				o.addProperty("Id", id(like));
				addPerson(o, call.store(), like, base);
				o.addProperty("DateReadable", readable(Store.string(like, "date")));
				out.add(o);
			}
		}
		JsonObject result = Call.success();
		result.add("Items", out);
		call.json(200, result);
	}

	private void comments(Call call) throws Exception {
		Store.User user = call.user();
		JsonArray out = new JsonArray();
		synchronized (call.store()) {
			JsonObject post = post(call.store(), user, call.query("feedid"));
			List<JsonObject> comments = sortedById(post.getAsJsonArray("comments"), true);
			String base = call.base();
			for (JsonObject c : page(comments, optId(call.query("before")), optId(call.query("after")), true, COMMENTS_PAGE_SIZE)) {
				out.add(comment(call.store(), c, base));
			}
		}
		JsonObject result = Call.success();
		result.add("Items", out);
		call.json(200, result);
	}

	private void addComment(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		String text = Store.string(request, "comment");
		JsonObject result = Call.success();
		synchronized (call.store()) {
			JsonObject post = post(call.store(), user, Store.string(request, "feedId"));
			if (!allowComments(post)) {
				throw new Router.HttpError(403, "Esta publicação não aceita comentários.");
			}
			if (text == null || text.trim().length() == 0) {
				throw new Router.HttpError(400, "Escreva um comentário.");
			}
			JsonObject c = new JsonObject();
			c.addProperty("Id", nextId(call.store(), "comments"));
			c.addProperty("login", user.getLogin());
			c.addProperty("personType", user.getPersonType());
			c.addProperty("text", text.trim());
			c.addProperty("date", now());
			post.getAsJsonArray("comments").add(c);
			result.add("Comment", comment(call.store(), c, call.base()));
		}
		call.json(200, result);
	}

	private void share(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		String app = Store.string(request, "ShareAppName");
		if (app == null || app.trim().length() == 0) {
			throw new Router.HttpError(400, "Aplicativo de compartilhamento não informado.");
		}
		JsonObject shared = new JsonObject();
		synchronized (call.store()) {
			JsonObject post = post(call.store(), user, Store.string(request, "feedId"));
			JsonObject s = new JsonObject();
			s.addProperty("Id", nextId(call.store(), "shares"));
			s.addProperty("login", user.getLogin());
			s.addProperty("personType", user.getPersonType());
			s.addProperty("app", app.trim());
			s.addProperty("date", now());
			post.getAsJsonArray("shares").add(s);
			shared.addProperty("Id", id(s));
			shared.addProperty("FeedId", id(post));
			shared.addProperty("ShareAppName", app.trim());
			shared.addProperty("SharedOn", Store.string(s, "date"));
		}
		JsonObject result = Call.success();
		result.addProperty("ErrorDetailed", "");
		result.addProperty("Warning", "");
		result.add("Shared", shared);
		call.json(200, result);
	}

	// ---------------------------------------------------------------- files

	/** A post's picture (NAME.png, drawn in the seed's colour for it) or a link post's page (NAME.html). */
	private void file(Call call) throws Exception {
		String file = call.pathParam("file");
		if (file.endsWith(".png")) {
			String name = file.substring(0, file.length() - 4);
			String colour;
			synchronized (call.store()) {
				colour = Store.string(feed(call.store()).getAsJsonObject("images"), name);
			}
			if (colour == null) {
				throw new Router.HttpError(404, "Imagem não encontrada: " + file);
			}
			call.send(200, "image/png", picture(Color.decode(colour), name.hashCode()));
			return;
		}
		if (file.endsWith(".html")) {
			String name = file.substring(0, file.length() - 5);
			synchronized (call.store()) {
				for (JsonElement e : feed(call.store()).getAsJsonArray("posts")) {
					JsonObject p = e.getAsJsonObject();
					if (name.equals(Store.string(p, "page"))) {
						String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(Store.string(p, "Title"))
								+ "</title></head><body><h1>" + escape(Store.string(p, "Title")) + "</h1><p>"
								+ escape(Store.string(p, "Description")).replace("\n", "<br>") + "</p></body></html>";
						call.send(200, "text/html; charset=utf-8", html.getBytes(Charset.forName("UTF-8")));
						return;
					}
				}
			}
		}
		throw new Router.HttpError(404, "Arquivo não encontrado: " + file);
	}

	private void userPhoto(Call call) throws Exception {
		String file = call.pathParam("file");
		String login = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
		if (call.store().findUsers(login).isEmpty()) {
			throw new Router.HttpError(404, "Usuário não encontrado: " + login);
		}
		call.send(200, "image/png", portrait(login.toLowerCase(), 0.5f, 0.8f));
	}

	/**
	 * A plain 128x128 portrait as a PNG: a figure on a background whose hue comes from the key,
	 * with the given saturation and brightness.
	 */
	static byte[] portrait(String key, float saturation, float brightness) throws IOException {
		int size = 128;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.getHSBColor((Math.abs(key.hashCode()) % 360) / 360f, saturation, brightness));
		g.fillRect(0, 0, size, size);
		g.setColor(new Color(250, 250, 250));
		g.fillOval(size / 2 - 24, 20, 48, 48);
		g.fillOval(size / 2 - 44, 76, 88, 90);
		g.dispose();
		return png(image);
	}

	/** A 640x360 picture: the colour as background with a few lighter shapes placed by seed. */
	private static byte[] picture(Color colour, int seed) throws Exception {
		int w = 640, h = 360;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(colour);
		g.fillRect(0, 0, w, h);
		java.util.Random random = new java.util.Random(seed);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(255, 255, 255, 40 + random.nextInt(60)));
			int d = 60 + random.nextInt(140);
			g.fillOval(random.nextInt(w - d), random.nextInt(h - d), d, d);
		}
		g.setColor(colour.darker());
		g.fillRect(0, h - 60, w, 60);
		g.dispose();
		return png(image);
	}

	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- shapes

	/** A post in the shape of the app's Feeds. */
	private static JsonObject feed(JsonObject p, Store.User user, String base) {
		String kind = Store.string(p, "kind");
		String image = Store.string(p, "image");
		String picture = image != null ? base + "/files/feed/" + image + ".png" : "";
		JsonObject o = new JsonObject();
		o.addProperty("Id", id(p));
		o.addProperty("Type", type(kind));
		o.addProperty("Title", Store.string(p, "Title"));
		o.addProperty("Description", Store.string(p, "Description"));
		o.addProperty("PubDateReadable", readable(Store.string(p, "PubDate")));
		o.addProperty("ThumbnailImgURL", picture);
		o.addProperty("MediaVendor", "");
		o.addProperty("MediaId", "");
		if ("image".equals(kind)) {
			o.addProperty("ContentURL", picture);
		} else if ("video".equals(kind)) {
			String video = Store.string(p, "video");
			o.addProperty("ContentURL", video);
			o.addProperty("MediaVendor", "YouTube");
			o.addProperty("MediaId", videoId(video));
		} else if ("url".equals(kind)) {
			o.addProperty("ContentURL", base + "/files/feed/" + Store.string(p, "page") + ".html");
		} else {
			o.addProperty("ContentURL", "");
		}
		boolean liked = false;
		for (JsonElement e : p.getAsJsonArray("likes")) {
			liked |= isBy(e.getAsJsonObject(), user);
		}
		o.addProperty("TotalLikes", p.getAsJsonArray("likes").size());
		o.addProperty("UserLiked", liked);
		o.addProperty("TotalComments", p.getAsJsonArray("comments").size());
		o.addProperty("AllowComments", allowComments(p));
		return o;
	}

	/** A comment in the shape of the app's Comment. */
	private static JsonObject comment(Store store, JsonObject c, String base) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", id(c));
		addPerson(o, store, c, base);
		o.addProperty("Comment", Store.string(c, "text"));
		o.addProperty("DateReadable", readable(Store.string(c, "date")));
		return o;
	}

	/** UserName, UserInfo and UserPhoto of the user who made a like or comment. */
	private static void addPerson(JsonObject o, Store store, JsonObject by, String base) {
		String login = Store.string(by, "login");
		String personType = Store.string(by, "personType");
		Store.User u = store.findUser(login, personType);
		o.addProperty("UserName", u != null ? u.getName() : login);
		o.addProperty("UserInfo", personTypeName(personType));
		o.addProperty("UserPhoto", base + "/files/feed/user/" + login + ".png");
	}

	/** The id of a YouTube link: the v parameter of a watch link or the path of a youtu.be link. */
	static String videoId(String url) {
		if (url == null) {
			return "";
		}
		int v = url.indexOf("v=");
		if (v >= 0 && (url.charAt(v - 1) == '?' || url.charAt(v - 1) == '&')) {
			String id = url.substring(v + 2);
			int end = id.indexOf('&');
			return end >= 0 ? id.substring(0, end) : id;
		}
		int slash = url.lastIndexOf('/');
		return slash >= 0 ? url.substring(slash + 1) : url;
	}

	// ---------------------------------------------------------------- data

	private static JsonObject feed(Store store) {
		JsonElement section = store.section(SECTION);
		if (section == null || !section.getAsJsonObject().has("feed")) {
			throw new Router.HttpError(500, "Dados do feed não encontrados.");
		}
		return section.getAsJsonObject().getAsJsonObject("feed");
	}

	/** The posts this user may see, newest (highest id) first. */
	private static List<JsonObject> visiblePosts(Store store, Store.User user) {
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonElement e : feed(store).getAsJsonArray("posts")) {
			JsonObject p = e.getAsJsonObject();
			JsonArray audience = p.getAsJsonArray("audience");
			boolean visible = audience == null;
			if (audience != null) {
				for (JsonElement a : audience) {
					visible |= a.getAsString().equals(user.getPersonType());
				}
			}
			if (visible) {
				posts.add(p);
			}
		}
		Collections.sort(posts, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return id(b) - id(a);
			}
		});
		return posts;
	}

	/** The post with this id that the user may see; 400 for a missing id, 404 for no such post. */
	private static JsonObject post(Store store, Store.User user, String feedId) {
		Integer id = optId(feedId);
		if (id == null) {
			throw new Router.HttpError(400, "Publicação não informada.");
		}
		for (JsonObject p : visiblePosts(store, user)) {
			if (id(p) == id) {
				for (String member : new String[] {"likes", "comments", "shares"}) {
					if (!p.has(member)) {
						p.add(member, new JsonArray());
					}
				}
				return p;
			}
		}
		throw new Router.HttpError(404, "Publicação não encontrada: " + feedId);
	}

	/** One more than the highest id of this member (likes, comments or shares) over all posts. */
	private static int nextId(Store store, String member) {
		int max = 0;
		for (JsonElement e : feed(store).getAsJsonArray("posts")) {
			JsonArray items = e.getAsJsonObject().getAsJsonArray(member);
			if (items != null) {
				for (JsonElement i : items) {
					max = Math.max(max, id(i.getAsJsonObject()));
				}
			}
		}
		return max + 1;
	}

	private static List<JsonObject> sortedById(JsonArray items, final boolean ascending) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : items) {
			list.add(e.getAsJsonObject());
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return ascending ? id(a) - id(b) : id(b) - id(a);
			}
		});
		return list;
	}

	/**
	 * A page of items sorted by id: those before (lower ids) or after (higher ids) a reference,
	 * the ones nearest to it; with no reference the newest ones. The page keeps the list's order.
	 */
	private static List<JsonObject> page(List<JsonObject> items, Integer before, Integer after, boolean ascending, int size) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		// walk from the end nearest the reference (or from the newest end)
		boolean fromEnd = ascending ? after == null : after != null;
		for (int n = 0; n < items.size() && out.size() < size; n++) {
			int i = fromEnd ? items.size() - 1 - n : n;
			int id = id(items.get(i));
			if ((before == null || id < before) && (after == null || id > after)) {
				if (fromEnd) {
					out.add(0, items.get(i));
				} else {
					out.add(items.get(i));
				}
			}
		}
		return out;
	}

	private static boolean isBy(JsonObject item, Store.User user) {
		return user.getLogin().equalsIgnoreCase(Store.string(item, "login"))
				&& user.getPersonType().equals(Store.string(item, "personType"));
	}

	private static boolean allowComments(JsonObject p) {
		JsonElement e = p.get("AllowComments");
		return e == null || e.isJsonNull() || e.getAsBoolean();
	}

	private static int type(String kind) {
		for (int i = 0; i < KINDS.length; i++) {
			if (KINDS[i].equals(kind)) {
				return i;
			}
		}
		return 3;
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
			throw new Router.HttpError(400, "Referência inválida: " + s);
		}
	}

	// ---------------------------------------------------------------- small helpers

	static String now() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/** "agora", "há 5 minutos", "há 3 horas", "há 2 dias", else "14/03/2025 às 16:20". */
	static String readable(String date) {
		Date d;
		try {
			d = new SimpleDateFormat(DATE_FORMAT).parse(date);
		} catch (ParseException e) {
			return date;
		} catch (NullPointerException e) {
			return "";
		}
		long minutes = (System.currentTimeMillis() - d.getTime()) / 60000L;
		if (minutes < 1) {
			return "agora";
		}
		if (minutes < 60) {
			return "há " + minutes + (minutes == 1 ? " minuto" : " minutos");
		}
		if (minutes < 24 * 60) {
			long hours = minutes / 60;
			return "há " + hours + (hours == 1 ? " hora" : " horas");
		}
		if (minutes < 7 * 24 * 60) {
			long days = minutes / (24 * 60);
			return "há " + days + (days == 1 ? " dia" : " dias");
		}
		return new SimpleDateFormat("dd/MM/yyyy 'às' HH:mm").format(d);
	}

	static String personTypeName(String personType) {
		if ("2".equals(personType)) return "Aluno(a)";
		if ("3".equals(personType)) return "Professor(a)";
		if ("6".equals(personType)) return "Responsável";
		if ("7".equals(personType)) return "Coordenador(a)";
		if ("8".equals(personType)) return "Funcionário(a)";
		return "";
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
