/*
 * Pairs a user preference id with the position it should move to; both are Integer, so either can
 * be null when unset.
 */
package com.velsatro.vmobile.api.to.favorites;

import com.velsatro.vmobile.api.to.To;

public class ReportPrefOrder extends To {

	private Integer IdUserPref;
	private Integer NewPosition;

	public Integer getIdUserPref() {
		return IdUserPref;
	}
	public void setIdUserPref(Integer idUserPref) {
		IdUserPref = idUserPref;
	}
	public Integer getNewPosition() {
		return NewPosition;
	}
	public void setNewPosition(Integer newPosition) {
		NewPosition = newPosition;
	}
}
