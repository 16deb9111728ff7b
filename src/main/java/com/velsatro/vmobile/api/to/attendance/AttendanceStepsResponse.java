/*
 * Carries a list of attendance steps and a list of SubClass entries through plain getters and
 * setters. The nested AttendanceStep keeps its dates and id as strings and prints as its name.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class AttendanceStepsResponse extends To {
    private List<AttendanceStep> AttendanceSteps;
    private List<SubClass> SubClasses;

    /**
     * Returns the stored list itself, so it is null until set, and edits to the returned list
     * change this object.
     */
    public List<AttendanceStep> getAttendanceSteps() {
        return AttendanceSteps;
    }

    public void setAttendanceSteps(List<AttendanceStep> attendanceSteps) {
        this.AttendanceSteps = attendanceSteps;
    }

    public List<SubClass> getSubClasses() {
        return SubClasses;
    }

    public void setSubClasses(List<SubClass> subClasses) {
        this.SubClasses = subClasses;
    }

    /**
     * Step entry whose start and end dates are kept as raw strings; no format is checked here.
     */
    public static class AttendanceStep {
        /** Identificador utilizado para dizer que a aplicação não encontrou etapas. */
        public static final String INVALID_STEP_ID = "-1";

        private String EndDate;
        private String StartDate;
        private String AttendanceStepId;
        private String AttendanceStepName;

        public String getAttendanceStepId() {
            return AttendanceStepId;
        }

        public void setAttendanceStepId(String attendanceStepId) {
            this.AttendanceStepId = attendanceStepId;
        }

        public String getAttendanceStepName() {
            return AttendanceStepName;
        }

        public void setAttendanceStepName(String attendanceStepName) {
            this.AttendanceStepName = attendanceStepName;
        }

        public String getEndDate() {
            return EndDate;
        }

        public void setEndDate(String endDate) {
            this.EndDate = endDate;
        }

        public String getStartDate() {
            return StartDate;
        }

        public void setStartDate(String startDate) {
            this.StartDate = startDate;
        }

        /**
         * Returns only the step name, so printing or concatenating a step shows its name, or null
         * when no name was set.
         */
        @Override
        public String toString() {
            return AttendanceStepName;
        }
    }
}
