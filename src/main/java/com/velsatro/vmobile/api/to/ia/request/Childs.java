/*
 * Builds a request option from a JSON object, including its nested delivery places and services.
 * Each of the two nested keys may arrive as an array or as a single object, and both forms are
 * normalized into a list, so the JSON constructor never leaves those lists null. Text fields the
 * server may send as null keep null, while id and name fall back to empty strings.
 */
package com.velsatro.vmobile.api.to.ia.request;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Childs extends To {
	
	private double justificationRequired;
	private String id;
	private String guideLines;
	private String justificationText;
	private ArrayList<DeliveryPlaces> deliveryPlaces;
	private String name;
	private String agreementText;
	private String description;
	private ArrayList<Services> services;
	
	public Childs() {}
	
	public Childs(JSONObject obj) {
		
		// optDouble returns NaN when JustificationRequired is missing, so a check such as value ==
		// 1 is false in that case.
		this.justificationRequired = obj.optDouble("JustificationRequired");
		this.id = obj.optString("Id");
		// isNull covers both a missing key and JSON null and maps either to null, so callers can
		// tell an absent text from an empty one.
		this.guideLines = obj.isNull("GuideLines") ? null : obj.optString("GuideLines");
		this.justificationText= obj.isNull("JustificationText") ? null : obj.optString("JustificationText");
		this.deliveryPlaces = new ArrayList<DeliveryPlaces>();
		JSONArray items = obj.optJSONArray("DeliveryPlaces");
		if (items != null) {
			// qty is read once before the loop. Elements that are not objects give null from
			// optJSONObject and are skipped, so an array holding one object and one number yields
			// a single place.
			for (int i = 0, qty = items.length(); i < qty; i++) {
				JSONObject item = items.optJSONObject(i);
				if (item != null)   deliveryPlaces.add(new DeliveryPlaces(item));
			}
		} else {
			// When the value is not an array, a lone object becomes a one-item list, and anything
			// else, including a missing key, leaves the list empty.
			JSONObject item = obj.optJSONObject("DeliveryPlaces");
			if (item != null)   deliveryPlaces.add(new DeliveryPlaces(item));
		}
		this.name = obj.optString("Name");
		this.agreementText = obj.isNull("AgreementText") ? null : obj.optString("AgreementText");
		this.description = obj.isNull("Description") ? null : obj.optString("Description");
		this.services = new ArrayList<Services>();
		JSONArray services_items = obj.optJSONArray("Services");
		if (services_items != null) {
			for (int i = 0, qty = services_items.length(); i < qty; i++) {
				JSONObject item = services_items.optJSONObject(i);
				if (item != null)   services.add(new Services(item));
			}
		} else {
			JSONObject item = obj.optJSONObject("Services");
			if (item != null)   services.add(new Services(item));
		}
	}
	
	public double getJustificationRequired() {
		return justificationRequired;
	}
	public void setJustificationRequired(double justificationRequired) {
		this.justificationRequired = justificationRequired;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGuideLines() {
		return guideLines;
	}
	public void setGuideLines(String guideLines) {
		this.guideLines = guideLines;
	}
	public String getJustificationText() {
		return justificationText;
	}
	public void setJustificationText(String justificationText) {
		this.justificationText = justificationText;
	}
	public ArrayList<DeliveryPlaces> getDeliveryPlaces() {
		return deliveryPlaces;
	}
	public void setDeliveryPlaces(ArrayList<DeliveryPlaces> deliveryPlaces) {
		this.deliveryPlaces = deliveryPlaces;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAgreementText() {
		return agreementText;
	}
	public void setAgreementText(String agreementText) {
		this.agreementText = agreementText;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public ArrayList<Services> getServices() {
		return services;
	}
	public void setServices(ArrayList<Services> services) {
		this.services = services;
	}
}
