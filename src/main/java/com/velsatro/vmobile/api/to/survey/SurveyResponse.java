/*
 * Turns a survey search response held in a Gson JsonObject into nested objects: a Pesquisa with
 * its Inscricao list, Questionario list, Questao list and OpcaoQuestao list. The SurveyResponse
 * constructor drives the parse. It builds the Pesquisa first, then the Inscricaos from the
 * top-level "Inscricoes", then each Questionario from the Pesquisa's "PesquisaQuestionarios". It
 * keeps only questionarios that some Inscricao points to by "$ref", and sorts those by Ordem.
 * Inscricaos must be stored on the Pesquisa before questionarios are built, because the avaliado
 * lookup reads them from there. Saved answers stay as raw JsonObjects until copyWithAvaliado fills
 * each copied questao and option for one CodObjetoAvaliado.
 */
package com.velsatro.vmobile.api.to.survey;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Data Transfer Object for the response of the API searching by Surveys.
 *
 */
public class SurveyResponse extends To {

    /**
     * Single-method test that filter calls once per element; it returns true to keep that element.
     */
    public interface Predicate<T> { boolean apply(T type); }

    /**
     * True only when "Pesquisa" is present and not JSON null; false when the response carries
     * "Error" instead.
     */
    private boolean success;
    /**
     * Set only on the failure branch, from the "Error" member.
     */
    private String error;
    /**
     * Stays null on the error branch, or when the catch below stops the parse before the Pesquisa
     * is built.
     */
    private Pesquisa pesquisa;

    public SurveyResponse() { }

