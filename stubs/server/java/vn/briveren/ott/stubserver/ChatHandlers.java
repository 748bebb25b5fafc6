// Stand-in for the app's server: chats and messages. 1:1 and group chats (also inside a
// workspace), members, each member's own view of a chat (hidden, read up to, unread mark, SMS mode,
// private, temporary number), messages with edits, deletions, delivered and read marks, typing,
// uploads of photos, voice and files (served back on the HTTP port), forwarding and sharing.
// Everything that concerns another member is pushed to their open connections.
package vn.briveren.ott.stubserver;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;

import static vn.briveren.ott.stubserver.StubServer.err;
import static vn.briveren.ott.stubserver.StubServer.ok;

final class ChatHandlers {

    // Message.Type ordinals of the app
    static final int TEXT = 0, PHOTO = 1, VOICE = 2, CREATE_CHAT = 7, ADD_MEMBER = 8, REMOVE_MEMBER = 9, EDIT = 10,
            DELETE = 11, LEAVE_GROUP = 13, CHANGE_NAME = 14, CREATE_GROUP = 15, FILE = 16, CHANGE_AVATAR = 18;

    private ChatHandlers() {
    }

    static void register(StubServer s) {
        State st = s.st;

        s.on(140, (c, b) -> {
            CommChat.ListChats.Request r = CommChat.ListChats.Request.parseFrom(b);
            String ws = r.hasWorkspaceCode() && !r.getWorkspaceCode().isEmpty() ? r.getWorkspaceCode() : null;
            CommChat.ListChats.Reply.Builder rep = CommChat.ListChats.Reply.newBuilder();
            for (State.Chat ch : st.chats.values()) {
                State.Seat seat = ch.seats.get(c.user);
                if (seat != null && !seat.hidden && (ws == null ? ch.workspace == null : ws.equals(ch.workspace))) {
                    rep.addChats(st.chat(c.user, ch));
                }
            }
            return ok(CommChat.ListChats.iD, rep.build());
        });

        // One number or one member: the 1:1 chat (made once); a list of tels, or several members: a group.
        s.on(141, (c, b) -> {
            CommChat.CreateChat.Request r = CommChat.CreateChat.Request.parseFrom(b);
            String ws = r.hasWorkspaceCode() && !r.getWorkspaceCode().isEmpty() ? r.getWorkspaceCode() : null;
            List<State.User> others = new ArrayList<>();
            if (r.hasTel()) {
                others.add(st.find(r.getTel()));
            }
            for (ByteString id : r.getMembersList()) {
                others.add(st.byId(id));
            }
            for (String tel : r.getTelsList()) {
                others.add(st.find(tel));
            }
            boolean peer = r.hasTel() || (r.getMembersCount() == 1 && r.getTelsCount() == 0);
            others.remove(c.user);
            if (peer && others.contains(null)) {
                return err(1008);
            }
            others.removeIf(u -> u == null); // a group takes the users among those named
            if (others.isEmpty()) {
                return err(1008);
            }
            State.Chat ch = peer ? st.peerChat(c.user, others.get(0), ws) : null;
            if (ch == null) {
                ch = new State.Chat(st.newId(), peer ? 0 : 1, ws);
                st.chats.put(State.key(ch.id), ch);
                ch.seats.put(c.user, new State.Seat());
                for (State.User u : others) {
                    ch.seats.putIfAbsent(u, new State.Seat());
                }
                add(st, ch, c.user, peer ? CREATE_CHAT : CREATE_GROUP, text(peer ? "" : c.user.profile.getName()));
                for (State.User u : ch.seats.keySet()) {
                    pushChat(s, u, ch, c.conn);
                }
            } else if (ch.seats.get(c.user).hidden) {
                ch.seats.get(c.user).hidden = false;
            }
            return ok(CommChat.CreateChat.iD, CommChat.CreateChat.Reply.newBuilder().setChat(st.chat(c.user, ch)).build());
        });

        s.on(142, (c, b) -> {
            State.Chat ch = chat(st, c, CommChat.ListMembers.Request.parseFrom(b).getChatId());
            if (ch == null) {
                return err(1);
            }
            CommChat.ListMembers.Reply.Builder rep = CommChat.ListMembers.Reply.newBuilder();
            for (State.User u : ch.seats.keySet()) {
                rep.addMembers(st.member(c.user, u));
            }
            return ok(CommChat.ListMembers.iD, rep.build());
        });

        s.on(143, (c, b) -> {
            CommChat.AddMembers.Request r = CommChat.AddMembers.Request.parseFrom(b);
            State.Chat ch = chat(st, c, r.getChatId());
            if (ch == null || ch.type == 0) {
                return err(1);
            }
            CommChat.ReceiveMembers.Builder added = CommChat.ReceiveMembers.newBuilder().setChatId(ch.id).setType(1);
            List<State.User> newcomers = new ArrayList<>();
            for (ByteString id : r.getUserIdsList()) {
                State.User u = st.byId(id);
                if (u != null && !ch.seats.containsKey(u)) {
                    ch.seats.put(u, new State.Seat());
                    newcomers.add(u);
                    added.addMembers(st.member(null, u));
                }
            }
            for (State.User u : ch.seats.keySet()) {
                if (newcomers.contains(u)) {
                    pushChat(s, u, ch, null);
                } else {
                    s.push(u, CommChat.ReceiveMembers.rECEIVEMEMBERS, added.build(), c.conn);
                }
            }
            post(s, ch, c.user, ADD_MEMBER, text(names(newcomers)), c.conn);
            return ok(CommChat.AddMembers.iD, CommChat.AddMembers.Reply.newBuilder().setChat(st.chat(c.user, ch)).build());
        });

        s.on(144, (c, b) -> {
            CommChat.RemoveMember.Request r = CommChat.RemoveMember.Request.parseFrom(b);
            State.Chat ch = chat(st, c, r.getChatId());
            State.User gone = st.byId(r.getMemberId());
            if (ch == null || ch.type == 0 || gone == null || !ch.seats.containsKey(gone)) {
                return err(1);
            }
            CommChat.ReceiveMembers removed = CommChat.ReceiveMembers.newBuilder().setChatId(ch.id).setType(2)
                    .addMembers(st.member(null, gone)).build();
            for (State.User u : ch.seats.keySet()) {
                s.push(u, CommChat.ReceiveMembers.rECEIVEMEMBERS, removed, c.conn);
            }
            ch.seats.remove(gone);
            post(s, ch, c.user, REMOVE_MEMBER, text(gone.profile.getName()), c.conn);
            return ok(CommChat.RemoveMember.iD, CommChat.RemoveMember.Reply.newBuilder().setChat(st.chat(c.user, ch)).build());
        });

        s.on(145, (c, b) -> {
            State.Chat ch = chat(st, c, CommChat.LeaveChat.Request.parseFrom(b).getChatId());
            if (ch == null) {
                return err(1);
            }
            if (ch.type == 0) {
                ch.seats.get(c.user).hidden = true;
            } else {
                CommChat.ReceiveMembers left = CommChat.ReceiveMembers.newBuilder().setChatId(ch.id).setType(3)
                        .addMembers(st.member(null, c.user)).build();
                for (State.User u : ch.seats.keySet()) {
                    s.push(u, CommChat.ReceiveMembers.rECEIVEMEMBERS, left, c.conn);
                }
                ch.seats.remove(c.user);
                post(s, ch, c.user, LEAVE_GROUP, text(c.user.profile.getName()), c.conn);
            }
            return ok(CommChat.LeaveChat.iD, CommChat.LeaveChat.Reply.newBuilder().setChatId(ch.id).build());
        });

        s.on(146, (c, b) -> {
            CommChat.ChangeGroupName.Request r = CommChat.ChangeGroupName.Request.parseFrom(b);
            State.Chat ch = chat(st, c, r.getChatId());
            if (ch == null || ch.type == 0 || r.getName().trim().isEmpty()) {
                return err(1);
            }
            ch.name = r.getName();
            State.Msg m = post(s, ch, c.user, CHANGE_NAME, text(ch.name), c.conn);
            for (State.User u : ch.seats.keySet()) {
                s.push(u, CommChat.ReceiveChangeGroupName.rECEIVECHANGEGROUPNAME, CommChat.ReceiveChangeGroupName.newBuilder()
                        .setChatId(ch.id).setName(ch.name).build(), c.conn);
            }
            return ok(CommChat.ChangeGroupName.iD, CommChat.ChangeGroupName.Reply.newBuilder().setName(ch.name)
                    .setMessage(st.message(m)).build());
        });

        s.on(152, (c, b) -> {
            State.Chat ch = chat(st, c, CommChat.ChangeGroupAvatar.Request.parseFrom(b).getChatId());
            if (ch == null || ch.type == 0 || c.file == null) {
                return err(1);
            }
            ch.avatar = st.store(c.fileName, c.file);
            post(s, ch, c.user, CHANGE_AVATAR, text(ch.avatar), c.conn);
            for (State.User u : ch.seats.keySet()) {
                s.push(u, CommChat.ReceiveChangeGroupAvatar.rECEIVECHANGEGROUPAVTAR, CommChat.ReceiveChangeGroupAvatar.newBuilder()
                        .setChatId(ch.id).setAvatar(ch.avatar).build(), c.conn);
            }
            return ok(CommChat.ChangeGroupAvatar.iD, CommChat.ChangeGroupAvatar.Reply.newBuilder().setChatId(ch.id)
                    .setAvatar(ch.avatar).build());
        });

        s.on(147, (c, b) -> {
            CommChat.UpdateSMSMode.Request r = CommChat.UpdateSMSMode.Request.parseFrom(b);
            State.Chat ch = chat(st, c, r.getChatId());
            if (ch == null) {
                return err(1);
            }
            ch.seats.get(c.user).autoMode = r.getAutoMode();
            s.push(c.user, CommChat.ReceiveUpdateSmsMode.rECEIVEUPDATESMSMODE, CommChat.ReceiveUpdateSmsMode.newBuilder()
                    .setChatId(ch.id).setAutoMode(r.getAutoMode()).build(), c.conn);
            return ok(CommChat.UpdateSMSMode.iD, CommChat.UpdateSMSMode.Reply.newBuilder().setChatId(ch.id)
                    .setAutoMode(r.getAutoMode()).build());
        });

        // Deleting a conversation hides it and its messages for this user only.
        s.on(148, (c, b) -> {
            State.Chat ch = chat(st, c, CommChat.DeleteConversation.Request.parseFrom(b).getChatId());
            if (ch == null) {
                return err(1);
            }
            State.Seat seat = ch.seats.get(c.user);
            seat.hidden = true;
            seat.clearedTime = StubServer.now() + 1;
            s.push(c.user, CommChat.ReceiveDeleteConversation.rECEIVEDELETECONVERSATION,
                    CommChat.ReceiveDeleteConversation.newBuilder().setChatId(ch.id).build(), c.conn);
            return ok(CommChat.DeleteConversation.iD, CommChat.DeleteConversation.Reply.newBuilder().setChatId(ch.id).build());
        });

        // The private-chat password of the user: type 0/1 set, 2 unset.
        s.on(149, (c, b) -> {
            CommChat.SettingPassChat.Request r = CommChat.SettingPassChat.Request.parseFrom(b);
            CommModel.Profile.Builder p = c.user.profile.toBuilder();
            if (r.getType() == 2) {
                p.clearPassChat();
            } else {
                p.setPassChat(r.getPass());
            }
            c.user.profile = p.build();
            s.push(c.user, CommChat.ReceivePassChat.rECEIVEPASSCHAT, CommChat.ReceivePassChat.newBuilder()
                    .setType(r.getType()).setPass(r.getPass()).build(), c.conn);
            return ok(CommChat.SettingPassChat.iD, CommChat.SettingPassChat.Reply.getDefaultInstance());
        });

        s.on(150, (c, b) -> {
            CommChat.PrivateChat.Request r = CommChat.PrivateChat.Request.parseFrom(b);
            State.Chat ch = chat(st, c, r.getChatId());
            if (ch == null) {
                return err(1);
            }
            ch.seats.get(c.user).privateChat = r.getIsPrivate();
            s.push(c.user, CommChat.ReceivePrivateChat.rECEIVEPRIVATECHAT, CommChat.ReceivePrivateChat.newBuilder()
                    .setChatId(ch.id).setIsPrivate(r.getIsPrivate()).build(), c.conn);
            return ok(CommChat.PrivateChat.iD, CommChat.PrivateChat.Reply.newBuilder().setChatId(ch.id)
                    .setIsPrivate(r.getIsPrivate()).build());
        });

        // The number the user shows in this chat: one of their leased numbers.
        s.on(151, (c, b) -> {
            CommChat.SettingTempPhoneChat.Request r = CommChat.SettingTempPhoneChat.Request.parseFrom(b);
            State.Chat ch = chat(st, c, r.getChatId());
            if (ch == null || !c.user.leased.contains(State.tel(r.getTempPhone()))) {
                return err(1);
            }
            ch.seats.get(c.user).tempPhone = State.tel(r.getTempPhone());
            return ok(CommChat.SettingTempPhoneChat.iD, CommChat.SettingTempPhoneChat.Reply.newBuilder().setChatId(ch.id)
                    .setTempPhone(ch.seats.get(c.user).tempPhone).build());
        });

        s.on(156, (c, b) -> {
            State.Chat ch = chat(st, c, CommChat.RemoveTempPhoneChat.Request.parseFrom(b).getChatId());
            if (ch == null) {
                return err(1);
            }
            ch.seats.get(c.user).tempPhone = null;
            return ok(CommChat.RemoveTempPhoneChat.iD, CommChat.RemoveTempPhoneChat.Reply.newBuilder().setChatId(ch.id).build());
        });

        s.on(153, (c, b) -> {
            CommChat.MuteChat.Request r = CommChat.MuteChat.Request.parseFrom(b);
            State.Chat ch = chat(st, c, r.getChatId());
            if (ch == null) {
                return err(1);
            }
            ch.seats.get(c.user).muted = r.getMute();
            return ok(CommChat.MuteChat.iD, CommChat.MuteChat.Reply.newBuilder().setChatId(ch.id).setMute(r.getMute()).build());
        });

        s.on(154, (c, b) -> {
            State.Chat ch = chat(st, c, CommChat.MarkReadAll.Request.parseFrom(b).getChatId());
            if (ch == null) {
                return err(1);
            }
            State.Seat seat = ch.seats.get(c.user);
            seat.readTime = StubServer.now();
            seat.markUnread = false;
            for (State.Msg m : ch.msgs) {
                if (m.sender != c.user && m.status < 3) {
                    m.status = 3;
                }
            }
            CommMessage.ReceiveReadAll read = CommMessage.ReceiveReadAll.newBuilder().setChatId(ch.id).setUserId(c.user.id).build();
            for (State.User u : ch.seats.keySet()) {
                s.push(u, CommMessage.ReceiveReadAll.rECEIVEREADALL, read, c.conn);
            }
            return ok(CommChat.MarkReadAll.iD, CommChat.MarkReadAll.Reply.newBuilder().setChatId(ch.id).build());
        });

        s.on(155, (c, b) -> {
            State.Chat ch = chat(st, c, CommChat.MarkUnread.Request.parseFrom(b).getChatId());
            if (ch == null) {
                return err(1);
            }
            ch.seats.get(c.user).markUnread = true;
            return ok(CommChat.MarkUnread.iD, CommChat.MarkUnread.Reply.newBuilder().setChatId(ch.id).build());
        });

        // ---- messages --------------------------------------------------------------------------

        // The messages after message_id (the newest the app has); too_long when over 50.
        s.on(170, (c, b) -> {
            CommMessage.ListMessage.Request r = CommMessage.ListMessage.Request.parseFrom(b);
            State.Chat ch = chat(st, c, r.getChatId());
            if (ch == null) {
                return err(1);
            }
            List<State.Msg> seen = visible(ch, c.user);
            int from = Math.max(0, seen.size() - 30);
            if (r.hasMessageId()) {
                for (int i = 0; i < seen.size(); i++) {
                    if (seen.get(i).id.equals(r.getMessageId())) {
                        from = i + 1;
                    }
                }
            }
            boolean tooLong = seen.size() - from > 50;
            CommMessage.ListMessage.Reply.Builder rep = CommMessage.ListMessage.Reply.newBuilder().setChatId(ch.id).setTooLong(tooLong);
            for (State.Msg m : seen.subList(tooLong ? seen.size() - 50 : from, seen.size())) {
                rep.addMessages(st.message(m));
            }
            return ok(CommMessage.ListMessage.iD, rep.build());
        });

        // The count messages before message_id.
        s.on(171, (c, b) -> {
            CommMessage.ListHistory.Request r = CommMessage.ListHistory.Request.parseFrom(b);
            State.Chat ch = chat(st, c, r.getChatId());
            if (ch == null) {
                return err(1);
            }
            List<State.Msg> seen = visible(ch, c.user);
            int to = 0;
            while (to < seen.size() && !seen.get(to).id.equals(r.getMessageId())) {
                to++;
            }
            CommMessage.ListHistory.Reply.Builder rep = CommMessage.ListHistory.Reply.newBuilder();
            for (State.Msg m : seen.subList(Math.max(0, to - (r.getCount() > 0 ? r.getCount() : 30)), to)) {
                rep.addMessages(st.message(m));
            }
            return ok(CommMessage.ListHistory.iD, rep.build());
        });

        s.on(173, (c, b) -> {
            CommModel.Message m = CommMessage.SendMessage.Request.parseFrom(b).getMessage();
            State.Msg sent = send(s, c, m.getChatId(), m.getType(), m.getData());
            return sent == null ? err(1) : ok(CommMessage.SendMessage.iD,
                    CommMessage.SendMessage.Reply.newBuilder().setMessage(st.message(sent)).build());
        });

        s.on(175, (c, b) -> {
            CommModel.Message m = CommMessage.UploadPhoto.Request.parseFrom(b).getMessage();
            if (c.file == null) {
                return err(1);
            }
            String path = st.store(c.fileName, c.file);
            ByteString data = CommModel.PhotoMessage.parseFrom(m.getData()).toBuilder().setUrl(path).setThumbnail(path)
                    .setSize(c.file.length).build().toByteString();
            State.Msg sent = send(s, c, m.getChatId(), PHOTO, data);
            return sent == null ? err(1) : ok(CommMessage.UploadPhoto.iD,
                    CommMessage.UploadPhoto.Reply.newBuilder().setMessage(st.message(sent)).build());
        });

        s.on(179, (c, b) -> {
            CommModel.Message m = CommMessage.UploadVoice.Request.parseFrom(b).getMessage();
            if (c.file == null) {
                return err(1);
            }
            ByteString data = CommModel.VoiceMessage.parseFrom(m.getData()).toBuilder().setUrl(st.store(c.fileName, c.file))
                    .setSize(c.file.length).build().toByteString();
            State.Msg sent = send(s, c, m.getChatId(), VOICE, data);
            return sent == null ? err(1) : ok(CommMessage.UploadVoice.iD,
                    CommMessage.UploadVoice.Reply.newBuilder().setMessage(st.message(sent)).build());
        });

        s.on(176, (c, b) -> {
            CommModel.Message m = CommMessage.UploadFile.Request.parseFrom(b).getMessage();
            if (c.file == null) {
                return err(1);
            }
            State.Msg sent = send(s, c, m.getChatId(), FILE, fileData(st, c, m.getData()));
            return sent == null ? err(1) : ok(CommMessage.UploadFile.iD,
                    CommMessage.UploadFile.Reply.newBuilder().setMessage(st.message(sent)).build());
        });

        // A file from another app, sent to several chats at once.
        s.on(188, (c, b) -> {
            CommMessage.ShareFile.Request r = CommMessage.ShareFile.Request.parseFrom(b);
            if (c.file == null) {
                return err(1);
            }
            ByteString data = fileData(st, c, r.getMessage().getData());
            for (ByteString chatId : r.getChatIdsList()) {
                if (send(s, c, chatId, FILE, data) != null && !r.getCaption().isEmpty()) {
                    send(s, c, chatId, TEXT, text(r.getCaption()));
                }
            }
            return ok(CommMessage.ShareFile.iD, CommMessage.ShareFile.Reply.getDefaultInstance());
        });

        // Copies a message to users (their 1:1 chats, made if needed) and to group chats.
        s.on(184, (c, b) -> {
            CommMessage.ForwardFile.Request r = CommMessage.ForwardFile.Request.parseFrom(b);
            State.Msg m = st.msgs.get(State.key(r.getMsgId()));
            if (m == null || !m.chat.seats.containsKey(c.user)) {
                return err(1);
            }
            List<ByteString> chatIds = new ArrayList<>(r.getGroupIdsList());
            for (ByteString id : r.getReceiversList()) {
                State.User u = st.byId(id);
                if (u != null && u != c.user) {
                    State.Chat ch = st.peerChat(c.user, u, null);
                    if (ch == null) {
                        ch = new State.Chat(st.newId(), 0, null);
                        st.chats.put(State.key(ch.id), ch);
                        ch.seats.put(c.user, new State.Seat());
                        ch.seats.put(u, new State.Seat());
                        add(st, ch, c.user, CREATE_CHAT, text(""));
                        pushChat(s, u, ch, null);
                        pushChat(s, c.user, ch, null);
                    }
                    chatIds.add(ch.id);
                }
            }
            for (ByteString chatId : chatIds) {
                if (send(s, c, chatId, m.type, m.data) != null && !r.getCaption().isEmpty()) {
                    send(s, c, chatId, TEXT, text(r.getCaption()));
                }
            }
            return ok(CommMessage.ForwardFile.iD, CommMessage.ForwardFile.Reply.getDefaultInstance());
        });

        s.on(174, (c, b) -> {
            State.Chat ch = chat(st, c, CommMessage.SendTyping.Request.parseFrom(b).getChatId());
            if (ch == null) {
                return err(1);
            }
            CommMessage.ReceiveTyping typing = CommMessage.ReceiveTyping.newBuilder().setChatId(ch.id).setUserId(c.user.id)
                    .setUserName(c.user.profile.getName()).build();
            for (State.User u : ch.seats.keySet()) {
                if (u != c.user) {
                    s.push(u, CommMessage.ReceiveTyping.rECEIVETYPING, typing, null);
                }
            }
            return ok(CommMessage.SendTyping.iD, CommMessage.SendTyping.Reply.getDefaultInstance());
        });

        s.on(182, (c, b) -> {
            CommMessage.MarkDelivered.Request r = CommMessage.MarkDelivered.Request.parseFrom(b);
            State.Msg m = st.msgs.get(State.key(r.getMessageId()));
            if (m == null || !m.chat.seats.containsKey(c.user)) {
                return err(1);
            }
            if (m.sender == c.user) { // the sender's other device got its own message
                return ok(CommMessage.MarkDelivered.iD, CommMessage.MarkDelivered.Reply.getDefaultInstance());
            }
            if (m.status < 2) {
                m.status = 2;
            }
            s.push(m.sender, CommMessage.ReceiveDelivered.rECEIVEDELIVERED, CommMessage.ReceiveDelivered.newBuilder()
                    .setChatId(m.chat.id).setMessageId(m.id).build(), null);
            return ok(CommMessage.MarkDelivered.iD, CommMessage.MarkDelivered.Reply.getDefaultInstance());
        });

        s.on(177, (c, b) -> {
            CommMessage.DeleteMessage.Request r = CommMessage.DeleteMessage.Request.parseFrom(b);
            State.Msg m = own(st, c, r.getMessageId());
            if (m == null) {
                return err(1);
            }
            m.state = 2;
            event(s, c, m, DELETE, ByteString.EMPTY);
            return ok(CommMessage.DeleteMessage.iD, CommMessage.DeleteMessage.Reply.newBuilder().setChatId(m.chat.id)
                    .setMessageId(m.id).build());
        });

        s.on(178, (c, b) -> {
            CommMessage.EditMessage.Request r = CommMessage.EditMessage.Request.parseFrom(b);
            State.Msg m = own(st, c, r.getMessageId());
            if (m == null || m.state == 2) {
                return err(1);
            }
            m.state = 1;
            m.data = r.getData();
            event(s, c, m, EDIT, m.data);
            return ok(CommMessage.EditMessage.iD, CommMessage.EditMessage.Reply.newBuilder().setMessageId(m.id)
                    .setData(m.data).build());
        });

        // Sends the message out as an SMS to the other member's number (printed).
        s.on(181, (c, b) -> {
            CommMessage.SendSMSOutManual.Request r = CommMessage.SendSMSOutManual.Request.parseFrom(b);
            State.Msg m = own(st, c, r.getMessageId());
            if (m == null || m.chat.type != 0) {
                return err(1);
            }
            for (State.User u : m.chat.seats.keySet()) {
                if (u != c.user) {
                    String body = m.type == TEXT ? CommModel.TextMessage.parseFrom(m.data).getText() : "(message)";
                    System.out.println("[stub-server] SMS to " + u.tel() + " from " + c.user.tel() + ": " + body);
                }
            }
            m.smsout = 2;
            return ok(CommMessage.SendSMSOutManual.iD, CommMessage.SendSMSOutManual.Reply.newBuilder().setChatId(m.chat.id)
                    .setMessageId(m.id).build());
        });
    }

