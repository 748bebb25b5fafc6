package vn.briveren.ott.pubsub.event;

/**
 * A verification code read from an incoming SMS; null when the SMS held no digits.
 */
public class VerifyCodeEvent {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
