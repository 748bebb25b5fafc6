/*
 * Converts protobuf chat messages into Message models and holds the per-message display rules for
 * a chat: whether to show the sender avatar, whether to show a time label, and whether a seen
 * marker belongs on a message. copy fills a Message field by field from the wire form.
 * sortSameUser loads a chat's stored messages, orders them through the SortMessage comparator,
 * recomputes each message's showAvatar flag with isSameUser against its predecessor, and writes
 * the list back. checkMessageSend rewrites stored messages left in the sending state. The static
 * helpers take a message and the one before it, where a null predecessor means the message is
 * first.
 */
package vn.briveren.ott.model.messsage;

import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.MemberList;
import vn.briveren.ott.model.others.SortMessage;
import vn.jalvaro.core.move.model.BaseModelList;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class MessageList extends BaseModelList<Message> {

    /**
     * Left empty, so changes to the list trigger no extra work here.
     */
    @Override
    protected void onChanged() {

    }

    /**
     * Copies only the fields the protobuf reports as present, so any field absent from the source
     * keeps whatever value message already had; the caller owns message and may pass one already
     * partly filled.
     */
    public static void copy(Message message, CommModel.Message from) {

        if (from.hasChatId()) {
            message.setChatId(ByteStringUtils.walaEncode(from.getChatId().toByteArray()));
        }

        if (from.hasSender()) {
            // The sender is rebuilt from its member ID in walaEncode form and then filled by
            // MemberList.copy.
            Member sender = new Member(ByteStringUtils.walaEncode(from.getSender().getMemberId().toByteArray()));
            AppLog.tagApp().e("ONLINEOFLINE: MessageList: " +sender.getLastSeen());
            MemberList.copy(sender,from.getSender());
            message.setSender(sender);
            // The message counts as mine when the encoded sender ID equals the signed-in profile's
            // ID; otherwise the flag is left as it was rather than set to false.
            if (SessionManager.getInstance().getProfile().getId().equals(ByteStringUtils.walaEncode(from.getSender().getMemberId()))) {
                message.setMine(true);
            }
        }

        if (from.hasTime()) {
            message.setTime(from.getTime());
        }

        // Wire codes 0 to 18 and 20 map one to one onto Message.Type; any other code, including
        // 19, falls back to TEXT, so for example a code 25 message shows as text.
        if (from.hasType()) {
            switch (from.getType()) {
                case 0:
                    message.setType(Message.Type.TEXT);
                    break;
                case 1:
                    message.setType(Message.Type.PHOTO);
                    break;
                case 2:
                    message.setType(Message.Type.VOICE);
                    break;
                case 3:
                    message.setType(Message.Type.VIDEO);
                    break;
                case 4:
                    message.setType(Message.Type.LOCATION);
                    break;
                case 5:
                    message.setType(Message.Type.STICKER);
                    break;
                case 6:
                    message.setType(Message.Type.CONTACT);
                    break;
                case 7:
                    message.setType(Message.Type.CREATE_CHAT);
                    break;
                case 8:
                    message.setType(Message.Type.ADD_MEMBER);
                    break;
                case 9:
                    message.setType(Message.Type.REMOVE_MEMBER);
                    break;
                case 10:
                    message.setType(Message.Type.EDIT_MSG);
                    break;
                case 11:
                    message.setType(Message.Type.DELETE_MSG);
                    break;
                case 12:
                    message.setType(Message.Type.SEND_SMS);
                    break;
                case 13:
                    message.setType(Message.Type.LEAVE_GROUP);
                    break;
                case 14:
                    message.setType(Message.Type.CHANGE_NAME_GROUP);
                    break;
                case 15:
                    message.setType(Message.Type.CREATE_GROUP);
                    break;
                case 16:
                    message.setType(Message.Type.FILE);
                    break;
                case 17:
                    message.setType(Message.Type.CALL);
                    break;
                case 18:
                    message.setType(Message.Type.CHANGE_AVATAR_GROUP);
                    break;
                case 20:
                    message.setType(Message.Type.QUOTE);
                    break;
                default:
                    message.setType(Message.Type.TEXT);
                    break;
            }
        }

        // Codes 1 to 3 set a pending, sent or error SMS state; 0 and every other value map to
        // NONE.
        if (from.hasSmsout()) {
            switch (from.getSmsout()) {
                case 1:
                    message.setSmsout(Message.Sms.PENDING);
                    break;
                case 2:
                    message.setSmsout(Message.Sms.SENT);
                    break;
                case 3:
                    message.setSmsout(Message.Sms.SMS_ERROR);
                    break;
                case 0:
                default:
                    message.setSmsout(Message.Sms.NONE);
                    break;
            }
        }

        // Unlike the type and SMS switches this one has no default: a state code outside 0 to 3
        // leaves the message's previous state untouched.
        if (from.hasState()) {
            switch (from.getState()) {
                case 1:
                    message.setState(Message.State.EDITED);
                    break;
                case 2:
                    message.setState(Message.State.DELETED);
                    break;
                case 0:
                    message.setState(Message.State.NORMAL);
                    break;
                case 3:
                    message.setState(Message.State.EXPIRE);
                    break;
            }
        }

        if (from.hasData()) {
            message.setData(from.getData());
        }

        if (from.hasRefMsg()) {
            // The quoted message reference is stored in walaEncode form, the same form used for
            // the chat and sender IDs.
            message.setRefMsg(ByteStringUtils.walaEncode(from.getRefMsg()));
        }

        // No default here either, so a status code outside 0 to 4 keeps the message's existing
        // status.
        if (from.hasStatus()) {
            switch (from.getStatus()) {
                case 0:
                    message.setStatus(Message.Status.MSG_SENDING);
                    break;
                case 1:
                    message.setStatus(Message.Status.MSG_SENT);
                    break;
                case 2:
                    message.setStatus(Message.Status.MSG_DELIVERED);
                    break;
                case 3:
                    message.setStatus(Message.Status.MSG_SEEN);
                    break;
                case 4:
                    message.setStatus(Message.Status.MSG_SEND_ERROR);
                    break;
            }
        }

        if (from.hasTempPhone()) {
            message.setTempPhone(from.getTempPhone());
        }
    }

    /**
     * Delegates to the base list's insert-or-update with a fresh SortMessage comparator, so the
     * ordering comes entirely from that comparator.
     */
    public void insertOrUpdateWithSortViaTime(Map<String, Message> newItems) {
        insertOrUpdateWithSort(newItems, new SortMessage());
    }

    /**
     * Rewrites every stored message of one chat: after sorting, each message gets showAvatar set
     * when isSameUser says it does not continue the previous message, so for senders A, A, B the
     * flags come out true, false, true. Nothing is written when the chat has no stored messages.
     */
    public static void sortSameUser(String chatId) {
        Map<String, Message> list = SqlDatabaseManager.getInstance().getAllMessages(chatId);
        if (list.size() > 0) {
            MessageList messages = new MessageList();
            messages.insertOrUpdateWithSortViaTime(list);
            for (int index = 0; index < messages.mapSize(); index++) {
                Message prevMessage = null;
                if (index > 0) {
                    prevMessage = messages.get(index - 1);
                }
                // Index 0 passes a null predecessor, which isSameUser answers with false, so the
                // first message always shows its avatar.
                messages.get(index).setShowAvatar(!isSameUser(messages.get(index), prevMessage));
            }
            // The whole sorted list goes back to the database in one call, replacing the stored
            // avatar flags.
            SqlDatabaseManager.getInstance().insertMessageList(messages);
        }
    }

    /**
     * True only for a seen message whose predecessor is null or not seen, that is, the first
     * message of a run of seen messages; for statuses seen, seen, sent, seen the results are true,
     * false, false, true. The status of msg is tested first in each branch, so a null prevMsg is
     * never dereferenced.
     */
    public static boolean isSeenMessage(Message msg, Message prevMsg) {
        if (msg.getStatus() == Message.Status.MSG_SEEN && prevMsg == null) {
            return true;
        } else {
            if (msg.getStatus() == Message.Status.MSG_SEEN && prevMsg.getStatus() != Message.Status.MSG_SEEN) {
                return true;
            } else if (msg.getStatus() == Message.Status.MSG_SEEN && prevMsg.getStatus() == Message.Status.MSG_SEEN) {
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Decides whether msg continues the previous sender's run. A group event before it (avatar or
     * name change, chat or group creation, leave, add or remove member) breaks the run; two of the
     * user's own messages join; two others' messages join only when their sender IDs match; a
     * switch between mine and others never joins. Others' messages must carry a sender, since its
     * ID is read.
     */
    public static boolean isSameUser(Message msg, Message prevMsg) {
        if (prevMsg == null) {
            return false;
        } else {
            switch (prevMsg.getType()) {
                case CHANGE_AVATAR_GROUP:
                case CHANGE_NAME_GROUP:
                case CREATE_CHAT:
                case CREATE_GROUP:
                case LEAVE_GROUP:
                case ADD_MEMBER:
                case REMOVE_MEMBER:
                    return false;
                default:
                    break;
            }

            if (msg.isMine() && prevMsg.isMine()) {
                // mine + mine
                return true;
            } else if (!msg.isMine() && !prevMsg.isMine()) {
                // other + other
                if (msg.getSender().getId().equals(prevMsg.getSender().getId())) {
                    return true;
                } else {
                    return false;
                }
            } else if (msg.isMine() && !prevMsg.isMine()) {
                // mine + other
                return false;
            } else if (!msg.isMine() && prevMsg.isMine()) {
                // other + mine
                return false;
            }
            return false;
        }
    }

    /**
     * Answers whether a time label goes above msg: always for the first message and whenever msg
     * itself is one of the group event types, otherwise only when ownership flips between the user
     * and others. Unlike isSameUser, it ignores which other member sent each message and checks
     * the type of msg rather than of prevMsg.
     */
    public static boolean isTimeMessage(Message msg, Message prevMsg) {
        if (prevMsg == null) {
            return true;
        } else {
            switch (msg.getType()) {
                case CHANGE_AVATAR_GROUP:
                case CHANGE_NAME_GROUP:
                case CREATE_CHAT:
                case CREATE_GROUP:
                case LEAVE_GROUP:
                case ADD_MEMBER:
                case REMOVE_MEMBER:
                    return true;
                default:
                    break;
            }

            if (msg.isMine() && prevMsg.isMine()) {
                // mine + mine
                return false;
            } else if (!msg.isMine() && !prevMsg.isMine()) {
                // other + other
                return false;
            } else if (msg.isMine() && !prevMsg.isMine()) {
                // mine + other
                return true;
            } else if (!msg.isMine() && prevMsg.isMine()) {
                // other + mine
                return true;
            }
            return false;
        }
    }

    // Marks messages still in sending state as failed
    public static void checkMessageSend() {
        // Loads stored messages across all chats and saves each changed one individually, so every
        // message still marked as sending when this runs ends up as a send error.
        Map<String, Message> list = SqlDatabaseManager.getInstance().getAllMessages();
        if (list.size() > 0) {
            for (Message msg : list.values()) {
                if (msg.getStatus() == Message.Status.MSG_SENDING) {
                    msg.setStatus(Message.Status.MSG_SEND_ERROR);
                    SqlDatabaseManager.getInstance().insertMessage(msg);
                }
            }
        }
    }

}
