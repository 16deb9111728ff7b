/*
 * Parses a finance reply into a success flag and a list of Entries. Entries may be an array, a
 * single object giving a one-element list, or absent giving an empty list.
 */
package com.velsatro.vmobile.api.to.schoolfinance;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolEntriesResponse extends To {

	private boolean success;
	private ArrayList<Entries> entries;

	public SchoolEntriesResponse() {}

	public SchoolEntriesResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		this.entries = new ArrayList<Entries>();
		JSONArray jsonEntries = json.optJSONArray("Entries");
		if (jsonEntries != null) {
			for (int i = 0, qty = jsonEntries.length(); i < qty; i++) {
				// Non-object elements, such as a JSON null, are skipped, so the list can be
				// shorter than the array.
				JSONObject item = jsonEntries.optJSONObject(i);
				if (item != null) this.entries.add(new Entries(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Entries");
			if (item != null) this.entries.add(new Entries(item));
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public ArrayList<Entries> getEntries() {
		return entries;
	}
}
