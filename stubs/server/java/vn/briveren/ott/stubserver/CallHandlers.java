// Stand-in for the app's server: calls. A call between two users rings the callee (ReceiveNewCall
// push, or the Login reply's active call); their AcceptCall tells the caller (ReceiveCallState 3)
// and, for a callee on an app connection, plays the SIP server by ringing the stand-in SIP stack in
// this process; EndCall tells the other side (end, cancel, reject) and both get the call in their
// history. A paid call out to a phone (A2P) of an unpaid user is refused by the SIP side (402),
// which ends it. A call is handed to the callee once: the Login reply's is one no push reached.
package vn.briveren.ott.stubserver;

import java.util.ArrayList;
import java.util.List;

import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommModel;

import static vn.briveren.ott.stubserver.StubServer.err;
import static vn.briveren.ott.stubserver.StubServer.ok;

final class CallHandlers {

    /** A call not answered, or not kept alive, within this time is over. */
    private static final long TIMEOUT = 60_000;

    private CallHandlers() {
    }

    static void register(StubServer s) {
        State st = s.st;

        s.on(270, (c, b) -> {
            CommCall.MakeCall.Request r = CommCall.MakeCall.Request.parseFrom(b);
            State.Call k;
            if (r.getType() == 1) {
                // A2P: a paid call to a phone number; the SIP side refuses an unpaid line's with 402
                String tel = State.tel(r.getTel());
                if (!State.validTel(tel)) {
                    return err(5);
                }
                if (busy(st, c.user)) {
                    return err(2);
                }
                k = new State.Call(st.newId(), c.user, null, tel, 1);
                if (!c.user.paid) {
                    s.sipRefuse(tel, 402);
                    k.state = 2;
                }
            } else if (r.getType() == 0) {
                State.User callee = r.hasCalleeId() ? st.byId(r.getCalleeId()) : st.find(r.getTel());
                if (callee == null) {
                    return err(r.hasCalleeId() ? 4 : State.validTel(State.tel(r.getTel())) ? 6 : 5);
                }
                if (callee == c.user || callee.blocks.containsKey(c.user.tel()) || c.user.blocks.containsKey(callee.tel())) {
                    return err(4);
                }
                if (busy(st, c.user)) {
                    return err(2);
                }
                if (busy(st, callee)) {
                    return err(1);
                }
                k = new State.Call(st.newId(), c.user, callee, callee.tel(), 0);
                s.push(callee, CommCall.ReceiveNewCall.nEWCALL, newCall(s, k), null);
                k.pushed = s.connections(callee.tel()) > 0;
            } else {
                return err(3);
            }
            st.calls.put(State.key(k.id), k);
            CommModel.Call v = view(st, c.user, k);
            CommCall.MakeCall.Reply.Builder rep = CommCall.MakeCall.Reply.newBuilder().setCallId(k.id)
                    .setHost("127.0.0.1").setPort(s.getTcpPort()).setCalleeId(v.getCalleeId())
                    .setCalleeName(v.getCalleeName()).setCalleeTel(k.calleeTel);
            if (v.hasCalleeAvatar()) {
                rep.setCalleeAvatar(v.getCalleeAvatar());
            }
            return ok(CommCall.MakeCall.iD, rep.build());
        });

        s.on(271, (c, b) -> {
            CommCall.AcceptCall.Request r = CommCall.AcceptCall.Request.parseFrom(b);
            State.Call k = st.calls.get(State.key(r.getCallId()));
            if (k == null || k.callee != c.user || over(k)) {
                return err(1);
            }
            k.state = 1;
            k.answered = true;
            k.alive = StubServer.now();
            s.push(k.caller, CommCall.ReceiveCallState.cALLSTATE, CommCall.ReceiveCallState.newBuilder().setType(3)
                    .setCallId(k.id).setCalleeSessionId(r.getCalleeSessionId()).build(), null);
            s.push(c.user, CommCall.ReceiveCallState.cALLSTATE, CommCall.ReceiveCallState.newBuilder().setType(5)
                    .setCallId(k.id).build(), c.conn);
            if (c.conn != null) {
                s.sipRing(k.caller.tel(), "<sip:temp_number=" + k.calleeTel + "&sid=" + r.getCalleeSessionId() + "@127.0.0.1>");
            }
            return ok(CommCall.AcceptCall.iD, CommCall.AcceptCall.Reply.getDefaultInstance());
        });

        // type 0 hang up (with the duration), 2 caller cancels, 3 callee rejects; a cancel or a reject
        // ends only a call still ringing
        s.on(272, (c, b) -> {
            CommCall.EndCall.Request r = CommCall.EndCall.Request.parseFrom(b);
            State.Call k = st.calls.get(State.key(r.getCallId()));
            if (k == null || (k.caller != c.user && k.callee != c.user)) {
                return err(1);
            }
            int other = r.getType() == 0 ? 1 : r.getType() == 2 ? 7 : r.getType() == 3 ? 4 : 0;
            if (other == 0) {
                return err(2);
            }
            if (k.state == 0 || k.state == 1 && r.getType() == 0) {
                k.state = 2;
                if (r.getType() == 0) {
                    k.duration = r.hasDuration() ? r.getDuration() : StubServer.now() - k.startTime;
                }
                State.User peer = k.caller == c.user ? k.callee : k.caller;
                s.push(peer, CommCall.ReceiveCallState.cALLSTATE, CommCall.ReceiveCallState.newBuilder().setType(other)
                        .setCallId(k.id).build(), null);
                if (r.getType() == 3) {
                    s.push(c.user, CommCall.ReceiveCallState.cALLSTATE, CommCall.ReceiveCallState.newBuilder().setType(6)
                            .setCallId(k.id).build(), c.conn);
                }
                for (State.User u : new State.User[]{k.caller, k.callee}) {
                    s.push(u, CommCall.ReceiveCallHistory.cALLHISTORY, CommCall.ReceiveCallHistory.newBuilder()
                            .setCall(view(st, u, k)).build(), null);
                }
            }
            return ok(CommCall.EndCall.iD, CommCall.EndCall.Reply.getDefaultInstance());
        });

        s.on(273, (c, b) -> {
            State.Call k = st.calls.get(State.key(CommCall.KeepAliveCall.Request.parseFrom(b).getCallId()));
            if (k == null || (k.caller != c.user && k.callee != c.user) || over(k)) {
                return err(1);
            }
            k.alive = StubServer.now();
            return ok(CommCall.KeepAliveCall.iD, CommCall.KeepAliveCall.Reply.newBuilder().setCallId(k.id).build());
        });

        // The newest calls, those after last_id (the newest the app has) when given.
        s.on(274, (c, b) -> {
            CommCall.ListCalls.Request r = CommCall.ListCalls.Request.parseFrom(b);
            List<State.Call> mine = history(st, c.user);
            int end = mine.size();
            for (int i = 0; r.hasLastId() && i < mine.size(); i++) {
                if (mine.get(i).id.equals(r.getLastId())) {
                    end = i;
                }
            }
            int max = r.getMaxSize() > 0 ? r.getMaxSize() : 50;
            CommCall.ListCalls.Reply.Builder rep = CommCall.ListCalls.Reply.newBuilder().setTooLong(r.hasLastId() && end > max);
            for (State.Call k : mine.subList(0, Math.min(end, max))) {
                rep.addCalls(view(st, c.user, k));
            }
            return ok(CommCall.ListCalls.iD, rep.build());
        });

        // The calls older than last_id.
        s.on(275, (c, b) -> {
            CommCall.ListHistoryCalls.Request r = CommCall.ListHistoryCalls.Request.parseFrom(b);
            List<State.Call> mine = history(st, c.user);
            int from = 0;
            for (int i = 0; r.hasLastId() && i < mine.size(); i++) {
                if (mine.get(i).id.equals(r.getLastId())) {
                    from = i + 1;
                }
            }
            int max = r.getMaxSize() > 0 ? r.getMaxSize() : 50;
            CommCall.ListHistoryCalls.Reply.Builder rep = CommCall.ListHistoryCalls.Reply.newBuilder();
            for (State.Call k : mine.subList(Math.min(from, mine.size()), Math.min(from + max, mine.size()))) {
                rep.addCalls(view(st, c.user, k));
            }
            return ok(CommCall.ListHistoryCalls.iD, rep.build());
        });
    }

