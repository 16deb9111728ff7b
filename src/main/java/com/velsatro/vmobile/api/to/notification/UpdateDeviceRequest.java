/*
 * Gson-mapped device record holding bundle, token and user identity, plus a list of Category
 * entries. Each entry pairs a PushCategoryId and a name with an enabled flag.
 */
package com.velsatro.vmobile.api.to.notification;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

import java.util.List;

/**
 * A device with its push categories, as mydevice sends it and updatedevice takes it back.
 */
public class UpdateDeviceRequest extends To {

	@SerializedName("BundleId")
	private String bundleId;
	@SerializedName("TokenId")
	private String tokenId;
	@SerializedName("UserIdentifier")
	private String userIdentifier;
	/**
	 * A number in JSON here; SchoolClassNotificationRequest sends the same key as a string.
	 */
	@SerializedName("UserIdentifierType")
	private int userIdentifierType;
	/**
	 * Null when the key is absent; getCategories returns this same list, so changes to it change
	 * this object.
	 */
	@SerializedName("Categories")
	private List<Category> categories;

	public UpdateDeviceRequest() {}

	public List<Category> getCategories() {
		return categories;
	}

	public static class Category {

		@SerializedName("PushCategoryId")
		private int pushCategoryId;
		@SerializedName("CategoryName")
		private String categoryName;
		@SerializedName("Enabled")
		private boolean enabled;

		public Category() {}

		public int getPushCategoryId() {
			return pushCategoryId;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public boolean getEnabled() {
			return enabled;
		}

		/**
		 * enabled is the only Category field with a setter, so a category's flag can be flipped
		 * while its id and name stay as received.
		 */
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}
}
