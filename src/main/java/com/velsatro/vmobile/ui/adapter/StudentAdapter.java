package com.velsatro.vmobile.ui.adapter;

import com.velsatro.vmobile.api.to.attendance.Student;

/**
 * Holds the callback contract for attendance edits made on a student row. The rows themselves are
 * drawn by {@link StudentAdapterDynamic}, whose listener is this same contract.
 */
public class StudentAdapter {

	/**
	 * Called after a presence mark of the student was changed; the student's
	 * non-attendance dates already carry the change.
	 */
	public interface StudentAdapterListener {
		/**
		 * Called once per check box change, with the whole student rather than the one date.
		 */
		void onCheckedChanged(Student student);
	}
}
