/*
 * Part of the stand-in for the school's backend (see StubServer): a teacher's classes as the app
 * reaches them - the course material (file) service, attendance launching and approval on the
 * lesson plan service, and the posts a teacher sends to a class with who read them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Data: the section "teaching" (/stubserver/teaching.json) and the files under
 * /stubserver/files/teaching/. A discipline is keyed by its CodTurmaDisc and holds its teacher
 * (login), students (RA), sub-classes, class days with their school times, the absences, the
 * files; posts sent to a class keep, per student, when it was read.
 *
 * Course material (CourseMaterialApi, GetFileTask), headers tk, ctx:
 * GET  /RESTfulServices.svc/user/dm/status/{perlet}/{habilitacao}?format=json&l=TYPE
 * GET  /RESTfulServices.svc/user/dm/classdisc/{perlet}/{habilitacao}?format=json&l=TYPE
 * GET  /RESTfulServices.svc/user/dm/classdisc/files/{classDisciplineCode}?format=json&l=TYPE
 * GET  /RESTfulServices.svc/user/dm/classdisc/file/{fileId}?format=json&l=TYPE   (the file's bytes)
 *
 * Lesson plan: attendance under lp, approval under fa (SchoolAttendanceApi), headers tk, ctx
 * (the ctx's CodTurmaDisc names the discipline); dates in the path are yyyy-MM-dd:
 * GET  /RESTfulServices.svc/user/lp/status?format=json&l=TYPE
 * GET  /RESTfulServices.svc/user/lp/attendance/steps?format=json&l=TYPE
 * GET  /RESTfulServices.svc/user/lp/attendance/classdays?subclass=ID&format=json&l=TYPE
 * GET  /RESTfulServices.svc/user/lp/attendance/students/{step}/{start}/{end}?subclass=ID&format=json&l=TYPE
 * POST /RESTfulServices.svc/user/lp/attendance/update?subclass=ID&format=json&l=TYPE   body UpdateStudentAttendanceRequest
 * GET  /RESTfulServices.svc/user/fa/attendance/steps?format=json&l=TYPE
 * GET  /RESTfulServices.svc/user/fa/attendance/classdays?format=json&l=TYPE
 * GET  /RESTfulServices.svc/user/fa/attendance/students/{step}/{start}/{end}?subclass=ID&format=json&l=TYPE
 * POST /RESTfulServices.svc/user/fa/attendance/update?format=json&l=TYPE   body UpdateStudentApprovalRequest
 *
 * Class posts (NotificationApi.notifySchoolClass, SchoolPostApi):
 * POST /vpnservice.svc/notifyclass   headers tk, ctx; body SchoolClassNotificationRequest
 * GET  /api/teacher/class/message/receivers?l=TYPE&classCode=CODTURMADISC&messageId=ID   headers tk, ctx
 * GET  /api/teacher/class/student/photo/{studentId}   (the receiver's StudentPhoto, no token)
 */
public final class TeachingEndpoints implements Endpoints {

	static final String SECTION = "teaching";
	static final String FILES = "/stubserver/files/teaching/";

	private static final String TEACHER = "3";

