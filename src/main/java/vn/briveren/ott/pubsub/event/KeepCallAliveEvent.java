/*
 * Event carrying one call id as a protobuf ByteString, set by the constructor, getter only.
 */
package vn.briveren.ott.pubsub.event;

import com.google.protobuf.ByteString;

public class KeepCallAliveEvent {
    private ByteString callId;

    public KeepCallAliveEvent(ByteString callId) {
        this.callId = callId;
    }

    public ByteString getCallId() {
        return callId;
    }
}
