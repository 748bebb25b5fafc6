// Stand-in for the app's server: accounts, sign-in and profile. Check a number, OTP by "SMS"
// (printed), register, log in with password or by the carrier's 3G line, TCP login, sessions and
// devices, QR web login, password change and reset, profile and avatar, account deletion.
package vn.briveren.ott.stubserver;

import com.google.protobuf.ByteString;

import java.util.ArrayList;

import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;

import static vn.briveren.ott.stubserver.StubServer.err;
import static vn.briveren.ott.stubserver.StubServer.ok;

final class AccountHandlers {

    private AccountHandlers() {
    }

    static void register(StubServer s) {
        State st = s.st;

        s.onOpen(100, (c, b) -> ok(CommProfile.KeepAlive.iD, CommProfile.KeepAlive.Reply.getDefaultInstance()));

        s.onOpen(113, (c, b) -> {
            CommProfile.CheckAccount.Request r = CommProfile.CheckAccount.Request.parseFrom(b);
            String tel = State.tel(r.getTel());
            if (!State.validTel(tel)) {
                return err(1);
            }
            State.User u = st.find(tel);
            return ok(CommProfile.CheckAccount.iD, CommProfile.CheckAccount.Reply.newBuilder()
                    .setState(u == null ? -1 : 0).setNonePassword(u != null && noPassword(u)).build());
        });

        s.onOpen(114, (c, b) -> {
            String tel = State.tel(CommProfile.RequestOTP.Request.parseFrom(b).getTel());
            if (!State.validTel(tel)) {
                return err(1);
            }
            // A code sent less than a minute ago stays the one to use: the reply says how long to wait.
            State.Otp last = st.otps.get(tel);
            long wait = last == null ? 0 : 60 - (StubServer.now() - last.time) / 1000;
            if (wait > 0) {
                return ok(CommProfile.RequestOTP.iD, CommProfile.RequestOTP.Reply.newBuilder().setWaitTime((int) wait).build());
            }
            st.sendOtp(tel);
            return ok(CommProfile.RequestOTP.iD, CommProfile.RequestOTP.Reply.getDefaultInstance());
        });

        s.onOpen(131, (c, b) -> {
            CommProfile.RegisterV1.Request r = CommProfile.RegisterV1.Request.parseFrom(b);
            String tel = State.tel(r.getTel());
            if (!State.validTel(tel)) {
                return err(7);
            }
            int name = nameError(r.getName());
            if (name != 0) {
                return err(name == 1 ? 3 : 4);
            }
            if (r.getPassword().length() < 6) {
                return err(6);
            }
            int otp = st.checkOtp(tel, r.getOtp());
            if (otp != 0) {
                return err(otp);
            }
            State.User u = st.find(tel);
            if (u == null) {
                u = st.register(tel, r.getName(), r.getPassword());
                tellContactHolders(s, u, 2);
            } else {
                u.password = r.getPassword();
                u.profile = u.profile.toBuilder().setName(r.getName()).build();
            }
            return ok(CommProfile.RegisterV1.iD, CommProfile.RegisterV1.Reply.getDefaultInstance());
        });

        s.onOpen(101, (c, b) -> {
            CommProfile.Authenticate.Request r = CommProfile.Authenticate.Request.parseFrom(b);
            State.User u = st.find(r.getUid());
            if (u == null) {
                return err(5);
            }
            if (noPassword(u) || !u.password.equals(r.getPassword())) {
                return err(2);
            }
            State.Session ss = newSession(st, u, r.getPlatform(), r.getDeviceName(), r.getPlatformName(), r.getPlatformVersion());
            return ok(CommProfile.Authenticate.iD, CommProfile.Authenticate.Reply.newBuilder().setSessionId(ss.id)
                    .setUserId(u.id).setHost("127.0.0.1").setPort(s.getTcpPort()).build());
        });

        s.onOpen(107, (c, b) -> {
            CommProfile.ForgotPassword.Request r = CommProfile.ForgotPassword.Request.parseFrom(b);
            State.User u = st.find(r.getTel());
            if (u == null) {
                return err(4);
            }
            if (r.getPassword().length() < 6) {
                return err(1);
            }
            int otp = st.checkOtp(r.getTel(), r.getOtp());
            if (otp != 0) {
                return err(otp == 1 ? 2 : 3);
            }
            u.password = r.getPassword();
            if (r.getKickOut()) {
                endSessions(s, u, null);
            }
            return ok(CommProfile.ForgotPassword.iD, CommProfile.ForgotPassword.Reply.getDefaultInstance());
        });

        // One-tap 3G: the carrier's network tells the number of the line (StubServer.setCarrierNumber).
        s.onOpen(125, (c, b) -> {
            CommProfile.CheckAccountBy3G.Request r = CommProfile.CheckAccountBy3G.Request.parseFrom(b);
            String tel = s.carrierTel;
            if (tel == null) {
                return err(1);
            }
            CommProfile.CheckAccountBy3G.Reply.Builder rep = CommProfile.CheckAccountBy3G.Reply.newBuilder().setTel(tel);
            State.User u = st.find(tel);
            if (u == null) {
                return ok(CommProfile.CheckAccountBy3G.iD, rep.setState(-1).build());
            }
            rep.setState(0).setName(u.profile.getName()).setNonePassword(noPassword(u));
            if (!noPassword(u)) {
                State.Session ss = newSession(st, u, r.getPlatform(), r.getDeviceName(), r.getPlatformName(), r.getPlatformVersion());
                rep.setSessionId(ss.id).setUserId(u.id).setHost("127.0.0.1").setPort(s.getTcpPort());
            }
            return ok(CommProfile.CheckAccountBy3G.iD, rep.build());
        });

        s.onOpen(126, (c, b) -> {
            CommProfile.ActiveAccountBy3G.Request r = CommProfile.ActiveAccountBy3G.Request.parseFrom(b);
            String tel = s.carrierTel;
            if (tel == null) {
                return err(5);
            }
            int name = nameError(r.getName());
            if (name != 0) {
                return err(name);
            }
            if (r.getPassword().length() < 6) {
                return err(4);
            }
            State.User u = st.find(tel);
            if (u == null) {
                u = st.register(tel, r.getName(), r.getPassword());
                tellContactHolders(s, u, 2);
            } else {
                u.password = r.getPassword();
                u.profile = u.profile.toBuilder().setName(r.getName()).build();
            }
            State.Session ss = newSession(st, u, r.getPlatform(), r.getDeviceName(), r.getPlatformName(), r.getPlatformVersion());
            return ok(CommProfile.ActiveAccountBy3G.iD, CommProfile.ActiveAccountBy3G.Reply.newBuilder().setSessionId(ss.id)
                    .setUserId(u.id).setHost("127.0.0.1").setPort(s.getTcpPort()).build());
        });

        // TCP login: binds the connection to the session; pushes then reach it.
        s.onOpen(103, (c, b) -> {
            CommProfile.Login.Request r = CommProfile.Login.Request.parseFrom(b);
            State.Session ss = st.sessions.get(State.key(r.getSessionId()));
            if (ss == null || !ss.user.id.equals(r.getUserId()) || st.find(ss.user.tel()) != ss.user) {
                return err(1002);
            }
            if (c.conn != null) {
                c.conn.session = ss;
            }
            State.User u = ss.user;
            u.lastActive = StubServer.now();
            CommProfile.Login.Reply.Builder rep = CommProfile.Login.Reply.newBuilder()
                    .setSession(CommModel.Session.newBuilder().setImageBaseUrl(s.baseUrl()))
                    .setProfile(u.profile).setServerTime(StubServer.now())
                    .setSipUserName(u.tel()).setSipPassword(ProvisionHandlers.sipPassword(u))
                    .setSipDomain("127.0.0.1").setSipProxy("127.0.0.1").setIsVinaphone(u.tel().equals(s.carrierTel));
            CommCall.ReceiveNewCall ringing = CallHandlers.ringing(st, u);
            if (ringing != null) {
                rep.setActiveCall(ringing);
            }
            return ok(CommProfile.Login.iD, rep.build());
        });

        s.on(104, (c, b) -> {
            if (c.session != null) {
                st.sessions.remove(State.key(c.session.id));
            }
            if (c.conn != null) {
                c.conn.session = null;
            }
            return ok(CommProfile.Logout.iD, CommProfile.Logout.Reply.getDefaultInstance());
        });

        s.on(105, (c, b) -> {
            CommProfile.ChangePassword.Request r = CommProfile.ChangePassword.Request.parseFrom(b);
            if (noPassword(c.user) || !c.user.password.equals(r.getCurrent())) {
                return err(1);
            }
            if (r.getPassword().length() < 6) {
                return err(2);
            }
            c.user.password = r.getPassword();
            if (r.getKickOthers()) {
                endSessions(s, c.user, c.session);
            }
            return ok(CommProfile.ChangePassword.iD, CommProfile.ChangePassword.Reply.getDefaultInstance());
        });

        s.on(106, (c, b) -> {
            CommModel.Profile p = CommProfile.UpdateProfile.Request.parseFrom(b).getProfile();
            CommModel.Profile.Builder n = c.user.profile.toBuilder();
            if (p.hasName()) {
                if (nameError(p.getName()) != 0) {
                    return err(1);
                }
                n.setName(p.getName());
            }
            if (p.hasGender()) {
                if (p.getGender() < 0 || p.getGender() > 2) {
                    return err(3);
                }
                n.setGender(p.getGender());
            }
            if (p.hasDob()) {
                if (p.getDob() > StubServer.now()) {
                    return err(4);
                }
                n.setDob(p.getDob());
            }
            if (p.hasRelationship() && p.getRelationship() != -7505) { // the app always sends it, -7505 = not set
                if (p.getRelationship() < 0 || p.getRelationship() > 3) {
                    return err(5);
                }
                n.setRelationship(p.getRelationship());
            }
            if (p.hasMood()) n.setMood(p.getMood());
            if (p.hasAddress()) n.setAddress(p.getAddress());
            if (p.hasProfileDescription()) n.setProfileDescription(p.getProfileDescription());
            if (p.hasVnum()) n.setVnum(p.getVnum());
            profileChanged(s, c, n.build());
            return ok(CommProfile.UpdateProfile.iD, CommProfile.UpdateProfile.Reply.newBuilder().setProfile(c.user.profile).build());
        });

        s.on(110, (c, b) -> {
            if (c.file == null) {
                return err(1000);
            }
            String path = st.store(c.fileName, c.file);
            profileChanged(s, c, c.user.profile.toBuilder().setAvatar(path).build());
            return ok(CommProfile.ChangeAvatar.iD, CommProfile.ChangeAvatar.Reply.newBuilder().setAvatar(path).build());
        });

        s.on(112, (c, b) -> {
            CommProfile.UpdateDeviceToken.Request r = CommProfile.UpdateDeviceToken.Request.parseFrom(b);
            if (c.session != null) {
                c.session.tokenNormal = r.getTokenNormal();
                c.session.tokenVoip = r.getTokenVoip();
            }
            return ok(CommProfile.UpdateDeviceToken.iD, CommProfile.UpdateDeviceToken.Reply.getDefaultInstance());
        });

        s.on(117, (c, b) -> {
            CommProfile.ListSessions.Reply.Builder rep = CommProfile.ListSessions.Reply.newBuilder();
            for (State.Session ss : st.sessions.values()) {
                if (ss.user == c.user) {
                    rep.addSessions(CommProfile.ListSessions.Session.newBuilder().setSessionId(ss.id)
                            .setPlatform(ss.platform).setDeviceName(ss.deviceName).setPlatformName(ss.platformName)
                            .setPlatformVersion(ss.platformVersion).setLocation("").setTimeLogin(ss.loginTime)
                            .setOwnerSession(ss == c.session));
                }
            }
            return ok(CommProfile.ListSessions.iD, rep.build());
        });

        s.on(118, (c, b) -> {
            endSessions(s, c.user, c.session);
            return ok(CommProfile.LogoutOtherSessions.iD, CommProfile.LogoutOtherSessions.Reply.getDefaultInstance());
        });

        s.on(119, (c, b) -> {
            ByteString id = CommProfile.LogoutSession.Request.parseFrom(b).getSessionId();
            State.Session ss = st.sessions.get(State.key(id));
            if (ss == null || ss.user != c.user) {
                return err(1);
            }
            st.sessions.remove(State.key(id));
            s.drop(ss);
            return ok(CommProfile.LogoutSession.iD, CommProfile.LogoutSession.Reply.getDefaultInstance());
        });

        s.on(121, (c, b) -> {
            String token = CommProfile.CheckQRcode.Request.parseFrom(b).getQrToken();
            int e = qrError(st, token);
            if (e != 0) {
                return err(e);
            }
            return ok(CommProfile.CheckQRcode.iD, CommProfile.CheckQRcode.Reply.newBuilder()
                    .setDeviceName(st.qrs.get(token).deviceName).setIpAddress("127.0.0.1")
                    .setPlatformName("Web").setPlatformVersion("1").build());
        });

        // Accepting a web login opens a session for that browser (listed among the devices).
        s.on(122, (c, b) -> {
            String token = CommProfile.AcceptLoginQRcode.Request.parseFrom(b).getQrToken();
            int e = qrError(st, token);
            if (e != 0) {
                return err(e);
            }
            State.Qr qr = st.qrs.remove(token);
            newSession(st, c.user, 3, qr.deviceName, "Web", "1");
            return ok(CommProfile.AcceptLoginQRcode.iD, CommProfile.AcceptLoginQRcode.Reply.getDefaultInstance());
        });

        s.on(214, (c, b) -> {
            CommContact.DeleteAccount.Request r = CommContact.DeleteAccount.Request.parseFrom(b);
            if (noPassword(c.user) || !c.user.password.equals(r.getPassword())) {
                return err(1);
            }
            int otp = st.checkOtp(c.user.tel(), r.getOtp());
            if (otp != 0) {
                return err(otp == 1 ? 2 : 3);
            }
            st.users.remove(c.user.tel());
            s.push(c.user, CommProfile.ReceiveProfile.rECEIVEPROFILE,
                    CommProfile.ReceiveProfile.newBuilder().setType(2).setProfile(c.user.profile).build(), c.conn);
            // The deleting device's session stays until the app logs it out (Logout, 104).
            endSessions(s, c.user, c.session);
            tellContactHolders(s, c.user, 3);
            return ok(CommContact.DeleteAccount.iD, CommContact.DeleteAccount.Reply.getDefaultInstance());
        });
    }

