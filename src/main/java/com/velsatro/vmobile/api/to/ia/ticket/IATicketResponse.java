/*
 * Builds a success flag, an error text and a list of tickets from a JSON reply.
 */
package com.velsatro.vmobile.api.to.ia.ticket;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IATicketResponse extends To {

	private boolean success;
	private String error;
	private ArrayList<Tickets> tickets;

	public IATicketResponse() {}

	public IATicketResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		// A missing Error gives an empty string, not null.
		this.error = json.optString("Error");
		this.tickets = new ArrayList<Tickets>();
		// Tickets may be an array or a single object, and both become a list. A missing key gives
		// an empty list, and non-object entries are skipped.
		JSONArray jsonTickets = json.optJSONArray("Tickets");
		if (jsonTickets != null) {
			for (int i = 0, qty = jsonTickets.length(); i < qty; i++) {
				JSONObject item = jsonTickets.optJSONObject(i);
				if (item != null) this.tickets.add(new Tickets(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Tickets");
			if (item != null) this.tickets.add(new Tickets(item));
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public ArrayList<Tickets> getTickets() {
		return tickets;
	}
}
