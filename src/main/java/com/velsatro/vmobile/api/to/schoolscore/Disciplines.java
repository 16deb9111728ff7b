/*
 * Turns one discipline entry of a parsed JSON score response into a bean. The JSON constructor
 * copies the scalar fields and builds the Steps and Absenses lists, handing each nested object to
 * that type's own JSON constructor. Getters and setters then expose every field. Missing keys
 * never throw: strings fall back to empty, doubles to NaN and lists to empty. Steps parses its
 * SchoolTests the same way, so one constructor call fills the whole subtree.
 */
package com.velsatro.vmobile.api.to.schoolscore;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Disciplines extends To {
    /**
     * Null when TotalGrades is absent or JSON null; otherwise the value as text, so a numeric
     * grade of 7.5 is kept as "7.5".
     */
    private String totalGrades;
    /**
     * NaN, not zero, when TotalAbsences is missing or not numeric, because that is optDouble's
     * default; every comparison with NaN is false.
     */
    private double totalAbsences;
    private String classDisciplineName;
    private String classDisciplineCode;
    private double classDisciplineStatus;
    private ArrayList<Steps> steps;
    private ArrayList<Absenses> absenses;
    private String formula;
    private String averageGradeClass;
    private double absencesLimit;
    private String absencesText;

    /**
     * Leaves every field at its Java default, so getSteps and getAbsenses return null here, unlike
     * after the JSON constructor.
     */
    public Disciplines() {}

    public Disciplines(JSONObject json) {
        super();
        
        // isNull is checked first because optString turns a missing or null value into the empty
        // string; this keeps a null grade distinct from an empty one.
        this.totalGrades = json.isNull("TotalGrades") ? null : json.optString("TotalGrades");
        this.totalAbsences = json.optDouble("TotalAbsences");
        this.classDisciplineName = json.optString("ClassDisciplineName");
        this.classDisciplineCode = json.optString("ClassDisciplineCode");
        this.classDisciplineStatus = json.optDouble("ClassDisciplineStatus");
        this.steps = new ArrayList<Steps>();
        // optJSONArray returns null when the key is missing or holds something other than an
        // array, so a single object under Steps falls through to the else branch.
        Object jsonStepsObj = json.optJSONArray("Steps");
        if (jsonStepsObj != null) {
            // Array
            JSONArray jsonSteps = (JSONArray) jsonStepsObj;
            for (int stStepsIdx = 0, enStepsIdx = jsonSteps.length(); stStepsIdx < enStepsIdx; stStepsIdx++) {
                JSONObject jsonStep = jsonSteps.optJSONObject(stStepsIdx);
                // Elements that are not objects, such as numbers, strings or nulls, are skipped,
                // so the list can be shorter than the JSON array.
                if (jsonStep == null) continue;
                this.steps.add(new Steps(jsonStep));
            }
        } else {
            // Not array
            JSONObject jsonStep = json.optJSONObject("Steps");
            // A lone object becomes a one-element list; any other value leaves steps empty rather
            // than null.
            if (jsonStep != null) {
                this.steps.add(new Steps(jsonStep));
            }
        }
        // Uses the same array-or-single-object handling as steps.
        this.absenses = new ArrayList<Absenses>();
        Object jsonAbsensesObj = json.optJSONArray("Absenses");
        if (jsonAbsensesObj != null) {
            // Array
            JSONArray jsonAbsenses = (JSONArray) jsonAbsensesObj;
            for (int stAbsensesIdx = 0, enAbsensesIdx = jsonAbsenses.length(); stAbsensesIdx < enAbsensesIdx; stAbsensesIdx++) {
                JSONObject jsonAbsense = jsonAbsenses.optJSONObject(stAbsensesIdx);
                if (jsonAbsense == null) continue;
                this.absenses.add(new Absenses(jsonAbsense));
            }
        } else {
            // Not array
            JSONObject jsonAbsense = json.optJSONObject("Absenses");
            if (jsonAbsense != null) {
                this.absenses.add(new Absenses(jsonAbsense));
            }
        }
        // A missing Formula yields the empty string, not null, unlike totalGrades.
        this.formula = json.optString("Formula");
        this.averageGradeClass = json.isNull("AverageGradeClass") ? null : json.optString("AverageGradeClass");
        // A missing AbsencesLimit gives NaN, so with totalAbsences at 3.0 a test such as 3.0 >
        // absencesLimit is false.
        this.absencesLimit = json.optDouble("AbsencesLimit");
        this.absencesText = json.optString("AbsencesText");
    }

    public String getTotalGrades() {
        return this.totalGrades;
    }

    public void setTotalGrades(String totalGrades) {
        this.totalGrades = totalGrades;
    }

    public double getTotalAbsences() {
        return this.totalAbsences;
    }

    public void setTotalAbsences(double totalAbsences) {
        this.totalAbsences = totalAbsences;
    }

    public String getClassDisciplineName() {
        return this.classDisciplineName;
    }

    public void setClassDisciplineName(String classDisciplineName) {
        this.classDisciplineName = classDisciplineName;
    }

    public String getClassDisciplineCode() {
        return this.classDisciplineCode;
    }

    public void setClassDisciplineCode(String classDisciplineCode) {
        this.classDisciplineCode = classDisciplineCode;
    }

    public double getClassDisciplineStatus() {
        return this.classDisciplineStatus;
    }

    public void setClassDisciplineStatus(double classDisciplineStatus) {
        this.classDisciplineStatus = classDisciplineStatus;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this object.
     */
    public ArrayList<Steps> getSteps() {
        return this.steps;
    }

    /**
     * Stores the given reference as is; passing null makes later getSteps calls return null.
     */
    public void setSteps(ArrayList<Steps> steps) {
        this.steps = steps;
    }

    public ArrayList<Absenses> getAbsenses() {
        return this.absenses;
    }

    public void setAbsenses(ArrayList<Absenses> absenses) {
        this.absenses = absenses;
    }

    public String getFormula() {
        return this.formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getAverageGradeClass() {
        return this.averageGradeClass;
    }

    public void setAverageGradeClass(String averageGradeClass) {
        this.averageGradeClass = averageGradeClass;
    }

    public double getAbsencesLimit() {
        return this.absencesLimit;
    }

    public void setAbsencesLimit(double absencesLimit) {
        this.absencesLimit = absencesLimit;
    }

    public String getAbsencesText() {
        return this.absencesText;
    }

    public void setAbsencesText(String absencesText) {
        this.absencesText = absencesText;
    }

}
