/*
 * Event carrying a call id as a protobuf ByteString, fixed at construction and read-only.
 */
package vn.briveren.ott.pubsub.event;

import com.google.protobuf.ByteString;

public class KeepAliveCallReplyEvent {
    private ByteString callId;

    public KeepAliveCallReplyEvent(ByteString callId) {
        this.callId = callId;
    }

    public ByteString getCallId() {
        return callId;
    }
}