    static ByteString text(String t) {
        return CommModel.TextMessage.newBuilder().setText(t).build().toByteString();
    }

    private static String names(List<State.User> us) {
        StringBuilder b = new StringBuilder();
        for (State.User u : us) {
            b.append(b.length() > 0 ? ", " : "").append(u.profile.getName());
        }
        return b.toString();
    }

    /** The chat, if the asking user is in it. */
    private static State.Chat chat(State st, StubServer.Ctx c, ByteString id) {
        State.Chat ch = st.chats.get(State.key(id));
        return ch != null && ch.seats.containsKey(c.user) ? ch : null;
    }

    private static State.Msg own(State st, StubServer.Ctx c, ByteString id) {
        State.Msg m = st.msgs.get(State.key(id));
        return m != null && m.sender == c.user ? m : null;
    }

    private static List<State.Msg> visible(State.Chat ch, State.User u) {
        List<State.Msg> list = new ArrayList<>();
        for (State.Msg m : ch.msgs) {
            if (m.time >= ch.seats.get(u).clearedTime) {
                list.add(m);
            }
        }
        return list;
    }

    private static ByteString fileData(State st, StubServer.Ctx c, ByteString data) throws Exception {
        return CommModel.FileMessage.parseFrom(data).toBuilder().setUrl(st.store(c.fileName, c.file))
                .setSize(c.file.length).build().toByteString();
    }

