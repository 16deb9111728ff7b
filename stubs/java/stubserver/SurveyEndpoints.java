/*
 * Part of the stand-in for the school's backend (see StubServer): the survey service. A survey
 * (pesquisa) has questionnaires of questions with options; an invitation (convite, reached by its
 * hash) lets one participant answer it about the evaluated objects of their enrollments
 * (inscrições). Data: /stubserver/survey.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app gets the survey host and the invitation hash from a push payload (parameters Host and
 * IdPesquisa); with Host = http://SERVER/pesquisa:
 * GET  /pesquisa/{hash}?json=true   the SurveyResponse graph: {Pesquisa, Inscricoes}, objects
 *      carrying "$id" and references "$ref" as the app reads them, each question with the
 *      participant's saved answers (Respostas) that were not sent anonymously. An unknown hash
 *      answers 404 {Pesquisa: null, Error}.
 * POST /pesquisa   body {answers: [{IdQuestao, IdInscricao, CodObjetoAvaliado, RespostaFechada:
 *      [IdOpcao] | RespostaAberta}], anonimo}. The answers replace the enrollment's earlier
 *      answers to the same questions; answers {Success: true} or 400 {Success: false, Error}.
 */
public final class SurveyEndpoints implements Endpoints {

	static final String SECTION = "survey";

