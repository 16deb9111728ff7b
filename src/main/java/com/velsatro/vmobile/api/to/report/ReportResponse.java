/*
 * Wraps the list of reports that Category.createByReports turns into a grouped tree.
 */
package com.velsatro.vmobile.api.to.report;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class ReportResponse extends To {
	private List<Report> Reports;

	public List<Report> getReports() {
		return Reports;
	}

	public void setReports(List<Report> reports) {
		Reports = reports;
	}
	
}
