/*
 * Part of the stand-in for the school's backend (see StubServer): the academic and financial data
 * of the school (classes, timetables, assessments, grades, absences, finance entries), read from
 * the store section "school" (/stubserver/school.json), and the educational context a request
 * speaks for. Shared by SchoolEndpoints and ReportEndpoints.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * school.json holds "classes" (key "CodTurma/CodPerlet": the class with its students' RAs,
 * disciplines (TurmaDisc, Code, Name, Teacher, TeacherLogin, Workload), steps, weekly timetable,
 * assessments and holidays) and "students" (key RA: Name and, per CodPerlet, the Class key, the
 * Grades by assessment id, the Absences and the Finances).
 */
final class SchoolData {

	static final String SECTION = "school";

	/** Context keys that name what a request may see; the ctx header must agree on each. */
	private static final String[] CONTEXT_KEYS = {"CodColigada", "CodFilial", "CodCurso", "CodPerlet", "CodTurma", "CodTurmaDisc", "RA"};

	private SchoolData() {
	}

	static JsonObject root(Store store) {
		return store.section(SECTION, "Dados da escola indisponíveis.");
	}

	// ---------------------------------------------------------------- context

	/**
	 * The signed-in user's educational context that the ctx header names: every key of
	 * CONTEXT_KEYS the user's context has must have the same value in the header. No header
	 * answers 400, a context of someone else 403.
	 */
	static JsonObject context(Call call, Store.User user) {
		JsonObject ctx = call.context();
		if (ctx == null) {
			throw new Router.HttpError(400, "Contexto educacional não informado.");
		}
		synchronized (call.store()) {
			for (JsonElement e : user.getContexts()) {
				JsonObject c = e.getAsJsonObject();
				boolean same = true;
				for (String key : CONTEXT_KEYS) {
					String mine = Store.string(c, key);
					if (mine != null && mine.length() > 0 && !mine.equals(Store.string(ctx, key))) {
						same = false;
						break;
					}
				}
				if (same) {
					return c.deepCopy();
				}
			}
		}
		throw new Router.HttpError(403, "Contexto educacional não pertence a este usuário.");
	}

	static boolean isStudentContext(JsonObject ctx) {
		return !isEmpty(Store.string(ctx, "RA"));
	}

	static boolean isTeacherContext(JsonObject ctx) {
		return !isEmpty(Store.string(ctx, "CodTurmaDisc"));
	}

	/** The student's data for the context's period (Class, Grades, Absences, Finances), or null. */
	static JsonObject period(JsonObject root, String ra, String perlet) {
		JsonObject student = student(root, ra);
		if (student == null || !student.has("Periods")) {
			return null;
		}
		JsonElement p = student.getAsJsonObject("Periods").get(perlet);
		return p != null && p.isJsonObject() ? p.getAsJsonObject() : null;
	}

	static JsonObject student(JsonObject root, String ra) {
		JsonElement s = ra == null ? null : root.getAsJsonObject("students").get(ra);
		return s != null && s.isJsonObject() ? s.getAsJsonObject() : null;
	}

	static JsonObject classByKey(JsonObject root, String key) {
		JsonElement c = key == null ? null : root.getAsJsonObject("classes").get(key);
		return c != null && c.isJsonObject() ? c.getAsJsonObject() : null;
	}

	/** The class of a student context (by RA and CodPerlet), or null. */
	static JsonObject studentClass(JsonObject root, JsonObject ctx) {
		JsonObject p = period(root, Store.string(ctx, "RA"), Store.string(ctx, "CodPerlet"));
		return p == null ? null : classByKey(root, Store.string(p, "Class"));
	}

