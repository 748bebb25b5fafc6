/*
 * Holds a lease renewal result as a success flag, a status string and a TempPhone, set once in the
 * constructor and only read afterwards.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.lease.TempPhone;

public class LeaseRenewEvent {

	private boolean success = false;
	private TempPhone tempPhone = null;
	private String status;

	public LeaseRenewEvent(boolean success, String status, TempPhone tempPhone) {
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
