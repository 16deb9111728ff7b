/*
 * Holds one educational context as plain fields: string codes that place the user, three int
 * flags, RA and CodUsuario. The second constructor copies every one of these from a
 * ContextResponse.EducationalContext except UsrType. After that, the getters and setters read and
 * replace single fields with no checks or conversions.
 */
package com.velsatro.vmobile.api.to.auth;

import com.velsatro.vmobile.api.to.To;

public class UserContext extends To {

    /**
     * String codes filled from the educational context. UsrType is the only one the copying
     * constructor does not assign, so it gets a value only through setUsrType.
     */
    private String UsrType, CodColigada, CodFilial, CodTipoCurso, CodHabilitacaoFilial, CodPerlet, CodTurmaDisc,
            CodCurso, CodTurma;
    /**
     * Kept as the ints the source context returns. Nothing here turns them into booleans, so
     * callers compare the numbers themselves.
     */
    private int SchoolAbscenseEnabled, NeedsConfirmationForGivenClass, SchoolTestValueEnabled;
    private String RA, CodUsuario;

    /**
     * Leaves every String null and every int zero, for callers that fill the object through the
     * setters.
     */
    public UserContext() {
    }

    /**
     * Copies the values once, so later changes to the source object's int fields do not show up
     * here. UsrType stays null. A null argument throws NullPointerException on the first getter
     * call.
     */
    public UserContext(ContextResponse.EducationalContext contextResponse) {
        this.CodColigada = contextResponse.getCodColigada();
        this.CodFilial = contextResponse.getCodFilial();
        this.CodTipoCurso = contextResponse.getCodTipoCurso();
        this.CodHabilitacaoFilial = contextResponse.getCodHabilitacaoFilial();
        this.CodPerlet = contextResponse.getCodPerlet();
        this.CodTurmaDisc = contextResponse.getCodTurmaDisc();
        this.CodCurso = contextResponse.getCodCurso();
        this.CodTurma = contextResponse.getCodTurma();
        this.SchoolAbscenseEnabled = contextResponse.getSchoolAbscenseEnabled();
        this.RA = contextResponse.getRA();
        this.NeedsConfirmationForGivenClass = contextResponse.getNeedsConfirmationForGivenClass();
        this.SchoolTestValueEnabled = contextResponse.getSchoolTestValueEnabled();
        this.CodUsuario = contextResponse.getCodUsuario();
    }

    public String getCodColigada() {
        return CodColigada;
    }

    public void setCodColigada(String CodColigada) {
        this.CodColigada = CodColigada;
    }

    public String getCodFilial() {
        return CodFilial;
    }

    public void setCodFilial(String CodFilial) {
        this.CodFilial = CodFilial;
    }

    public String getCodTipoCurso() {
        return CodTipoCurso;
    }

    public void setCodTipoCurso(String CodTipoCurso) {
        this.CodTipoCurso = CodTipoCurso;
    }

    public String getCodHabilitacaoFilial() {
        return CodHabilitacaoFilial;
    }

    public void setCodHabilitacaoFilial(String CodHabilitacaoFilial) {
        this.CodHabilitacaoFilial = CodHabilitacaoFilial;
    }

    public String getCodPerlet() {
        return CodPerlet;
    }

    public void setCodPerlet(String CodPerlet) {
        this.CodPerlet = CodPerlet;
    }

    public String getCodTurmaDisc() {
        return CodTurmaDisc;
    }

    public void setCodTurmaDisc(String CodTurmaDisc) {
        this.CodTurmaDisc = CodTurmaDisc;
    }

    public String getCodCurso() {
        return CodCurso;
    }

    public void setCodCurso(String CodCurso) {
        this.CodCurso = CodCurso;
    }

    public String getCodTurma() {
        return CodTurma;
    }

    public void setCodTurma(String CodTurma) {
        this.CodTurma = CodTurma;
    }

    public String getUsrType() {
        return UsrType;
    }

    /**
     * The only place UsrType is assigned, since neither constructor sets it.
     */
    public void setUsrType(String UsrType) {
        this.UsrType = UsrType;
    }

    public int getSchoolAbscenseEnabled() {
        return SchoolAbscenseEnabled;
    }

    /**
     * Any int is stored as given; no range is enforced here.
     */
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

    public int getSchoolTestValueEnabled() {
        return SchoolTestValueEnabled;
    }

    public void setSchoolTestValueEnabled(int schoolTestValueEnabled) {
        SchoolTestValueEnabled = schoolTestValueEnabled;
    }

    public String getCodUsuario() {
        return CodUsuario;
    }

    public void setCodUsuario(String codUsuario) {
        CodUsuario = codUsuario;
    }
}