    /** Adds a message to the chat without telling anyone. */
    static State.Msg add(State st, State.Chat ch, State.User sender, int type, ByteString data) {
        State.Msg m = new State.Msg(st.newId(), ch, sender);
        m.type = type;
        m.data = data;
        ch.msgs.add(m);
        st.msgs.put(State.key(m.id), m);
        return m;
    }

    static void pushChat(StubServer s, State.User u, State.Chat ch, StubServer.Conn except) {
        s.push(u, CommChat.ReceiveChat.rECEIVECHAT, CommChat.ReceiveChat.newBuilder().setChat(s.st.chat(u, ch)).build(), except);
    }

    /** Adds a message and pushes it to every member (a hidden chat comes back first). */
    static State.Msg post(StubServer s, State.Chat ch, State.User sender, int type, ByteString data, StubServer.Conn except) {
        State.Msg m = add(s.st, ch, sender, type, data);
        State.Seat own = ch.seats.get(sender);
        m.tempPhone = own == null ? null : own.tempPhone;
        CommMessage.ReceiveMessage push = CommMessage.ReceiveMessage.newBuilder().setMessage(s.st.message(m)).build();
        for (java.util.Map.Entry<State.User, State.Seat> e : ch.seats.entrySet()) {
            if (e.getValue().hidden) {
                e.getValue().hidden = false;
                pushChat(s, e.getKey(), ch, null);
            }
            s.push(e.getKey(), CommMessage.ReceiveMessage.rECEIVEMESSAGE, push, except);
        }
        return m;
    }

