/*
 * Part of the stand-in for the school's backend (see StubServer): the school data the app shows
 * in its own screens: class times, the assessment calendar, finance entries, grades and the faces
 * of a teacher's students. Data from SchoolData (store section "school").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET /api/times?week=0|1|2&l=TYPE                  headers tk, ctx   ClassTimeResponse {Success, Error, Groups: [{Name, Times: [Times]}]}
 * GET /RESTfulServices.svc/user/events?l=TYPE        headers tk, ctx   ClassEventResponse {Success, Error, Groups: [{Name, Events: [Events]}]}
 * GET /RESTfulServices.svc/user/finances?l=TYPE      headers tk, ctx   SchoolEntriesResponse {Success, Error, Entries: [Entries]}
 * GET /RESTfulServices.svc/user/grades?l=TYPE        headers tk, ctx   SchoolScoresResponse {Success, Error, Disciplines, Subtitles}
 * GET /api/teacher/facelist?l=TYPE                   headers tk, ctx   FacesResponse {Success, Error, Items: [Face]}
 * GET /api/teacher/facephoto/{RA}.png                                  the photo a Face's UserPhoto points at
 * Students and responsibles see the data of the student (RA, CodPerlet) of their context;
 * teachers see their own classes of the context's period.
 */
public final class SchoolEndpoints implements Endpoints {

	private static final String[] WEEK_DAYS = {"Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado", "Domingo"};
	private static final Locale PT_BR = new Locale("pt", "BR");

