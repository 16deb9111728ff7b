/*
 * Holds the reply that lists a user's educational contexts, along with success, error, warning and
 * user name fields and one EducationalContext per entry. The Gson annotations in the inner class
 * show the data is mapped by Gson. Under default Gson naming, each field without @SerializedName
 * matches its JSON key, so renaming a field changes what is read. Several code getters of
 * EducationalContext turn null or empty into an empty string, while others return the stored value
 * as is, so callers must still guard those against null.
 */
package com.velsatro.vmobile.api.to.auth;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class ContextResponse extends To {

    /**
     * Stays null until set or filled from a reply that has a Contexts key; the getter hands back
     * this same list, not a copy.
     */
    private List<EducationalContext> Contexts;
    private String Error;
    private String Warning;
    private boolean Success;
    private String UserName;
    /**
     * Lower-case, unlike its siblings, so under default Gson naming it maps to an errorCode key
     * rather than ErrorCode.
     */
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public List<EducationalContext> getContexts() {
        return Contexts;
    }

    public void setContexts(List<EducationalContext> contexts) {
        Contexts = contexts;
    }

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    public String getWarning() {
        return Warning;
    }

    public void setWarning(String warning) {
        Warning = warning;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing ContextResponse; it
     * describes one context with its codes, flags and identifiers.
     */
    public class EducationalContext extends To {

        /**
         * Constants named after the TipoContexto field; this class itself never compares against
         * them.
         */
        public static final int TIPO_CONTEXTO_ALUNO = 2;
        public static final int TIPO_CONTEXTO_PROFESSOR = 3;

        /**
         * Upper-case key names kept as constants; nothing inside this class reads them.
         */
        public static final String FIELD_CHAPAFUNCIONARIO = "CHAPAFUNCIONARIO";
        public static final String FIELD_CODCOLIGADA = "CODCOLIGADA";
        public static final String FIELD_CODCURSO = "CODCURSO";
        public static final String FIELD_CODFILIAL = "CODFILIAL";
        public static final String FIELD_CODHABILITACAOFILIAL = "CODHABILITACAOFILIAL";
        public static final String FIELD_CODPERLET = "CODPERLET";
        public static final String FIELD_CODTIPOCURSO = "CODTIPOCURSO";
        public static final String FIELD_CODTURMA = "CODTURMA";
        public static final String FIELD_CODTURMADISC = "CODTURMADISC";
        public static final String FIELD_CODUSUARIO = "CODUSUARIO";
        public static final String FIELD_RA = "RA";

        @Expose(deserialize = true, serialize = false)
        @SerializedName("Document")
        private String  document;

        /**
         * Filled from a "__type" key under default Gson naming and exposed as getType.
         */
        private String __type;
        private String CodColigada;
        private String CodCurso;
        private String CodFilial;
        private String CodPerlet;
        private String CodTipoCurso;
        /**
         * Primitive, so a reply without this key leaves 0.
         */
        private int TipoContexto;
        private String CodTurma;
        private String CodTurmaDisc;
        private String CodHabilitacaoFilial;
        private int SchoolAbscenseEnabled;
        private String RA;
        private int NeedsConfirmationForGivenClass;
        /**
         * Boxed so a missing value stays null, which getSchoolTestValueEnabled reports as 1.
         */
        private Integer SchoolTestValueEnabled;
        private String CodUsuario;
        private String Contexto;
        private String userName;

        public String getType() {
            return __type;
        }

        public void setType(String type) {
            this.__type = type;
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so this returns "" in either case and
         * never null; the other Cod getters built this way behave the same.
         */
        public String getCodColigada() {
            return !TextUtils.isEmpty(CodColigada) ? CodColigada : "";
        }

        public void setCodColigada(String codColigada) {
            CodColigada = codColigada;
        }

        public String getCodCurso() {
            return !TextUtils.isEmpty(CodCurso) ? CodCurso : "";
        }

        public void setCodCurso(String codCurso) {
            CodCurso = codCurso;
        }

        public String getCodFilial() {
            return !TextUtils.isEmpty(CodFilial) ? CodFilial : "";
        }

        public void setCodFilial(String codFilial) {
            CodFilial = codFilial;
        }

        public String getCodPerlet() {
            return !TextUtils.isEmpty(CodPerlet) ? CodPerlet : "";
        }

        public void setCodPerlet(String codPerlet) {
            CodPerlet = codPerlet;
        }

        public String getCodTipoCurso() {
            return !TextUtils.isEmpty(CodTipoCurso) ? CodTipoCurso : "";
        }

        public void setCodTipoCurso(String codTipoCurso) {
            CodTipoCurso = codTipoCurso;
        }

        public String getContexto() {
            return Contexto;
        }

        public void setContexto(String contexto) {
            Contexto = contexto;
        }

        public int getTipoContexto() {
            return TipoContexto;
        }

        public void setTipoContexto(int tipoContexto) {
            TipoContexto = tipoContexto;
        }

        /**
         * Returns the stored value, which may be null, unlike the empty-string fallback of
         * getCodColigada.
         */
        public String getCodTurma() {
            return CodTurma;
        }

        public void setCodTurma(String codTurma) {
            CodTurma = codTurma;
        }

        public String getCodTurmaDisc() {
            return CodTurmaDisc;
        }

        public void setCodTurmaDisc(String codTurmaDisc) {
            CodTurmaDisc = codTurmaDisc;
        }

        public String getCodHabilitacaoFilial() {
            return !TextUtils.isEmpty(CodHabilitacaoFilial) ? CodHabilitacaoFilial : "";
        }

        public void setCodHabilitacaoFilial(String codHabilitacaoFilial) {
            CodHabilitacaoFilial = codHabilitacaoFilial;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getSchoolAbscenseEnabled() {
            return SchoolAbscenseEnabled;
        }

        public void setSchoolAbscenseEnabled(int schoolAbscenseEnabled) {
            SchoolAbscenseEnabled = schoolAbscenseEnabled;
        }

        public String getRA() {
            return RA;
        }

        public void setRA(String RA) {
            this.RA = RA;
        }

        public int getNeedsConfirmationForGivenClass() {
            return NeedsConfirmationForGivenClass;
        }

        public void setNeedsConfirmationForGivenClass(int needsConfirmationForGivenClass) {
            NeedsConfirmationForGivenClass = needsConfirmationForGivenClass;
        }

        /**
         * Maps null to 1, so an absent value counts the same as 1, while an explicit 0 is returned
         * as 0.
         */
        public Integer getSchoolTestValueEnabled() {
            if (SchoolTestValueEnabled == null){
                return 1;
            } else {
                return SchoolTestValueEnabled;
            }
        }

        public void setSchoolTestValueEnabled(Integer schoolTestValueEnabled) {
            SchoolTestValueEnabled = schoolTestValueEnabled;
        }

        /**
         * Like getRA and getCodTurmaDisc, returns the raw field, null when never set.
         */
        public String getCodUsuario() {
            return CodUsuario;
        }

        public void setCodUsuario(String codUsuario) {
            CodUsuario = codUsuario;
        }

        public String getDocument() {
            return document;
        }

        public void setDocument(String document) {
            this.document = document;
        }
    }
}
