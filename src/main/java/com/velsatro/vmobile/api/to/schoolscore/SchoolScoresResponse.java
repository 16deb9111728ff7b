/*
 * Holds the top-level result of a school score request. The JSON constructor reads the Error and
 * Success values and fills lists of Disciplines and Subtitles, handing each nested object to that
 * type's constructor, which in turn parses steps, absences and tests. A key holding one object
 * instead of an array still yields a one-element list, and a missing key yields an empty one.
 * Getters and setters expose the fields directly.
 */
package com.velsatro.vmobile.api.to.schoolscore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolScoresResponse {
    private String error;
    private boolean success;
    private ArrayList<Disciplines> disciplines;
    private ArrayList<Subtitles> subtitles;

    /**
     * Leaves error null, success false and both lists null.
     */
    public SchoolScoresResponse() {}

    public SchoolScoresResponse(JSONObject json) {
        super();
        
        // Error becomes the empty string when absent, so after parsing, test it for emptiness
        // rather than for null.
        this.error = json.optString("Error");
        // A missing or non-boolean Success reads as false.
        this.success = json.optBoolean("Success");
        this.disciplines = new ArrayList<Disciplines>();
        Object jsonDisciplinesObj = json.optJSONArray("Disciplines");
        if (jsonDisciplinesObj != null) {
            // Array
            JSONArray jsonDisciplines = (JSONArray) jsonDisciplinesObj;
            for (int stDisciplinesIdx = 0, enDisciplinesIdx = jsonDisciplines.length(); stDisciplinesIdx < enDisciplinesIdx; stDisciplinesIdx++) {
                JSONObject jsonDiscipline = jsonDisciplines.optJSONObject(stDisciplinesIdx);
                // Non-object elements are skipped, so positions in the list need not match those
                // in the JSON array.
                if (jsonDiscipline == null) continue;
                this.disciplines.add(new Disciplines(jsonDiscipline));
            }
        } else {
            // Not array
            JSONObject jsonDiscipline = json.optJSONObject("Disciplines");
            // A single Disciplines object, rather than an array, becomes a one-element list.
            if (jsonDiscipline != null) {
                this.disciplines.add(new Disciplines(jsonDiscipline));
            }
        }
        this.subtitles = new ArrayList<Subtitles>();
        Object jsonSubtitlesObj = json.optJSONArray("Subtitles");
        if (jsonSubtitlesObj != null) {
            // Array
            JSONArray jsonSubtitles = (JSONArray) jsonSubtitlesObj;
            for (int stSubtitlesIdx = 0, enSubtitlesIdx = jsonSubtitles.length(); stSubtitlesIdx < enSubtitlesIdx; stSubtitlesIdx++) {
                JSONObject jsonSubtitle = jsonSubtitles.optJSONObject(stSubtitlesIdx);
                if (jsonSubtitle == null) continue;
                this.subtitles.add(new Subtitles(jsonSubtitle));
            }
        } else {
            // Not array
            JSONObject jsonSubtitle = json.optJSONObject("Subtitles");
            if (jsonSubtitle != null) {
                this.subtitles.add(new Subtitles(jsonSubtitle));
            }
        }
    }

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean getSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns the stored list itself; the JSON constructor never leaves it null, but the
     * no-argument constructor does.
     */
    public ArrayList<Disciplines> getDisciplines() {
        return this.disciplines;
    }

    public void setDisciplines(ArrayList<Disciplines> disciplines) {
        this.disciplines = disciplines;
    }

    public ArrayList<Subtitles> getSubtitles() {
        return this.subtitles;
    }

    public void setSubtitles(ArrayList<Subtitles> subtitles) {
        this.subtitles = subtitles;
    }

}
