// Stand-in for the app's server: contacts. Each user's contact book (number -> name given), import
// from the phone book, blocks with their unblock keys, invites (printed as the SMS they stand for),
// last active times, locations for nearby people and shakes, feedback. Changes reach the user's
// other devices and, for blocks, the other person, as ReceiveContact pushes.
package vn.briveren.ott.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;

import static vn.briveren.ott.stubserver.StubServer.err;
import static vn.briveren.ott.stubserver.StubServer.ok;

final class ContactHandlers {

    private ContactHandlers() {
    }

    static void register(StubServer s) {
        State st = s.st;

        s.on(200, (c, b) -> {
            CommContact.ListContacts.Reply.Builder rep = CommContact.ListContacts.Reply.newBuilder();
            for (String tel : c.user.contacts.keySet()) {
                rep.addContacts(st.contact(c.user, tel));
            }
            return ok(CommContact.ListContacts.iD, rep.build());
        });

        s.on(201, (c, b) -> {
            CommContact.GetContact.Request r = CommContact.GetContact.Request.parseFrom(b);
            String tel = State.tel(r.getTel());
            if (!r.hasTel()) {
                State.User u = st.byId(r.getContactId());
                tel = u != null ? u.tel() : "";
            }
            if (r.hasTel() && !State.validTel(tel)) {
                return err(1);
            }
            if (st.find(tel) == null && !c.user.contacts.containsKey(tel)) {
                return err(2);
            }
            return ok(CommContact.GetContact.iD, CommContact.GetContact.Reply.newBuilder().setContact(st.contact(c.user, tel)).build());
        });

        s.on(202, (c, b) -> {
            CommContact.AddContact.Request r = CommContact.AddContact.Request.parseFrom(b);
            String tel = State.tel(r.getTel());
            if (!State.validTel(tel) || tel.equals(c.user.tel())) {
                return err(1);
            }
            if (r.getName().trim().isEmpty()) {
                return err(2);
            }
            c.user.contacts.put(tel, r.getName());
            return ok(CommContact.AddContact.iD, CommContact.AddContact.Reply.newBuilder().setContact(changed(s, c, tel, 2)).build());
        });

        s.on(207, (c, b) -> {
            CommContact.UpdateContact.Request r = CommContact.UpdateContact.Request.parseFrom(b);
            String tel = State.tel(r.getTel());
            if (!c.user.contacts.containsKey(tel)) {
                return err(1);
            }
            if (r.getNewName().trim().isEmpty()) {
                return err(2);
            }
            c.user.contacts.put(tel, r.getNewName());
            return ok(CommContact.UpdateContact.iD, CommContact.UpdateContact.Reply.newBuilder().setContact(changed(s, c, tel, 3)).build());
        });

        s.on(203, (c, b) -> {
            String tel = State.tel(CommContact.RemoveContact.Request.parseFrom(b).getTel());
            if (c.user.contacts.remove(tel) == null) {
                return err(1);
            }
            return ok(CommContact.RemoveContact.iD, CommContact.RemoveContact.Reply.newBuilder().setContact(changed(s, c, tel, 4)).build());
        });

        s.on(204, (c, b) -> {
            CommContact.BlockContact.Request r = CommContact.BlockContact.Request.parseFrom(b);
            String tel = State.tel(r.getTel());
            if (!State.validTel(tel) || tel.equals(c.user.tel())) {
                return err(1);
            }
            if (r.getIsBlock()) {
                c.user.blocks.put(tel, st.newId());
            } else if (!r.getKey().equals(c.user.blocks.get(tel))) {
                return err(2);
            } else {
                c.user.blocks.remove(tel);
            }
            State.User other = st.find(tel);
            if (other != null) {
                s.push(other, CommContact.ReceiveContact.rECEIVECONTACT, CommContact.ReceiveContact.newBuilder()
                        .setType(r.getIsBlock() ? 7 : 8).setContact(st.contact(other, c.user.tel())).build(), null);
            }
            return ok(CommContact.BlockContact.iD, CommContact.BlockContact.Reply.newBuilder().setContact(changed(s, c, tel, r.getIsBlock() ? 5 : 6)).build());
        });

        s.on(210, (c, b) -> {
            CommContact.ListBlockedContacts.Request r = CommContact.ListBlockedContacts.Request.parseFrom(b);
            List<String> tels = new ArrayList<>(c.user.blocks.keySet());
            int from = r.hasFrom() ? tels.indexOf(State.tel(r.getFrom())) + 1 : 0;
            CommContact.ListBlockedContacts.Reply.Builder rep = CommContact.ListBlockedContacts.Reply.newBuilder();
            for (int i = from; i < tels.size() && (r.getCount() <= 0 || rep.getContactsCount() < r.getCount()); i++) {
                rep.addContacts(st.contact(c.user, tels.get(i)));
            }
            return ok(CommContact.ListBlockedContacts.iD, rep.build());
        });

        s.on(205, (c, b) -> {
            CommContact.ImportContacts.Request r = CommContact.ImportContacts.Request.parseFrom(b);
            for (CommContact.ImportContacts.Phonebook p : r.getPhonebooksList()) {
                String tel = State.tel(p.getTel());
                if (State.validTel(tel) && !tel.equals(c.user.tel())) {
                    c.user.contacts.putIfAbsent(tel, p.getName().trim().isEmpty() ? tel : p.getName());
                }
            }
            // type 1: the whole list changed; every device of the user reloads it
            s.push(c.user, CommContact.ReceiveContact.rECEIVECONTACT, CommContact.ReceiveContact.newBuilder()
                    .setType(1).setContact(CommModel.Contact.newBuilder().setContactId(c.user.id)).build(), null);
            return ok(CommContact.ImportContacts.iD, CommContact.ImportContacts.Reply.getDefaultInstance());
        });

        s.on(211, (c, b) -> {
            int sent = 0;
            for (String raw : CommContact.InviteContact.Request.parseFrom(b).getTelsList()) {
                String tel = State.tel(raw);
                if (State.validTel(tel) && st.find(tel) == null) {
                    System.out.println("[stub-server] SMS to " + tel + ": " + c.user.profile.getName() + " (" + c.user.tel()
                            + ") invites you to chat and call for free with the app.");
                    sent++;
                }
            }
            return ok(CommContact.InviteContact.iD, CommContact.InviteContact.Reply.newBuilder().setNumSuccess(sent).build());
        });

        s.on(215, (c, b) -> {
            CommContact.GetLastActiveTime.Request r = CommContact.GetLastActiveTime.Request.parseFrom(b);
            State.User u = st.byId(r.getUid());
            if (u == null) {
                return err(1);
            }
            return ok(CommContact.GetLastActiveTime.iD, CommContact.GetLastActiveTime.Reply.newBuilder()
                    .setUid(u.id).setLastActiveTime(u.lastActive).build());
        });

        s.on(208, (c, b) -> {
            CommContact.UpdateLocation.Request r = CommContact.UpdateLocation.Request.parseFrom(b);
            c.user.lat = r.getLatitude();
            c.user.lon = r.getLongitude();
            if (c.user.locationKey == null) {
                c.user.locationKey = State.key(st.newId());
            }
            return ok(CommContact.UpdateLocation.iD, CommContact.UpdateLocation.Reply.newBuilder().setKey(c.user.locationKey).build());
        });

        s.on(209, (c, b) -> {
            c.user.lat = null;
            c.user.lon = null;
            return ok(CommContact.ClearLocation.iD, CommContact.ClearLocation.Reply.getDefaultInstance());
        });

        // Nearby: users who shared a location, filtered by gender (4 = any) and age, nearest first.
        s.on(206, (c, b) -> {
            CommContact.ListNearbyContacts.Request r = CommContact.ListNearbyContacts.Request.parseFrom(b);
            List<CommModel.Contact> found = new ArrayList<>();
            for (State.User u : st.users.values()) {
                if (u == c.user || u.lat == null || c.user.blocks.containsKey(u.tel()) || u.blocks.containsKey(c.user.tel())) {
                    continue;
                }
                CommModel.Profile p = u.profile;
                if (r.hasGender() && r.getGender() != 4 && p.getGender() != r.getGender()) {
                    continue;
                }
                if (p.hasDob() && r.getMaxAge() > 0) {
                    long age = (StubServer.now() - p.getDob()) / (365L * 24 * 3600_000);
                    if (age < r.getMinAge() || age > r.getMaxAge()) {
                        continue;
                    }
                }
                found.add(st.contact(c.user, u.tel()).toBuilder().setDistance((float) km(c.user, u)).build());
            }
            found.sort(r.getActiveTime() && !r.getDistance()
                    ? Comparator.comparingLong(CommModel.Contact::getActiveTime).reversed()
                    : Comparator.comparingDouble(CommModel.Contact::getDistance));
            return ok(CommContact.ListNearbyContacts.iD, CommContact.ListNearbyContacts.Reply.newBuilder().addAllContacts(found).build());
        });

        // Shake: the users who shook within the last 10 seconds.
        s.on(212, (c, b) -> {
            CommContact.ShakeFindFriend.Request r = CommContact.ShakeFindFriend.Request.parseFrom(b);
            c.user.lat = r.getLat();
            c.user.lon = r.getLon();
            c.user.shakeTime = StubServer.now();
            CommContact.ShakeFindFriend.Reply.Builder rep = CommContact.ShakeFindFriend.Reply.newBuilder();
            for (State.User u : st.users.values()) {
                if (u != c.user && c.user.shakeTime - u.shakeTime < 10_000) {
                    rep.addContacts(st.contact(c.user, u.tel()).toBuilder().setDistance((float) km(c.user, u)));
                }
            }
            return ok(CommContact.ShakeFindFriend.iD, rep.build());
        });

        s.on(216, (c, b) -> {
            CommContact.UserFeedback.Request r = CommContact.UserFeedback.Request.parseFrom(b);
            st.feedback.add(c.user.tel() + " [" + r.getType() + "] " + r.getContent());
            System.out.println("[stub-server] feedback from " + c.user.tel() + ": " + r.getContent());
            return ok(CommContact.UserFeedback.iD, CommContact.UserFeedback.Reply.getDefaultInstance());
        });
    }

    /** The contact as it is now, also pushed (ReceiveContact of the type) to the user's other devices. */
    private static CommModel.Contact changed(StubServer s, StubServer.Ctx c, String tel, int type) {
        CommModel.Contact contact = s.st.contact(c.user, tel);
        s.push(c.user, CommContact.ReceiveContact.rECEIVECONTACT,
                CommContact.ReceiveContact.newBuilder().setType(type).setContact(contact).build(), c.conn);
        return contact;
    }

    private static double km(State.User a, State.User b) {
        if (a.lat == null || b.lat == null) {
            return 0;
        }
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat);
        double dp = p2 - p1, dl = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
