/*
 * Event carrying a callee id as a protobuf ByteString, fixed at construction and read-only.
 */
package vn.briveren.ott.pubsub.event;

import com.google.protobuf.ByteString;

public class CalleeAcceptedEvent {
    private ByteString calleeId;

    public CalleeAcceptedEvent(ByteString calleeId) {
        this.calleeId = calleeId;
    }

    public ByteString getCalleeId() {
        return calleeId;
    }
}
