/*
 * A single public method accepts the OTP event and does nothing.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.OTPEvent;

public class OTPSubcriber {

    public void handleOtpEvent(OTPEvent otpEvent) {

    }
}
