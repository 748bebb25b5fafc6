/*
 * Holds the result of updating a temp phone as a success flag, a status string and a TempPhone,
 * all set by the constructor with no setters.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.lease.TempPhone;

public class LeaseUpdateTempPhoneEvent {

	private boolean success = false;
	private TempPhone tempPhone = null;
	private String status;

	public LeaseUpdateTempPhoneEvent(boolean success, String status, TempPhone tempPhone) {
		this.tempPhone = tempPhone;
		this.success = success;
		this.status = status;
	}

	public boolean isSuccess() {
		return success;
	}

	public TempPhone getTempPhone() {
		return tempPhone;
	}

	public String getStatus() {
		return status;
	}
}
