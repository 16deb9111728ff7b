/*
 * Describes a student with an id, name, status, class code and a list of NonAttendanceDate
 * entries. Each NonAttendanceDate keeps its presence and justification values as strings. It also
 * has two transient flags, edited and inserted, that mark local changes; edited is flipped by the
 * presence and justification setters.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;
import java.util.List;

public class Student extends To {
    private String StudentId;
    private String StudentName;
    private String StudentStatus;
    private String StudentClassCode;
    private List<NonAttendanceDate> NonAttendanceDates;

    public String getStudentId() {
        return StudentId;
    }

    public void setStudentId(String studentId) {
        StudentId = studentId;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String studentName) {
        StudentName = studentName;
    }

    public String getStudentStatus() {
        return StudentStatus;
    }

    public void setStudentStatus(String studentStatus) {
        StudentStatus = studentStatus;
    }

    public String getStudentClassCode() {
        return StudentClassCode;
    }

    public void setStudentClassCode(String studentClassCode) {
        StudentClassCode = studentClassCode;
    }

    /**
     * Creates an empty list on first access and stores it, so callers never get null and items
     * they add stay in this student.
     */
    public List<NonAttendanceDate> getNonAttendanceDates() {
        if (NonAttendanceDates == null) {
            NonAttendanceDates = new ArrayList<>();
        }
        return NonAttendanceDates;
    }

    public void setNonAttendanceDates(List<NonAttendanceDate> nonAttendanceDates) {
        this.NonAttendanceDates = nonAttendanceDates;
    }

    public static class NonAttendanceDate {
        private String Date;
        private String Hour;
        private String SchoolTimeId;
        private String IsPresent;
        private String IsJustified;
        private String IsJustifiedNewValue;
        /**
         * Transient, so Java serialization and Gson's default settings leave both flags out of the
         * serialized record.
         */
        private transient boolean edited;
        private transient boolean inserted;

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

        public String getIsPresent() {
            return IsPresent;
        }

        public void setIsPresent(String isPresent) {
            // edited is inverted rather than set, so a second call returns it to false. This
            // setter and setIsJustifiedNewValue share the flag, so one call to each also leaves it
            // false.
            edited = !edited;
            this.IsPresent = isPresent;
        }

        public String getIsJustified() {
            return IsJustified;
        }

        public void setIsJustified(String isJustified) {
            this.IsJustified = isJustified;
        }

        public boolean isInserted() {
            return inserted;
        }

        /**
         * inserted changes only here and defaults to false for a new entry.
         */
        public void setInserted(boolean inserted) {
            this.inserted = inserted;
        }

        public boolean isEdited() {
            return edited;
        }

        /**
         * Stores the new justification apart from IsJustified, which keeps its earlier value, and
         * toggles edited the same way setIsPresent does.
         */
        public void setIsJustifiedNewValue(String isJustifiedNewValue) {
            edited = !edited;
            this.IsJustifiedNewValue = isJustifiedNewValue;
        }
    }
}
