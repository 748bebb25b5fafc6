/*
 * Models a quote reply as a pair of messages, the quoted one and the new one, and converts it to
 * and from the protobuf QuoteMessage. convertFrom copies both halves through MessageList.copy and
 * expects each to carry TextMessage data; revertFrom builds each half with copyRevert. The quoted
 * message is kept both in a per-instance transient field and in a static field shared by every
 * QuoteMessage. setOldMessage writes both, so the static one holds whichever quote was last set
 * through it.
 */
package vn.briveren.ott.model.messsage;

import android.util.Log;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Member;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class QuoteMessage extends BaseMessage {
    /**
     * Shared by all instances; each setOldMessage call overwrites it, and revertFrom falls back to
     * it when an instance has no quote of its own.
     */
    public static Message oldMessage;
    public Message newMessage;
    private TextMessage oldTMsg;
    private TextMessage newTMsg;
    private long timeOldMessage;
    private String senderOldMessage;
    /**
     * Transient, so the stored data JSON keeps its fields.
     */
    private transient Message quotedMessage;

    public long getTimeOldMessage() {
        return timeOldMessage;
    }

    public String getSenderOldMessage() {
        return senderOldMessage;
    }

    public void setSenderOldMessage(String senderOldMessage) {
        this.senderOldMessage = senderOldMessage;
    }

    public void setTimeOldMessage(long timeOldMessage) {
        this.timeOldMessage = timeOldMessage;

    }

    public TextMessage getOldTMsg() {
        return oldTMsg;
    }

    public void setOldTMsg(TextMessage oldTMsg) {
        this.oldTMsg = oldTMsg;
    }

    public TextMessage getNewTMsg() {
        return newTMsg;
    }

    public void setNewTMsg(TextMessage newTMsg) {
        this.newTMsg = newTMsg;
    }


    /**
     * Both halves' data must be TextMessage, otherwise the casts below throw ClassCastException.
     * The time and sender name of the quote are copied out into their own fields.
     */
    public static QuoteMessage convertFrom(CommModel.QuoteMessage from) {
        Log.e("DEVTAG: QuoteMsg: ", "OLD: " + from.getQuote().getData().toString());
        Log.e("DEVTAG: QuoteMsg: ", "NEW: " + from.getNew().getData().toString());
        QuoteMessage quoteMessage = new QuoteMessage();
        Message oldMsg = new Message(from.getQuote().getMessageId());
        Message newMsg = new Message(from.getNew().getMessageId());
        MessageList.copy(oldMsg, from.getQuote());
        MessageList.copy(newMsg, from.getNew());
        quoteMessage.setOldMessage(oldMsg);
        quoteMessage.setNewMessage(newMsg);
        quoteMessage.setOldTMsg((TextMessage) oldMsg.getData());
        quoteMessage.setNewTMsg((TextMessage) newMsg.getData());
        quoteMessage.setTimeOldMessage(oldMsg.getTime());
        // Reads the sender through the static field, which setOldMessage filled with oldMsg just
        // above, so this call must follow that one.
        quoteMessage.setSenderOldMessage(getOldMessage().getSender().getName());
        return quoteMessage;
    }

    /**
     * The quote half is built from the message quoted by the argument, or from the shared static
     * message if the argument has none. The new half comes from the argument.
     */
    public static CommModel.QuoteMessage revertFrom(QuoteMessage from) {
        Message quoted = from.quotedMessage != null ? from.quotedMessage : getOldMessage();
        Log.e("DEVTAG: QuoteMsg: ", "OLD: " + ((TextMessage) quoted.getData()).getText());
        Log.e("DEVTAG: QuoteMsg: ", "NEW: " + ((TextMessage) from.getNewMessage().getData()).getText());

        CommModel.QuoteMessage.Builder qMsgBuilder = CommModel.QuoteMessage.newBuilder();
        if (qMsgBuilder != null) {
            qMsgBuilder.setQuote(copyRevert(quoted).build());
            qMsgBuilder.setNew(copyRevert(from.getNewMessage()).build());
        } else {
            AppLog.tagApp().detailWarning("Null QuoteMessage");
        }
        return qMsgBuilder.build();
    }

    /**
     * Builds the wire form of one message: the ID goes out as the UTF-8 bytes of its string form,
     * chat and member IDs go through walaDecodeToByteString, and a null avatar is sent as an empty
     * string. Smsout and state are always sent as 0, whatever the message holds.
     */
    private static CommModel.Message.Builder copyRevert(Message message) {
        CommModel.Message.Builder messageBuilder = CommModel.Message.newBuilder();
        messageBuilder.setMessageId(ByteString.copyFromUtf8(String.valueOf(message.getId())));// set MessageId
        messageBuilder.setChatId(ByteStringUtils.walaDecodeToByteString(message.getChatId()));// set Chat Id
        CommModel.Member.Builder userPrtBuil = CommModel.Member.newBuilder();// set sender
        Member user = message.getSender();
        if (user.getAvatar() == null) {
            userPrtBuil.setAvatar("");
        } else {
            userPrtBuil.setAvatar(user.getAvatar());
        }
        userPrtBuil.setName(user.getName());
        userPrtBuil.setMemberId(ByteStringUtils.walaDecodeToByteString(user.getId()));
        userPrtBuil.setLastSeen(user.getLastSeen());
        messageBuilder.setSender(userPrtBuil);
        messageBuilder.setTime(message.getTime());                        // set time
        // The type code is the enum's ordinal, so it depends on the declaration order of
        // Message.Type.
        messageBuilder.setType(message.getType().ordinal());              // set type
        Log.e("DEVTAG: type", "" + message.getType());
        messageBuilder.setData(message.getDataWithByteString());
        messageBuilder.setSmsout(0);                                      // set smsout

        messageBuilder.setState(0);                                        // set state

        return messageBuilder;
    }


    public static Message getOldMessage() {
        return oldMessage;
    }

    /**
     * Sets both the shared static quote and this instance's own copy.
     */
    public void setOldMessage(Message oldMessage) {
        QuoteMessage.oldMessage = oldMessage;
        this.quotedMessage = oldMessage;
    }

    public Message getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(Message newMessage) {
        this.newMessage = newMessage;
    }

}
