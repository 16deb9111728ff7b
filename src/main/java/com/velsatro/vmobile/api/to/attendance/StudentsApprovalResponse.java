/*
 * Holds a student-approval query result: error and warning text, a success flag, a web-frequency
 * flag, school times and students. Inside this class the nested SchoolTime, with only hour, id and
 * date, shadows the package's SchoolTime. The SchoolTimes list here therefore holds the nested
 * type, not the one with edit tracking.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;
import java.util.List;

public class StudentsApprovalResponse extends To {
    private String Error;
    private boolean Success;
    private String Warning;
    private boolean FrequencyAvailableWeb;
    private List<SchoolTime> SchoolTimes;
    private List<Student> Students;

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        this.Error = error;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        this.Success = success;
    }

    public String getWarning() {
        return Warning;
    }

    public void setWarning(String warning) {
        this.Warning = warning;
    }

    public boolean isFrequencyAvailableWeb() {
        return FrequencyAvailableWeb;
    }

    public void setFrequencyAvailableWeb(boolean frequencyAvailableWeb) {
        this.FrequencyAvailableWeb = frequencyAvailableWeb;
    }

    /**
     * Creates and stores an empty list when none was set, so this getter never returns null.
     */
    public List<SchoolTime> getSchoolTimes() {
        if (SchoolTimes == null) {
            SchoolTimes = new ArrayList<>();
        }
        return SchoolTimes;
    }

    public void setSchoolTimes(List<SchoolTime> schoolTimes) {
        this.SchoolTimes = schoolTimes;
    }

    /**
     * Unlike getSchoolTimes, this returns the field as it is, so it can be null.
     */
    public List<Student> getStudents() {
        return Students;
    }

    public void setStudents(List<Student> students) {
        this.Students = students;
    }

    /**
     * All three values are kept as strings, and no date or hour format is checked.
     */
    public static class SchoolTime {
        private String Hour;
        private String SchoolTimeId;
        private String Date;

        public String getDate() {
            return Date;
        }

        public void setDate(String date) {
            this.Date = date;
        }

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
    }
}
