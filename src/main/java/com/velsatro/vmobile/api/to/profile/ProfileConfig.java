/*
 * Plain holder for a menu entry's id, name and icon, filled through setters; menuId can be set,
 * but this class offers no getter for it.
 */
package com.velsatro.vmobile.api.to.profile;

public class ProfileConfig {

	private String menuId;
	private String menuName;
	private String menuIcon;

	public ProfileConfig() {}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
	}
}