    private static boolean over(State.Call k) {
        long idle = StubServer.now() - (k.state == 0 ? k.startTime : k.alive);
        return k.state == 2 || idle > TIMEOUT;
    }

    private static boolean busy(State st, State.User u) {
        for (State.Call k : st.calls.values()) {
            if ((k.caller == u || k.callee == u) && !over(k)) {
                return true;
            }
        }
        return false;
    }

    /** The user's calls, newest first. */
    private static List<State.Call> history(State st, State.User u) {
        List<State.Call> list = new ArrayList<>();
        for (State.Call k : st.calls.values()) {
            if (k.caller == u || k.callee == u) {
                list.add(0, k);
            }
        }
        return list;
    }

    /** The call ringing for the user that no push reached, for the Login reply. */
    static CommCall.ReceiveNewCall ringing(State st, State.User u) {
        for (State.Call k : st.calls.values()) {
            if (k.callee == u && k.state == 0 && !k.pushed && !over(k)) {
                return newCall(st.server, k);
            }
        }
        return null;
    }

    private static CommCall.ReceiveNewCall newCall(StubServer s, State.Call k) {
        CommCall.ReceiveNewCall.Builder n = CommCall.ReceiveNewCall.newBuilder().setType(k.type).setTime(k.startTime)
                .setCallId(k.id).setCallerId(k.caller.id).setCallerName(State.nameFor(k.callee, k.caller))
                .setCallerTel(k.caller.tel()).setHost("127.0.0.1").setPort(s.getTcpPort());
        if (k.caller.profile.hasAvatar()) {
            n.setCallerAvatar(k.caller.profile.getAvatar());
        }
        return n.build();
    }

    static CommModel.Call view(State st, State.User viewer, State.Call k) {
        CommModel.Call.Builder v = CommModel.Call.newBuilder().setCallId(k.id).setCallerId(k.caller.id)
                .setCalleeId(k.callee != null ? k.callee.id : State.telId(k.calleeTel)).setStartTime(k.startTime)
                .setType(k.type).setDuration(k.duration).setCallerName(State.nameFor(viewer, k.caller))
                .setCallerTel(k.caller.tel()).setCalleeName(k.callee != null ? State.nameFor(viewer, k.callee) : k.calleeTel)
                .setCalleeTel(k.calleeTel).setSeen(viewer == k.caller || k.answered)
                .setTypeCaller(st.contact(viewer, k.caller.tel()).getType()).setTypeCallee(st.contact(viewer, k.calleeTel).getType());
        if (k.caller.profile.hasAvatar()) {
            v.setCallerAvatar(k.caller.profile.getAvatar());
        }
        if (k.callee != null && k.callee.profile.hasAvatar()) {
            v.setCalleeAvatar(k.callee.profile.getAvatar());
        }
        return v.build();
    }
}