	@Override
	public void register(Router router) {
		router.get("/api/times", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				classTimes(call);
			}
		});
		router.get("/RESTfulServices.svc/user/events", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				classEvents(call);
			}
		});
		router.get("/RESTfulServices.svc/user/finances", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				finances(call);
			}
		});
		router.get("/RESTfulServices.svc/user/grades", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				grades(call);
			}
		});
		router.get("/api/teacher/facelist", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				faces(call);
			}
		});
		router.get("/api/teacher/facephoto/{file}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				facePhoto(call);
			}
		});
	}

	// ---------------------------------------------------------------- class times

	/** The timetable of the context's class (or of the teacher) laid on the chosen week. */
	private void classTimes(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject ctx = SchoolData.context(call, user);
		String week = call.query("week");
		int offset;
		if ("0".equals(week)) {
			offset = -1;
		} else if ("1".equals(week)) {
			offset = 0;
		} else if ("2".equals(week)) {
			offset = 1;
		} else {
			call.json(400, Call.error("Semana inválida: " + week + "."));
			return;
		}

		Calendar monday = Calendar.getInstance();
		monday.setFirstDayOfWeek(Calendar.MONDAY);
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		monday.add(Calendar.DAY_OF_MONTH, offset * 7);

		List<JsonObject> times = new ArrayList<JsonObject>();
		synchronized (call.store()) {
			JsonObject root = SchoolData.root(call.store());
			List<JsonObject> classes = new ArrayList<JsonObject>();
			boolean teacher = false;
			if (SchoolData.isStudentContext(ctx)) {
				JsonObject cls = SchoolData.studentClass(root, ctx);
				if (cls != null) {
					classes.add(cls);
				}
			} else if (SchoolData.isTeacherContext(ctx)) {
				teacher = true;
				classes.addAll(SchoolData.teacherClasses(root, user.getLogin(), Store.string(ctx, "CodColigada"), Store.string(ctx, "CodPerlet")));
			} else {
				call.json(403, Call.error("Horário de aulas disponível apenas para alunos e professores."));
				return;
			}
			for (JsonObject cls : classes) {
				for (JsonElement e : cls.getAsJsonArray("Timetable")) {
					JsonObject slot = e.getAsJsonObject();
					JsonObject d = SchoolData.discipline(cls, slot.get("TurmaDisc").getAsString());
					if (teacher && !user.getLogin().equalsIgnoreCase(Store.string(d, "TeacherLogin"))) {
						continue;
					}
					String name = d.get("Name").getAsString() + (teacher ? " - Turma " + cls.get("CodTurma").getAsString() : "");
					times.add(time(slot, name, d.get("Teacher").getAsString(), monday));
				}
			}
		}

		Collections.sort(times, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = a.get("Date").getAsString().compareTo(b.get("Date").getAsString());
				return c != 0 ? c : a.get("StartHour").getAsString().compareTo(b.get("StartHour").getAsString());
			}
		});
		Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat br = new SimpleDateFormat("dd/MM");
		for (JsonObject t : times) {
			Date date = iso.parse(t.get("Date").getAsString());
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int idx = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			String name = WEEK_DAYS[idx] + " - " + br.format(date);
			if (!groups.containsKey(name)) {
				groups.put(name, new JsonArray());
			}
			groups.get(name).add(t);
		}
		JsonObject result = Call.success();
		result.add("Groups", groups(groups, "Times"));
		call.json(200, result);
	}

	private static JsonObject time(JsonObject slot, String name, String teacher, Calendar monday) {
		Calendar day = (Calendar) monday.clone();
		day.add(Calendar.DAY_OF_MONTH, slot.get("Day").getAsInt() - 1);
		JsonObject t = new JsonObject();
		t.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + "T00:00:00");
		t.addProperty("StartHour", slot.get("Start").getAsString());
		t.addProperty("EndHour", slot.get("End").getAsString());
		t.addProperty("Name", name);
		t.addProperty("Teacher", teacher);
		t.addProperty("Local", slot.get("Local").getAsString());
		return t;
	}

	// ---------------------------------------------------------------- events

	/** Assessments and holidays of the context's period, grouped by month. */
	private void classEvents(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject ctx = SchoolData.context(call, user);
		List<JsonObject> events = new ArrayList<JsonObject>();
		synchronized (call.store()) {
			JsonObject root = SchoolData.root(call.store());
			List<JsonObject> classes = new ArrayList<JsonObject>();
			boolean teacher = false;
			if (SchoolData.isStudentContext(ctx)) {
				JsonObject cls = SchoolData.studentClass(root, ctx);
				if (cls != null) {
					classes.add(cls);
				}
			} else if (SchoolData.isTeacherContext(ctx)) {
				teacher = true;
				classes.addAll(SchoolData.teacherClasses(root, user.getLogin(), Store.string(ctx, "CodColigada"), Store.string(ctx, "CodPerlet")));
			} else {
				call.json(403, Call.error("Calendário disponível apenas para alunos e professores."));
				return;
			}
			List<String> holidays = new ArrayList<String>();
			for (JsonObject cls : classes) {
				for (JsonElement e : cls.getAsJsonArray("Assessments")) {
					JsonObject a = e.getAsJsonObject();
					JsonObject d = SchoolData.discipline(cls, a.get("TurmaDisc").getAsString());
					if (teacher && !user.getLogin().equalsIgnoreCase(Store.string(d, "TeacherLogin"))) {
						continue;
					}
					String discName = d.get("Name").getAsString() + (teacher ? " - Turma " + cls.get("CodTurma").getAsString() : "");
					events.add(event(a.get("Date").getAsString(), a.get("Start").getAsString(), a.get("End").getAsString(),
							a.get("Name").getAsString(), discName, false, a.get("Value").getAsDouble()));
				}
				for (JsonElement e : SchoolData.array(cls, "Holidays")) {
					JsonObject h = e.getAsJsonObject();
					String key = h.get("Date").getAsString() + h.get("Description").getAsString();
					if (!holidays.contains(key)) {
						holidays.add(key);
						events.add(event(h.get("Date").getAsString(), "00:00", "23:59", h.get("Description").getAsString(), "", true, 0));
					}
				}
			}
		}
		Collections.sort(events, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return a.get("StartDate").getAsString().compareTo(b.get("StartDate").getAsString());
			}
		});
		Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
		SimpleDateFormat month = new SimpleDateFormat("MMMM 'de' yyyy", PT_BR);
		for (JsonObject ev : events) {
			String name = month.format(SchoolData.isoDate(ev.get("StartDate").getAsString().substring(0, 10)));
			name = name.substring(0, 1).toUpperCase(PT_BR) + name.substring(1);
			if (!groups.containsKey(name)) {
				groups.put(name, new JsonArray());
			}
			groups.get(name).add(ev);
		}
		JsonObject result = Call.success();
		result.add("Groups", groups(groups, "Events"));
		call.json(200, result);
	}

	private static JsonObject event(String date, String start, String end, String description, String discipline, boolean holiday, double value) {
		JsonObject e = new JsonObject();
		e.addProperty("Day", date.substring(8, 10));
		e.addProperty("Date", SchoolData.brDate(date));
		e.addProperty("StartDate", date + "T" + start + ":00");
		e.addProperty("EndDate", date + "T" + end + ":00");
		e.addProperty("Description", description);
		e.addProperty("DisciplineName", discipline);
		e.addProperty("Holiday", holiday);
		e.addProperty("Value", value);
		return e;
	}

	// ---------------------------------------------------------------- finances

	private void finances(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject ctx = SchoolData.context(call, user);
		if (!SchoolData.isStudentContext(ctx)) {
			call.json(403, Call.error("Financeiro disponível apenas para alunos e responsáveis."));
			return;
		}
		JsonArray entries = new JsonArray();
		synchronized (call.store()) {
			JsonObject period = SchoolData.period(SchoolData.root(call.store()), Store.string(ctx, "RA"), Store.string(ctx, "CodPerlet"));
			String today = SchoolData.today();
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : SchoolData.array(period, "Finances")) {
				list.add(e.getAsJsonObject());
			}
			Collections.sort(list, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return a.get("DueDate").getAsString().compareTo(b.get("DueDate").getAsString());
				}
			});
			for (JsonObject f : list) {
				JsonObject o = new JsonObject();
				o.addProperty("Id", f.get("Id").getAsInt());
				o.addProperty("Description", f.get("Description").getAsString());
				o.addProperty("DueDate", f.get("DueDate").getAsString() + "T00:00:00");
				o.addProperty("Value", f.get("Value").getAsDouble());
				o.addProperty("Status", SchoolData.financeStatus(f, today));
				o.addProperty("InvoiceBarCode", Store.string(f, "InvoiceBarCode"));
				o.addProperty("InvoiceDoc", f.has("InvoiceDoc") ? f.get("InvoiceDoc").getAsInt() : 0);
				entries.add(o);
			}
		}
		JsonObject result = Call.success();
		result.add("Entries", entries);
		call.json(200, result);
	}

	// ---------------------------------------------------------------- grades

	private void grades(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject ctx = SchoolData.context(call, user);
		if (!SchoolData.isStudentContext(ctx)) {
			call.json(403, Call.error("Notas disponíveis apenas para alunos e responsáveis."));
			return;
		}
		JsonArray disciplines = new JsonArray();
		JsonArray subtitles = new JsonArray();
		synchronized (call.store()) {
			JsonObject root = SchoolData.root(call.store());
			JsonObject cls = SchoolData.studentClass(root, ctx);
			JsonObject period = SchoolData.period(root, Store.string(ctx, "RA"), Store.string(ctx, "CodPerlet"));
			if (cls != null) {
				for (JsonElement e : cls.getAsJsonArray("Disciplines")) {
					disciplines.add(discipline(root, cls, period, e.getAsJsonObject()));
				}
				StringBuilder formula = new StringBuilder();
				for (JsonElement e : cls.getAsJsonArray("Steps")) {
					JsonObject s = e.getAsJsonObject();
					subtitles.add(subtitle(s.get("StepName").getAsString(), s.get("StepDescription").getAsString()));
					formula.append(formula.length() == 0 ? "" : "+").append(s.get("StepName").getAsString());
				}
				subtitles.add(subtitle("MF", "Média final (" + formula + ")/" + cls.getAsJsonArray("Steps").size()
						+ "; aprovação com " + SchoolData.number(SchoolData.PASSING_GRADE) + " e até 25% de faltas"));
			}
		}
		JsonObject result = Call.success();
		result.add("Disciplines", disciplines);
		result.add("Subtitles", subtitles);
		call.json(200, result);
	}

	private static JsonObject discipline(JsonObject root, JsonObject cls, JsonObject period, JsonObject d) {
		String td = d.get("TurmaDisc").getAsString();
		JsonObject o = new JsonObject();
		o.addProperty("ClassDisciplineName", d.get("Name").getAsString());
		o.addProperty("ClassDisciplineCode", d.get("Code").getAsString());
		Double total = SchoolData.finalGrade(cls, period, td);
		o.addProperty("TotalGrades", total == null ? null : SchoolData.number(total));
		List<JsonObject> absences = SchoolData.absences(period, td, null, null);
		o.addProperty("TotalAbsences", SchoolData.absenceCount(absences));
		o.addProperty("AbsencesLimit", SchoolData.absencesLimit(d));
		o.addProperty("ClassDisciplineStatus", SchoolData.status(cls, period, d));
		StringBuilder formula = new StringBuilder();
		JsonArray steps = new JsonArray();
		for (JsonElement e : cls.getAsJsonArray("Steps")) {
			JsonObject s = e.getAsJsonObject();
			String stepName = s.get("StepName").getAsString();
			formula.append(formula.length() == 0 ? "(" : "+").append(stepName);
			JsonObject step = new JsonObject();
			step.addProperty("StepName", stepName);
			step.addProperty("StepDescription", s.get("StepDescription").getAsString());
			step.addProperty("StepType", "Nota");
			Double stepTotal = SchoolData.stepTotal(cls, period, td, stepName);
			step.addProperty("TotalGrades", stepTotal == null ? null : SchoolData.number(stepTotal));
			step.addProperty("TotalAbsences", SchoolData.absenceCount(SchoolData.absences(period, td, s.get("From").getAsString(), s.get("To").getAsString())));
			step.addProperty("AverageGradeClassStep", classAverage(root, cls, td, stepName));
			JsonArray tests = new JsonArray();
			for (JsonElement a : cls.getAsJsonArray("Assessments")) {
				JsonObject as = a.getAsJsonObject();
				if (as.get("TurmaDisc").getAsString().equals(td) && as.get("Step").getAsString().equals(stepName)) {
					JsonObject t = new JsonObject();
					t.addProperty("TestName", as.get("Name").getAsString() + " (" + SchoolData.brDate(as.get("Date").getAsString()) + ")");
					Double g = SchoolData.grade(period, as.get("Id").getAsString());
					t.addProperty("Grade", g == null ? null : SchoolData.number(g));
					t.addProperty("TestValue", SchoolData.number(as.get("Value").getAsDouble()));
					tests.add(t);
				}
			}
			step.add("SchoolTests", tests);
			steps.add(step);
		}
		o.add("Steps", steps);
		o.addProperty("Formula", formula.append(")/").append(cls.getAsJsonArray("Steps").size()).toString());
		o.addProperty("AverageGradeClass", classAverage(root, cls, td, null));
		JsonArray abs = new JsonArray();
		for (JsonObject a : absences) {
			JsonObject x = new JsonObject();
			x.addProperty("Date", SchoolData.brDate(a.get("Date").getAsString()));
			x.addProperty("TotalAbsences", a.get("Count").getAsInt());
			abs.add(x);
		}
		o.add("Absenses", abs);
		return o;
	}

	/** Mean over the class's students of a step total (or of the final grade when step is null). */
	private static String classAverage(JsonObject root, JsonObject cls, String turmaDisc, String step) {
		double sum = 0;
		int n = 0;
		for (JsonElement ra : cls.getAsJsonArray("Students")) {
			JsonObject p = SchoolData.period(root, ra.getAsString(), cls.get("CodPerlet").getAsString());
			Double v = step == null ? SchoolData.finalGrade(cls, p, turmaDisc) : SchoolData.stepTotal(cls, p, turmaDisc, step);
			if (v != null) {
				sum += v;
				n++;
			}
		}
		return n == 0 ? null : SchoolData.number(sum / n);
	}

	private static JsonObject subtitle(String title, String description) {
		JsonObject s = new JsonObject();
		s.addProperty("Title", title);
		s.addProperty("Description", description);
		return s;
	}

	// ---------------------------------------------------------------- faces

	/** The students of the class of the teacher's context (class discipline CodTurmaDisc). */
	private void faces(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject ctx = SchoolData.context(call, user);
		if (!SchoolData.isTeacherContext(ctx)) {
			call.json(403, Call.error("Lista de alunos disponível apenas para professores."));
			return;
		}
		JsonArray items = new JsonArray();
		synchronized (call.store()) {
			JsonObject root = SchoolData.root(call.store());
			JsonObject cls = SchoolData.classOfDiscipline(root, Store.string(ctx, "CodTurmaDisc"));
			if (cls != null) {
				for (JsonElement e : cls.getAsJsonArray("Students")) {
					String ra = e.getAsString();
					JsonObject student = SchoolData.student(root, ra);
					JsonObject f = new JsonObject();
					f.addProperty("UserId", Integer.parseInt(ra));
					f.addProperty("UserName", student.get("Name").getAsString());
					f.addProperty("UserInfo", cls.get("Description").getAsString());
					f.addProperty("AcademicCode", ra);
					f.addProperty("UserPhoto", call.base() + "/api/teacher/facephoto/" + ra + ".png");
					items.add(f);
				}
			}
		}
		JsonObject result = Call.success();
		result.add("Items", items);
		call.json(200, result);
	}

	/** A plain portrait (a figure on a background whose colour comes from the RA) as a PNG. */
	private void facePhoto(Call call) throws Exception {
		String file = call.pathParam("file");
		String ra = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
		synchronized (call.store()) {
			if (SchoolData.student(SchoolData.root(call.store()), ra) == null) {
				call.json(404, Call.error("Aluno não encontrado: " + ra));
				return;
			}
		}
		call.send(200, "image/png", FeedEndpoints.portrait(ra, 0.45f, 0.85f));
	}

	// ---------------------------------------------------------------- shapes

	private static JsonArray groups(Map<String, JsonArray> groups, String itemsKey) {
		JsonArray out = new JsonArray();
		for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
			JsonObject g = new JsonObject();
			g.addProperty("Name", e.getKey());
			g.add(itemsKey, e.getValue());
			out.add(g);
		}
		return out;
	}
}
