/*
 * One finance entry read from a JSONObject, with the due date and bar code kept as strings and the
 * status as an untranslated int.
 */
package com.velsatro.vmobile.api.to.schoolfinance;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Entries extends To {

	private int id;
	private String description;
	private String dueDate;
	private double value;
	private int status;
	private String invoiceBarCode;
	private int invoiceDoc;

	public Entries() {}

	public Entries(JSONObject json) {
		this.id = json.optInt("Id");
		this.description = json.optString("Description");
		this.dueDate = json.optString("DueDate");
		// optDouble gives NaN, not 0, when Value is missing, so a sum over entries that includes
		// such an entry turns NaN.
		this.value = json.optDouble("Value");
		this.status = json.optInt("Status");
		// Null when InvoiceBarCode is missing or JSON null, so callers can tell no bar code from
		// an empty one.
		this.invoiceBarCode = json.isNull("InvoiceBarCode") ? null : json.optString("InvoiceBarCode");
		this.invoiceDoc = json.optInt("InvoiceDoc");
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getDueDate() {
		return dueDate;
	}

	public double getValue() {
		return value;
	}

	public int getStatus() {
		return status;
	}

	public String getInvoiceBarCode() {
		return invoiceBarCode;
	}

	public int getInvoiceDoc() {
		return invoiceDoc;
	}
}
