/*
 * Carries a password string and an int type, both fixed by the constructor with no setters.
 */
package vn.briveren.ott.pubsub.event;

public class SettingPasswordEvent {

	private String password = null;
	private int type;

	public SettingPasswordEvent(String password, int type) {
		this.password = password;
		this.type = type;
	}

	public String getPassword() {
		return password;
	}

	public int getType() {
		return type;
	}
}
