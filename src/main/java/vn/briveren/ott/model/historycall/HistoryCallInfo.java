/*
 * Mutable summary of one call-history entry: identifiers, last call time, a call counter, call
 * type, display name, avatar id, duration, a dial number and an optional TempPhone. Besides plain
 * accessors, it builds a dialable string from dialNumber and counts calls in place. It tracks
 * whether a non-empty display name was set, and treats an entry with an empty dial number as null.
 * The hasDisplayName and selected flags are public fields used directly.
 */
package vn.briveren.ott.model.historycall;

import android.text.TextUtils;

import vn.briveren.ott.model.temp.TempPhone;

public class HistoryCallInfo {
	private int rowId = 0;
	private String sipUri;
	private String userId;
	private long lastCallTime;
	private int numberOfCall;
	private int callType;
	private String displayName;
	private long avatarId = 0;
	/**
	 * Kept in step by setDisplayName: true only if the last name passed was non-empty.
	 */
	public boolean hasDisplayName = false;
	
	private TempPhone tempPhone = null;
	private String tempPhoneNumber;
	
	private int callDuration;
	
	public boolean selected = false;
	
	private String dialNumber;

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public String getSipUri() {
		return sipUri;
	}
	
	/**
	 * Returns the dial number, prefixed with "+" unless it already starts with "0" or "+".
	 */
	public String _getSipUri() {
		// For example, "0912" and "+84912" come back unchanged, while "84912" becomes "+84912".
		if(dialNumber != null && (dialNumber.startsWith("0") || dialNumber.startsWith("+"))) {
			return dialNumber;
		}
		return "+" + dialNumber;
	}

	public void setSipUri(String sipUri) {
		this.sipUri = sipUri;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getLastCallTime() {
		return lastCallTime;
	}

	public void setLastCallTime(long lastCallTime) {
		this.lastCallTime = lastCallTime;
	}

	public int getNumberOfCall() {
		return numberOfCall;
	}
	
	/**
	 * Pre-increments and returns the new count, so the first call on a fresh entry returns 1.
	 */
	public int increaseNumberOfCall() {
		++numberOfCall;
		return numberOfCall;
	}

	public void setNumberOfCall(int numberOfCall) {
		this.numberOfCall = numberOfCall;
	}
	
	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		// An empty or null name only clears hasDisplayName and leaves the stored displayName as it
		// was.
		if(TextUtils.isEmpty(displayName)) {
			hasDisplayName = false;
		} else {
			hasDisplayName = true;
			this.displayName = displayName;
		}
	}

	public long getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(long avatarId) {
		this.avatarId = avatarId;
	}
	
	public int getCallDuration() {
		return callDuration;
	}

	public void setCallDuration(int callDuration) {
		this.callDuration = callDuration;
	}

	public String getDialNumber() {
		return dialNumber;
	}

	public void setDialNumber(String dialNumber) {
		this.dialNumber = dialNumber;
	}
	
	/**
	 * Tests only dialNumber, so an entry with a sipUri or userId but no dial number still counts
	 * as null.
	 */
	public boolean isNull() {
		return TextUtils.isEmpty(this.dialNumber);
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
