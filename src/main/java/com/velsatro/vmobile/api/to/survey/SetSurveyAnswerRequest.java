/*
 * Bean for a survey answer request holding an Anonimo flag, an Avaliado and a Questionario, with
 * plain getters and setters and no parsing of its own; the two nested types come from
 * SurveyResponse.
 */
package com.velsatro.vmobile.api.to.survey;

import com.velsatro.vmobile.api.to.To;

public class SetSurveyAnswerRequest extends To {
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean Anonimo;
    private SurveyResponse.Inscricao Avaliado;
    private SurveyResponse.Questionario Questionario;

    public SurveyResponse.Inscricao getAvaliado() {
        return Avaliado;
    }

    public void setAvaliado(SurveyResponse.Inscricao avaliado) {
        this.Avaliado = avaliado;
    }

    public SurveyResponse.Questionario getQuestionario() {
        return Questionario;
    }

    public void setQuestionario(SurveyResponse.Questionario questionario) {
        this.Questionario = questionario;
    }

    public Boolean getAnonimo() {
        return Anonimo;
    }

    public void setAnonimo(Boolean anonimo) {
        this.Anonimo = anonimo;
    }
}