	/** The class that holds a class discipline (TurmaDisc), or null. */
	static JsonObject classOfDiscipline(JsonObject root, String turmaDisc) {
		for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("classes").entrySet()) {
			if (discipline(e.getValue().getAsJsonObject(), turmaDisc) != null) {
				return e.getValue().getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject discipline(JsonObject cls, String turmaDisc) {
		for (JsonElement d : cls.getAsJsonArray("Disciplines")) {
			if (d.getAsJsonObject().get("TurmaDisc").getAsString().equals(turmaDisc)) {
				return d.getAsJsonObject();
			}
		}
		return null;
	}

	/** Every class of this period (and coligada) in which the teacher (by login) has a discipline. */
	static List<JsonObject> teacherClasses(JsonObject root, String login, String coligada, String perlet) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("classes").entrySet()) {
			JsonObject cls = e.getValue().getAsJsonObject();
			if (!cls.get("CodPerlet").getAsString().equals(perlet) || !cls.get("CodColigada").getAsString().equals(coligada)) {
				continue;
			}
			for (JsonElement d : cls.getAsJsonArray("Disciplines")) {
				if (login.equalsIgnoreCase(Store.string(d.getAsJsonObject(), "TeacherLogin"))) {
					out.add(cls);
					break;
				}
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- grades

	/** The student's grade of one assessment, or null when none was given. */
	static Double grade(JsonObject period, String assessmentId) {
		JsonElement g = period == null ? null : period.getAsJsonObject("Grades").get(assessmentId);
		return g == null || g.isJsonNull() ? null : g.getAsDouble();
	}

	/** Sum of the student's grades in a step of a discipline, or null when none is graded. */
	static Double stepTotal(JsonObject cls, JsonObject period, String turmaDisc, String step) {
		Double total = null;
		for (JsonElement a : cls.getAsJsonArray("Assessments")) {
			JsonObject as = a.getAsJsonObject();
			if (as.get("TurmaDisc").getAsString().equals(turmaDisc) && as.get("Step").getAsString().equals(step)) {
				Double g = grade(period, as.get("Id").getAsString());
				if (g != null) {
					total = (total == null ? 0 : total) + g;
				}
			}
		}
		return total;
	}

	/** Mean of the graded step totals of a discipline, or null when no step is graded. */
	static Double finalGrade(JsonObject cls, JsonObject period, String turmaDisc) {
		double sum = 0;
		int n = 0;
		for (JsonElement s : cls.getAsJsonArray("Steps")) {
			Double t = stepTotal(cls, period, turmaDisc, s.getAsJsonObject().get("StepName").getAsString());
			if (t != null) {
				sum += t;
				n++;
			}
		}
		return n == 0 ? null : sum / n;
	}

	/** Whether every step of the discipline has a grade for every assessment. */
	static boolean complete(JsonObject cls, JsonObject period, String turmaDisc) {
		for (JsonElement a : cls.getAsJsonArray("Assessments")) {
			JsonObject as = a.getAsJsonObject();
			if (as.get("TurmaDisc").getAsString().equals(turmaDisc) && grade(period, as.get("Id").getAsString()) == null) {
				return false;
			}
		}
		return true;
	}

	/** The student's absences in a discipline, optionally within [from, to] (yyyy-MM-dd). */
	static List<JsonObject> absences(JsonObject period, String turmaDisc, String from, String to) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (period == null || !period.has("Absences")) {
			return out;
		}
		for (JsonElement e : period.getAsJsonArray("Absences")) {
			JsonObject a = e.getAsJsonObject();
			String date = a.get("Date").getAsString();
			if (a.get("TurmaDisc").getAsString().equals(turmaDisc)
					&& (from == null || date.compareTo(from) >= 0) && (to == null || date.compareTo(to) <= 0)) {
				out.add(a);
			}
		}
		return out;
	}

	static int absenceCount(List<JsonObject> absences) {
		int n = 0;
		for (JsonObject a : absences) {
			n += a.get("Count").getAsInt();
		}
		return n;
	}

	/** Most absences allowed: a quarter of the discipline's workload. */
	static double absencesLimit(JsonObject discipline) {
		return Math.floor(discipline.get("Workload").getAsDouble() * 0.25);
	}

	static final double PASSING_GRADE = 6.0;

	/** 0 in progress, 1 approved, 2 failed (by grade or by absences). */
	static int status(JsonObject cls, JsonObject period, JsonObject discipline) {
		String td = discipline.get("TurmaDisc").getAsString();
		if (absenceCount(absences(period, td, null, null)) > absencesLimit(discipline)) {
			return 2;
		}
		if (!complete(cls, period, td)) {
			return 0;
		}
		Double f = finalGrade(cls, period, td);
		return f != null && f >= PASSING_GRADE - 0.0001 ? 1 : 2;
	}

	static String statusText(int status) {
		return status == 1 ? "Aprovado" : status == 2 ? "Reprovado" : "Cursando";
	}

	// ---------------------------------------------------------------- finances

	/** 1 paid, 2 due and unpaid, 0 not yet due. */
	static int financeStatus(JsonObject entry, String today) {
		if (!isEmpty(Store.string(entry, "PaidDate"))) {
			return 1;
		}
		return entry.get("DueDate").getAsString().compareTo(today) < 0 ? 2 : 0;
	}

	static String financeStatusText(int status) {
		return status == 1 ? "Pago" : status == 2 ? "Em aberto" : "A vencer";
	}

	// ---------------------------------------------------------------- formats

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** "8,5" style, one decimal; "" for null. */
	static String number(Double d) {
		if (d == null) {
			return "";
		}
		DecimalFormat f = new DecimalFormat("0.0", new DecimalFormatSymbols(new Locale("pt", "BR")));
		return f.format(d);
	}

	static String money(double d) {
		DecimalFormat f = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
		return f.format(d);
	}

	/** yyyy-MM-dd to dd/MM/yyyy (unchanged when it does not parse). */
	static String brDate(String iso) {
		try {
			return new SimpleDateFormat("dd/MM/yyyy").format(isoDate(iso));
		} catch (ParseException e) {
			return iso;
		}
	}

	static Date isoDate(String iso) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		return f.parse(iso);
	}

	static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	static JsonArray array(JsonObject o, String key) {
		JsonArray a = o == null ? null : o.getAsJsonArray(key);
		return a != null ? a : new JsonArray();
	}
}
