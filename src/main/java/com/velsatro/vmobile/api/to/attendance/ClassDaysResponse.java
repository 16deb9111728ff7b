/*
 * Wraps a list of ClassDay entries whose toString turns the stored date string into a display
 * form.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ClassDaysResponse extends To {
    private List<ClassDay> ClassDays;

    public List<ClassDay> getClassDays() {
        return ClassDays;
    }

    public void setClassDays(List<ClassDay> days) {
        this.ClassDays = days;
    }

    public static class ClassDay {
        /** Valor utilizado quando nenhuma data foi selecionada; não é formatado em {@link #toString()}. */
        public static final String INVALID_DAY = "selecione uma data";

        private String Date;

        public String getDate() {
            return Date;
        }

        public void setDate(String date) {
            Date = date;
        }

        @Override
        public String toString() {
            // Date must not be null, because the equals call below would throw a
            // NullPointerException.
            String result = Date;

            // The sentinel text is returned as it is. Any other value is read as eight digits for
            // year, month and day, then rewritten as day/month/year with slashes.
            if (!result.equals(INVALID_DAY)) {
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
                    result = outputFormat.format(inputFormat.parse(Date));
                } catch (ParseException ex) {
                    // On a parse failure the stack trace is printed and the raw Date string is
                    // returned unchanged.
                    ex.printStackTrace();
                }
            }
            return result;
        }
    }
}
