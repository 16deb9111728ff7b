/*
 * Holds a student-attendance query result: error and warning text, a success flag, school times
 * and students.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;
import java.util.List;

public class StudentsAttendanceResponse extends To {
    private String Error;
    private boolean Success;
    private String Warning;
    /**
     * This class has no nested type of that name, so SchoolTime is the package-level type that
     * tracks original values for edit checks.
     */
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

    /**
     * Lazily creates and stores an empty list, so the result is never null.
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
     * Returns the field directly, so it is null until set.
     */
    public List<Student> getStudents() {
        return Students;
    }

    public void setStudents(List<Student> students) {
        this.Students = students;
    }
}
