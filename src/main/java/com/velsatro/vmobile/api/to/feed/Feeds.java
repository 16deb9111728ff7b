/*
 * Models one feed post built from a JSON object, covering its media links, counters, like state
 * and comment settings. The int type field is meant to be compared against the constants in
 * FeedsType. Two Feeds count as equal when their ids match, whatever their other fields hold, so
 * list lookups such as contains or indexOf find a post by id alone.
 */
package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Feeds extends To {

	/**
	 * FeedsType is a non-static inner class that serves as a holder of int codes; its constants
	 * are read without any instance.
	 */
	public class FeedsType {

		public static final int IMAGE = 0;
		public static final int VIDEO = 1;
		public static final int URL = 2;
		public static final int TEXT = 3;
	}
	private String thumbnailImgURL;
	private double totalLikes;
	private boolean userLiked;
	private int id;
	private String mediaVendor;
	private String contentURL;
	private int type;
	private String pubDateReadable;
	private String title;
	private String mediaId;
	private String description;
	private double totalComments;
	private boolean allowComments;

	public Feeds() {}
	public Feeds(JSONObject obj) {

		this.thumbnailImgURL = obj.optString("ThumbnailImgURL");
		// optDouble yields NaN, not 0, when TotalLikes is missing or not a number, and NaN
		// compares unequal even to itself.
		this.totalLikes = obj.optDouble("TotalLikes");
		this.userLiked = obj.optBoolean("UserLiked");
		this.id = obj.optInt("Id");
		this.mediaVendor = obj.optString("MediaVendor");
		this.contentURL = obj.optString("ContentURL");
		this.type = obj.optInt("Type");
		this.pubDateReadable = obj.optString("PubDateReadable");
		this.title = obj.optString("Title");
		this.mediaId = obj.optString("MediaId");
		// isNull is true for both a missing key and JSON null, so either case gives an empty
		// description rather than a null reference.
		this.description = obj.isNull("Description") ? "" : obj.optString("Description");
		this.totalComments = obj.optDouble("TotalComments");
		// Comments default to allowed when AllowComments is missing or null; only an explicit
		// false or a non-boolean value turns them off.
		this.allowComments = obj.isNull("AllowComments") ? true : obj.optBoolean("AllowComments");
	}
	public String getThumbnailImgURL() {
		return thumbnailImgURL;
	}
	public void setThumbnailImgURL(String thumbnailImgURL) {
		this.thumbnailImgURL = thumbnailImgURL;
	}
	public double getTotalLikes() {
		return totalLikes;
	}
	public void setTotalLikes(double totalLikes) {
		this.totalLikes = totalLikes;
	}
	public boolean getUserLiked() {
		return userLiked;
	}
	public void setUserLiked(boolean userLiked) {
		this.userLiked = userLiked;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMediaVendor() {
		return mediaVendor;
	}
	public void setMediaVendor(String mediaVendor) {
		this.mediaVendor = mediaVendor;
	}
	public String getContentURL() {
		return contentURL;
	}
	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPubDateReadable() {
		return pubDateReadable;
	}
	public void setPubDateReadable(String pubDateReadable) {
		this.pubDateReadable = pubDateReadable;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMediaId() {
		return mediaId;
	}
	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public double getTotalComments() {
		return totalComments;
	}
	public void setTotalComments(double totalComments) {
		this.totalComments = totalComments;
	}
	public boolean isAllowComments() {
		return allowComments;
	}
	public void setAllowComments(boolean allowComments) {
		this.allowComments = allowComments;
	}

	/**
	 * Compares ids only, so an updated copy of a post with new like or comment counts still equals
	 * the stale one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Feeds))
			return false;

		Feeds feeds = (Feeds) obj;
		return this.id == feeds.id;
	}
}
