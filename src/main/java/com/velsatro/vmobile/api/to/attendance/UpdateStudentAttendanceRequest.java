/*
 * Request body for updating student attendance: an attendance step id, given classes, and start
 * and end dates as strings, plus student and school-time lists.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;
import java.util.List;

public class UpdateStudentAttendanceRequest extends To {
    private String AttendanceStepId;
    private String GivenClasses;
    private String StartAttendanceDate;
    private String EndAttendanceDate;
    private List<Student> Students;
    /**
     * SchoolTime here is the package-level type. Its original-value fields are transient, so Java
     * serialization and Gson's defaults skip them, leaving only the current values in the output.
     */
    private List<SchoolTime> SchoolTimes;

    /**
     * Both list getters create and store an empty list when the field is null, so items added to
     * the returned list stay in this request.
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
}
