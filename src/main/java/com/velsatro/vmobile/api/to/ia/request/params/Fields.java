/*
 * Represents a form field read from JSON. It holds an id, a name, a type, a display order,
 * required and visible values, a current value that can be overwritten through setValue, and the
 * list of lookup choices.
 */
package com.velsatro.vmobile.api.to.ia.request.params;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fields extends To {

	private String id;
	private String name;
	private int type;
	private int displayOrder;
	private double required;
	private double visible;
	private String value;
	private ArrayList<LookupValues> lookupValues;

	public Fields() {}

	public Fields(JSONObject json) {
		this.id = json.optString("Id");
		this.name = json.optString("Name");
		this.type = json.optInt("Type");
		this.displayOrder = json.optInt("DisplayOrder");
		// Required and Visible are read as doubles. A missing key gives NaN, and any comparison
		// with NaN is false.
		this.required = json.optDouble("Required");
		this.visible = json.optDouble("Visible");
		// isNull is true for both an absent key and JSON null, and both store null. So a null
		// value means no value was sent.
		this.value = json.isNull("Value") ? null : json.optString("Value");
		this.lookupValues = new ArrayList<LookupValues>();
		// LookupValues may be an array or a single object, and both become a list. A missing key
		// gives an empty list, and non-object entries are skipped.
		JSONArray jsonLookupValues = json.optJSONArray("LookupValues");
		if (jsonLookupValues != null) {
			for (int i = 0, qty = jsonLookupValues.length(); i < qty; i++) {
				JSONObject item = jsonLookupValues.optJSONObject(i);
				if (item != null) this.lookupValues.add(new LookupValues(item));
			}
		} else {
			JSONObject item = json.optJSONObject("LookupValues");
			if (item != null) this.lookupValues.add(new LookupValues(item));
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public double getRequired() {
		return required;
	}

	public double getVisible() {
		return visible;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ArrayList<LookupValues> getLookupValues() {
		return lookupValues;
	}
}
