/*
 * Holds one chat room as read from a JSON object. Times and dates stay as the raw strings the
 * server sends, with no parsing, and only the id is numeric. The JSON constructor fills every
 * field at once, while the empty constructor leaves all fields null or zero for use with the
 * setters.
 */
package com.velsatro.vmobile.api.to.chat;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Rooms extends To {
	
	private String closeUpTime;
	private int id;
	private String openAfterTime;
	private String startDate;
	private String endDate;
	private String name;
	private String idExt;
	private String adminName;
	private String adminId;
	private String workingTimes;
	private String startDateReadable;
	
	public Rooms() {}
	
	public Rooms(JSONObject obj) {
		
		// Each optString call supplies a fallback instead of throwing, so a reply lacking any of
		// these keys still produces a Rooms instance.
		this.closeUpTime = obj.optString("CloseUpTime");
		// optInt yields 0 when Id is missing or not numeric, so a real id of 0 cannot be told
		// apart from an absent one.
		this.id = obj.optInt("Id");
		this.openAfterTime = obj.optString("OpenAfterTime");
		this.startDate = obj.optString("StartDate");
		this.endDate = obj.optString("EndDate");
		this.name = obj.optString("Name");
		this.idExt = obj.optString("IdExt");
		this.adminName = obj.optString("AdminName");
		// AdminId is read as a string, unlike the room's own int id, so no numeric conversion
		// happens on it.
		this.adminId = obj.optString("AdminId");
		this.workingTimes = obj.optString("WorkingTimes");
		this.startDateReadable = obj.optString("StartDateReadable");
	}
	
	public String getCloseUpTime() {
		return closeUpTime;
	}
	public void setCloseUpTime(String closeUpTime) {
		this.closeUpTime = closeUpTime;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getOpenAfterTime() {
		return openAfterTime;
	}
	public void setOpenAfterTime(String openAfterTime) {
		this.openAfterTime = openAfterTime;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIdExt() {
		return idExt;
	}
	public void setIdExt(String idExt) {
		this.idExt = idExt;
	}
	public String getAdminName() {
		return adminName;
	}
	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}
	public String getAdminId() {
		return adminId;
	}
	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}
	public String getWorkingTimes() {
		return workingTimes;
	}
	public void setWorkingTimes(String workingTimes) {
		this.workingTimes = workingTimes;
	}
	public String getStartDateReadable() {
		return startDateReadable;
	}
	public void setStartDateReadable(String startDateReadable) {
		this.startDateReadable = startDateReadable;
	}
}
