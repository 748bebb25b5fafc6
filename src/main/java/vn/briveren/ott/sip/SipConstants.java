/*
 * Fixed int codes: CALL_STATE numbers the invite states 0 through 6, from NULL to DISCONNECTED in
 * call-progress order, and ROLE gives CALLER 0, CALLEE 1 and a separate IDLE value.
 */
package vn.briveren.ott.sip;

/**
 * Sip constants are kept here
 */

public class SipConstants {

    public static class CALL_STATE {
        public static final int SMT_INV_STATE_NULL = 0;
        public static final int SMT_INV_STATE_CALLING = 1; //outgoing call
        public static final int SMT_INV_STATE_INCOMING = 2;
        public static final int SMT_INV_STATE_EARLY = 3;
        public static final int SMT_INV_STATE_CONNECTING = 4;
        public static final int SMT_INV_STATE_CONFIRMED = 5;
        public static final int SMT_INV_STATE_DISCONNECTED = 6;
    }

    public static class ROLE {
        public static final int IDLE = -1000;
        public static final int CALLER = 0;
        public static final int CALLEE = 1;

    }

}
