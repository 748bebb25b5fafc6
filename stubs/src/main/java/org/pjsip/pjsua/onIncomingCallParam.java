// Stand-in for org.pjsip.pjsua.onIncomingCallParam of the device SIP stack (not served by any
// registry here): the id of a call that has just arrived.
package org.pjsip.pjsua;

public class onIncomingCallParam {
    private final int callId;

    onIncomingCallParam(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }
}
