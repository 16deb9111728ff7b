package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

/**
 * One class session. Server fields are serialised, while the transient "Original" fields only
 * track local edits.
 */
public class SchoolTime extends To {
    private String Date;
    private String Hour;
    private Boolean GivenClassConfirmation;
    private String SchoolClassPlanId;
    private String LessonContent;
    private String LessonContentGiven;
    private String SchoolTimeId;

    public Boolean getGivenClassConfirmation() {
        return GivenClassConfirmation;
    }

    public void setGivenClassConfirmation(Boolean givenClassConfirmation) {
        this.GivenClassConfirmation = givenClassConfirmation;
    }

    public String getLessonContent() {
        return LessonContent;
    }

    public void setLessonContent(String lessonContent) {
        this.LessonContent = lessonContent;
    }

    public String getSchoolClassPlanId() {
        return SchoolClassPlanId;
    }

    public void setSchoolClassPlanId(String schoolClassPlanId) {
        this.SchoolClassPlanId = schoolClassPlanId;
    }

    public String getLessonContentGiven() {
        return LessonContentGiven;
    }

    public void setLessonContentGiven(String lessonContentGiven) {
        this.LessonContentGiven = lessonContentGiven;
    }

    /**
     * Indicação da hora da aula aplicada.
     */
    public String getHour() {
        return Hour;
    }

    public void setHour(String hour) {
        this.Hour = hour;
    }

    public String getSchoolTimeId() {
        return SchoolTimeId;
    }

    public void setSchoolTimeId(String schoolTimeId) {
        this.SchoolTimeId = schoolTimeId;
    }

    /**
     * Data da aula aplicada.
     */
    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    //**********************************************************************************************
    //  Atributos utilizados apenas no front-end, não é considerado ao serializar.
    //**********************************************************************************************

    /**
     * Atributo utilizado para armazenar a informação do valor original do atributo
     * {@link #GivenClassConfirmation} para ser utilizado com o método {@link #isEdited()}.
     * <p>
     * Esta atributo não é serializado.
     */
    private transient Boolean OriginalGivenClassConfirmation;

    /**
     * Atributo utilizado para armazenar a informação do valor original do atributo
     * {@link #LessonContentGiven} para ser utilizado com o método {@link #isEdited()}.
     * <p>
     * Esta atributo não é serializado.
     */
    private transient String OriginalLessonContentGiven;

    /**
     * Indica se os valores originais foram definidos através do método {@link #cloneOriginalValues()}
     * e se houve alguma alteração.
     * <p>
     * Se o método {@link #cloneOriginalValues()} não for evocado, este método retornará <i>falso</i>.
     */
    public Boolean isEdited() {
        // Edit check. It is false until cloneOriginalValues runs. A change to the confirmation
        // counts as an edit. A change to the content counts only when the new text is not blank,
        // so clearing the text alone is never an edit.
        return OriginalGivenClassConfirmation != null && OriginalLessonContentGiven != null &&
                (!this.OriginalGivenClassConfirmation.equals(this.GivenClassConfirmation) ||
                        (LessonContentGiven != null && !LessonContentGiven.trim().equals("") &&
                                !this.OriginalLessonContentGiven.equals(this.LessonContentGiven)));
    }

    /**
     * Indica se o valor de {@link #GivenClassConfirmation} foi editado em relação
     * ao valor original clonado.
     *
     * @return <i>true</i> se o valor foi editado e <i>false</i> se não houve edição.
     */
    public Boolean isGivenClassConfirmationEdited() {
        // This throws if cloneOriginalValues has not run, because the original is still null. A
        // null current value counts as edited, since the original is never null after cloning.
        return !this.OriginalGivenClassConfirmation.equals(this.GivenClassConfirmation);
    }

    /**
     * Indica se o valor de {@link #LessonContentGiven} foi editado em relação
     * ao valor original clonado.
     *
     * @return <i>true</i> se o valor foi editado e <i>false</i> se não houve edição.
     */
    public Boolean isLessonContentGivenEdited() {
        // Blank or null content never counts as edited. The check also needs cloneOriginalValues
        // to have run first, unless the content is blank.
        return (LessonContentGiven != null && !LessonContentGiven.trim().equals("") &&
                !this.OriginalLessonContentGiven.equals(this.LessonContentGiven));
    }

    /**
     * Método utilizado para clonar os valores originais das propriedades utilizadas para definir
     * a partir de então se houve alteração em relação aos dados originais.
     */
    public void cloneOriginalValues() {
        if (GivenClassConfirmation == null) {
            this.OriginalGivenClassConfirmation = false;
        } else {
            this.OriginalGivenClassConfirmation = this.GivenClassConfirmation;
        }

        if (LessonContentGiven == null) {
            this.OriginalLessonContentGiven = "";
        } else {
            this.OriginalLessonContentGiven = this.LessonContentGiven;
        }
    }

    public Boolean getOriginalGivenClassConfirmation() {
        return OriginalGivenClassConfirmation;
    }

    public void setOriginalGivenClassConfirmation(Boolean originalGivenClassConfirmation) {
        this.OriginalGivenClassConfirmation = originalGivenClassConfirmation;
    }

    public String getOriginalLessonContentGiven() {
        return OriginalLessonContentGiven;
    }

    public void setOriginalLessonContentGiven(String originalLessonContentGiven) {
        this.OriginalLessonContentGiven = originalLessonContentGiven;
    }
}
