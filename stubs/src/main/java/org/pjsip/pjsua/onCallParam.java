// Stand-in for org.pjsip.pjsua.onCallParam of the device SIP stack (not served by any registry
// here): a call state change (inv state 0-6, role 0 caller / 1 callee, last SIP status code).
package org.pjsip.pjsua;

public class onCallParam {
    private final int id;
    private final int state;
    private final int role;
    private final int statusCode;

    onCallParam(int id, int state, int role, int statusCode) {
        this.id = id;
        this.state = state;
        this.role = role;
        this.statusCode = statusCode;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getRole() {
        return role;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
