/*
 * Request body for updating student approval: an attendance step id, given classes, a start and an
 * end date, a web-frequency value and the students. All scalar values are strings, and none of
 * their formats are checked.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;
import java.util.List;

public class UpdateStudentApprovalRequest extends To {
    private String AttendanceStepId;
    private String GivenClasses;
    private String StartAttendanceDate;
    private String EndAttendanceDate;
    /**
     * Held as a String here, while StudentsApprovalResponse holds a boolean of the same name, so
     * copying between them needs a conversion.
     */
    private String FrequencyAvailableWeb;
    private List<Student> Students;

    /**
     * Creates and stores an empty list on first access, so students can be added through the
     * returned list without calling setStudents.
     */
    public List<Student> getStudents() {
        if (Students == null) {
            Students = new ArrayList<>();
        }
        return Students;
    }

    public void setStudents(List<Student> students) {
        this.Students = students;
    }

    public String getAttendanceStepId() {
        return AttendanceStepId;
    }

    public void setAttendanceStepId(String attendanceStepId) {
        this.AttendanceStepId = attendanceStepId;
    }

    public String getGivenClasses() {
        return GivenClasses;
    }

    public void setGivenClasses(String givenClasses) {
        this.GivenClasses = givenClasses;
    }

    public String getStartAttendanceDate() {
        return StartAttendanceDate;
    }

    public void setStartAttendanceDate(String startAttendanceDate) {
        this.StartAttendanceDate = startAttendanceDate;
    }

    public String getEndAttendanceDate() {
        return EndAttendanceDate;
    }

    public void setEndAttendanceDate(String endAttendanceDate) {
        this.EndAttendanceDate = endAttendanceDate;
    }

    public String getFrequencyAvailableWeb() {
        return FrequencyAvailableWeb;
    }

    public void setFrequencyAvailableWeb(String frequencyAvailableWeb) {
        this.FrequencyAvailableWeb = frequencyAvailableWeb;
    }
}