    /**
     * The response must contain a "Pesquisa" member, even if it is JSON null, because Gson's get
     * returns Java null for a missing member. The nested "Inscricoes" and "PesquisaQuestionarios"
     * arrays follow the same rule.
     */
    public SurveyResponse(JsonObject jsonObject) {

        try {
            if(!jsonObject.get("Pesquisa").isJsonNull()){

                JsonObject pesquisaObject = jsonObject.getAsJsonObject("Pesquisa");
                // Assigned before any questionario is parsed, because getAvaliadosQuestionario
                // reaches the Inscricaos through getPesquisa().
                pesquisa = new Pesquisa(pesquisaObject);

                // Set before the nested parsing. If a JsonParseException is thrown later, success
                // stays true and pesquisa is only partly filled.
                success = true;

                // Loading "Inscricoes"
                if(!jsonObject.get("Inscricoes").isJsonNull() && jsonObject.getAsJsonArray("Inscricoes").size() > 0) {

                    // Each element must be a JSON object, because getAsJsonObject fails on any
                    // other element type.
                    JsonArray inscricoesArray = jsonObject.getAsJsonArray("Inscricoes");
                    List<Inscricao> inscricaos = new ArrayList<>();

                    for (int i = 0; i < inscricoesArray.size(); i++) {
                        JsonObject object = inscricoesArray.get(i).getAsJsonObject();
                        inscricaos.add(new Inscricao(object));
                    }

                    // Always true here, because the array was checked to be non-empty and every
                    // element adds one Inscricao.
                    if(inscricaos.size() > 0) {
                        pesquisa.setInscricaos(inscricaos);
                        // The first inscricao is used as the avaliador
                        pesquisa.setAvaliador(inscricaos.get(0));
                    }
                }

                // Loading "Questionarios"
                if (!pesquisaObject.get("PesquisaQuestionarios").isJsonNull() && pesquisaObject.getAsJsonArray("PesquisaQuestionarios").size() > 0) {

                    // Read from the Pesquisa object, not from the top-level response as
                    // "Inscricoes" was.
                    JsonArray questionariosArray = pesquisaObject.getAsJsonArray("PesquisaQuestionarios");
                    List<Questionario> questionariosTotal = new ArrayList<>();

                    for (int i = 0; i < questionariosArray.size(); i++) {

                        // Create the "Questionarios" object
                        JsonObject object = questionariosArray.get(i).getAsJsonObject();
                        // The Questionario constructor also parses that entry's questoes and
                        // resolves their "$ref" entries.
                        Questionario questionario = new Questionario(object);

                        // Loading "Avaliados" Inscricao
                        questionario.setAvaliados(getAvaliadosQuestionario(questionario));

                        // Adding to list of questionarios if have one or more Avaliados
                        if (questionario.getAvaliados().size() > 0) {
                            // Questionarios that no Inscricao references with a non-empty
                            // CodObjetoAvaliado are dropped here. In that case
                            // pesquisa.getQuestionarios() can stay null.
                            questionariosTotal.add(questionario);
                        }

                    }

                    if (questionariosTotal.size() > 0) {
                        // Adding questionarios to the pesquisa if questionarios is greater than zero
                        Collections.sort(questionariosTotal, new Comparator<Questionario>() {

                            // Sorts by ascending Ordem, which the JSON constructor always sets.
                            // For example, Ordem values 3, 1 and 2 come out as 1, 2, 3.
                            // Collections.sort is stable, so equal values keep their array order.
                            public int compare(Questionario o1, Questionario o2) {
                                Integer i1 = o1.getOrdem();
                                Integer i2 = o2.getOrdem();
                                return i1.compareTo(i2);
                            }
                        });

                        // The list stored here is already filtered and sorted; Pesquisa keeps the
                        // same list object.
                        pesquisa.setQuestionarios(questionariosTotal);
                    }
                }
            }else{
                /*
                 * if "Pesquisa" is not available,
                 * the response carries an error message
                */
                success = false;
                // On this branch "Error" must be present and must hold a string value.
                error = jsonObject.get("Error").getAsString();
            }
        }catch(JsonParseException e){
            // Only JsonParseException and its subclasses are caught here; any other runtime
            // exception from the getAs calls reaches the caller.
            e.printStackTrace();
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Pesquisa getPesquisa() { return pesquisa; }

    public void setPesquisa(Pesquisa pesquisa) { this.pesquisa = pesquisa; }

    /**
     * Builds a new ArrayList in the iteration order of target and leaves target unchanged. An
     * empty target gives an empty result.
     */
    public static <T> Collection<T> filter(Collection<T> target, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * An Inscricao is an avaliado of a questionario when its QuestionarioId equals the
     * questionario's "$id" and its CodObjetoAvaliado is non-empty. For example, with idRef "7" and
     * inscricaos ("7", "X"), ("7", "") and ("8", "Y"), only the first one is kept.
     */
    private List<Inscricao> getAvaliadosQuestionario(final Questionario questionario) {
        ArrayList<Inscricao> avaliados = new ArrayList<>();

        // getInscricaos() is null when "Inscricoes" was JSON null or empty. In that case an empty
        // list is returned and the questionario is then dropped by the caller.
        if(this.getPesquisa().getInscricaos() != null && this.getPesquisa().getInscricaos().size() > 0) {

            Predicate<Inscricao> hasAvaliado = new Predicate<Inscricao>() {
                public boolean apply(Inscricao type) {
                    // An inscricao without a "Questionario" reference matches no questionario.
                    return type.getQuestionarioId() != null && type.getQuestionarioId().equals(questionario.getIdRef())
                            && (type.getCodObjetoAvaliado()!= null && type.getCodObjetoAvaliado().length()>0);
                }
            };

            // The test captures the final questionario parameter, so each call filters against one
            // questionario's idRef.
            Collection<Inscricao> filteredAvaliados = filter(getPesquisa().getInscricaos(), hasAvaliado);
            // Copied into a fresh ArrayList so each questionario gets its own list. The Inscricao
            // objects are shared with the Pesquisa's list.
            avaliados = new ArrayList<>(filteredAvaliados);
        }

        return avaliados;
    }


    /**
     * Non-static inner class: every instance is tied to the SurveyResponse that created it.
     */
    public class Pesquisa {

        private Integer idPesquisa;
        private String descricao;
        private String observacao;
        /**
         * Starts as false and changes only through setAnonimo; the constructor reads
         * "PermiteAnonimato" into permiteAnonimo instead.
         */
        private Boolean anonimo = false;
        /**
         * Null unless "Inscricoes" held at least one element; it keeps the array order.
         */
        private List<Inscricao> inscricaos;
        /**
         * The first element of inscricaos, set at the same time as the list.
         */
        private Inscricao avaliador;
        /**
         * Only questionarios with at least one avaliado, sorted by ascending Ordem.
         */
        private List<Questionario> questionarios;
        /**
         * The Pesquisa's "$id" value.
         */
        private String idRef;
        private Boolean obrigatoria;
        private Boolean permiteAnonimo;

        /**
         * "PermiteAnonimato", "Descricao", "$id" and "Obrigatoria" must be present; "Observacao"
         * may be JSON null, which leaves the field null.
         */
        public Pesquisa(JsonObject object) {
            permiteAnonimo = object.get("PermiteAnonimato").getAsBoolean();
            descricao = object.get("Descricao").getAsString();
            if(!object.get("Observacao").isJsonNull()) {
                observacao = object.get("Observacao").getAsString();
            }
            idRef = object.get("$id").getAsString();
            obrigatoria = object.get("Obrigatoria").getAsBoolean();
        }

        public Integer getIdPesquisa() {
            return idPesquisa;
        }

        public void setIdPesquisa(Integer idPesquisa) {
            this.idPesquisa = idPesquisa;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getObservacao() {
            return observacao;
        }

        public void setObservacao(String observacao) {
            this.observacao = observacao;
        }

        public Boolean getAnonimo() {
            return anonimo;
        }

        public void setAnonimo(boolean anonimo) {
            this.anonimo = anonimo;
        }

        public List<Inscricao> getInscricaos() {
            return inscricaos;
        }

        public void setInscricaos(List<Inscricao> inscricaos) {
            this.inscricaos = inscricaos;
        }

        public Inscricao getAvaliador() {
            return avaliador;
        }

        public void setAvaliador(Inscricao avaliador) {
            this.avaliador = avaliador;
        }

        public List<Questionario> getQuestionarios() {
            return questionarios;
        }

        public void setQuestionarios(List<Questionario> questionarios) {
            this.questionarios = questionarios;
        }

        public Boolean getObrigatoria() {
            return obrigatoria;
        }

        public Boolean getPermiteAnonimo() { return permiteAnonimo; }

        /**
         * Compares the number of questoes with saved answers to the number of questoes of all the
         * questionarios.
         */
        public boolean isAllQuestionariesAnswered(){
            // Every questao counts once and counts as answered when it has at least one saved
            // answer. The questionarios list and each questoes list must be non-null. Calling
            // getQuestoes also re-sorts each list in place. With zero questoes in total the result
            // is 0 == 0, which is true.
            int totalAnswered = 0;
            int totalQuestoes = 0;
            for(Questionario questionario : this.getQuestionarios()){
                for(Questao questao : questionario.getQuestoes()){
                    boolean isAnswered = (questao.getWSSavedRespostas()!=null && questao.getWSSavedRespostas().size() > 0);
                    if(isAnswered) totalAnswered += 1;
                    totalQuestoes += 1;
                }
            }
            // Each answered questao adds 1, and the total is compared with the count of questoes.
            // For example, 1 questionario with three questoes of which one is answered gives
            // 1 != 3, which is false.
            return totalAnswered == totalQuestoes;
        }
    }

    /**
     * Every member of the JSON entry is optional, and an absent or JSON-null value leaves its
     * field null.
     */
    public class Inscricao {

        private Integer IdInscricao;
        private Participante Participante;
        private String CodObjetoAvaliado;
        private String DescricaoObjetoAvaliado;
        private String QuestionarioId;

        public Inscricao(JsonObject object) {
            // The null check covers a missing member and isJsonNull covers an explicit JSON null;
            // both are needed before getAsInt.
            if(object.get("IdInscricao") != null && !object.get("IdInscricao").isJsonNull()) {
                IdInscricao = object.get("IdInscricao").getAsInt();
            }
            if(object.get("CodObjetoAvaliado") != null && !object.get("CodObjetoAvaliado").isJsonNull()) {
                CodObjetoAvaliado = object.get("CodObjetoAvaliado").getAsString();
            }
            if(object.get("DescricaoObjetoAvaliado") != null && !object.get("DescricaoObjetoAvaliado").isJsonNull()) {
                DescricaoObjetoAvaliado = object.get("DescricaoObjetoAvaliado").getAsString();
            }
            if(object.get("Questionario") != null && !object.get("Questionario").isJsonNull()) {
                // Keeps only the "$ref" string of the nested questionario object, which
                // getAvaliadosQuestionario compares with a Questionario's "$id".
                QuestionarioId = object.getAsJsonObject("Questionario").get("$ref").getAsString();
            }
            if(object.get("Participante") != null && !object.get("Participante").isJsonNull()) {
                // Parsed eagerly into its own object when present.
                Participante = new Participante(object.get("Participante").getAsJsonObject());
            }
        }

        public Integer getIdInscricao() {
            return IdInscricao;
        }

        public void setIdInscricao(Integer idInscricao) {
            IdInscricao = idInscricao;
        }

        public String getCodObjetoAvaliado() {
            return CodObjetoAvaliado;
        }

        public void setCodObjetoAvaliado(String codObjetoAvaliado) {
            CodObjetoAvaliado = codObjetoAvaliado;
        }

        public String getDescricaoObjetoAvaliado() {
            return DescricaoObjetoAvaliado;
        }

        public void setDescricaoObjetoAvaliado(String descricaoObjetoAvaliado) {
            DescricaoObjetoAvaliado = descricaoObjetoAvaliado;
        }

        public String getQuestionarioId() {
            return QuestionarioId;
        }

        public void setQuestionarioId(String questionarioId) {
            QuestionarioId = questionarioId;
        }

        public Participante getParticipante() {
            return Participante;
        }

        public void setParticipante(Participante participante) {
            Participante = participante;
        }
    }
    public class Participante {

        private Integer IdParticipante;
        private String Nome;
        private String Sexo;
        private String Tipo;
        private String CodExterno;

        /**
         * Only "Sexo" may be JSON null; the other members may be missing but, when present, must
         * hold a value of the type read.
         */
        public Participante(JsonObject object) {
            if(object.get("IdParticipante") != null) {
                IdParticipante = object.get("IdParticipante").getAsInt();
            }
            if(object.get("Nome") != null) {
                Nome = object.get("Nome").getAsString();
            }
            if(object.get("Sexo") != null && !object.get("Sexo").isJsonNull()) {
                Sexo = object.get("Sexo").getAsString();
            }
            if(object.get("Tipo") != null) {
                Tipo = object.get("Tipo").getAsString();
            }
            if(object.get("CodExterno") != null) {
                CodExterno = object.get("CodExterno").getAsString();
            }
        }

        public Integer getIdParticipante() {
            return IdParticipante;
        }

        public void setIdParticipante(Integer idParticipante) {
            IdParticipante = idParticipante;
        }

        public String getNome() {
            return Nome;
        }

        public void setNome(String nome) {
            Nome = nome;
        }

        public String getSexo() {
            return Sexo;
        }

        public void setSexo(String sexo) {
            Sexo = sexo;
        }

        public String getTipo() {
            return Tipo;
        }

        public void setTipo(String tipo) {
            Tipo = tipo;
        }

        public String getCodExterno() {
            return CodExterno;
        }

        public void setCodExterno(String codExterno) {
            CodExterno = codExterno;
        }
    }

    public class Questionario {

        private Integer IdQuestionario;
        private String Descricao;
        private Boolean OrdemAleatoria;
        private Integer Ordem;
        private String TipoObjetoAvaliado;
        private String idRef;
        /**
         * Filled by the SurveyResponse constructor with this questionario's avaliados. It is never
         * null after getAvaliados has been called.
         */
        private List<Inscricao> Avaliados;
        /**
         * Stays null when "QuestionarioQuestaos" is JSON null or empty.
         */
        private List<Questao> Questoes;

        /**
         * Sorts the stored list in place on each call and returns that same list, not a copy. For
         * example, questoes with Ordem 2, 1 are reordered to 1, 2 in this.Questoes itself.
         * Questoes must be non-null and every Ordem must be set.
         */
        public List<Questao> getQuestoes() {
            List<Questao> questoes = this.Questoes;
            Collections.sort(questoes, new Comparator<Questao>() {
                public int compare(Questao o1, Questao o2) {
                    Integer i1 = o1.getOrdem();
                    Integer i2 = o2.getOrdem();
                    if (i1.compareTo(i2) < 0) {
                        return -1;
                    } else if (i1.compareTo(i2) > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            return questoes;
        }

        public void setQuestoes(List<Questao> questoes) {
            Questoes = questoes;
        }

        /**
         * Used by copyWithAvaliado, which sets the fields directly.
         */
        public Questionario(){}

        /**
         * The argument is one "PesquisaQuestionarios" entry. IdQuestionario, Descricao and "$id"
         * come from its nested "Questionario", while OrdemAleatoria, Ordem and TipoObjetoAvaliado
         * come from the entry itself.
         */
        public Questionario(JsonObject object) {
            JsonObject questionario = object.getAsJsonObject("Questionario");

            IdQuestionario = questionario.get("IdQuestionario").getAsInt();
            Descricao = questionario.get("Descricao").getAsString();
            OrdemAleatoria = object.get("OrdemAleatoria").getAsBoolean();
            Ordem = object.get("Ordem").getAsInt();
            TipoObjetoAvaliado = object.get("TipoObjetoAvaliado").getAsString();
            idRef = questionario.get("$id").getAsString();

            // Loading "Questao"
            if(!questionario.get("QuestionarioQuestaos").isJsonNull() &&
                    questionario.getAsJsonArray("QuestionarioQuestaos").size() > 0) {

                JsonArray questoesArray = questionario.getAsJsonArray("QuestionarioQuestaos");
                List<Questao> questoes = new ArrayList<>();
                // The growing questoes list is passed to each new Questao, so a "$ref" entry can
                // only resolve to a questao that appears earlier in the array.
                for (int j = 0; j < questoesArray.size(); j++) {
                    Questao questao = null;
                    try {
                        JsonObject questaoObject = questoesArray.get(j).getAsJsonObject();
                        // The constructor declares CloneNotSupportedException; if it is thrown,
                        // the catch skips this entry and the loop continues.
                        questao = new Questao(questaoObject, questoes);
                        questoes.add(questao);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                // Assigned only after the loop, so Questoes keeps every successfully parsed entry
                // in array order.
                this.Questoes = questoes;
            }
        }

        public Integer getIdQuestionario() {
            return IdQuestionario;
        }

        public void setIdQuestionario(Integer idQuestionario) {
            IdQuestionario = idQuestionario;
        }

        public String getDescricao() {
            return Descricao;
        }

        public void setDescricao(String descricao) {
            Descricao = descricao;
        }

        public Boolean getOrdemAleatoria() {
            return OrdemAleatoria;
        }

        public void setOrdemAleatoria(Boolean ordemAleatoria) {
            OrdemAleatoria = ordemAleatoria;
        }

        public Integer getOrdem() {
            return Ordem;
        }

        public void setOrdem(Integer ordem) {
            Ordem = ordem;
        }

        public String getTipoObjetoAvaliado() {
            return TipoObjetoAvaliado;
        }

        public void setTipoObjetoAvaliado(String tipoObjetoAvaliado) {
            TipoObjetoAvaliado = tipoObjetoAvaliado;
        }

        public String getIdRef() {
            return idRef;
        }

        public void setIdRef(String idRef) {
            this.idRef = idRef;
        }

        /**
         * Creates and stores an empty list on first access when none was set, so callers can add
         * to the returned list.
         */
        public List<Inscricao> getAvaliados() {
            if(this.Avaliados == null) {
                this.Avaliados = new ArrayList<>();
            } else {
                return Avaliados;
            }
            return this.Avaliados;
        }

        public void setAvaliados(List<Inscricao> avaliados) {
            Avaliados = avaliados;
        }

        /**
         * Make a copy of this instance but only with the specific 'codObjetoAvaliado'.
         */
        public Questionario copyWithAvaliado(String codObjetoAvaliado){

            // Scalar fields are copied as they are. Avaliados is not copied, so getAvaliados on
            // the copy returns a new empty list.
            Questionario theCopy = new Questionario();
            theCopy.IdQuestionario = this.IdQuestionario;
            theCopy.Descricao = this.Descricao;
            theCopy.OrdemAleatoria = this.OrdemAleatoria;
            theCopy.Ordem = this.Ordem;
            theCopy.TipoObjetoAvaliado = this.TipoObjetoAvaliado;
            theCopy.idRef = this.idRef;
            final List<Questao> currentQuestoes = this.Questoes;

            if(currentQuestoes != null && currentQuestoes.size() > 0) {
                List<Questao> questoesCopy = new ArrayList<Questao>();
                for (Questao copyQuestao : this.Questoes ) {
                    Questao newQuestao = new Questao();
                    // The copy keeps a link to the Questao it came from.
                    newQuestao.setSourceObject(copyQuestao);
                    newQuestao.Obrigatoria = copyQuestao.Obrigatoria;
                    newQuestao.Oculta = copyQuestao.Oculta;
                    newQuestao.Ordem = copyQuestao.Ordem;
                    newQuestao.Grupo = copyQuestao.Grupo;
                    newQuestao.Peso = copyQuestao.Peso;

                    newQuestao.IdQuestao = copyQuestao.IdQuestao;
                    newQuestao.Enunciado = copyQuestao.Enunciado;
                    newQuestao.MaxRespostas = copyQuestao.MaxRespostas;
                    newQuestao.Tipo = copyQuestao.Tipo;
                    newQuestao.Status = copyQuestao.Status;
                    newQuestao.GrauDificuldade = copyQuestao.GrauDificuldade;
                    newQuestao.IdRef = copyQuestao.IdRef;

                    // The copy shares the same saved-answer list object with the source questao.
                    newQuestao.WSSavedRespostas = copyQuestao.WSSavedRespostas;

                    // Getting data from Saved answers only for the specific "codObjetoAvaliado"
                    if(copyQuestao.Tipo.equals("A")) {
                        // Tipo must be non-null, because equals is called on it. Only Tipo "A"
                        // gets a Resposta text; every other Tipo leaves Resposta null.
                        newQuestao.Resposta = getRespostaAberta(newQuestao, codObjetoAvaliado);
                    }

                    // Options are rebuilt for any Tipo, and their OpcaoCerta is not copied, so it
                    // stays null in the copy.
                    if(copyQuestao.Opcaos != null && copyQuestao.Opcaos.size() > 0) {
                        List<OpcaoQuestao> opcoesCopy = new ArrayList<OpcaoQuestao>();
                        for(OpcaoQuestao copyOpcao : copyQuestao.Opcaos) {
                            OpcaoQuestao newOpcao = new OpcaoQuestao();
                            newOpcao.IdOpcao = copyOpcao.IdOpcao;
                            newOpcao.IdRef = copyOpcao.IdRef;
                            newOpcao.Descricao = copyOpcao.Descricao;
                            newOpcao.Ordem =copyOpcao.Ordem;
                            newOpcao.Peso = copyOpcao.Peso;

                            // Getting data from Saved answers only for the specific "codObjetoAvaliado"
                            newOpcao.Resposta = getRespostaFechada(newQuestao, codObjetoAvaliado, copyOpcao);
                            // Each new option's Resposta is "1" when a saved answer selects it for
                            // this CodObjetoAvaliado, and null otherwise.
                            opcoesCopy.add(newOpcao);
                        }
                        newQuestao.Opcaos = opcoesCopy;
                    }

                    questoesCopy.add(newQuestao);
                }
                // When the source has no questoes, the copy's Questoes stays null.
                theCopy.Questoes = questoesCopy;
            }

            return theCopy;
        }

        /*
        * Searches the saved answers of an "open" question for the one of the given "CodObjetoAvaliado"
        * and returns its "RespostaAberta".
        */
        private String getRespostaAberta(Questao copyQuestao, String codObjetoAvaliado){
            // Returns the "RespostaAberta" of the first saved answer whose "CodObjetoAvaliado"
            // equals the argument, in list order. A null codObjetoAvaliado returns null at once,
            // and answers whose "CodObjetoAvaliado" is JSON null are skipped. Every saved answer
            // must contain the "CodObjetoAvaliado" member.
            if(copyQuestao.WSSavedRespostas != null && copyQuestao.WSSavedRespostas.size() > 0 && codObjetoAvaliado != null) {
                for (JsonObject respAberta : copyQuestao.WSSavedRespostas) {
                    if (!respAberta.get("CodObjetoAvaliado").isJsonNull() && respAberta.get("CodObjetoAvaliado").getAsString().equals(codObjetoAvaliado)) {
                        // The matching answer must hold a string value in "RespostaAberta".
                        return respAberta.get("RespostaAberta").getAsString();
                    }
                }
            }
            return null;
        }

        /*
        * Searches the saved answers of a "closed" question for one of the given "CodObjetoAvaliado"
        * that references the question "IdRef" and the option "IdRef". Returns "1" if found.
        */
        private String getRespostaFechada(Questao copyQuestao, String codObjetoAvaliado, OpcaoQuestao copyOpcao){
            // Returns null unless the saved answers, the questao IdRef and the option IdRef are
            // all present. Each saved answer must carry "CodObjetoAvaliado", plus "Questao" and
            // "Opcao" objects with "$ref".
            if(copyQuestao.WSSavedRespostas != null && copyQuestao.WSSavedRespostas.size() > 0) {
                if (copyQuestao.IdRef != null) {
                    if (copyOpcao.IdRef != null) {
                        for (JsonObject respAberta : copyQuestao.WSSavedRespostas) {
                            // Unlike getRespostaAberta, a null codObjetoAvaliado matches answers
                            // whose "CodObjetoAvaliado" is JSON null. For example, a null
                            // argument, an answer with a JSON-null code, and "Questao"/"Opcao"
                            // refs "12"/"14" matching IdRef "12"/"14" give "1".
                            if (respAberta.get("CodObjetoAvaliado").isJsonNull() ? codObjetoAvaliado == null : respAberta.get("CodObjetoAvaliado").getAsString().equals(codObjetoAvaliado)) {
                                // For a questao built from a "$ref", IdRef was copied from the
                                // referenced questao, so its answers match on the same id.
                                if (respAberta.get("Questao").getAsJsonObject().get("$ref").getAsString().equals(copyQuestao.IdRef)) {
                                    if (respAberta.get("Opcao").getAsJsonObject().get("$ref").getAsString().equals(copyOpcao.IdRef)) {
                                        return "1";
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    public class Questao {

        private Integer IdQuestao;
        private String IdRef;
        private String Enunciado;
        private String Tipo;
        private Integer MaxRespostas;
        private String Status;
        private String GrauDificuldade;
        private Boolean Obrigatoria;
        private Boolean Oculta;
        private Integer Ordem;
        private String Grupo;
        private Double Peso;
        /**
         * Set only on copies made by copyWithAvaliado, and only for Tipo "A".
         */
        private String Resposta;
        private List<OpcaoQuestao> Opcaos;
        /**
         * Raw saved-answer objects, kept unparsed until the copy helpers read "CodObjetoAvaliado",
         * "RespostaAberta", "Questao" and "Opcao".
         */
        private List<JsonObject> WSSavedRespostas;

        /**
         * Set only on copies, where it points to the Questao that was copied.
         */
        private Questao sourceObject;

        public Questao getSourceObject() { return sourceObject; }
        public void   setSourceObject(Questao newSourceObject) { sourceObject = newSourceObject; }

        public Integer getIdQuestao() {
            return IdQuestao;
        }
        public String getIdRef() {
            return IdRef;
        }
        public String getEnunciado() {
            return Enunciado;
        }
        public String getTipo() {
            return Tipo;
        }
        public Integer getMaxRespostas() {
            return MaxRespostas;
        }
        public String getStatus() {
            return Status;
        }
        public String getGrauDificuldade() {
            return GrauDificuldade;
        }
        public Boolean getObrigatoria() {
            return Obrigatoria;
        }
        public Boolean getOculta() {
            return Oculta;
        }
        public Integer getOrdem() {
            return Ordem;
        }
        public String getGrupo() {
            return Grupo;
        }
        public Double getPeso() {
            return Peso;
        }
        public String getResposta() { return Resposta; }
        
        public void setIdQuestao(Integer value) {
          this.IdQuestao = value;
        }

        public void setIdRef(String value) {
          this.IdRef = value;
        }

        public void setEnunciado(String value) {
          this.Enunciado = value;
        }

        public void setTipo(String value) {
          this.Tipo = value;
        }

        public void setMaxRespostas(Integer value) {
          this.MaxRespostas = value;
        }

        public void setStatus(String value) {
          this.Status = value;
        }

        public void setGrauDificuldade(String value) {
          this.GrauDificuldade = value;
        }

        public void setObrigatoria(Boolean value) {
          this.Obrigatoria = value;
        }

        public void setOculta(Boolean value) {
          this.Oculta = value;
        }

        public void setOrdem(Integer value) {
          this.Ordem = value;
        }

        public void setGrupo(String value) {
          this.Grupo = value;
        }

        public void setPeso(Double value) {
          this.Peso = value;
        }

        public void setResposta(String value) { this.Resposta = value; }

        public List<OpcaoQuestao> getOpcaos() {
          return this.Opcaos;
        }

        public void setOpcaos(List<OpcaoQuestao> value) {
          this.Opcaos = value;
        }

        public List<JsonObject> getWSSavedRespostas() {return WSSavedRespostas; }

        public void setWSSavedRespostas(List<JsonObject> wsSavedRespostas) { WSSavedRespostas = wsSavedRespostas; }

        public Questao(){}

        /**
         * "Obrigatoria", "Oculta", "Ordem" and "Peso" are read from the outer entry in every case;
         * "Grupo" may be JSON null. The nested "Questao" is either a full object or a "$ref" to an
         * earlier entry in questoes.
         */
        public Questao(JsonObject object, List<Questao> questoes) throws CloneNotSupportedException {
            JsonObject questao = object.getAsJsonObject("Questao");

            // "Questao" parameters, which the entry carries also when its questao is a reference
            Obrigatoria = object.get("Obrigatoria").getAsBoolean();
            Oculta = object.get("Oculta").getAsBoolean();
            Ordem = object.get("Ordem").getAsInt();
            if(!object.get("Grupo").isJsonNull()) {
                Grupo = object.get("Grupo").getAsString();
            }
            Peso = object.get("Peso").getAsDouble();

            // If is a reference to a already inserted Questao
            if(questao.get("$ref")!=null) {
                // The "$ref" value is compared with the "$id" stored as IdRef.
                String idQuestaoRef = questao.get("$ref").getAsString();
                // Linear search that stops at the first questao whose IdRef equals the "$ref". The
                // matched Opcaos and WSSavedRespostas lists are shared, not copied. If no earlier
                // entry matches, the fields of the referenced questao stay null.
                for (Questao questao1 : questoes) {
                    if(idQuestaoRef.equals(questao1.getIdRef())) {
                        IdQuestao = questao1.IdQuestao;
                        Enunciado = questao1.Enunciado;
                        Tipo = questao1.Tipo;
                        Status = questao1.Status;
                        GrauDificuldade = questao1.GrauDificuldade;
                        IdRef = questao1.IdRef;
                        MaxRespostas = questao1.MaxRespostas;
                        Opcaos = questao1.Opcaos;
                        WSSavedRespostas = questao1.WSSavedRespostas;
                        break;
                    }
                }
            }

            else {

                // "Questao.Questao" object parameters
                IdQuestao = questao.get("IdQuestao").getAsInt();
                Enunciado = questao.get("Enunciado").getAsString();
                Tipo = questao.get("Tipo").getAsString();
                Status = questao.get("Status").getAsString();
                GrauDificuldade = questao.get("GrauDificuldade").getAsString();
                // IdRef holds "$id", which later "$ref" entries and the saved answers'
                // "Questao"."$ref" values are compared with.
                IdRef = questao.get("$id").getAsString();
                MaxRespostas = questao.get("MaxRespostas").getAsInt();

                // Loading "OpcaoQuestao"
                if (!questao.get("Opcaos").isJsonNull() && questao.getAsJsonArray("Opcaos").size() > 0) {
                    // Opcaos stays null when "Opcaos" is JSON null or empty.
                    JsonArray opcoesArray = questao.getAsJsonArray("Opcaos");
                    List<OpcaoQuestao> opcoes = new ArrayList<>();
                    for (int k = 0; k < opcoesArray.size(); k++) {
                        JsonObject opcaoObject = opcoesArray.get(k).getAsJsonObject();
                        OpcaoQuestao opcao = new OpcaoQuestao(opcaoObject);
                        opcoes.add(opcao);
                    }
                    this.Opcaos = opcoes;
                }

                // Loading saved answers as JsonObject
                if(!questao.get("Respostas").isJsonNull() && questao.getAsJsonArray("Respostas").size() > 0) {
                    // Answers are stored as JsonObject references, so later reads see the same
                    // objects held by the response tree.
                    JsonArray respostasArray = questao.getAsJsonArray("Respostas");
                    List<JsonObject> respostas = new ArrayList<>();
                    for (int l = 0; l < respostasArray.size(); l++) {
                        JsonObject respostaObject = respostasArray.get(l).getAsJsonObject();
                        respostas.add(respostaObject);
                    }
                    WSSavedRespostas = respostas;
                }

            }

        }

    }

    public class OpcaoQuestao {

        private Integer IdOpcao;
        private String IdRef;
        private String Descricao;
        private Integer Ordem;
        private Double Peso;
        /**
         * Null when "OpcaoCerta" is JSON null.
         */
        private Float OpcaoCerta;
        /**
         * Set only on copies made by copyWithAvaliado: "1" when a saved answer selects this
         * option, otherwise null.
         */
        private String Resposta;

        public Integer getIdOpcao() {
            return IdOpcao;
        }

        public String getIdRef() {
            return IdRef;
        }

        public String getDescricao() {
            return Descricao;
        }

        public Integer getOrdem() {
            return Ordem;
        }

        public Double getPeso() {
            return Peso;
        }

        public Float getOpcaoCerta() { return OpcaoCerta; }

        public String getResposta() { return Resposta; }

        public void setIdOpcao(Integer value) {
          this.IdOpcao = value;
        }

        public void setIdRef(String value) {
          this.IdRef = value;
        }

        public void setDescricao(String value) {
          this.Descricao = value;
        }

        public void setOrdem(Integer value) {
            this.Ordem = value;
        }

        public void setPeso(Double value) {
            this.Peso = value;
        }

        public void setOpcaoCerta(Float value) { this.OpcaoCerta = value; }

        public void setResposta(String value) { this.Resposta = value; }

        public OpcaoQuestao(){}

        public OpcaoQuestao(JsonObject object) {
            IdOpcao = object.get("IdOpcao").getAsInt();
            Descricao = object.get("Descricao").getAsString();
            // IdRef holds "$id", which getRespostaFechada compares with a saved answer's
            // "Opcao"."$ref".
            IdRef = object.get("$id").getAsString();
            Ordem = object.get("Ordem").getAsInt();
            Peso = object.get("Peso").getAsDouble();
            if(!object.get("OpcaoCerta").isJsonNull()) {
                OpcaoCerta = object.get("OpcaoCerta").getAsFloat();
            }
        }
    }

}
