// Stand-in for org.pjsip.pjsua.onRegStateParam of the device SIP stack (not served by any registry
// here): the result of a registration (SIP code, account id).
package org.pjsip.pjsua;

public class onRegStateParam {
    private final int code;
    private final int accId;

    onRegStateParam(int code, int accId) {
        this.code = code;
        this.accId = accId;
    }

    public int getCode() {
        return code;
    }

    public int getAccId() {
        return accId;
    }
}
