/*
 * Part of the stand-in for the school's backend (see StubServer): the contents of each report of
 * the catalogue (by its "Builder"), drawn from the school data of the request's context and the
 * validated parameter values, written as a PDF with ReportPdf.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Builds one report; the caller holds the store's lock. */
final class ReportBuilder {

	private static final String[] WEEK_DAYS = {"segunda-feira", "terça-feira", "quarta-feira", "quinta-feira", "sexta-feira", "sábado", "domingo"};

	private final Store.User user;
	private final JsonObject ctx;
	private final JsonObject def;
	private final Map<String, Object> values;
	/** {title, shown value} of each parameter given. */
	private final List<String[]> shown;
	private final JsonObject root;

	ReportBuilder(Store store, Store.User user, JsonObject ctx, JsonObject def, Map<String, Object> values, List<String[]> shown) {
		this.user = user;
		this.ctx = ctx;
		this.def = def;
		this.values = values;
		this.shown = shown;
		this.root = SchoolData.root(store);
	}

	byte[] build() throws Exception {
		String builder = Store.string(def, "Builder");
		ReportPdf pdf = new ReportPdf(Store.string(def, "Descricao"),
				"Emitido em " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()) + " para " + user.getName());
		pdf.info("Contexto", String.valueOf(Store.string(ctx, "Contexto")));
		if (!shown.isEmpty()) {
			pdf.section("Parâmetros");
			pdf.table(new String[] {"Parâmetro", "Valor"}, new float[] {1, 2}, shown);
		}
		if ("boletim".equals(builder)) {
			boletim(pdf);
		} else if ("frequencia".equals(builder)) {
			frequencia(pdf);
		} else if ("boleto".equals(builder)) {
			boleto(pdf);
		} else if ("extrato".equals(builder)) {
			extrato(pdf);
		} else if ("declaracao".equals(builder)) {
			declaracao(pdf);
		} else if ("chamada".equals(builder)) {
			chamada(pdf);
		} else if ("mapa".equals(builder)) {
			mapa(pdf);
		} else if ("turmas".equals(builder)) {
			turmas(pdf);
		} else if ("inadimplencia".equals(builder)) {
			inadimplencia(pdf);
		} else {
			throw ReportEndpoints.fail(501, "Relatório sem modelo de impressão.");
		}
		return pdf.toBytes();
	}

	// ---------------------------------------------------------------- students

	private void boletim(ReportPdf pdf) throws Exception {
		JsonObject period = studentPeriod();
		JsonObject cls = SchoolData.classByKey(root, Store.string(period, "Class"));
		studentHeader(pdf, cls);
		List<String> headers = new ArrayList<String>();
		List<Float> widths = new ArrayList<Float>();
		headers.add("Disciplina");
		widths.add(3f);
		for (JsonElement s : cls.getAsJsonArray("Steps")) {
			headers.add(s.getAsJsonObject().get("StepName").getAsString());
			widths.add(0.8f);
		}
		headers.add("MF");
		widths.add(0.8f);
		headers.add("Faltas");
		widths.add(0.9f);
		headers.add("Situação");
		widths.add(1.4f);
		List<String[]> rows = new ArrayList<String[]>();
		for (JsonElement e : cls.getAsJsonArray("Disciplines")) {
			JsonObject d = e.getAsJsonObject();
			String td = d.get("TurmaDisc").getAsString();
			List<String> row = new ArrayList<String>();
			row.add(d.get("Name").getAsString());
			for (JsonElement s : cls.getAsJsonArray("Steps")) {
				row.add(SchoolData.number(SchoolData.stepTotal(cls, period, td, s.getAsJsonObject().get("StepName").getAsString())));
			}
			row.add(SchoolData.number(SchoolData.finalGrade(cls, period, td)));
			row.add(SchoolData.absenceCount(SchoolData.absences(period, td, null, null)) + "/" + (int) SchoolData.absencesLimit(d));
			row.add(SchoolData.statusText(SchoolData.status(cls, period, d)));
			rows.add(row.toArray(new String[row.size()]));
		}
		pdf.section("Notas e faltas");
		pdf.table(headers.toArray(new String[headers.size()]), floats(widths), rows);
		pdf.paragraph("MF: média das etapas. Aprovação com média final " + SchoolData.number(SchoolData.PASSING_GRADE)
				+ " ou mais e faltas até 25% da carga horária da disciplina.");
	}

	private void frequencia(ReportPdf pdf) throws Exception {
		JsonObject period = studentPeriod();
		JsonObject cls = SchoolData.classByKey(root, Store.string(period, "Class"));
		studentHeader(pdf, cls);
		List<String> codes = list("Disciplinas");
		List<String[]> rows = new ArrayList<String[]>();
		final List<String[]> detail = new ArrayList<String[]>();
		for (JsonElement e : cls.getAsJsonArray("Disciplines")) {
			JsonObject d = e.getAsJsonObject();
			if (!codes.contains(d.get("Code").getAsString())) {
				continue;
			}
			String td = d.get("TurmaDisc").getAsString();
			List<JsonObject> absences = SchoolData.absences(period, td, null, null);
			int total = SchoolData.absenceCount(absences);
			double limit = SchoolData.absencesLimit(d);
			double workload = d.get("Workload").getAsDouble();
			rows.add(new String[] {d.get("Name").getAsString(), String.valueOf((int) workload), String.valueOf(total),
					String.valueOf((int) limit), SchoolData.number(total * 100.0 / workload) + "%",
					total > limit ? "Acima do limite" : "Dentro do limite"});
			for (JsonObject a : absences) {
				detail.add(new String[] {a.get("Date").getAsString(), d.get("Name").getAsString(), a.get("Count").getAsString()});
			}
		}
		pdf.section("Frequência");
		pdf.table(new String[] {"Disciplina", "Carga horária", "Faltas", "Limite", "Faltas (%)", "Situação"},
				new float[] {3, 1.2f, 0.9f, 0.9f, 1.1f, 1.6f}, rows);
		Collections.sort(detail, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return a[0].compareTo(b[0]);
			}
		});
		for (String[] d : detail) {
			d[0] = SchoolData.brDate(d[0]);
		}
		pdf.section("Faltas por data");
		pdf.table(new String[] {"Data", "Disciplina", "Faltas"}, new float[] {1, 3, 1}, detail);
	}

	/** Second copy of an unpaid entry's bank slip; an entry without one gets its line now. */
	private void boleto(ReportPdf pdf) throws Exception {
		JsonObject period = studentPeriod();
		String idLan = str("IdLan");
		JsonObject entry = Store.find(SchoolData.array(period, "Finances"), "Id", idLan);
		if (entry == null) {
			throw ReportEndpoints.fail(404, "Lançamento " + idLan + " não encontrado.");
		}
		String today = SchoolData.today();
		int status = SchoolData.financeStatus(entry, today);
		if (status == 1) {
			throw ReportEndpoints.fail(400, "O lançamento " + idLan + " já está pago.");
		}
		double value = entry.get("Value").getAsDouble();
		if (SchoolData.isEmpty(Store.string(entry, "InvoiceBarCode"))) {
			Date due = SchoolData.isoDate(entry.get("DueDate").getAsString());
			entry.addProperty("InvoiceBarCode", String.format("23790.%05d %05d.%06d 05000.%06d 1 %010d",
					Integer.parseInt(idLan) % 100000, Integer.parseInt(new SimpleDateFormat("MMyy").format(due)),
					Integer.parseInt(Store.string(ctx, "RA").replaceAll("\\D", "0")) % 1000000,
					(Integer.parseInt(idLan) * 7) % 1000000, Math.round(value * 100)));
			entry.addProperty("InvoiceDoc", 1);
		}
		JsonObject student = SchoolData.student(root, Store.string(ctx, "RA"));
		pdf.section("Boleto - 2ª via");
		pdf.info("Beneficiário", "Escola - coligada " + Store.string(ctx, "CodColigada") + ", unidade " + Store.string(ctx, "CodFilial"));
		pdf.info("Pagador", student.get("Name").getAsString() + " (RA " + Store.string(ctx, "RA") + ")");
		pdf.info("Solicitante", user.getName());
		pdf.info("Lançamento", idLan + " - " + entry.get("Description").getAsString());
		pdf.info("Vencimento", SchoolData.brDate(entry.get("DueDate").getAsString()));
		pdf.info("Valor", "R$ " + SchoolData.money(value));
		pdf.info("Situação", SchoolData.financeStatusText(status));
		if (status == 2) {
			long days = (SchoolData.isoDate(today).getTime() - SchoolData.isoDate(entry.get("DueDate").getAsString()).getTime()) / 86400000L;
			double updated = value * 1.02 + value * 0.01 * days / 30.0;
			pdf.info("Dias em atraso", String.valueOf(days));
			pdf.info("Valor atualizado", "R$ " + SchoolData.money(updated));
		}
		pdf.info("Linha digitável", entry.get("InvoiceBarCode").getAsString());
		pdf.paragraph("Pagável em qualquer banco até o vencimento. Após o vencimento, multa de 2% e juros de 1% ao mês, "
				+ "calculados até a data de emissão desta via.");
	}

	private void extrato(ReportPdf pdf) throws Exception {
		String from = str("DataInicial");
		String to = str("DataFinal");
		if (from.compareTo(to) > 0) {
			throw ReportEndpoints.fail(400, "A data inicial deve ser anterior ou igual à data final.");
		}
		JsonObject period = studentPeriod();
		studentHeader(pdf, SchoolData.classByKey(root, Store.string(period, "Class")));
		String today = SchoolData.today();
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (JsonElement e : SchoolData.array(period, "Finances")) {
			String due = e.getAsJsonObject().get("DueDate").getAsString();
			if (due.compareTo(from) >= 0 && due.compareTo(to) <= 0) {
				entries.add(e.getAsJsonObject());
			}
		}
		Collections.sort(entries, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return a.get("DueDate").getAsString().compareTo(b.get("DueDate").getAsString());
			}
		});
		List<String[]> rows = new ArrayList<String[]>();
		double paid = 0;
		double open = 0;
		for (JsonObject f : entries) {
			int status = SchoolData.financeStatus(f, today);
			double v = f.get("Value").getAsDouble();
			if (status == 1) {
				paid += v;
			} else {
				open += v;
			}
			String paidDate = Store.string(f, "PaidDate");
			rows.add(new String[] {SchoolData.brDate(f.get("DueDate").getAsString()), f.get("Description").getAsString(),
					SchoolData.money(v), SchoolData.financeStatusText(status), paidDate == null ? "" : SchoolData.brDate(paidDate)});
		}
		pdf.section("Lançamentos");
		pdf.table(new String[] {"Vencimento", "Descrição", "Valor (R$)", "Situação", "Pagamento"}, new float[] {1.1f, 2.6f, 1.1f, 1.1f, 1.1f}, rows);
		pdf.info("Total pago", "R$ " + SchoolData.money(paid));
		pdf.info("Total em aberto", "R$ " + SchoolData.money(open));
	}

	private void declaracao(ReportPdf pdf) throws Exception {
		JsonObject period = studentPeriod();
		JsonObject cls = SchoolData.classByKey(root, Store.string(period, "Class"));
		JsonObject student = SchoolData.student(root, Store.string(ctx, "RA"));
		String purpose = "";
		for (String[] s : shown) {
			if ("Finalidade".equals(s[0])) {
				purpose = s[1];
			}
		}
		String perlet = cls.get("CodPerlet").getAsString();
		boolean current = Integer.parseInt(perlet) >= Calendar.getInstance().get(Calendar.YEAR);
		pdf.section("Declaração");
		pdf.paragraph("Declaramos, para fins de " + purpose.toLowerCase() + ", que " + student.get("Name").getAsString()
				+ ", RA " + Store.string(ctx, "RA") + ", " + (current ? "está" : "esteve") + " regularmente matriculado(a) no "
				+ cls.get("Description").getAsString() + ", período letivo " + perlet + ", desta instituição de ensino.");
		pdf.paragraph("Declaração emitida em " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + ".");
		List<String[]> rows = new ArrayList<String[]>();
		for (JsonElement e : cls.getAsJsonArray("Disciplines")) {
			JsonObject d = e.getAsJsonObject();
			rows.add(new String[] {d.get("Name").getAsString(), d.get("Teacher").getAsString(), d.get("Workload").getAsString() + " h"});
		}
		pdf.section("Disciplinas");
		pdf.table(new String[] {"Disciplina", "Professor(a)", "Carga horária"}, new float[] {2, 2, 1}, rows);
	}

	// ---------------------------------------------------------------- teachers

	/** Attendance list of the class for a date on which the discipline has lessons. */
	private void chamada(ReportPdf pdf) throws Exception {
		String td = str("CodTurmaDisc");
		JsonObject cls = teacherClass(td);
		JsonObject d = SchoolData.discipline(cls, td);
		String date = str("Data");
		String perlet = cls.get("CodPerlet").getAsString();
		if (!date.startsWith(perlet + "-")) {
			throw ReportEndpoints.fail(400, "A data deve estar no período letivo " + perlet + ".");
		}
		for (JsonElement e : SchoolData.array(cls, "Holidays")) {
			if (e.getAsJsonObject().get("Date").getAsString().equals(date)) {
				throw ReportEndpoints.fail(400, SchoolData.brDate(date) + " é feriado: " + e.getAsJsonObject().get("Description").getAsString() + ".");
			}
		}
		Calendar c = Calendar.getInstance();
		c.setTime(SchoolData.isoDate(date));
		int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		List<String> slots = new ArrayList<String>();
		for (JsonElement e : cls.getAsJsonArray("Timetable")) {
			JsonObject s = e.getAsJsonObject();
			if (s.get("TurmaDisc").getAsString().equals(td) && s.get("Day").getAsInt() == day) {
				slots.add(s.get("Start").getAsString() + "-" + s.get("End").getAsString() + " (" + s.get("Local").getAsString() + ")");
			}
		}
		if (slots.isEmpty()) {
			throw ReportEndpoints.fail(400, "Não há aula de " + d.get("Name").getAsString() + " na turma " + cls.get("CodTurma").getAsString()
					+ " em " + SchoolData.brDate(date) + " (" + WEEK_DAYS[day - 1] + ").");
		}
		pdf.info("Disciplina", d.get("Name").getAsString());
		pdf.info("Turma", cls.get("Description").getAsString());
		pdf.info("Professor(a)", d.get("Teacher").getAsString());
		pdf.info("Data", SchoolData.brDate(date) + " (" + WEEK_DAYS[day - 1] + ")");
		pdf.info("Aulas", String.join(", ", slots));
		List<String[]> rows = new ArrayList<String[]>();
		int n = 1;
		for (JsonObject s : roster(cls)) {
			rows.add(new String[] {String.valueOf(n++), s.get("RA").getAsString(), s.get("Name").getAsString(), "", ""});
		}
		pdf.section("Alunos");
		pdf.table(new String[] {"Nº", "RA", "Nome", "Presença", "Assinatura"}, new float[] {0.5f, 1.2f, 3, 1, 2.5f}, rows);
	}

	/** The class's grades of one step of the discipline, test by test. */
	private void mapa(ReportPdf pdf) throws Exception {
		String td = str("CodTurmaDisc");
		JsonObject cls = teacherClass(td);
		JsonObject d = SchoolData.discipline(cls, td);
		String step = list("Etapa").get(0);
		List<JsonObject> tests = new ArrayList<JsonObject>();
		for (JsonElement e : cls.getAsJsonArray("Assessments")) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("TurmaDisc").getAsString().equals(td) && a.get("Step").getAsString().equals(step)) {
				tests.add(a);
			}
		}
		pdf.info("Disciplina", d.get("Name").getAsString());
		pdf.info("Turma", cls.get("Description").getAsString());
		pdf.info("Etapa", step);
		List<String> headers = new ArrayList<String>();
		List<Float> widths = new ArrayList<Float>();
		headers.add("Nº");
		widths.add(0.5f);
		headers.add("RA");
		widths.add(1.2f);
		headers.add("Nome");
		widths.add(2.8f);
		for (JsonObject t : tests) {
			headers.add(t.get("Name").getAsString() + " (" + SchoolData.number(t.get("Value").getAsDouble()) + ")");
			widths.add(1.4f);
		}
		headers.add("Total");
		widths.add(0.9f);
		List<String[]> rows = new ArrayList<String[]>();
		double sum = 0;
		int graded = 0;
		int n = 1;
		for (JsonObject s : roster(cls)) {
			JsonObject p = SchoolData.period(root, s.get("RA").getAsString(), cls.get("CodPerlet").getAsString());
			List<String> row = new ArrayList<String>();
			row.add(String.valueOf(n++));
			row.add(s.get("RA").getAsString());
			row.add(s.get("Name").getAsString());
			for (JsonObject t : tests) {
				Double g = SchoolData.grade(p, t.get("Id").getAsString());
				row.add(g == null ? "-" : SchoolData.number(g));
			}
			Double total = SchoolData.stepTotal(cls, p, td, step);
			row.add(total == null ? "-" : SchoolData.number(total));
			if (total != null) {
				sum += total;
				graded++;
			}
			rows.add(row.toArray(new String[row.size()]));
		}
		pdf.section("Notas");
		pdf.table(headers.toArray(new String[headers.size()]), floats(widths), rows);
		pdf.info("Média da turma", graded == 0 ? "-" : SchoolData.number(sum / graded));
	}

	// ---------------------------------------------------------------- staff

	private void turmas(ReportPdf pdf) throws Exception {
		String period = list("Periodo").get(0);
		String curso = Store.string(ctx, "CodCurso");
		Map<String, JsonObject> classes = new TreeMap<String, JsonObject>();
		for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("classes").entrySet()) {
			JsonObject cls = e.getValue().getAsJsonObject();
			if (cls.get("CodColigada").getAsString().equals(str("CodColigada")) && cls.get("CodFilial").getAsString().equals(str("CodFilial"))
					&& cls.get("CodPerlet").getAsString().equals(period)
					&& (SchoolData.isEmpty(curso) || cls.get("CodCurso").getAsString().equals(curso))) {
				classes.put(e.getKey(), cls);
			}
		}
		List<String[]> rows = new ArrayList<String[]>();
		int students = 0;
		for (JsonObject cls : classes.values()) {
			int n = cls.getAsJsonArray("Students").size();
			students += n;
			rows.add(new String[] {cls.get("CodTurma").getAsString(), cls.get("Description").getAsString(),
					String.valueOf(cls.getAsJsonArray("Disciplines").size()), String.valueOf(n)});
		}
		pdf.section("Turmas");
		pdf.table(new String[] {"Turma", "Descrição", "Disciplinas", "Alunos"}, new float[] {0.8f, 3, 1, 0.8f}, rows);
		pdf.info("Total de turmas", String.valueOf(rows.size()));
		pdf.info("Total de alunos", String.valueOf(students));
	}

	/** Unpaid entries due up to the reference date, of the students of the unit's classes. */
	private void inadimplencia(ReportPdf pdf) throws Exception {
		String ref = str("DataReferencia");
		List<String> ras = new ArrayList<String>();
		for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("classes").entrySet()) {
			JsonObject cls = e.getValue().getAsJsonObject();
			if (cls.get("CodColigada").getAsString().equals(str("CodColigada")) && cls.get("CodFilial").getAsString().equals(str("CodFilial"))) {
				for (JsonElement ra : cls.getAsJsonArray("Students")) {
					if (!ras.contains(ra.getAsString())) {
						ras.add(ra.getAsString());
					}
				}
			}
		}
		Collections.sort(ras);
		List<String[]> rows = new ArrayList<String[]>();
		double total = 0;
		for (String ra : ras) {
			JsonObject student = SchoolData.student(root, ra);
			for (Map.Entry<String, JsonElement> p : student.getAsJsonObject("Periods").entrySet()) {
				for (JsonElement e : SchoolData.array(p.getValue().getAsJsonObject(), "Finances")) {
					JsonObject f = e.getAsJsonObject();
					String due = f.get("DueDate").getAsString();
					if (SchoolData.isEmpty(Store.string(f, "PaidDate")) && due.compareTo(ref) <= 0) {
						long days = (SchoolData.isoDate(ref).getTime() - SchoolData.isoDate(due).getTime()) / 86400000L;
						double v = f.get("Value").getAsDouble();
						total += v;
						rows.add(new String[] {ra, student.get("Name").getAsString(), f.get("Description").getAsString(),
								SchoolData.brDate(due), SchoolData.money(v), String.valueOf(days)});
					}
				}
			}
		}
		pdf.section("Lançamentos em aberto");
		pdf.table(new String[] {"RA", "Aluno", "Lançamento", "Vencimento", "Valor (R$)", "Dias"},
				new float[] {1.1f, 2.2f, 2, 1.1f, 1.1f, 0.6f}, rows);
		pdf.info("Total em aberto", "R$ " + SchoolData.money(total));
	}

	// ---------------------------------------------------------------- helpers

	private JsonObject studentPeriod() {
		if (!SchoolData.isStudentContext(ctx)) {
			throw ReportEndpoints.fail(403, "Relatório disponível apenas para alunos e responsáveis.");
		}
		JsonObject period = SchoolData.period(root, Store.string(ctx, "RA"), Store.string(ctx, "CodPerlet"));
		if (period == null) {
			throw ReportEndpoints.fail(404, "Não há dados do aluno no período letivo " + Store.string(ctx, "CodPerlet") + ".");
		}
		return period;
	}

	private void studentHeader(ReportPdf pdf, JsonObject cls) throws Exception {
		JsonObject student = SchoolData.student(root, Store.string(ctx, "RA"));
		pdf.section("Aluno");
		pdf.info("Nome", student.get("Name").getAsString());
		pdf.info("RA", Store.string(ctx, "RA"));
		pdf.info("Turma", cls.get("Description").getAsString());
		pdf.info("Período letivo", cls.get("CodPerlet").getAsString());
	}

	/** The class of the teacher's own class discipline. */
	private JsonObject teacherClass(String td) {
		JsonObject cls = SchoolData.classOfDiscipline(root, td);
		JsonObject d = cls == null ? null : SchoolData.discipline(cls, td);
		if (d == null || !user.getLogin().equalsIgnoreCase(Store.string(d, "TeacherLogin"))) {
			throw ReportEndpoints.fail(403, "Turma/disciplina " + td + " não pertence a este professor.");
		}
		return cls;
	}

	/** The class's students ({RA, Name}) by name. */
	private List<JsonObject> roster(JsonObject cls) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : cls.getAsJsonArray("Students")) {
			JsonObject s = new JsonObject();
			s.addProperty("RA", e.getAsString());
			s.addProperty("Name", SchoolData.student(root, e.getAsString()).get("Name").getAsString());
			out.add(s);
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return a.get("Name").getAsString().compareTo(b.get("Name").getAsString());
			}
		});
		return out;
	}

	private String str(String name) {
		Object v = values.get(name);
		if (v == null) {
			throw ReportEndpoints.fail(400, "Informe o parâmetro \"" + name + "\".");
		}
		return v instanceof List ? String.valueOf(((List<?>) v).get(0)) : v.toString();
	}

	@SuppressWarnings("unchecked")
	private List<String> list(String name) {
		Object v = values.get(name);
		if (v == null) {
			throw ReportEndpoints.fail(400, "Informe o parâmetro \"" + name + "\".");
		}
		if (v instanceof List) {
			return (List<String>) v;
		}
		List<String> one = new ArrayList<String>();
		one.add(v.toString());
		return one;
	}

	private static float[] floats(List<Float> list) {
		float[] out = new float[list.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = list.get(i);
		}
		return out;
	}
}
