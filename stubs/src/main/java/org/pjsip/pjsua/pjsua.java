// Stand-in for org.pjsip.pjsua.pjsua, the Java binding of the device SIP stack (not served by any
// registry here; its native libraries are absent too). No network: it keeps accounts and calls in
// memory and answers through the PjsuaAppCallback on its own event thread, as the stack would.
// Calls return 0 for success. sip_register answers onRegState 200 with the account id (401 without
// a user name) after a network round trip. An outgoing call goes calling (1), early (3, 180),
// confirmed (5, 200) as caller (role 0); hang-up or decline ends it in disconnected (6) with 200
// once confirmed, else 487 for the caller and 603 for the callee. A call that the SIP server
// refuses (refuse(...), e.g. 402 for an unpaid line) goes calling, then disconnected with that code.
// The app never gives the stack the session id of an incoming call (it only sends it to the server
// in AcceptCall), so the SIP side of the server rings the app through ring(...), which the app does
// not use: the INVITE is delivered by onIncomingCall once an account is registered.
package org.pjsip.pjsua;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class pjsua {
    private static final int CALLING = 1, INCOMING = 2, EARLY = 3, CONFIRMED = 5, DISCONNECTED = 6;
    private static final long ROUND_TRIP = 300;

    private static final class Call {
        final int id;
        final int role;
        final String caller;
        final String callee;
        final String identity;
        int state;
        long confirmedAt;
        long endedAt;
        boolean held;
        final StringBuilder digits = new StringBuilder();

        Call(int id, int role, int state, String caller, String callee, String identity) {
            this.id = id;
            this.role = role;
            this.state = state;
            this.caller = caller;
            this.callee = callee;
            this.identity = identity;
        }
    }

    private interface Event {
        void deliver(PjsuaAppCallback cb);
    }

    private static final Object LOCK = new Object();
    private static final ScheduledExecutorService EVENTS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pjsua-events");
        t.setDaemon(true);
        return t;
    });
    private static PjsuaAppCallback callback;
    private static final Map<Integer, String> accounts = new LinkedHashMap<>();
    private static final Map<Integer, Call> calls = new LinkedHashMap<>();
    private static final List<String[]> pendingInvites = new ArrayList<>();
    private static final Map<String, Integer> refusals = new LinkedHashMap<>();
    private static int nextAccId = 0;
    private static int nextCallId = 0;
    private static int currentCallId = -1;
    private static boolean mute;

    private static void emit(long delayMs, Event event) {
        EVENTS.schedule(() -> {
            PjsuaAppCallback cb;
            synchronized (LOCK) {
                cb = callback;
            }
            if (cb != null) {
                try {
                    event.deliver(cb);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    // Moves a call from one state to the next after a delay, unless it has moved on meanwhile.
    private static void advance(int id, int from, int to, int status, long delayMs) {
        EVENTS.schedule(() -> {
            Call c;
            PjsuaAppCallback cb;
            synchronized (LOCK) {
                c = calls.get(id);
                if (c == null || c.state != from) {
                    return;
                }
                c.state = to;
                if (to == CONFIRMED) {
                    c.confirmedAt = System.currentTimeMillis();
                }
                cb = callback;
            }
            if (cb != null) {
                cb.onCallState(new onCallParam(id, to, c.role, status));
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    // "<sip:user@domain;transport=tcp>" -> "user"
    private static String userPart(String uri) {
        if (uri == null) {
            return null;
        }
        String s = uri.trim();
        if (s.startsWith("<")) s = s.substring(1);
        if (s.endsWith(">")) s = s.substring(0, s.length() - 1);
        if (s.startsWith("sip:")) s = s.substring(4);
        int at = s.lastIndexOf('@');
        return at >= 0 ? s.substring(0, at) : s;
    }

    private static Call active(int id) {
        Call c = calls.get(id);
        return c != null && c.state != DISCONNECTED ? c : null;
    }

    public static void setCallbackObject(PjsuaAppCallback cb) {
        synchronized (LOCK) {
            callback = cb;
        }
    }

    public static int sip_stack_init(smt_sip_config_t config) {
        emit(0, cb -> cb.onStarted("SIP stack started"));
        return 0;
    }

    public static int sip_set_opus_config(smt_codec_param_t param, int which) {
        return 0;
    }

    public static int sip_register(smt_user_config_t config) {
        synchronized (LOCK) {
            int accId = nextAccId++;
            boolean ok = config.username != null && !config.username.isEmpty();
            if (ok) {
                accounts.put(accId, config.username);
            }
            emit(ROUND_TRIP, cb -> cb.onRegState(new onRegStateParam(ok ? 200 : 401, accId)));
            if (ok) {
                for (String[] invite : pendingInvites) {
                    invite(invite[0], invite[1]);
                }
                pendingInvites.clear();
            }
        }
        return 0;
    }

    public static int sip_unregister(int accId) {
        synchronized (LOCK) {
            return accounts.remove(accId) != null ? 0 : -1;
        }
    }

    /**
     * Stand-in only, not used by the app: an INVITE from callerNumber reaches this device, with the
     * preferred identity the caller sent ("<sip:temp_number=...&sid=...@domain>" or its user part).
     * It waits for a registered account if there is none yet.
     */
    public static int ring(String callerNumber, String preferredIdentity) {
        synchronized (LOCK) {
            if (accounts.isEmpty()) {
                pendingInvites.add(new String[]{callerNumber, preferredIdentity});
            } else {
                invite(callerNumber, preferredIdentity);
            }
        }
        return 0;
    }

    /**
     * Stand-in only, not used by the app: the SIP server refuses the next call to number (digits,
     * with or without "+") with this SIP code, as it refuses a call out that the line may not pay.
     */
    public static int refuse(String number, int code) {
        synchronized (LOCK) {
            refusals.put(number.startsWith("+") ? number.substring(1) : number, code);
        }
        return 0;
    }

    private static void invite(String callerNumber, String preferredIdentity) {
        String callee = accounts.values().iterator().next();
        Call c = new Call(nextCallId++, 1, INCOMING, userPart(callerNumber), callee, userPart(preferredIdentity));
        calls.put(c.id, c);
        currentCallId = c.id;
        emit(0, cb -> cb.onIncomingCall(new onIncomingCallParam(c.id)));
    }

    private static int makeCall(String uri, String preferredIdentity) {
        synchronized (LOCK) {
            if (accounts.isEmpty()) {
                return -1;
            }
            Call c = new Call(nextCallId++, 0, CALLING, accounts.values().iterator().next(), userPart(uri), userPart(preferredIdentity));
            calls.put(c.id, c);
            currentCallId = c.id;
            emit(0, cb -> cb.onCallState(new onCallParam(c.id, CALLING, 0, 0)));
            Integer refusal = refusals.remove(c.callee.startsWith("+") ? c.callee.substring(1) : c.callee);
            if (refusal != null) {
                advance(c.id, CALLING, DISCONNECTED, refusal, ROUND_TRIP);
                return 0;
            }
            advance(c.id, CALLING, EARLY, 180, 200);
            advance(c.id, EARLY, CONFIRMED, 200, 600);
            return 0;
        }
    }

    public static int sip_make_free_call(String uri, String preferredIdentity) {
        return makeCall(uri, preferredIdentity);
    }

    public static int sip_make_out_going_call(String uri, String preferredIdentity) {
        return makeCall(uri, preferredIdentity);
    }

    public static int sip_get_call_id() {
        synchronized (LOCK) {
            return currentCallId;
        }
    }

    public static void sip_set_call_id(int callId) {
        synchronized (LOCK) {
            currentCallId = callId;
        }
    }

    public static boolean sip_call_is_active(int callId) {
        synchronized (LOCK) {
            return active(callId) != null;
        }
    }

    public static int sip_call_answer(int callId) {
        synchronized (LOCK) {
            Call c = active(callId);
            if (c == null || c.role != 1 || c.state != INCOMING) {
                return -1;
            }
            advance(callId, INCOMING, CONFIRMED, 200, 0);
            return 0;
        }
    }

    private static int hangup(int callId) {
        synchronized (LOCK) {
            Call c = active(callId);
            if (c == null) {
                return -1;
            }
            int code = c.state == CONFIRMED ? 200 : (c.role == 0 ? 487 : 603);
            c.state = DISCONNECTED;
            c.endedAt = System.currentTimeMillis();
            EVENTS.schedule(() -> {
                PjsuaAppCallback cb;
                synchronized (LOCK) {
                    cb = callback;
                }
                try {
                    if (cb != null) {
                        cb.onCallState(new onCallParam(c.id, DISCONNECTED, c.role, code));
                    }
                } finally {
                    synchronized (LOCK) {
                        calls.remove(c.id);
                    }
                }
            }, 0, TimeUnit.MILLISECONDS);
            return 0;
        }
    }

    public static int sip_call_release(int callId) {
        return hangup(callId);
    }

    public static int sip_call_decline(int callId) {
        return hangup(callId);
    }

    public static int sip_call_release_all() {
        synchronized (LOCK) {
            for (Integer id : new ArrayList<>(calls.keySet())) {
                hangup(id);
            }
        }
        return 0;
    }

    private static int setHold(int callId, boolean hold) {
        synchronized (LOCK) {
            Call c = active(callId);
            if (c == null) {
                return -1;
            }
            c.held = hold;
            return 0;
        }
    }

    public static int sip_call_hold(int callId) {
        return setHold(callId, true);
    }

    public static int sip_call_unhold(int callId) {
        return setHold(callId, false);
    }

    public static int sip_call_set_mute(boolean on) {
        synchronized (LOCK) {
            mute = on;
        }
        return 0;
    }

    public static int sip_call_play_digits(int callId, String digits) {
        synchronized (LOCK) {
            Call c = active(callId);
            if (c == null) {
                return -1;
            }
            c.digits.append(digits);
            return 0;
        }
    }

    public static int sip_call_play_info_digits(int callId, String digits) {
        return sip_call_play_digits(callId, digits);
    }

    /** Milliseconds since the call was confirmed (frozen when it ends), 0 before. */
    public static int sip_get_duration_time(int callId) {
        synchronized (LOCK) {
            Call c = calls.get(callId);
            if (c == null || c.confirmedAt == 0) {
                return 0;
            }
            long end = c.endedAt != 0 ? c.endedAt : System.currentTimeMillis();
            return (int) (end - c.confirmedAt);
        }
    }

    public static int sip_get_number_active_calls() {
        synchronized (LOCK) {
            int n = 0;
            for (Call c : calls.values()) {
                if (c.state != DISCONNECTED) n++;
            }
            return n;
        }
    }

    public static String sip_get_caller_number(int callId) {
        synchronized (LOCK) {
            Call c = calls.get(callId);
            return c != null ? c.caller : null;
        }
    }

    public static String sip_get_pprefred_identity(int callId) {
        synchronized (LOCK) {
            Call c = calls.get(callId);
            return c != null ? c.identity : null;
        }
    }

    public static String sip_get_callee_number_ori(int callId) {
        synchronized (LOCK) {
            Call c = calls.get(callId);
            return c != null ? c.callee : null;
        }
    }
}
