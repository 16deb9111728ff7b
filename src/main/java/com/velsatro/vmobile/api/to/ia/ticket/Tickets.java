/*
 * Represents one ticket received as JSON, with its request text, discussion, solution, status,
 * ids, open and closing dates, name, current step, an interaction flag and a list of ticket
 * parameters. The JSON constructor maps every string field to Java null when its key is absent or
 * JSON null. It reads AllowInteraction as a double and builds the parameter list, passing each
 * element to the Parameters class in this package. The no-argument constructor leaves every field
 * at its default, including a null parameter list, for callers that fill it through setters.
 */
package com.velsatro.vmobile.api.to.ia.ticket;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tickets extends To {

    private String                      request;
    private String                      discussion;
    private String                      closingDate;
    private String                      solution;
    private String                      status;
    private String                      id;
    private String                      idUI;
    private String                      openDate;
    private String                      name;
    private String                      currentStep;
    /**
     * Kept as a double. The constructor stores NaN when AllowInteraction is missing, JSON null or
     * not a number, so a check such as getAllowInteraction() == 1 is false then.
     */
    private double                      allowInteraction;
    private ArrayList<Parameters>       parameters;

    public Tickets(){         }

    public Tickets(JSONObject jsonObject)
    {
        // isNull covers both an absent key and a JSON null, so for a ticket sent without a
        // ClosingDate, getClosingDate() returns null rather than a string.
        this.request            = jsonObject.isNull("Request")          ? null : jsonObject.optString("Request");
        this.discussion         = jsonObject.isNull("Discussion")       ? null : jsonObject.optString("Discussion");
        this.closingDate        = jsonObject.isNull("ClosingDate")      ? null : jsonObject.optString("ClosingDate");
        this.solution           = jsonObject.isNull("Solution")         ? null : jsonObject.optString("Solution");
        this.status             = jsonObject.isNull("Status")           ? null : jsonObject.optString("Status");
        this.id                 = jsonObject.isNull("Id")               ? null : jsonObject.optString("Id");
        this.idUI               = jsonObject.isNull("IdUI")             ? null : jsonObject.optString("IdUI");
        this.openDate           = jsonObject.isNull("OpenDate")         ? null : jsonObject.optString("OpenDate");
        this.name               = jsonObject.isNull("Name")             ? null : jsonObject.optString("Name");
        this.currentStep        = jsonObject.isNull("CurrentStep")      ? null : jsonObject.optString("CurrentStep");
        this.allowInteraction   = jsonObject.optDouble("AllowInteraction");
        // Built fresh on each JSON construction, so getParameters() does not return null for a
        // ticket made from JSON, only an empty list when nothing usable is found.
        this.parameters         = new ArrayList<>();
        JSONArray parametersArray = jsonObject.optJSONArray("Parameters");
        // Parameters may arrive as an array or as a single object. An array of three objects and
        // one string gives three entries in order, a single object gives one, and a missing key
        // gives none.
        if (parametersArray != null) {
            int len = parametersArray.length();
            for (int i=0;i<len;i++){
                JSONObject parametersObj = parametersArray.optJSONObject(i);
                if (parametersObj != null) {
                    this.parameters.add(new Parameters(parametersObj));
                }
            }
        } else {
            JSONObject parametersObj = jsonObject.optJSONObject("Parameters");
            if (parametersObj != null) {
                this.parameters.add(new Parameters(parametersObj));
            }
        }

    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getDiscussion() {
        return discussion;
    }

    public void setDiscussion(String discussion) {
        this.discussion = discussion;
    }

    public String getClosingDate() {
        return closingDate;
    }

    public void setClosingDate(String closingDate) {
        this.closingDate = closingDate;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAllowInteraction() {
        return allowInteraction;
    }

    public void setAllowInteraction(double allowInteraction) {
        this.allowInteraction = allowInteraction;
    }

    /**
     * Returns the list held by this ticket, not a copy, so adding to or clearing it changes the
     * ticket itself.
     */
    public ArrayList<Parameters> getParameters() {
        return parameters;
    }

    public void setParameters(ArrayList<Parameters> parameters) {
        this.parameters = parameters;
    }

    public String getIdUI() {
        return idUI;
    }

    public void setIdUI(String idUI) {
        this.idUI = idUI;
    }

    public String getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(String currentStep) {
        this.currentStep = currentStep;
    }
}
