// Stand-in for org.pjsip.pjsua.PjsuaAppCallback of the device SIP stack (not served by any registry
// here): the callback object the app subclasses; pjsua calls it from its own event thread.
package org.pjsip.pjsua;

public class PjsuaAppCallback {
    public void onCallState(onCallParam prm) {
    }

    public void onRegState(onRegStateParam prm) {
    }

    public void onStarted(String message) {
    }

    public void onIncomingCall(onIncomingCallParam prm) {
    }

    public void onStopped(int code) {
    }
}
