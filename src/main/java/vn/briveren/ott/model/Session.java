/*
 * Holds the state of one connection session and saves or restores it as JSON through Gson. That
 * state is the last-update markers for contacts, chats, calls and pending items, plus the image
 * base URL, host, port and a time difference. ContactList, Member and MemberList read the image
 * base URL from the current session when they build avatar thumbnail URLs, so it must be set
 * before any of them copy wire data.
 */
package vn.briveren.ott.model;

import com.google.gson.Gson;

import vn.jalvaro.core.move.model.BaseModel;

public class Session extends BaseModel {

	public enum Platform {
		BLACKBERRY, IOS, ANDROID, WINPHONE, MACX, WINDOWS, LINUX, OTHER
	}

	/**
	 * Session has no no-argument constructor, so Gson creates the object without running one.
	 * Fields missing from the JSON stay zero or null.
	 */
	public static Session createFromJson(String json) {

		Gson gson = new Gson();
		return gson.fromJson(json, Session.class);
	}

	public Session(String id) {
		super(id);
	}

	private long contactLastUpdate;
	private long chatLastUpdate;
	/**
	 * Unlike the other last-update markers, this one is a String, so it is saved and compared as
	 * text, not as a number.
	 */
	private String callLastUpdate;
	private long pendingLastUpdate;
	private String imageBaseUrl;
	private String host;
	private int port;
	private long diffTime;

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public long getContactLastUpdate() {
		return contactLastUpdate;
	}

	public void setContactLastUpdate(long lastUpdate) {
		this.contactLastUpdate = lastUpdate;
	}

	public long getChatLastUpdate() {
		return chatLastUpdate;
	}

	public void setChatLastUpdate(long chatLastUpdate) {
		this.chatLastUpdate = chatLastUpdate;
	}

	public String getCallLastUpdate() {
		return callLastUpdate;
	}

	public void setCallLastUpdate(String callLastUpdate) {
		this.callLastUpdate = callLastUpdate;
	}

	public long getPendingLastUpdate() {
		return pendingLastUpdate;
	}

	public void setPendingLastUpdate(long pendingLastUpdate) {
		this.pendingLastUpdate = pendingLastUpdate;
	}

	public String getImageBaseUrl() {
		return imageBaseUrl;
	}

	public void setImageBaseUrl(String imageBaseUrl) {
		this.imageBaseUrl = imageBaseUrl;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public long getDiffTime() {
		return diffTime;
	}

	public void setDiffTime(long diffTime) {
		this.diffTime = diffTime;
	}

	@Override
	public String toString() {
		return "Session{" + "contactLastUpdate=" + contactLastUpdate + ", chatLastUpdate=" + chatLastUpdate + ", callLastUpdate=" + callLastUpdate + ", pendingLastUpdate=" + pendingLastUpdate
				+ ", imageBaseUrl='" + imageBaseUrl + '\'' + ", host='" + host + '\'' + ", port=" + port + ", diffTime=" + diffTime + '}';
	}
}
