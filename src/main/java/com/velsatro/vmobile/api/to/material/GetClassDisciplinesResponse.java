/*
 * Holds the result of fetching class disciplines: error and warning text, a success flag, and a
 * list of Discipline entries, each a code and a name. It has no JSON constructor, so fields stay
 * null or false until the setters fill them, and the list getter returns the stored list itself.
 */
package com.velsatro.vmobile.api.to.material;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class GetClassDisciplinesResponse extends To {
    private String Error;
    private boolean Success;
    private String Warning;
    private List<Discipline> ClassDisciplines;

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getWarning() {
        return Warning;
    }

    public void setWarning(String warning) {
        Warning = warning;
    }

    public List<Discipline> getClassDisciplines() {
        return ClassDisciplines;
    }

    public void setClassDisciplines(List<Discipline> classDisciplines) {
        ClassDisciplines = classDisciplines;
    }

    public static class Discipline {
        /**
         * Codes of this kind also appear as ClassDisciplineCode on DisciplineFile and on the
         * notification Payload.
         */
        private String ClassDisciplineCode;
        private String DisciplineName;

        public String getClassDisciplineCode() {
            return ClassDisciplineCode;
        }

        public void setClassDisciplineCode(String classDisciplineCode) {
            ClassDisciplineCode = classDisciplineCode;
        }

        public String getDisciplineName() {
            return DisciplineName;
        }

        public void setDisciplineName(String disciplineName) {
            DisciplineName = disciplineName;
        }
    }
}