    static boolean noPassword(State.User u) {
        return u.password == null || u.password.isEmpty();
    }

    /** 0 = good, 1 = empty or special characters, 2 = too long. */
    static int nameError(String name) {
        if (name == null || name.trim().isEmpty() || !name.matches("[\\p{L}\\p{M}\\p{N} ._'-]+")) {
            return 1;
        }
        return name.length() > 50 ? 2 : 0;
    }

    private static State.Session newSession(State st, State.User u, int platform, String device, String name, String version) {
        State.Session ss = st.newSession(u);
        ss.platform = platform;
        ss.deviceName = device;
        ss.platformName = name;
        ss.platformVersion = version;
        return ss;
    }

    /** Ends every session of the user but keep (may be null), closing their connections. */
    static void endSessions(StubServer s, State.User u, State.Session keep) {
        for (State.Session ss : new ArrayList<>(s.st.sessions.values())) {
            if (ss.user == u && ss != keep) {
                s.st.sessions.remove(State.key(ss.id));
                s.drop(ss);
            }
        }
    }

    private static int qrError(State st, String token) {
        State.Qr qr = st.qrs.get(token);
        if (qr == null) {
            return 3;
        }
        return StubServer.now() - qr.time > 2 * 60_000 ? 2 : 0;
    }

    /** Stores a new profile, tells the user's other devices and those who have them as contact. */
    static void profileChanged(StubServer s, StubServer.Ctx c, CommModel.Profile p) {
        c.user.profile = p;
        s.push(c.user, CommProfile.ReceiveProfile.rECEIVEPROFILE,
                CommProfile.ReceiveProfile.newBuilder().setType(1).setProfile(p).build(), c.conn);
        tellContactHolders(s, c.user, 3);
    }

    /** Pushes ReceiveContact (type 2 add, 3 update) to every user who has u's number as contact. */
    static void tellContactHolders(StubServer s, State.User u, int type) {
        for (State.User o : s.st.users.values()) {
            if (o != u && o.contacts.containsKey(u.tel())) {
                s.push(o, CommContact.ReceiveContact.rECEIVECONTACT, CommContact.ReceiveContact.newBuilder()
                        .setType(type).setContact(s.st.contact(o, u.tel())).build(), null);
            }
        }
    }
}
