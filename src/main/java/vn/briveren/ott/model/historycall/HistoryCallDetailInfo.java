/*
 * Mutable holder for one call-history detail row: two ids, the call's duration and time, and an
 * optional TempPhone with a phone-number string. It is read and written only through plain getters
 * and setters, with no checks on any value.
 */
package vn.briveren.ott.model.historycall;

import vn.briveren.ott.model.temp.TempPhone;

public class HistoryCallDetailInfo {
	private int rowId;
	/**
	 * Defaults to 0, so an instance built without setHcId reports 0.
	 */
	private int hcId = 0;
	private int callDuration;
	private long callTime;
	private TempPhone tempPhone = null;
	private String tempPhoneNumber;
	public int getRowId() {
		return rowId;
	}
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	
	public int getHcId() {
		return hcId;
	}
	public void setHcId(int hcId) {
		this.hcId = hcId;
	}
	public int getCallDuration() {
		return callDuration;
	}
	public void setCallDuration(int callDuration) {
		this.callDuration = callDuration;
	}
	
	public long getCallTime() {
		return callTime;
	}
	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}
	public String getTempPhoneNumber() {
		return tempPhoneNumber;
	}
	public void setTempPhoneNumber(String tempPhoneNumber) {
		this.tempPhoneNumber = tempPhoneNumber;
	}
	public TempPhone getTempPhone() {
		return tempPhone;
	}
	public void setTempPhone(TempPhone tempPhone) {
		this.tempPhone = tempPhone;
	}
}
