/*
 * Parses one step of a discipline, as built by Disciplines, into a bean. It holds text fields, an
 * absence count and a list of SchoolTests, each created by passing a nested object to that type's
 * constructor. As with the other lists in this package, SchoolTests may arrive as an array or as a
 * single object, and a missing key gives an empty list. Getters and setters expose the fields
 * directly.
 */
package com.velsatro.vmobile.api.to.schoolscore;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Steps extends To {
    private String stepDescription;
    /**
     * Null when TotalGrades is missing or JSON null, otherwise its text form.
     */
    private String totalGrades;
    /**
     * NaN when TotalAbsences is missing or not a number.
     */
    private double totalAbsences;
    private String stepName;
    private ArrayList<SchoolTests> schoolTests;
    private String stepType;
    private String averageGradeClassStep;

    /**
     * Fields stay at their defaults, so schoolTests is null until set.
     */
    public Steps() {}

    public Steps(JSONObject json) {
        super();
        
        this.stepDescription = json.optString("StepDescription");
        this.totalGrades = json.isNull("TotalGrades") ? null : json.optString("TotalGrades");
        this.totalAbsences = json.optDouble("TotalAbsences");
        this.stepName = json.optString("StepName");
        this.schoolTests = new ArrayList<SchoolTests>();
        // A value that is not an array makes this null and sends parsing to the single-object
        // branch.
        Object jsonSchoolTestsObj = json.optJSONArray("SchoolTests");
        if (jsonSchoolTestsObj != null) {
            // Array
            JSONArray jsonSchoolTests = (JSONArray) jsonSchoolTestsObj;
            for (int stSchoolTestsIdx = 0, enSchoolTestsIdx = jsonSchoolTests.length(); stSchoolTestsIdx < enSchoolTestsIdx; stSchoolTestsIdx++) {
                JSONObject jsonSchoolTest = jsonSchoolTests.optJSONObject(stSchoolTestsIdx);
                // Non-object entries are dropped; for an array of an object, the number 5 and
                // another object, the list holds two SchoolTests.
                if (jsonSchoolTest == null) continue;
                this.schoolTests.add(new SchoolTests(jsonSchoolTest));
            }
        } else {
            // Not array
            JSONObject jsonSchoolTest = json.optJSONObject("SchoolTests");
            if (jsonSchoolTest != null) {
                this.schoolTests.add(new SchoolTests(jsonSchoolTest));
            }
        }
        this.stepType = json.optString("StepType");
        // Checked with isNull so an absent class average stays null instead of becoming the empty
        // string that optString would give.
        this.averageGradeClassStep = json.isNull("AverageGradeClassStep") ? null : json.optString("AverageGradeClassStep");
    }

    public String getStepDescription() {
        return this.stepDescription;
    }

    public void setStepDescription(String stepDescription) {
        this.stepDescription = stepDescription;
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

    public String getStepName() {
        return this.stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    /**
     * Returns the live list reference, so edits through it change this step.
     */
    public ArrayList<SchoolTests> getSchoolTests() {
        return this.schoolTests;
    }

    public void setSchoolTests(ArrayList<SchoolTests> schoolTests) {
        this.schoolTests = schoolTests;
    }

    public String getStepType() {
        return this.stepType;
    }

    public void setStepType(String stepType) {
        this.stepType = stepType;
    }

    public String getAverageGradeClassStep() {
        return this.averageGradeClassStep;
    }

    public void setAverageGradeClassStep(String averageGradeClassStep) {
        this.averageGradeClassStep = averageGradeClassStep;
    }

}
