/*
 * Holds one delivery place read from JSON, with a numeric cost and a string name, location and id.
 * Unlike its parent Childs, it does not extend To.
 */
package com.velsatro.vmobile.api.to.ia.request;

import org.json.JSONObject;

public class DeliveryPlaces {

	private double Cost;
	private String Name;
	private String Location;
	private String Id;
	
	public DeliveryPlaces() {}
	
	public DeliveryPlaces(JSONObject obj) {
		
		// A missing or non-numeric Cost becomes NaN, so any sum over the places also becomes NaN.
		this.Cost = obj.optDouble("Cost");
		this.Name = obj.optString("Name");
		this.Location = obj.optString("Location");
		this.Id = obj.optString("Id");
	}

	public double getCost() {
		return Cost;
	}

	public void setCost(double cost) {
		Cost = cost;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}
}
