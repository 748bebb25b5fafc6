// Stand-in for the app's server: the data it keeps, in memory only, and the protobuf views of it
// that several areas send (profile, member, contact, chat, message). Guarded by the StubServer,
// which runs every handler while holding this object's lock.
package vn.briveren.ott.stubserver;

import com.google.protobuf.ByteString;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommModel;

final class State {

    static final class User {
        final ByteString id;
        CommModel.Profile profile;
        String password;
        boolean paid;
        long balance;
        int subscription; // 0 = none
        final List<CommAccount.ListTransaction.Transaction> transactions = new ArrayList<>();
        long lastActive, shakeTime;
        final Map<String, String> contacts = new LinkedHashMap<>();       // tel -> name given
        final Map<String, ByteString> blocks = new LinkedHashMap<>();     // tel -> unblock key
        Double lat, lon;
        String locationKey;
        final Set<User> following = new HashSet<>();
        final Set<User> hiddenTimeline = new HashSet<>();
        final Map<Integer, Boolean> stickers = new HashMap<>();
        final Set<String> leased = new LinkedHashSet<>();
        final List<CommModel.Notification> notifications = new ArrayList<>(); // newest first

        User(ByteString id) {
            this.id = id;
        }

        String tel() {
            return profile.getTel();
        }
    }

    static final class Session {
        final ByteString id;
        final User user;
        final long loginTime = StubServer.now();
        int platform;
        String deviceName = "", platformName = "", platformVersion = "", tokenNormal, tokenVoip;

        Session(ByteString id, User user) {
            this.id = id;
            this.user = user;
        }
    }

    static final class Otp {
        final String code;
        final long time = StubServer.now();

        Otp(String code) {
            this.code = code;
        }
    }

    /** What one member sees of a chat. */
    static final class Seat {
        long joinTime = StubServer.now();
        long readTime, clearedTime;
        boolean hidden, autoMode, privateChat, muted, markUnread;
        String tempPhone;
    }

    static final class Chat {
        final ByteString id;
        final int type; // 0 peer, 1 group
        final String workspace;
        String name, avatar;
        final Map<User, Seat> seats = new LinkedHashMap<>(); // members, in join order
        final List<Msg> msgs = new ArrayList<>();

        Chat(ByteString id, int type, String workspace) {
            this.id = id;
            this.type = type;
            this.workspace = workspace;
        }
    }

    static final class Msg {
        final ByteString id;
        final Chat chat;
        final User sender;
        final long time = StubServer.now();
        int type, state, status = 1, smsout;
        ByteString data, refMsg;
        String tempPhone;

        Msg(ByteString id, Chat chat, User sender) {
            this.id = id;
            this.chat = chat;
            this.sender = sender;
        }
    }

    static final class Call {
        final ByteString id;
        final User caller, callee; // callee null for a call out to a phone (A2P)
        final String calleeTel;
        final int type;
        final long startTime = StubServer.now();
        long duration, alive;
        int state; // 0 ringing, 1 talking, 2 ended
        boolean answered, pushed;

