/*
 * Wraps a RequestOTP reply protobuf message that the constructor sets once and the getter returns
 * unchanged.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommProfile;

public class OTPEvent {

    private CommProfile.RequestOTP.Reply reply;

    public OTPEvent(CommProfile.RequestOTP.Reply reply) {
        this.reply = reply;
    }

    public CommProfile.RequestOTP.Reply getReply() {
        return reply;
    }
}