    /** A user's message to a chat they are in; null when not allowed (not a member, blocked). */
    static State.Msg send(StubServer s, StubServer.Ctx c, ByteString chatId, int type, ByteString data) {
        State.Chat ch = chat(s.st, c, chatId);
        if (ch == null) {
            return null;
        }
        for (State.User u : ch.seats.keySet()) {
            if (ch.type == 0 && u != c.user && (u.blocks.containsKey(c.user.tel()) || c.user.blocks.containsKey(u.tel()))) {
                return null;
            }
        }
        State.Seat seat = ch.seats.get(c.user);
        seat.hidden = false;
        State.Msg m = post(s, ch, c.user, type, data, c.conn);
        seat.readTime = m.time;
        return m;
    }

    /** Tells the members that a message was edited (10) or deleted (11): an event naming it. */
    private static void event(StubServer s, StubServer.Ctx c, State.Msg m, int type, ByteString data) {
        CommModel.Message e = CommModel.Message.newBuilder().setMessageId(s.st.newId()).setChatId(m.chat.id)
                .setSender(s.st.member(null, c.user)).setTime(StubServer.now()).setType(type).setData(data)
                .setSmsout(0).setState(0).setStatus(1).setRefMsg(m.id).build();
        for (State.User u : m.chat.seats.keySet()) {
            s.push(u, CommMessage.ReceiveMessage.rECEIVEMESSAGE, CommMessage.ReceiveMessage.newBuilder().setMessage(e).build(), c.conn);
        }
    }
}
