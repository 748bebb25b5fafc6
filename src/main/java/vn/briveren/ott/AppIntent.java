/*
 * Defines fixed intent action strings and a nested group of integer request codes, with no
 * behavior. Every action starts with the app's package name, and all but the connectivity check
 * sit under its sip segment.
 */
package vn.briveren.ott;

public class AppIntent {
    public static final String SIP_SHOW_OVERLAY = "vn.briveren.ott.sip.SHOW_OVERLAY";
    public static final String SIP_HIDE_OVERLAY = "vn.briveren.ott.sip.HIDE_OVERLAY";
    public static final String SIP_UPDATE_OVERLAY = "vn.briveren.ott.sip.UPDATE_OVERLAY";
    public static final String GSM_START = "vn.briveren.ott.sip.GSM_START";
    public static final String GSM_END = "vn.briveren.ott.sip.GSM_END";
    public static final String SIP_INSERT_LOG = "vn.briveren.ott.sip.INSERT_LOG";
    public static final String SIP_GET_ACCOUNT = "vn.briveren.ott.sip.GET_ACCOUNT";
    public static final String CALL_OUT = "vn.briveren.ott.sip.CALL_OUT";
    public static final String SIP_RE_CALL = "vn.briveren.ott.sip.RE_CALL";
    public static final String SIP_EXPLICIT_ACTION = "vn.briveren.ott.sip.service.ISipService";
    public static final String CHECK_INTERNET_CONNECTION = "vn.briveren.ott.CHECK_INTERNET_ACTION";

    /**
     * The two request codes are distinct values, 1000 and 1001, so anything keyed on them can tell
     * a keep-alive request from a connectivity-check request.
     */
    public static class RequestCode {
        public static final int KEEP_ALIVE_SERVICE = 1000;
        public static final int CHECK_INTERNET_CONNECTION = 1001;
    }
}