        Call(ByteString id, User caller, User callee, String calleeTel, int type) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
            this.calleeTel = calleeTel;
            this.type = type;
        }
    }

    static final class Post {
        final ByteString id;
        final User sender;
        final long time = StubServer.now();
        String text = "", place;
        int privacy; // 0 public, 1 only me
        Double lat, lon;
        final Set<User> likes = new LinkedHashSet<>();
        final List<CommModel.Comment> comments = new ArrayList<>();

        Post(ByteString id, User sender) {
            this.id = id;
            this.sender = sender;
        }
    }

    static final class Workspace {
        final String code, name;
        final List<User> members = new ArrayList<>();

        Workspace(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    static final class Qr {
        final String deviceName;
        final long time = StubServer.now();

        Qr(String deviceName) {
            this.deviceName = deviceName;
        }
    }

    final StubServer server;
    final Random rnd = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();           // by tel
    final Map<String, Session> sessions = new HashMap<>();          // by key(id)
    final Map<String, Otp> otps = new HashMap<>();                  // by tel
    final Map<String, Chat> chats = new LinkedHashMap<>();          // by key(id)
    final Map<String, Msg> msgs = new HashMap<>();                  // by key(id)
    final Map<String, Call> calls = new LinkedHashMap<>();          // by key(id)
    final Map<String, CommModel.MyNumber> leases = new LinkedHashMap<>(); // by number
    final List<String> numberStore = new ArrayList<>();             // free numbers
    final Map<String, Post> posts = new LinkedHashMap<>();          // by key(id), oldest first
    final Map<String, Workspace> workspaces = new LinkedHashMap<>(); // by code
    final Map<String, Qr> qrs = new HashMap<>();                    // by token
    final Map<String, byte[]> files = new HashMap<>();              // by path
    final List<String> feedback = new ArrayList<>();

    State(StubServer server) {
        this.server = server;
    }

    // ---- ids, tels, files ---------------------------------------------------------------------

    /** A new id: 12 random bytes (the app's id codec wants a multiple of 4, at most 32). */
    ByteString newId() {
        byte[] b = new byte[12];
        rnd.nextBytes(b);
        return ByteString.copyFrom(b);
    }

    /** The id of a phone number's account, the same before and after it registers. */
    static ByteString telId(String tel) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(("tel:" + tel).getBytes(StandardCharsets.UTF_8));
            return ByteString.copyFrom(h, 0, 12);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An id as the app writes it (URL-safe base64; its uid/sid form fields drop the '='). */
    static String key(ByteString id) {
        return id == null ? "" : Base64.getUrlEncoder().withoutPadding().encodeToString(id.toByteArray());
    }

    static String key(String encoded) {
        return encoded == null ? "" : encoded.replace("=", "");
    }

    /** A phone number as the app sends it: E.164 digits without '+' (a leading 0 is Vietnam's). */
    static String tel(String raw) {
        String t = raw == null ? "" : raw.replaceAll("[^0-9]", "");
        return t.startsWith("0") ? "84" + t.substring(1) : t;
    }

    static boolean validTel(String tel) {
        return tel.length() >= 8 && tel.length() <= 15;
    }

    String code(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            b.append(rnd.nextInt(10));
        }
        return b.toString();
    }

    /** Keeps an upload; returns its path, served at baseUrl + "/" + path. */
    String store(String name, byte[] data) {
        String safe = (name == null || name.isEmpty() ? "file" : name).replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "f/" + key(newId()) + "/" + safe;
        files.put(path, data);
        return path;
    }

    static String mime(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        if (p.endsWith(".m4a") || p.endsWith(".aac")) return "audio/mp4";
        if (p.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }

    // ---- users, sessions, otp -----------------------------------------------------------------

    User find(String tel) {
        return users.get(tel(tel));
    }

    User user(String tel) {
        User u = find(tel);
        if (u == null) {
            throw new IllegalArgumentException("no account for " + tel);
        }
        return u;
    }

    User byId(ByteString id) {
        for (User u : users.values()) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    User register(String rawTel, String name, String password) {
        String tel = tel(rawTel);
        User u = new User(telId(tel));
        u.profile = CommModel.Profile.newBuilder().setTel(tel).setName(name).build();
        u.password = password;
        users.put(tel, u);
        return u;
    }

    Session newSession(User u) {
        Session s = new Session(newId(), u);
        sessions.put(key(s.id), s);
        return s;
    }

    String sendOtp(String rawTel) {
        String tel = tel(rawTel);
        Otp o = new Otp(code(6));
        otps.put(tel, o);
        // The code is only printed to standard output and kept in otps, not sent as an SMS; tests
        // read it back through StubServer.lastOtp.
        System.out.println("[stub-server] SMS to " + tel + ": your OTP is " + o.code);
        return o.code;
    }

    /** 0 = right, 1 = wrong, 2 = expired (5 minutes). Used once. */
    int checkOtp(String rawTel, String code) {
        Otp o = otps.get(tel(rawTel));
        if (o == null || !o.code.equals(code)) {
            return 1;
        }
        otps.remove(tel(rawTel));
        return StubServer.now() - o.time > 5 * 60_000 ? 2 : 0;
    }

    String newQr(String deviceName) {
        String token = "qr-" + key(newId());
        qrs.put(token, new Qr(deviceName));
        return token;
    }

    // ---- views --------------------------------------------------------------------------------

    /** The name viewer gives u: their contact name, else u's own. */
    static String nameFor(User viewer, User u) {
        String n = viewer == null ? null : viewer.contacts.get(u.tel());
        return n != null ? n : u.profile.getName();
    }

    CommModel.Member member(User viewer, User u) {
        CommModel.Member.Builder m = CommModel.Member.newBuilder().setMemberId(u.id).setName(nameFor(viewer, u))
                .setTel(u.tel()).setLastSeen(u.lastActive).setViettalkUser(users.get(u.tel()) == u)
                .setFollow(viewer != null && viewer.following.contains(u));
        if (u.profile.hasAvatar()) {
            m.setAvatar(u.profile.getAvatar());
        }
        return m.build();
    }

    /** The contact entry viewer has (or would have) for a phone number. */
    CommModel.Contact contact(User viewer, String tel) {
        User u = find(tel);
        String given = viewer.contacts.get(tel);
        CommModel.Contact.Builder c = CommModel.Contact.newBuilder().setContactId(telId(tel)).setTel(tel);
        if (u != null) {
            CommModel.Profile p = u.profile;
            c.setName(given != null ? given : p.getName()).setMood(p.getMood()).setAddress(p.getAddress())
                    .setActiveTime(u.lastActive).setFollow(viewer.following.contains(u))
                    .setHiddenTimeline(viewer.hiddenTimeline.contains(u)).setContactDescription(p.getProfileDescription())
                    .setBlocked(u.blocks.containsKey(viewer.tel()));
            if (p.hasAvatar()) c.setAvatar(p.getAvatar());
            if (p.hasCover()) c.setCover(p.getCover());
            if (p.hasDob()) c.setDob(p.getDob());
            if (p.hasGender()) c.setGender(p.getGender());
            if (p.hasRelationship()) c.setRelationship(p.getRelationship());
            c.setType(given != null ? 2 : 4);
            Chat peer = peerChat(viewer, u, null);
            if (peer != null) {
                c.setChatId(peer.id);
            }
        } else {
            c.setName(given != null ? given : tel).setType(given != null ? 1 : 5);
        }
        ByteString key = viewer.blocks.get(tel);
        c.setBlock(key != null);
        if (key != null) {
            c.setKeyBlock(key);
        }
        return c.build();
    }

    Chat peerChat(User a, User b, String workspace) {
        for (Chat c : chats.values()) {
            if (c.type == 0 && c.seats.containsKey(a) && c.seats.containsKey(b)
                    && (workspace == null ? c.workspace == null : workspace.equals(c.workspace))) {
                return c;
            }
        }
        return null;
    }

    CommModel.Message message(Msg m) {
        CommModel.Message.Builder b = CommModel.Message.newBuilder().setMessageId(m.id).setChatId(m.chat.id)
                .setSender(member(null, m.sender)).setTime(m.time).setType(m.type).setData(m.data)
                .setSmsout(m.smsout).setState(m.state).setStatus(m.status);
        if (m.refMsg != null) b.setRefMsg(m.refMsg);
        if (m.tempPhone != null) b.setTempPhone(m.tempPhone);
        return b.build();
    }

    /** The chat as viewer sees it: for a peer chat the other member comes first and names it. */
    CommModel.Chat chat(User viewer, Chat c) {
        Seat seat = c.seats.get(viewer);
        CommModel.Chat.Builder b = CommModel.Chat.newBuilder().setChatId(c.id).setType(c.type).setRole(0);
        List<User> order = new ArrayList<>();
        for (User u : c.seats.keySet()) {
            if (u != viewer) order.add(u);
        }
        order.add(viewer);
        StringBuilder names = new StringBuilder();
        for (User u : order) {
            b.addMembers(member(viewer, u));
            if (u != viewer) names.append(names.length() > 0 ? ", " : "").append(nameFor(viewer, u));
        }
        if (c.type == 0) {
            User other = order.get(0);
            b.setName(nameFor(viewer, other)).setBlock(viewer.blocks.containsKey(other.tel()))
                    .setBlocked(other.blocks.containsKey(viewer.tel()));
            if (other.profile.hasAvatar()) b.setAvatar(other.profile.getAvatar());
        } else {
            b.setName(c.name != null ? c.name : names.toString()).setNoname(c.name == null);
            if (c.avatar != null) b.setAvatar(c.avatar);
        }
        if (c.workspace != null) b.setWorkspaceCode(c.workspace);
        if (seat != null) {
            int unread = 0;
            Msg last = null;
            for (Msg m : c.msgs) {
                if (m.time < seat.clearedTime) continue;
                last = m;
                if (m.sender != viewer && m.time > seat.readTime && content(m.type)) unread++;
            }
            b.setJoinTime(seat.joinTime).setUnreadCount(unread).setHideChat(seat.hidden).setAutoMode(seat.autoMode)
                    .setPrivateChat(seat.privateChat).setMarkUnread(seat.markUnread).setDisable(false);
            if (seat.tempPhone != null) b.setTempPhone(seat.tempPhone);
            if (last == null && !c.msgs.isEmpty()) last = c.msgs.get(c.msgs.size() - 1);
            if (last != null) b.setLastMessage(message(last));
        } else {
            b.setHideChat(true).setDisable(true).setJoinTime(0);
        }
        return b.build();
    }

    /** A message someone wrote (text, photo, voice, video, location, sticker, contact, file, call,
     *  quote), not a note of what happened in the chat. */
    static boolean content(int type) {
        return type <= 6 || type == 16 || type == 17 || type == 20;
    }
}
