/*
 * Models a notification payload read or written by Gson, with each field bound to a JSON key by
 * @SerializedName rather than by its Java name. The short key A carries the type code, whose
 * values the PAYLOAD_TYPE constants spell out. P carries free-form parameters, kept as a raw Gson
 * JsonObject. The remaining fields are plain strings, dates included, and none of them is parsed
 * or checked here.
 */
package com.velsatro.vmobile.api.to.notification;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

public class Payload extends To {

    /**
     * These are two-letter codes for payloadType; since they are Strings, compare them with
     * equals.
     */
    public static final String PAYLOAD_TYPE_PESQUISA = "PS";
    public static final String PAYLOAD_TYPE_ALERT = "AL";
    public static final String PAYLOAD_TYPE_REPORT = "RP";
    public static final String PAYLOAD_TYPE_MATERIAL = "MT";

    @SerializedName("IdPesquisa")
    private String idPesquisa;

    /**
     * The JSON key is Host, not surveyHost, so renaming the field is harmless but changing the
     * annotation string breaks the mapping.
     */
    @SerializedName("Host")
    private String surveyHost;

    @SerializedName("A")
    private String payloadType;

    /**
     * Kept untyped so that whatever object arrives under P survives deserialization without
     * needing a class of its own. It is null when P is absent.
     */
    @SerializedName("P")
    private JsonObject parameters;

    @SerializedName("Title")
    private String title;

    /**
     * The field name is capitalised, but the annotation fixes the key, so Gson reads and writes
     * ClassDisciplineCode from the annotation whatever the field is called.
     */
    @SerializedName("ClassDisciplineCode")
    private String ClassDisciplineCode;

    @SerializedName("FileId")
    private String fileId;

    @SerializedName("FileName")
    private String fileName;

    @SerializedName("IdLayout")
    private String idLayout;

    @SerializedName("IdSql")
    private String idSql;

    /**
     * DataInicial and DataFinal stay raw strings, and no date format is enforced here.
     */
    @SerializedName("DataInicial")
    private String dataInicial;

    @SerializedName("DataFinal")
    private String dataFinal;

    @SerializedName("FileUrl")
    private String fileUrl;

    public String getIdPesquisa() {
        return idPesquisa;
    }

    public void setIdPesquisa(String idPesquisa) {
        this.idPesquisa = idPesquisa;
    }

    public String getSurveyHost() {
        return surveyHost;
    }

    public void setSurveyHost(String surveyHost) {
        this.surveyHost = surveyHost;
    }

    public String getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(String payloadType) {
        this.payloadType = payloadType;
    }

    public JsonObject getParameters() {
        return parameters;
    }

    public void setParameters(JsonObject parameters) {
        this.parameters = parameters;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClassDisciplineCode() {
        return ClassDisciplineCode;
    }

    public void setClassDisciplineCode(String classDisciplineCode) {
        ClassDisciplineCode = classDisciplineCode;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getIdSql() {
        return idSql;
    }

    public void setIdSql(String idSql) {
        this.idSql = idSql;
    }

    public String getIdLayout() {
        return idLayout;
    }

    public void setIdLayout(String idLayout) {
        this.idLayout = idLayout;
    }

    public String getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(String dataInicial) {
        this.dataInicial = dataInicial;
    }

    public String getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(String dataFinal) {
        this.dataFinal = dataFinal;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