	@Override
	public void register(Router router) {
		router.get("/pesquisa/{hash}", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				survey(call);
			}
		});
		router.post("/pesquisa", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				answer(call);
			}
		});
	}

	// ---------------------------------------------------------------- GET

	private void survey(Call call) throws Exception {
		String hash = call.pathParam("hash");
		JsonObject result;
		synchronized (call.store()) {
			JsonObject data = data(call.store());
			JsonObject convite = Store.find(data.getAsJsonArray("convites"), "hash", hash);
			JsonObject pesquisa = convite != null ? Store.find(data.getAsJsonArray("pesquisas"), "IdPesquisa", Store.string(convite, "IdPesquisa")) : null;
			if (pesquisa == null) {
				JsonObject error = new JsonObject();
				error.add("Pesquisa", JsonNull.INSTANCE);
				error.addProperty("Error", "Pesquisa não encontrada.");
				call.json(404, error);
				return;
			}
			result = graph(pesquisa, convite, data.getAsJsonArray("respostas"));
		}
		call.json(200, result);
	}

	/** Builds the answer with sequential "$id"s, as a reference-preserving serializer writes it. */
	private static JsonObject graph(JsonObject pesquisa, JsonObject convite, JsonArray respostas) {
		int[] seq = {0};
		JsonObject root = new JsonObject();
		root.addProperty("$id", next(seq));

		Map<Integer, JsonObject> inscricoes = new HashMap<Integer, JsonObject>();
		for (JsonElement e : convite.getAsJsonArray("inscricoes")) {
			inscricoes.put(e.getAsJsonObject().get("IdInscricao").getAsInt(), e.getAsJsonObject());
		}

		JsonObject p = new JsonObject();
		p.addProperty("$id", next(seq));
		p.add("IdPesquisa", pesquisa.get("IdPesquisa"));
		p.add("Descricao", pesquisa.get("Descricao"));
		p.add("Observacao", orNull(pesquisa.get("Observacao")));
		p.add("PermiteAnonimato", pesquisa.get("PermiteAnonimato"));
		p.add("Obrigatoria", pesquisa.get("Obrigatoria"));
		JsonArray questionarios = new JsonArray();
		Map<String, String> questionarioRefs = new HashMap<String, String>();
		for (JsonElement qe : pesquisa.getAsJsonArray("questionarios")) {
			JsonObject q = qe.getAsJsonObject();
			JsonObject entry = new JsonObject();
			entry.addProperty("$id", next(seq));
			entry.add("Ordem", q.get("Ordem"));
			entry.add("OrdemAleatoria", q.get("OrdemAleatoria"));
			entry.add("TipoObjetoAvaliado", q.get("TipoObjetoAvaliado"));
			JsonObject questionario = new JsonObject();
			String questionarioId = next(seq);
			questionarioRefs.put(Store.string(q, "IdQuestionario"), questionarioId);
			questionario.addProperty("$id", questionarioId);
			questionario.add("IdQuestionario", q.get("IdQuestionario"));
			questionario.add("Descricao", q.get("Descricao"));
			JsonArray questaos = new JsonArray();
			for (JsonElement xe : q.getAsJsonArray("questoes")) {
				questaos.add(questao(xe.getAsJsonObject(), seq, inscricoes, respostas));
			}
			questionario.add("QuestionarioQuestaos", questaos);
			entry.add("Questionario", questionario);
			questionarios.add(entry);
		}
		p.add("PesquisaQuestionarios", questionarios);
		root.add("Pesquisa", p);

		JsonArray out = new JsonArray();
		JsonObject participante = convite.getAsJsonObject("Participante");
		for (JsonElement e : convite.getAsJsonArray("inscricoes")) {
			JsonObject i = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("$id", next(seq));
			o.add("IdInscricao", i.get("IdInscricao"));
			o.add("CodObjetoAvaliado", i.get("CodObjetoAvaliado"));
			o.add("DescricaoObjetoAvaliado", i.get("DescricaoObjetoAvaliado"));
			JsonObject ref = new JsonObject();
			ref.addProperty("$ref", questionarioRefs.get(Store.string(i, "IdQuestionario")));
			o.add("Questionario", ref);
			JsonObject part = participante.deepCopy();
			part.addProperty("$id", next(seq));
			o.add("Participante", part);
			out.add(o);
		}
		root.add("Inscricoes", out);
		return root;
	}

	private static JsonObject questao(JsonObject x, int[] seq, Map<Integer, JsonObject> inscricoes, JsonArray respostas) {
		JsonObject entry = new JsonObject();
		entry.addProperty("$id", next(seq));
		entry.add("Obrigatoria", x.get("Obrigatoria"));
		entry.add("Oculta", x.get("Oculta"));
		entry.add("Ordem", x.get("Ordem"));
		entry.add("Grupo", orNull(x.get("Grupo")));
		entry.add("Peso", x.get("Peso"));

		JsonObject questao = new JsonObject();
		String questaoId = next(seq);
		questao.addProperty("$id", questaoId);
		questao.add("IdQuestao", x.get("IdQuestao"));
		questao.add("Enunciado", x.get("Enunciado"));
		questao.add("Tipo", x.get("Tipo"));
		questao.add("Status", x.get("Status"));
		questao.add("GrauDificuldade", x.get("GrauDificuldade"));
		questao.add("MaxRespostas", x.get("MaxRespostas"));

		Map<String, String> opcaoRefs = new HashMap<String, String>();
		JsonArray opcaos = new JsonArray();
		for (JsonElement oe : x.getAsJsonArray("opcoes")) {
			JsonObject o = oe.getAsJsonObject();
			JsonObject opcao = new JsonObject();
			String opcaoId = next(seq);
			opcaoRefs.put(Store.string(o, "IdOpcao"), opcaoId);
			opcao.addProperty("$id", opcaoId);
			opcao.add("IdOpcao", o.get("IdOpcao"));
			opcao.add("Descricao", o.get("Descricao"));
			opcao.add("Ordem", o.get("Ordem"));
			opcao.add("Peso", o.get("Peso"));
			opcao.add("OpcaoCerta", orNull(o.get("OpcaoCerta")));
			opcaos.add(opcao);
		}
		questao.add("Opcaos", opcaos.size() > 0 ? opcaos : JsonNull.INSTANCE);

		JsonArray saved = new JsonArray();
		String idQuestao = Store.string(x, "IdQuestao");
		for (JsonElement re : respostas) {
			JsonObject r = re.getAsJsonObject();
			JsonObject inscricao = inscricoes.get(r.get("IdInscricao").getAsInt());
			if (inscricao == null || !idQuestao.equals(Store.string(r, "IdQuestao")) || r.get("Anonimo").getAsBoolean()) {
				continue;
			}
			JsonObject s = new JsonObject();
			s.addProperty("$id", next(seq));
			s.add("CodObjetoAvaliado", inscricao.get("CodObjetoAvaliado"));
			s.add("RespostaAberta", orNull(r.get("RespostaAberta")));
			JsonObject qref = new JsonObject();
			qref.addProperty("$ref", questaoId);
			s.add("Questao", qref);
			String idOpcao = Store.string(r, "IdOpcao");
			if (idOpcao != null) {
				JsonObject oref = new JsonObject();
				oref.addProperty("$ref", opcaoRefs.get(idOpcao));
				s.add("Opcao", oref);
			} else {
				s.add("Opcao", JsonNull.INSTANCE);
			}
			saved.add(s);
		}
		questao.add("Respostas", saved.size() > 0 ? saved : JsonNull.INSTANCE);

		entry.add("Questao", questao);
		return entry;
	}

	// ---------------------------------------------------------------- POST

	private void answer(Call call) throws Exception {
		JsonObject request = call.bodyJson();
		JsonElement answersElement = request.get("answers");
		if (answersElement == null || !answersElement.isJsonArray() || answersElement.getAsJsonArray().size() == 0) {
			call.json(400, Call.error("Nenhuma resposta enviada."));
			return;
		}
		JsonElement anonimoElement = request.get("anonimo");
		boolean anonimo = anonimoElement != null && !anonimoElement.isJsonNull() && anonimoElement.getAsBoolean();

		synchronized (call.store()) {
			JsonObject data = data(call.store());
			List<JsonObject> novas = new ArrayList<JsonObject>();
			Set<String> replaced = new HashSet<String>();
			for (JsonElement ae : answersElement.getAsJsonArray()) {
				JsonObject a = ae.getAsJsonObject();
				String idInscricao = Store.string(a, "IdInscricao");
				String idQuestao = Store.string(a, "IdQuestao");
				JsonObject convite = null;
				JsonObject inscricao = null;
				for (JsonElement ce : data.getAsJsonArray("convites")) {
					JsonObject found = Store.find(ce.getAsJsonObject().getAsJsonArray("inscricoes"), "IdInscricao", idInscricao);
					if (found != null) {
						convite = ce.getAsJsonObject();
						inscricao = found;
						break;
					}
				}
				if (inscricao == null) {
					call.json(400, Call.error("Inscrição não encontrada: " + idInscricao));
					return;
				}
				String cod = Store.string(a, "CodObjetoAvaliado");
				if (cod != null && !cod.equals(Store.string(inscricao, "CodObjetoAvaliado"))) {
					call.json(400, Call.error("Objeto avaliado não pertence à inscrição " + idInscricao + "."));
					return;
				}
				JsonObject pesquisa = Store.find(data.getAsJsonArray("pesquisas"), "IdPesquisa", Store.string(convite, "IdPesquisa"));
				if (anonimo && !pesquisa.get("PermiteAnonimato").getAsBoolean()) {
					call.json(400, Call.error("Esta pesquisa não permite respostas anônimas."));
					return;
				}
				JsonObject questionario = Store.find(pesquisa.getAsJsonArray("questionarios"), "IdQuestionario", Store.string(inscricao, "IdQuestionario"));
				JsonObject questao = questionario != null ? Store.find(questionario.getAsJsonArray("questoes"), "IdQuestao", idQuestao) : null;
				if (questao == null) {
					call.json(400, Call.error("Questão " + idQuestao + " não pertence ao questionário da inscrição " + idInscricao + "."));
					return;
				}
				String error = collect(a, questao, idInscricao, anonimo, novas);
				if (error != null) {
					call.json(400, Call.error(error));
					return;
				}
				replaced.add(idInscricao + "/" + idQuestao);
			}
			JsonArray respostas = data.getAsJsonArray("respostas");
			for (int i = respostas.size() - 1; i >= 0; i--) {
				JsonObject r = respostas.get(i).getAsJsonObject();
				if (replaced.contains(Store.string(r, "IdInscricao") + "/" + Store.string(r, "IdQuestao"))) {
					respostas.remove(i);
				}
			}
			for (JsonObject r : novas) {
				respostas.add(r);
			}
		}
		call.json(200, Call.success());
	}

	/** Adds the stored form of one answer to novas; returns the error text when it does not fit the question. */
	private static String collect(JsonObject a, JsonObject questao, String idInscricao, boolean anonimo, List<JsonObject> novas) {
		String tipo = Store.string(questao, "Tipo");
		String idQuestao = Store.string(questao, "IdQuestao");
		JsonElement fechada = a.get("RespostaFechada");
		if (fechada != null && fechada.isJsonArray()) {
			if ("A".equals(tipo)) {
				return "A questão " + idQuestao + " é aberta.";
			}
			JsonArray ids = fechada.getAsJsonArray();
			int max = "V".equals(tipo) ? questao.get("MaxRespostas").getAsInt() : 1;
			if (ids.size() == 0 || ids.size() > max) {
				return "A questão " + idQuestao + " aceita até " + max + " opção(ões).";
			}
			for (JsonElement id : ids) {
				if (Store.find(questao.getAsJsonArray("opcoes"), "IdOpcao", id.getAsString()) == null) {
					return "Opção " + id.getAsString() + " não pertence à questão " + idQuestao + ".";
				}
				novas.add(resposta(idInscricao, idQuestao, id.getAsString(), null, anonimo));
			}
			return null;
		}
		String aberta = Store.string(a, "RespostaAberta");
		if (aberta != null) {
			if (!"A".equals(tipo)) {
				return "A questão " + idQuestao + " é de múltipla escolha.";
			}
			novas.add(resposta(idInscricao, idQuestao, null, aberta, anonimo));
			return null;
		}
		return "Questão " + idQuestao + " sem resposta.";
	}

	private static JsonObject resposta(String idInscricao, String idQuestao, String idOpcao, String aberta, boolean anonimo) {
		JsonObject r = new JsonObject();
		r.addProperty("IdInscricao", Integer.parseInt(idInscricao));
		r.addProperty("IdQuestao", Integer.parseInt(idQuestao));
		if (idOpcao != null) {
			r.addProperty("IdOpcao", Integer.parseInt(idOpcao));
		} else {
			r.add("IdOpcao", JsonNull.INSTANCE);
		}
		r.addProperty("RespostaAberta", aberta);
		r.addProperty("Anonimo", anonimo);
		return r;
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject data(Store store) {
		return store.requiredSection(SECTION);
	}

	private static JsonElement orNull(JsonElement e) {
		return e != null ? e : JsonNull.INSTANCE;
	}

	private static String next(int[] seq) {
		return String.valueOf(++seq[0]);
	}
}
