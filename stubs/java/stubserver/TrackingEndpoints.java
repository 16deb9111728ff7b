/*
 * Part of the stand-in for the school's backend (see StubServer): the teachers' clock-in records
 * (where and when a teacher registered the point). Data: /stubserver/tracking.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * POST /api/teacher/tracking?l=TYPE   headers tk, ctx; body TeacherTrackingRecord
 *      {Latitude, Longitude, DeviceDate: yyyy-MM-dd'T'HH:mm:ss}. Stores the record under the
 *      teacher's login in the section's "records", with the time it arrived and the context it was
 *      sent from, and answers {Success: true}. A refusal answers {Success: false, Error,
 *      ErrorDetailed}, ErrorDetailed being the text the app shows.
 * GET  /api/teacher/tracking?l=TYPE   header tk: {Records: [...]}, the caller's own records as
 *      stored (the app itself never reads them back; tests do).
 */
public final class TrackingEndpoints implements Endpoints {

	static final String SECTION = "tracking";
	static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	@Override
	public void register(Router router) {
		router.post("/api/teacher/tracking", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				record(call);
			}
		});
		router.get("/api/teacher/tracking", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				records(call);
			}
		});
	}

	private void records(Call call) throws Exception {
		String key = call.user().getLogin().toLowerCase();
		JsonObject result = new JsonObject();
		synchronized (call.store()) {
			JsonObject records = call.store().section(SECTION).getAsJsonObject().getAsJsonObject("records");
			result.add("Records", records.has(key) ? records.get(key).deepCopy() : new JsonArray());
		}
		call.json(200, result);
	}

	private void record(Call call) throws Exception {
		Store.User user = call.user();
		if (!"3".equals(user.getPersonType())) {
			call.json(403, refusal("Apenas professores registram ponto."));
			return;
		}
		JsonObject request = call.bodyJson();
		Double latitude = number(request, "Latitude");
		Double longitude = number(request, "Longitude");
		if (latitude == null || longitude == null || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
			call.json(400, refusal("Localização inválida."));
			return;
		}
		String deviceDate = Store.string(request, "DeviceDate");
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		format.setLenient(false);
		try {
			format.parse(deviceDate != null ? deviceDate : "");
		} catch (ParseException e) {
			call.json(400, refusal("Data do aparelho inválida: " + deviceDate));
			return;
		}

		JsonObject record = new JsonObject();
		record.addProperty("Latitude", latitude);
		record.addProperty("Longitude", longitude);
		record.addProperty("DeviceDate", deviceDate);
		record.addProperty("ReceivedAt", format.format(new Date()));
		JsonObject ctx = call.context();
		if (ctx != null) {
			record.add("Context", ctx);
		}
		synchronized (call.store()) {
			JsonObject records = call.store().requiredSection(SECTION).getAsJsonObject("records");
			String key = user.getLogin().toLowerCase();
			if (!records.has(key)) {
				records.add(key, new JsonArray());
			}
			records.getAsJsonArray(key).add(record);
		}
		call.json(200, Call.ok());
	}

	private static JsonObject refusal(String message) {
		JsonObject o = Call.error(message);
		o.addProperty("ErrorDetailed", message);
		return o;
	}

	private static Double number(JsonObject o, String key) {
		JsonElement e = o.get(key);
		if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
			return null;
		}
		return e.getAsDouble();
	}
}
