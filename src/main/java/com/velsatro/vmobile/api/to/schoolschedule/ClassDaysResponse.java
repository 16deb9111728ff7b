/*
 * Holds the days on which a class meets, each kept as its raw date text.
 */
package com.velsatro.vmobile.api.to.schoolschedule;

import com.velsatro.vmobile.api.to.To;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ClassDaysResponse extends To {

	private List<ClassDay> ClassDays;
	
	public List<ClassDay> getClassDays() {
		return ClassDays;
	}

	public void setClassDays(List<ClassDay> classDays) {
		ClassDays = classDays;
	}

	public static class ClassDay {
		public static final String INVALID_DAY = "selecione uma data";
		private String Date;

		public String getDate() {
			return Date;
		}

		public void setDate(String date) {
			Date = date;
		}
		
		/**
		 * Dates in yyyyMMdd form are shown as dd/MM/yyyy; the placeholder INVALID_DAY passes
		 * through unchanged, and text that fails to parse is logged and returned as it was.
		 */
		@Override
		public String toString() {
			String res = Date;
			
			if (!res.equals(INVALID_DAY)) {
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");

				try {
					res = new SimpleDateFormat("dd/MM/yyyy").format(sdf1.parse(Date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			return res;
		}
	}
}
