/*
 * Collects the students who received a class post, along with the success flag and error texts of
 * the reply, parsed from a JSON object. Both constructors start items as an empty list, so
 * getItems returns a list unless setItems replaced it with null.
 */
package com.velsatro.vmobile.api.to.schoolclassposts;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolClassPostReceiversResponse extends To {

	private ArrayList<SchoolClassPostReceiver> items;
	private boolean success;	
	private String error;
	private String errorDetailed;
	
	public SchoolClassPostReceiversResponse(JSONObject json) {
		this.error = json.optString("Error");
		this.errorDetailed = json.optString("ErrorDetailed");
		this.success = json.optBoolean("Success");
		
		items = new ArrayList<SchoolClassPostReceiver>();
		
		// Items may arrive as an array or as a single object; both shapes end up in the same list,
		// and a missing key leaves it empty.
		JSONArray array = json.optJSONArray("Items");		
		if (array != null) {
			int len = array.length();
			for (int i=0; i<len; i++) {
				JSONObject obj = array.optJSONObject(i);
				// Array elements that are not objects are skipped rather than failing the whole
				// parse.
				if (obj != null) {
					items.add(new SchoolClassPostReceiver(obj));
				}
			}
		} else {
			JSONObject obj = json.optJSONObject("Items");
			if (obj != null) {
				items.add(new SchoolClassPostReceiver(obj));
			}
		}
	}

	
	public SchoolClassPostReceiversResponse() {
		items = new ArrayList<SchoolClassPostReceiver>();
	}
	
	public ArrayList<SchoolClassPostReceiver> getItems() {
		return items;
	}

	public void setItems(ArrayList<SchoolClassPostReceiver> items) {
		this.items = items;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorDetailed() {
		return errorDetailed;
	}

	public void setErrorDetailed(String errorDetailed) {
		this.errorDetailed = errorDetailed;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
