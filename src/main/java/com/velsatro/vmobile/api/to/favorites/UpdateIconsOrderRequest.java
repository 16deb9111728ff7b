/*
 * Carries the list of ReportPrefOrder entries that reorder a user's icons in one request; the list
 * starts null until set.
 */
package com.velsatro.vmobile.api.to.favorites;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class UpdateIconsOrderRequest extends To {


	private List<ReportPrefOrder> newOrders;

	public List<ReportPrefOrder> getNewOrders() {
		return newOrders;
	}
	public void setNewOrders(List<ReportPrefOrder> newOrders) {
		this.newOrders = newOrders;
	}
}