	@Override
	public void register(Router router) {
		router.get("/RESTfulServices.svc/user/dm/status/{perlet}/{habilitacao}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				fileServiceStatus(call);
			}
		});
		router.get("/RESTfulServices.svc/user/dm/classdisc/files/{code}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				disciplineFiles(call);
			}
		});
		router.get("/RESTfulServices.svc/user/dm/classdisc/file/{fileId}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				downloadFile(call);
			}
		});
		// After files/ and file/, which the {perlet}/{habilitacao} pattern would also match.
		router.get("/RESTfulServices.svc/user/dm/classdisc/{perlet}/{habilitacao}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				classDisciplines(call);
			}
		});
		router.get("/RESTfulServices.svc/user/lp/status", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				lessonPlanStatus(call);
			}
		});
		router.get("/RESTfulServices.svc/user/lp/attendance/steps", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				steps(call);
			}
		});
		router.get("/RESTfulServices.svc/user/fa/attendance/steps", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				steps(call);
			}
		});
		router.get("/RESTfulServices.svc/user/lp/attendance/classdays", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				classDays(call, call.query("subclass"));
			}
		});
		router.get("/RESTfulServices.svc/user/fa/attendance/classdays", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				classDays(call, null);
			}
		});
		router.get("/RESTfulServices.svc/user/lp/attendance/students/{step}/{start}/{end}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				students(call, false);
			}
		});
		router.get("/RESTfulServices.svc/user/fa/attendance/students/{step}/{start}/{end}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				students(call, true);
			}
		});
		router.post("/RESTfulServices.svc/user/lp/attendance/update", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				updateAttendance(call);
			}
		});
		router.post("/RESTfulServices.svc/user/fa/attendance/update", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				updateApproval(call);
			}
		});
		router.post("/vpnservice.svc/notifyclass", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				notifyClass(call);
			}
		});
		router.get("/api/teacher/class/message/receivers", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				postReceivers(call);
			}
		});
		router.get("/api/teacher/class/student/photo/{studentId}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				studentPhoto(call);
			}
		});
	}

	// ---------------------------------------------------------------- course material

	/** FileServiceEnabledResponse: {Success, Error, Warning, FileServiceEnabled}. */
	private void fileServiceStatus(Call call) throws Exception {
		call.user();
		JsonObject ctx = context(call);
		boolean enabled;
		synchronized (call.store()) {
			enabled = fileServiceEnabled(data(call), Store.string(ctx, "CodColigada"),
					call.pathParam("perlet"), call.pathParam("habilitacao"));
		}
		JsonObject result = Call.success();
		result.addProperty("Warning", enabled ? "" : "O serviço de arquivos não está habilitado para este período letivo.");
		result.addProperty("FileServiceEnabled", enabled);
		call.json(200, result);
	}

	/**
	 * GetClassDisciplinesResponse: the disciplines of the period letivo and habilitação in the
	 * path that the user sees: a teacher those taught by the login, a student or responsible those
	 * of the ctx's class (CodTurma) where the ctx's RA is enrolled.
	 */
	private void classDisciplines(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject ctx = context(call);
		String perlet = call.pathParam("perlet");
		String habilitacao = call.pathParam("habilitacao");
		JsonObject result;
		synchronized (call.store()) {
			JsonObject data = data(call);
			String coligada = Store.string(ctx, "CodColigada");
			if (!fileServiceEnabled(data, coligada, perlet, habilitacao)) {
				call.json(200, Call.error("O serviço de arquivos não está habilitado para este período letivo."));
				return;
			}
			JsonArray list = new JsonArray();
			for (java.util.Map.Entry<String, JsonElement> e : disciplines(data).entrySet()) {
				JsonObject d = e.getValue().getAsJsonObject();
				if (same(coligada, d, "CodColigada") && same(perlet, d, "CodPerlet")
						&& same(habilitacao, d, "CodHabilitacaoFilial") && sees(user, ctx, d)) {
					JsonObject item = new JsonObject();
					item.addProperty("ClassDisciplineCode", e.getKey());
					item.addProperty("DisciplineName", Store.string(d, "DisciplineName"));
					list.add(item);
				}
			}
			result = Call.success();
			result.add("ClassDisciplines", list);
		}
		call.json(200, result);
	}

	/**
	 * ClassDisciplineFileListResponse: the discipline's files with their size (counted from the
	 * stored bytes) and the size and date the list shows (FileCreatedDate yyyy-MM-ddTHH:mm:ss).
	 */
	private void disciplineFiles(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject ctx = context(call);
		String code = call.pathParam("code");
		JsonObject result;
		synchronized (call.store()) {
			JsonObject data = data(call);
			JsonObject d = discipline(data, code);
			if (d == null || !sees(user, ctx, d)) {
				call.json(200, Call.error("Disciplina não encontrada: " + code));
				return;
			}
			if (!fileServiceEnabled(data, Store.string(d, "CodColigada"), Store.string(d, "CodPerlet"),
					Store.string(d, "CodHabilitacaoFilial"))) {
				call.json(200, Call.error("O serviço de arquivos não está habilitado para este período letivo."));
				return;
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : array(d, "Files")) {
				JsonObject f = e.getAsJsonObject();
				byte[] bytes = readFile(Store.string(f, "Resource"));
				if (bytes == null) {
					continue;
				}
				JsonObject item = new JsonObject();
				item.addProperty("FileId", Store.string(f, "FileId"));
				item.addProperty("FileName", Store.string(f, "FileName"));
				item.addProperty("FileNameUI", Store.string(f, "FileNameUI"));
				item.addProperty("FileSize", bytes.length);
				item.addProperty("FileSizeUI", sizeText(bytes.length));
				item.addProperty("ClassDisciplineCode", code);
				item.addProperty("FileCreatedDate", Store.string(f, "FileCreatedDate"));
				list.add(item);
			}
			result = Call.success();
			result.add("FileList", list);
		}
		call.json(200, result);
	}

	/** The bytes of a file of a discipline the user sees, typed by the file name's extension. */
	private void downloadFile(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject ctx = context(call);
		String fileId = call.pathParam("fileId");
		JsonObject file = null;
		synchronized (call.store()) {
			for (java.util.Map.Entry<String, JsonElement> e : disciplines(data(call)).entrySet()) {
				JsonObject d = e.getValue().getAsJsonObject();
				for (JsonElement f : array(d, "Files")) {
					if (fileId.equals(Store.string(f.getAsJsonObject(), "FileId"))) {
						if (!sees(user, ctx, d)) {
							throw new Router.HttpError(403, "Arquivo de uma disciplina fora do seu contexto.");
						}
						file = f.getAsJsonObject().deepCopy();
					}
				}
			}
		}
		byte[] bytes = file == null ? null : readFile(Store.string(file, "Resource"));
		if (bytes == null) {
			throw new Router.HttpError(404, "Arquivo não encontrado: " + fileId);
		}
		call.exchange().getResponseHeaders().set("Content-Disposition",
				"attachment; filename=\"" + Store.string(file, "FileName") + "\"");
		call.send(200, contentType(Store.string(file, "FileName")), bytes);
	}

	// ---------------------------------------------------------------- lesson plan: attendance and approval

	/** LPServiceEnabledResponse for the ctx's discipline (CodColigada/CodTurmaDisc). */
	private void lessonPlanStatus(Call call) throws Exception {
		call.user();
		JsonObject ctx = context(call);
		boolean enabled;
		synchronized (call.store()) {
			enabled = lessonPlanEnabled(data(call), ctx);
		}
		JsonObject result = Call.success();
		result.addProperty("Warning", enabled ? "" : "O plano de aula não está habilitado para esta turma.");
		result.addProperty("LPServiceEnabled", enabled);
		call.json(200, result);
	}

	/** AttendanceStepsResponse: the steps of the discipline's period letivo and its sub-classes. */
	private void steps(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject result = new JsonObject();
		synchronized (call.store()) {
			JsonObject data = data(call);
			JsonObject d = taughtDiscipline(call, user, data);
			JsonArray steps = steps(data, d);
			JsonArray subClasses = new JsonArray();
			for (JsonElement e : array(d, "SubClasses")) {
				JsonObject s = new JsonObject();
				s.addProperty("Id", Store.string(e.getAsJsonObject(), "Id"));
				s.addProperty("Name", Store.string(e.getAsJsonObject(), "Name"));
				subClasses.add(s);
			}
			result.add("AttendanceSteps", steps.deepCopy());
			result.add("SubClasses", subClasses);
		}
		call.json(200, result);
	}

	/**
	 * ClassDaysResponse: the class days (yyyyMMdd) of the discipline. With a sub-class (lp), the
	 * days of the whole class and those of that sub-class; with an empty one, the whole class's;
	 * without the parameter (fa), every day.
	 */
	private void classDays(Call call, String subClass) throws Exception {
		Store.User user = call.user();
		JsonObject result = new JsonObject();
		synchronized (call.store()) {
			JsonObject d = taughtDiscipline(call, user, data(call));
			if (subClass != null && subClass.length() > 0 && subClass(d, subClass) == null) {
				throw new Router.HttpError(400, "Subturma não encontrada: " + subClass);
			}
			JsonArray days = new JsonArray();
			for (JsonElement e : array(d, "ClassDays")) {
				JsonObject day = e.getAsJsonObject();
				if (dayOfSubClass(day, subClass)) {
					JsonObject item = new JsonObject();
					item.addProperty("Date", Store.string(day, "Date"));
					days.add(item);
				}
			}
			result.add("ClassDays", days);
		}
		call.json(200, result);
	}

	/**
	 * StudentsAttendanceResponse (lp) or StudentsApprovalResponse (fa) for the class days between
	 * start and end of the step: their school times and the students of the (sub-)class, each
	 * with its absences at those times (IsPresent "false", IsJustified). Errors keep empty lists,
	 * as the screens build their list before showing the error.
	 */
	private void students(Call call, boolean approval) throws Exception {
		Store.User user = call.user();
		String subClass = call.query("subclass");
		JsonObject result;
		synchronized (call.store()) {
			JsonObject data = data(call);
			JsonObject d = taughtDiscipline(call, user, data);
			String error = checkRange(data, d, call.pathParam("step"), call.pathParam("start"), call.pathParam("end"));
			JsonObject sub = isEmpty(subClass) ? null : subClass(d, subClass);
			if (error == null && !isEmpty(subClass) && sub == null) {
				error = "Subturma não encontrada: " + subClass;
			}

			JsonArray times = new JsonArray();
			JsonArray students = new JsonArray();
			boolean availableWeb = false;
			if (error == null) {
				String start = compact(call.pathParam("start"));
				String end = compact(call.pathParam("end"));
				JsonArray days = new JsonArray();
				for (JsonElement e : array(d, "ClassDays")) {
					JsonObject day = e.getAsJsonObject();
					String date = Store.string(day, "Date");
					if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
						String daySub = Store.string(day, "SubClass");
						if (daySub != null && !approval && !daySub.equals(subClass)) {
							error = String.format("A aula de %s é da subturma %s.", display(date),
									Store.string(subClass(d, daySub), "Name"));
						}
						days.add(day);
					}
				}
				if (error == null && days.size() == 0) {
					error = "Não há aula da turma entre " + display(start) + " e " + display(end) + ".";
				}
				if (error == null) {
					for (JsonElement e : days) {
						JsonObject day = e.getAsJsonObject();
						availableWeb |= day.has("FrequencyAvailableWeb") && day.get("FrequencyAvailableWeb").getAsBoolean();
						for (JsonElement t : array(day, "SchoolTimes")) {
							times.add(schoolTime(day, t.getAsJsonObject(), approval));
						}
					}
					// A day of one sub-class only (approval without a sub-class) lists that sub-class.
					String daysSub = Store.string(days.get(0).getAsJsonObject(), "SubClass");
					for (JsonElement e : days) {
						if (daysSub != null && !daysSub.equals(Store.string(e.getAsJsonObject(), "SubClass"))) {
							daysSub = null;
						}
					}
					JsonArray members = array(sub != null ? sub : daysSub != null ? subClass(d, daysSub) : d, "Students");
					for (JsonElement m : members) {
						students.add(student(data, d, m.getAsString(), times));
					}
				}
			}

			result = error == null ? Call.success() : Call.error(error);
			if (approval) {
				result.addProperty("FrequencyAvailableWeb", availableWeb);
			}
			result.add("SchoolTimes", times);
			result.add("Students", students);
		}
		call.json(200, result);
	}

	/**
	 * Applies an UpdateStudentAttendanceRequest: each sent date of a student at a school time of
	 * the range becomes an absence (IsPresent "false") or is no longer one ("true"); the school
	 * times sent keep their given-class confirmation and the content given. A request without
	 * school times confirms that the classes of its days were given.
	 */
	private void updateAttendance(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		String subClass = call.query("subclass");
		synchronized (call.store()) {
			JsonObject data = data(call);
			JsonObject d = taughtDiscipline(call, user, data);
			String start = Store.string(request, "StartAttendanceDate");
			String end = Store.string(request, "EndAttendanceDate");
			String error = checkRange(data, d, Store.string(request, "AttendanceStepId"), start, end);
			JsonObject sub = isEmpty(subClass) ? null : subClass(d, subClass);
			if (error == null && !isEmpty(subClass) && sub == null) {
				error = "Subturma não encontrada: " + subClass;
			}
			JsonArray members = sub != null ? array(sub, "Students") : array(d, "Students");
			JsonArray students = array(request, "Students");
			// Everything is checked before anything changes, so a refused request leaves no trace.
			for (int i = 0; error == null && i < students.size(); i++) {
				JsonObject s = students.get(i).getAsJsonObject();
				if (!members.contains(new com.google.gson.JsonPrimitive(String.valueOf(Store.string(s, "StudentId"))))) {
					error = "Aluno fora da turma: " + Store.string(s, "StudentName");
				}
				for (JsonElement n : array(s, "NonAttendanceDates")) {
					if (error == null && timeInRange(d, Store.string(n.getAsJsonObject(), "SchoolTimeId"), start, end) == null) {
						error = "Horário de aula fora do período enviado: " + Store.string(n.getAsJsonObject(), "SchoolTimeId");
					}
				}
			}
			JsonArray times = array(request, "SchoolTimes");
			for (int i = 0; error == null && i < times.size(); i++) {
				if (timeInRange(d, Store.string(times.get(i).getAsJsonObject(), "SchoolTimeId"), start, end) == null) {
					error = "Horário de aula fora do período enviado: " + Store.string(times.get(i).getAsJsonObject(), "SchoolTimeId");
				}
			}
			if (error != null) {
				call.json(200, Call.error(error));
				return;
			}

			for (JsonElement e : students) {
				JsonObject s = e.getAsJsonObject();
				String studentId = Store.string(s, "StudentId");
				for (JsonElement n : array(s, "NonAttendanceDates")) {
					JsonObject date = n.getAsJsonObject();
					String timeId = Store.string(date, "SchoolTimeId");
					boolean present = "true".equalsIgnoreCase(Store.string(date, "IsPresent"));
					JsonObject absence = absence(d, studentId, timeId);
					if (present && absence != null) {
						array(d, "Absences").remove(absence);
					} else if (!present && absence == null) {
						absence = new JsonObject();
						absence.addProperty("StudentId", studentId);
						absence.addProperty("SchoolTimeId", timeId);
						absence.addProperty("IsJustified", false);
						array(d, "Absences").add(absence);
					}
				}
			}
			if (times.size() > 0) {
				for (JsonElement e : times) {
					JsonObject sent = e.getAsJsonObject();
					JsonObject time = timeInRange(d, Store.string(sent, "SchoolTimeId"), start, end);
					JsonElement given = sent.get("GivenClassConfirmation");
					if (given != null && !given.isJsonNull()) {
						time.addProperty("GivenClassConfirmation", given.getAsBoolean());
					}
					String content = Store.string(sent, "LessonContentGiven");
					if (content != null) {
						time.addProperty("LessonContentGiven", content);
					}
				}
			} else {
				for (JsonElement e : array(d, "ClassDays")) {
					JsonObject day = e.getAsJsonObject();
					if (inRange(Store.string(day, "Date"), start, end) && dayOfSubClass(day, subClass)) {
						for (JsonElement t : array(day, "SchoolTimes")) {
							t.getAsJsonObject().addProperty("GivenClassConfirmation", true);
						}
					}
				}
			}
		}
		call.json(200, Call.success());
	}

	/**
	 * Applies an UpdateStudentApprovalRequest: each sent absence with an IsJustifiedNewValue takes
	 * it as its justification, and FrequencyAvailableWeb ("true"/"false") is kept for the days of
	 * the range.
	 */
	private void updateApproval(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		synchronized (call.store()) {
			JsonObject data = data(call);
			JsonObject d = taughtDiscipline(call, user, data);
			String start = Store.string(request, "StartAttendanceDate");
			String end = Store.string(request, "EndAttendanceDate");
			String error = checkRange(data, d, Store.string(request, "AttendanceStepId"), start, end);
			JsonArray students = array(request, "Students");
			for (int i = 0; error == null && i < students.size(); i++) {
				JsonObject s = students.get(i).getAsJsonObject();
				for (JsonElement n : array(s, "NonAttendanceDates")) {
					String timeId = Store.string(n.getAsJsonObject(), "SchoolTimeId");
					if (error == null && absence(d, Store.string(s, "StudentId"), timeId) == null) {
						error = String.format("%s não tem falta no horário %s.", Store.string(s, "StudentName"), timeId);
					}
				}
			}
			if (error != null) {
				call.json(200, Call.error(error));
				return;
			}
			for (JsonElement e : students) {
				JsonObject s = e.getAsJsonObject();
				for (JsonElement n : array(s, "NonAttendanceDates")) {
					JsonObject date = n.getAsJsonObject();
					String value = Store.string(date, "IsJustifiedNewValue");
					if (value != null) {
						absence(d, Store.string(s, "StudentId"), Store.string(date, "SchoolTimeId"))
								.addProperty("IsJustified", Boolean.parseBoolean(value));
					}
				}
			}
			String web = Store.string(request, "FrequencyAvailableWeb");
			if (web != null) {
				for (JsonElement e : array(d, "ClassDays")) {
					JsonObject day = e.getAsJsonObject();
					if (inRange(Store.string(day, "Date"), start, end)) {
						day.addProperty("FrequencyAvailableWeb", Boolean.parseBoolean(web));
					}
				}
			}
		}
		call.json(200, Call.success());
	}

	// ---------------------------------------------------------------- class posts

	/**
	 * Keeps a post to the class of CodTurmaDisc (taught by the signed-in teacher) and answers
	 * {Success, Error, MessageId} with its new id; every student of the class receives it unread.
	 */
	private void notifyClass(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		String code = Store.string(request, "CodTurmaDisc");
		String text = Store.string(request, "Text");
		if (isEmpty(text)) {
			call.json(400, Call.error("A mensagem está vazia."));
			return;
		}
		int id;
		synchronized (call.store()) {
			JsonObject data = data(call);
			JsonObject d = discipline(data, code);
			if (d == null || !TEACHER.equals(user.getPersonType()) || !user.getLogin().equalsIgnoreCase(Store.string(d, "Teacher"))
					|| !same(Store.string(request, "CodColigada"), d, "CodColigada")) {
				call.json(403, Call.error("Você não leciona para a turma " + code + "."));
				return;
			}
			id = Store.nextId(data, "nextMessageId");
			JsonObject post = new JsonObject();
			post.addProperty("MessageId", id);
			post.addProperty("CodColigada", Store.string(d, "CodColigada"));
			post.addProperty("CodTurmaDisc", code);
			post.add("Date", request.has("Date") ? request.get("Date") : JsonNull.INSTANCE);
			post.addProperty("SenderName", Store.string(request, "SenderName"));
			post.addProperty("Text", text);
			post.addProperty("UserIdentifier", Store.string(request, "UserIdentifier"));
			post.addProperty("UserIdentifierType", Store.string(request, "UserIdentifierType"));
			post.add("ReadOn", new JsonObject());
			array(data, "posts").add(post);
		}
		JsonObject result = Call.success();
		result.addProperty("MessageId", id);
		call.json(200, result);
	}

	/**
	 * {Success, Error, ErrorDetailed, Items}: one SchoolClassPostReceiver per student of the post's
	 * class, with NotificationRead and, once read, ReadOn (dd/MM/yyyy HH:mm).
	 */
	private void postReceivers(Call call) throws Exception {
		Store.User user = call.user();
		String code = call.query("classCode");
		String messageId = call.query("messageId");
		JsonObject result;
		synchronized (call.store()) {
			JsonObject data = data(call);
			JsonObject post = null;
			for (JsonElement e : array(data, "posts")) {
				JsonObject p = e.getAsJsonObject();
				if (String.valueOf(messageId).equals(Store.string(p, "MessageId")) && same(code, p, "CodTurmaDisc")) {
					post = p;
				}
			}
			JsonObject d = discipline(data, code);
			if (post == null || d == null) {
				JsonObject error = Call.error("Mensagem não encontrada.");
				error.addProperty("ErrorDetailed", "classCode=" + code + ", messageId=" + messageId);
				call.json(404, error);
				return;
			}
			if (!user.getLogin().equalsIgnoreCase(Store.string(d, "Teacher"))) {
				call.json(403, Call.error("Mensagem de uma turma que você não leciona."));
				return;
			}
			String photoBase = call.base() + "/api/teacher/class/student/photo/";
			JsonObject readOn = post.getAsJsonObject("ReadOn");
			JsonArray items = new JsonArray();
			for (JsonElement m : array(d, "Students")) {
				String ra = m.getAsString();
				JsonObject item = new JsonObject();
				item.addProperty("MessageId", Store.string(post, "MessageId"));
				item.addProperty("StudentId", ra);
				item.addProperty("StudentName", studentName(data, ra));
				item.addProperty("StudentInfo", "RA " + ra + " - " + Store.string(d, "ClassName"));
				item.addProperty("StudentPhoto", photoBase + ra);
				boolean read = readOn != null && readOn.has(ra);
				item.addProperty("NotificationRead", read);
				if (read) {
					item.addProperty("ReadOn", Store.string(readOn, ra));
				}
				items.add(item);
			}
			result = Call.success();
			result.addProperty("ErrorDetailed", "");
			result.add("Items", items);
		}
		call.json(200, result);
	}

	/** A student's photo (PNG) when one is kept; 404 lets the list show its placeholder. */
	private void studentPhoto(Call call) throws Exception {
		String id = call.pathParam("studentId");
		byte[] bytes = id.matches("[0-9A-Za-z]+") ? readFile("photos/" + id + ".png") : null;
		if (bytes == null) {
			throw new Router.HttpError(404, "Aluno sem foto.");
		}
		call.send(200, "image/png", bytes);
	}

	// ---------------------------------------------------------------- data helpers

	private static JsonObject data(Call call) {
		return call.store().requiredSection(SECTION);
	}

	private static JsonObject context(Call call) {
		JsonObject ctx = call.context();
		return ctx != null ? ctx : new JsonObject();
	}

	private static JsonObject disciplines(JsonObject data) {
		return data.getAsJsonObject("disciplines");
	}

	private static JsonObject discipline(JsonObject data, String code) {
		JsonObject all = disciplines(data);
		return code != null && all.has(code) ? all.getAsJsonObject(code) : null;
	}

	private static JsonArray array(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static boolean fileServiceEnabled(JsonObject data, String coligada, String perlet, String habilitacao) {
		JsonObject flags = data.getAsJsonObject("fileService");
		String key = coligada + "/" + perlet + "/" + habilitacao;
		return flags != null && flags.has(key) && flags.get(key).getAsBoolean();
	}

	private static boolean lessonPlanEnabled(JsonObject data, JsonObject ctx) {
		JsonObject flags = data.getAsJsonObject("lessonPlanService");
		String key = Store.string(ctx, "CodColigada") + "/" + Store.string(ctx, "CodTurmaDisc");
		return flags != null && flags.has(key) && flags.get(key).getAsBoolean();
	}

	/** A teacher sees the disciplines taught by the login; others those where the ctx's RA is enrolled. */
	private static boolean sees(Store.User user, JsonObject ctx, JsonObject d) {
		if (TEACHER.equals(user.getPersonType())) {
			return user.getLogin().equalsIgnoreCase(Store.string(d, "Teacher"));
		}
		String ra = Store.string(ctx, "RA");
		return ra != null && same(Store.string(ctx, "CodTurma"), d, "CodTurma")
				&& array(d, "Students").contains(new com.google.gson.JsonPrimitive(ra));
	}

	/**
	 * The discipline of the ctx (CodTurmaDisc) when the signed-in teacher teaches it and its lesson
	 * plan service is on; otherwise answers 200 with Success false and empty lists, which the
	 * screens show as "nothing found".
	 */
	private static JsonObject taughtDiscipline(Call call, Store.User user, JsonObject data) {
		JsonObject ctx = context(call);
		String code = Store.string(ctx, "CodTurmaDisc");
		JsonObject d = discipline(data, code);
		String error = null;
		if (d == null || !TEACHER.equals(user.getPersonType()) || !user.getLogin().equalsIgnoreCase(Store.string(d, "Teacher"))
				|| !same(Store.string(ctx, "CodColigada"), d, "CodColigada")) {
			error = "Turma/disciplina fora dos seus contextos de professor.";
		} else if (!lessonPlanEnabled(data, ctx)) {
			error = "O plano de aula não está habilitado para esta turma.";
		}
		if (error != null) {
			JsonObject body = Call.error(error);
			body.add("AttendanceSteps", new JsonArray());
			body.add("SubClasses", new JsonArray());
			body.add("ClassDays", new JsonArray());
			body.add("SchoolTimes", new JsonArray());
			body.add("Students", new JsonArray());
			throw new Router.HttpError(200, body);
		}
		return d;
	}

	private static JsonArray steps(JsonObject data, JsonObject d) {
		JsonObject all = data.getAsJsonObject("steps");
		String key = Store.string(d, "CodColigada") + "/" + Store.string(d, "CodPerlet");
		return all != null && all.has(key) ? all.getAsJsonArray(key) : new JsonArray();
	}

	/** Null when the step exists and start..end (yyyy-MM-dd) lies inside it, else the error. */
	private static String checkRange(JsonObject data, JsonObject d, String stepId, String start, String end) {
		if (isEmpty(start) || isEmpty(end) || !compact(start).matches("\\d{8}") || !compact(end).matches("\\d{8}")) {
			return "Informe as datas da frequência (aaaa-mm-dd).";
		}
		for (JsonElement e : steps(data, d)) {
			JsonObject step = e.getAsJsonObject();
			if (String.valueOf(stepId).equals(Store.string(step, "AttendanceStepId"))) {
				String from = compact(Store.string(step, "StartDate"));
				String to = compact(Store.string(step, "EndDate"));
				if (compact(start).compareTo(from) < 0 || compact(end).compareTo(to) > 0) {
					return String.format("A data %s não pertence à etapa %s (%s a %s).", display(compact(start)),
							Store.string(step, "AttendanceStepName"), display(from), display(to));
				}
				return null;
			}
		}
		return "Etapa não encontrada: " + stepId;
	}

	private static JsonObject subClass(JsonObject d, String id) {
		return Store.find(array(d, "SubClasses"), "Id", id);
	}

	/** null: every day; "": the whole class's days; an id: those plus the sub-class's. */
	private static boolean dayOfSubClass(JsonObject day, String subClass) {
		String daySub = Store.string(day, "SubClass");
		return subClass == null || daySub == null || daySub.equals(subClass);
	}

	/** The school time with this id on a class day between start and end, or null. */
	private static JsonObject timeInRange(JsonObject d, String timeId, String start, String end) {
		for (JsonElement e : array(d, "ClassDays")) {
			JsonObject day = e.getAsJsonObject();
			if (!inRange(Store.string(day, "Date"), start, end)) {
				continue;
			}
			for (JsonElement t : array(day, "SchoolTimes")) {
				if (t.getAsJsonObject().get("SchoolTimeId").getAsString().equals(timeId)) {
					return t.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static JsonObject absence(JsonObject d, String studentId, String timeId) {
		for (JsonElement e : array(d, "Absences")) {
			JsonObject a = e.getAsJsonObject();
			if (same(studentId, a, "StudentId") && same(timeId, a, "SchoolTimeId")) {
				return a;
			}
		}
		return null;
	}

	/** A SchoolTime of the response; the approval one carries only date, hour and id. */
	private static JsonObject schoolTime(JsonObject day, JsonObject time, boolean approval) {
		JsonObject t = new JsonObject();
		t.addProperty("Date", dashed(Store.string(day, "Date")));
		t.addProperty("Hour", Store.string(time, "Hour"));
		t.addProperty("SchoolTimeId", Store.string(time, "SchoolTimeId"));
		if (!approval) {
			t.addProperty("GivenClassConfirmation", time.get("GivenClassConfirmation").getAsBoolean());
			t.addProperty("SchoolClassPlanId", Store.string(time, "SchoolClassPlanId"));
			t.addProperty("LessonContent", Store.string(time, "LessonContent"));
			t.addProperty("LessonContentGiven", Store.string(time, "LessonContentGiven"));
		}
		return t;
	}

	/** A Student of the response with its absences at the given school times. */
	private static JsonObject student(JsonObject data, JsonObject d, String ra, JsonArray times) {
		JsonObject s = new JsonObject();
		s.addProperty("StudentId", ra);
		s.addProperty("StudentName", studentName(data, ra));
		s.addProperty("StudentStatus", "Matriculado");
		String classCode = Store.string(d, "CodTurma");
		for (JsonElement e : array(d, "SubClasses")) {
			if (array(e.getAsJsonObject(), "Students").contains(new com.google.gson.JsonPrimitive(ra))) {
				classCode = Store.string(e.getAsJsonObject(), "Id");
			}
		}
		s.addProperty("StudentClassCode", classCode);
		JsonArray dates = new JsonArray();
		for (JsonElement e : times) {
			JsonObject time = e.getAsJsonObject();
			JsonObject a = absence(d, ra, Store.string(time, "SchoolTimeId"));
			if (a != null) {
				JsonObject n = new JsonObject();
				n.addProperty("Date", Store.string(time, "Date"));
				n.addProperty("Hour", Store.string(time, "Hour"));
				n.addProperty("SchoolTimeId", Store.string(time, "SchoolTimeId"));
				n.addProperty("IsPresent", "false");
				n.addProperty("IsJustified", String.valueOf(a.get("IsJustified").getAsBoolean()));
				dates.add(n);
			}
		}
		s.add("NonAttendanceDates", dates);
		return s;
	}

	private static String studentName(JsonObject data, String ra) {
		JsonObject all = data.getAsJsonObject("students");
		return all != null && all.has(ra) ? Store.string(all.getAsJsonObject(ra), "Name") : ra;
	}

	// ---------------------------------------------------------------- files and formats

	/** The bytes of a file under /stubserver/files/teaching/, or null when there is none. */
	private static byte[] readFile(String name) throws IOException {
		if (name == null || name.contains("..")) {
			return null;
		}
		InputStream in = TeachingEndpoints.class.getResourceAsStream(FILES + name);
		if (in == null) {
			return null;
		}
		try {
			return Call.readAll(in);
		} finally {
			in.close();
		}
	}

	private static String contentType(String fileName) {
		String n = fileName.toLowerCase(Locale.ROOT);
		if (n.endsWith(".pdf")) return "application/pdf";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
		if (n.endsWith(".csv")) return "text/csv; charset=utf-8";
		return "application/octet-stream";
	}

	/** "943 bytes", "12,3 KB", "1,5 MB". */
	private static String sizeText(long size) {
		if (size < 1024) {
			return size + " bytes";
		}
		if (size < 1024 * 1024) {
			return String.format(new Locale("pt", "BR"), "%.1f KB", size / 1024.0);
		}
		return String.format(new Locale("pt", "BR"), "%.1f MB", size / (1024.0 * 1024.0));
	}

	/** yyyy-MM-dd (or yyyyMMdd) to yyyyMMdd. */
	private static String compact(String date) {
		return date == null ? "" : date.replace("-", "");
	}

	/** yyyyMMdd to yyyy-MM-dd. */
	private static String dashed(String date) {
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}

	/** yyyyMMdd to dd/MM/yyyy. */
	private static String display(String date) {
		return date.length() == 8 ? date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4) : date;
	}

	private static boolean inRange(String date, String start, String end) {
		return date.compareTo(compact(start)) >= 0 && date.compareTo(compact(end)) <= 0;
	}

	private static boolean same(String value, JsonObject o, String key) {
		return value != null && value.equals(Store.string(o, key));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
