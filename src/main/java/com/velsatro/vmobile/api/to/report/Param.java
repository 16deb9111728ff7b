package com.velsatro.vmobile.api.to.report;

/**
 * A report parameter with the value(s) the user gave it; the name is the parameter's own.
 */
public class Param {

	private Object values;
	private ReportParam reportParam;

	public Param(Object values, ReportParam reportParam) {
		this.values = values;
		this.reportParam = reportParam;
	}

	/**
	 * reportParam must not be null, since the name is read from it and is not stored in this
	 * class.
	 */
	public String getName() {
		return reportParam.getNome();
	}

	public Object getValues() {
		return values;
	}

	public ReportParam getReportParam() {
		return reportParam;
	}
}
