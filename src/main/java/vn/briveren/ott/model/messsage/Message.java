/*
 * Models one chat message as a Gson-serialized record whose type field drives every type-dependent
 * method. The payload lives in data as a BaseMessage subclass chosen by type. setData(ByteString)
 * parses that payload from a protobuf CommModel message, setData(String) parses it from JSON, and
 * getDataWithByteString turns it back into protobuf bytes. Because these methods switch on type,
 * setType must run before any payload is set or read. MessageDeserializer rebuilds a Message key
 * by key from a JSON object, while getMessageResIdByType and getMessagePreview derive an icon and
 * a one-line preview text from type, state and data.
 */
package vn.briveren.ott.model.messsage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.call.CallMessage;
import vn.jalvaro.core.move.model.BaseModel;

public class Message extends BaseModel {

    @SerializedName("chatId")
    private String chatId;

    @SerializedName(value = "sender")
    private Member sender;

    @SerializedName(value = "time")
    private long time;

    /**
     * Selects the payload class in every type switch below. A null type makes setData,
     * getDataWithByteString and getMessageResIdByType throw NullPointerException when they switch
     * on it or print it, and getMessagePreview does the same unless state is DELETED.
     */
    @SerializedName(value = "type")
    private Type type;

    /**
     * Expected to hold the BaseMessage subclass that matches type, for example TextMessage for
     * TEXT and for group events such as ADD_MEMBER; getDataWithByteString and getMessagePreview
     * cast it without checking, so a mismatch throws ClassCastException.
     */
    @SerializedName(value = "data")
    private BaseMessage data;

    @SerializedName(value = "smsout")
    private Sms smsout;

    @SerializedName(value = "state")
    private State state;

    @SerializedName(value = "refMsg")
    private String refMsg;

    @SerializedName(value = "blocked")
    private boolean blocked;

    /**
     * Field initializers run for every constructor here, so any new Message reports MSG_SEND_ERROR
     * until setStatus or the deserializer assigns another value.
     */
    @SerializedName(value = "status")
    private Status status = Status.MSG_SEND_ERROR;

    /**
     * Public, so callers write it directly without a setter; being transient, Gson's default
     * reflection skips it, and MessageDeserializer does not restore it either, so it always starts
     * false.
     */
    public transient boolean lastSmsOut = false; // check if this is the last send sms out

    private transient boolean isMine = false; // check if this is my message

    /**
     * showAvatar defaults to true and showTime to false; MessageDeserializer overrides either only
     * when the matching key is present in the JSON.
     */
    private transient boolean showAvatar = true; // check if should show avatar of group

    private transient boolean showTime = (false); // check if should show time of message

    public boolean isMakeRead() {
        return makeRead;
    }

    public void setMakeRead(boolean makeRead) {
        this.makeRead = makeRead;
    }

    /**
     * Serialized under its own key, separate from status. setStatus can raise it but never clears
     * it, and MessageDeserializer applies it after status, so an explicit value in the JSON wins.
     */
    @SerializedName("makeRead")
    private boolean makeRead;

    public Message() {

    }

    /**
     * Used by MessageDeserializer, which always passes the JSON id here.
     */
    public Message(String id) {
        super(id);
    }

    public Message(ByteString proto) {
        super(proto);
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public Member getSender() {
        return sender;
    }

    public void setSender(Member sender) {
        this.sender = sender;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Sms getSmsout() {
        return smsout;
    }

    public void setSmsout(Sms smsout) {
        this.smsout = smsout;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * MessageDeserializer does not copy this key, so a message it builds leaves tempPhone null
     * even when the JSON has one.
     */
    @SerializedName(value = "tempPhone")
    private String tempPhone;

    public String getTempPhone() {
        return tempPhone;
    }

    public void setTempPhone(String tempPhone) {
        this.tempPhone = tempPhone;
    }

    public BaseMessage getData() {
        return data;
    }

    /**
     * Converts data back to protobuf bytes: each case casts data to the class chosen for type,
     * maps it with that class's revertFrom, and serializes the result with toByteString. VIDEO,
     * DELETE_MSG, EDIT_MSG and both group-change types go through TextMessage. Types without a
     * case (CREATE_CHAT, CREATE_GROUP, ADD_MEMBER, REMOVE_MEMBER, LEAVE_GROUP, SEND_SMS, LINK) log
     * an error and return null, so callers must handle a null result.
     */
    public ByteString getDataWithByteString() {
        // Logs at warning level on every call; because this line runs before the switch, a null
        // type throws here.
        AppLog.tagApp().detailWarning("getDataWithByteString: " + type.toString());
        ByteString result = null;
        switch (type) {
            case TEXT: {
                TextMessage realMessage = (TextMessage) this.data;
                result = TextMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case QUOTE: {
                QuoteMessage realMessage = (QuoteMessage) this.data;
                result = QuoteMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case PHOTO: {
                PhotoMessage realMessage = (PhotoMessage) this.data;
                result = PhotoMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case VIDEO: {
                TextMessage realMessage = (TextMessage) this.data;
                result = TextMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case LOCATION: {
                LocationMessage realMessage = (LocationMessage) this.data;
                result = LocationMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case VOICE: {
                VoiceMessage realMessage = (VoiceMessage) this.data;
                result = VoiceMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case CONTACT: {
                ContactMessage realMessage = (ContactMessage) this.data;
                result = ContactMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case STICKER: {
                StickerMessage realMessage = (StickerMessage) this.data;
                result = StickerMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case CALL: {
                CallMessage realMessage = (CallMessage) this.data;
                result = CallMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case CHANGE_NAME_GROUP: {
                TextMessage realMessage = (TextMessage) this.data;
                result = TextMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case CHANGE_AVATAR_GROUP: {
                TextMessage realMessage = (TextMessage) this.data;
                result = TextMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case DELETE_MSG: {
                TextMessage realMessage = (TextMessage) this.data;
                result = TextMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case EDIT_MSG: {
                TextMessage realMessage = (TextMessage) this.data;
                result = TextMessage.revertFrom(realMessage).toByteString();
                break;
            }
            case FILE: {
                FileMessage realMessage = (FileMessage) this.data;
                result = FileMessage.revertFrom(realMessage).toByteString();
                break;
            }
            // result is still null at this point, so the method returns null for these types.
            default: {
                AppLog.tagApp().detailError("type not found - not support");
            }
        }
        return result;
    }

    /**
     * Parses proto with the CommModel parser chosen by type and converts the parsed message
     * through the matching model's convertFrom. CREATE_GROUP, ADD_MEMBER, REMOVE_MEMBER,
     * LEAVE_GROUP and both group-change types all decode as a TextMessage. type must be set before
     * this call.
     */
    public void setData(ByteString proto) {
        try {
            switch (type) {
                case TEXT: {
                    CommModel.TextMessage parse = CommModel.TextMessage.parseFrom(proto);
                    data = TextMessage.convertFrom(parse);
                    break;
                }

                case QUOTE: {
                    CommModel.QuoteMessage parse = CommModel.QuoteMessage.parseFrom(proto);
                    data = QuoteMessage.convertFrom(parse);
                    break;
                }

                case PHOTO: {
                    CommModel.PhotoMessage parse = CommModel.PhotoMessage.parseFrom(proto);
                    data = PhotoMessage.convertFrom(parse);
                    break;
                }

                case VIDEO: {
                    // no payload is parsed for this type
                    break;
                }

                case LOCATION: {
                    CommModel.LocationMessage parse = CommModel.LocationMessage.parseFrom(proto);
                    data = LocationMessage.convertFrom(parse);
                    break;
                }

                case VOICE: {
                    CommModel.VoiceMessage parse = CommModel.VoiceMessage.parseFrom(proto);
                    data = VoiceMessage.convertFrom(parse);
                    break;
                }

                case CONTACT: {
                    CommModel.ContactMessage parse = CommModel.ContactMessage.parseFrom(proto);
                    data = ContactMessage.convertFrom(parse);
                    break;
                }

                case STICKER: {
                    CommModel.StickerMessage parse = CommModel.StickerMessage.parseFrom(proto);
                    data = StickerMessage.convertFrom(parse);
                    break;
                }

                case CALL: {
                    CommModel.CallMessage parse = CommModel.CallMessage.parseFrom(proto);
                    data = CallMessage.convertFrom(parse);
                    break;
                }

                case CHANGE_NAME_GROUP: {
                    CommModel.TextMessage parse = CommModel.TextMessage.parseFrom(proto);
                    data = TextMessage.convertFrom(parse);
                    break;
                }

                case CHANGE_AVATAR_GROUP: {
                    CommModel.TextMessage parse = CommModel.TextMessage.parseFrom(proto);
                    data = TextMessage.convertFrom(parse);
                    break;
                }

                case EDIT_MSG: {
                    // no payload is parsed for this type
                    break;
                }

                case DELETE_MSG: {
                    // no payload is parsed for this type
                    break;
                }

                case FILE: {
                    CommModel.FileMessage parse = CommModel.FileMessage.parseFrom(proto);
                    data = FileMessage.convertFrom(parse);
                    break;
                }

                case CREATE_GROUP: {
                    CommModel.TextMessage parse = CommModel.TextMessage.parseFrom(proto);
                    data = TextMessage.convertFrom(parse);
                    break;
                }

                case ADD_MEMBER: {
                    CommModel.TextMessage parse = CommModel.TextMessage.parseFrom(proto);
                    data = TextMessage.convertFrom(parse);
                    break;
                }

                case REMOVE_MEMBER: {
                    CommModel.TextMessage parse = CommModel.TextMessage.parseFrom(proto);
                    data = TextMessage.convertFrom(parse);
                    break;
                }

                case LEAVE_GROUP: {
                    CommModel.TextMessage parse = CommModel.TextMessage.parseFrom(proto);
                    data = TextMessage.convertFrom(parse);
                    break;
                }

                // Reached by CREATE_CHAT, SEND_SMS and LINK; data keeps its previous value, and
                // the type and proto's toString are logged as an error.
                default: {
                    AppLog.tagApp().detailError("TYPE NOT SUPPORT: " + type + "/ " + proto.toString());
                    break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // parseFrom throws before convertFrom can assign, so a malformed payload leaves data
            // at its previous value; the failure is only logged, and callers cannot detect it from
            // a return value.
            AppLog.tagApp().detailError("Parse message type: " + type.name() + " fail: " + e.toString());
        }
    }

    /**
     * Decodes a JSON payload into data according to type, so setType must be called first. Only
     * the types with a case set data. CREATE_CHAT and the rest fall to the silent
     * default and leave it unchanged.
     */
    public void setData(String json) {
        // A fresh default Gson per call, so custom type adapters registered on any other Gson
        // instance do not apply to the payload classes decoded here.
        Gson gson = new Gson();
        try {
            AppLog.tagApp().detailWarning("setData: " + type.toString());
            switch (type) {
                case TEXT: {
                    // Gson.fromJson returns null for a null json string, so a null argument clears
                    // data for every case that assigns it.
                    TextMessage result = gson.fromJson(json, TextMessage.class);
                    this.data = result;
                    break;
                }

                case QUOTE: {
                    QuoteMessage result = gson.fromJson(json, QuoteMessage.class);
                    this.data = result;
                    break;
                }

                case PHOTO: {
                    PhotoMessage result = gson.fromJson(json, PhotoMessage.class);
                    this.data = result;
                    break;
                }

                case VIDEO: {
                    // no payload is parsed for this type
                    break;
                }

                case LOCATION: {
                    LocationMessage result = gson.fromJson(json, LocationMessage.class);
                    this.data = result;
                    break;
                }

                case VOICE: {
                    VoiceMessage result = gson.fromJson(json, VoiceMessage.class);
                    this.data = result;
                    break;
                }

                case CONTACT: {
                    ContactMessage result = gson.fromJson(json, ContactMessage.class);
                    this.data = result;
                    break;
                }

                case STICKER: {
                    StickerMessage result = gson.fromJson(json, StickerMessage.class);
                    this.data = result;
                    break;
                }

                case CALL: {
                    CallMessage result = gson.fromJson(json, CallMessage.class);
                    this.data = result;
                    break;
                }

                case CHANGE_NAME_GROUP: {
                    TextMessage result = gson.fromJson(json, TextMessage.class);
                    this.data = result;
                    break;
                }

                case CHANGE_AVATAR_GROUP: {
                    TextMessage result = gson.fromJson(json, TextMessage.class);
                    this.data = result;
                    break;
                }

                case EDIT_MSG: {
                    // no payload is parsed for this type
                    break;
                }

                case DELETE_MSG: {
                    // no payload is parsed for this type
                    break;
                }

                case FILE: {
                    FileMessage result = gson.fromJson(json, FileMessage.class);
                    this.data = result;
                    break;
                }

                case CREATE_GROUP: {
                    TextMessage result = gson.fromJson(json, TextMessage.class);
                    this.data = result;
                    break;
                }

                case ADD_MEMBER: {
                    TextMessage result = gson.fromJson(json, TextMessage.class);
                    this.data = result;
                    break;
                }

                case REMOVE_MEMBER: {
                    TextMessage result = gson.fromJson(json, TextMessage.class);
                    this.data = result;
                    break;
                }

                case LEAVE_GROUP: {
                    TextMessage result = gson.fromJson(json, TextMessage.class);
                    this.data = result;
                    break;
                }

                default:
                    break;
            }

        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is caught, and data keeps its previous value when that
            // happens. Other exceptions, such as the NullPointerException from a null type,
            // propagate to the caller.
            AppLog.tagApp().detailError("Parse json message type fail: " + e.toString());
        }
    }

    /**
     * Stores the object as given, with no check against type. It is the only setter here that can
     * fill data for the types the parsing setters skip, such as CREATE_CHAT, VIDEO or EDIT_MSG.
     */
    public void setData(BaseMessage data) {
        this.data = data;
    }

    public String getRefMsg() {
        return refMsg;
    }

    public void setRefMsg(String refMsg) {
        this.refMsg = refMsg;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    // status hiển thị bên ngoài view
    public Status getStatus() {
        return status;
    }

    /**
     * Setting MSG_SEEN also raises makeRead. Any other status leaves makeRead untouched, so this
     * method never returns it to false.
     */
    public void setStatus(Status status) {
        this.status = status;
        if (status == Status.MSG_SEEN) {
            makeRead = true;
        }
    }

    /**
     * Builds a Message by hand rather than through reflection, copying each known key only when it
     * is present. Absent keys keep the defaults from the field initializers, such as status
     * MSG_SEND_ERROR and showAvatar true. Enum fields are decoded by name with valueOf, and the
     * nested sender uses a default Gson.
     */
    public static class MessageDeserializer implements JsonDeserializer<Message> {

        @Override
        public Message deserialize(JsonElement json, java.lang.reflect.Type typeOfT,
                                   JsonDeserializationContext context) throws JsonParseException {
            Gson gson = new Gson();
            JsonObject jsonObject = json.getAsJsonObject();

            // id is read without a has check, so a JSON object without it fails with
            // NullPointerException; input that is not an object fails earlier, in getAsJsonObject,
            // with IllegalStateException.
            Message message = new Message(jsonObject.get("id").getAsString());

            if (jsonObject.has("chatId")) {
                message.setChatId(jsonObject.get("chatId").getAsString());
            }

            if (jsonObject.has("sender")) {
                message.setSender(gson.fromJson(jsonObject.get("sender").getAsJsonObject(), Member.class));
            }

            if (jsonObject.has("time")) {
                message.setTime(jsonObject.get("time").getAsLong());
            }

            // type must be applied before data below, because setData(String) switches on it; if
            // the JSON has data but no type, that call throws NullPointerException.
            if (jsonObject.has("type")) {
                message.setType(Type.valueOf(jsonObject.get("type").getAsString()));
            }

            if (jsonObject.has("smsout")) {
                // Enum.valueOf throws IllegalArgumentException for a name outside the enum, which
                // aborts the whole deserialization; the same holds for the type, state and status
                // keys.
                message.setSmsout(Sms.valueOf(jsonObject.get("smsout").getAsString()));
            }

            if (jsonObject.has("state")) {
                message.setState(State.valueOf(jsonObject.get("state").getAsString()));
            }

            if (jsonObject.has("data")) {
                // The nested data object is turned back into a JSON string and decoded again by
                // setData(String), which picks the class from the type already set. A data value
                // that is not an object, such as JSON null or a string, makes getAsJsonObject
                // throw.
                message.setData(jsonObject.get("data").getAsJsonObject().toString());
            }

            if (jsonObject.has("refMsg")) {
                message.setRefMsg(jsonObject.get("refMsg").getAsString());
            }

            if (jsonObject.has("blocked")) {
                message.setBlocked(jsonObject.get("blocked").getAsBoolean());
            }

            if (jsonObject.has("status")) {
                message.setStatus(Status.valueOf(jsonObject.get("status").getAsString()));
            }

            // isMine, showAvatar and showTime are transient and skipped by Gson's reflection, but
            // they are restored here when their keys are present.
            if (jsonObject.has("isMine")) {
                message.setMine(jsonObject.get("isMine").getAsBoolean());
            }

            if (jsonObject.has("showAvatar")) {
                message.setShowAvatar(jsonObject.get("showAvatar").getAsBoolean());
            }

            if (jsonObject.has("showTime")) {
                message.setShowTime(jsonObject.get("showTime").getAsBoolean());
            }

            // Runs after setStatus, so for {"status":"MSG_SEEN","makeRead":false} setStatus first
            // sets makeRead to true and this line then sets it back to false.
            if (jsonObject.has("makeRead")) {
                message.setMakeRead(jsonObject.get("makeRead").getAsBoolean());
            }

            return message;
        }

    }

    /**
     * MSG_SEEN is the only value setStatus treats specially, and MSG_SEND_ERROR is the initial
     * value of every new message.
     */
    public enum Status {
        MSG_SENDING, MSG_SENT, MSG_DELIVERED, MSG_SEEN, MSG_SEND_ERROR
    }

    /**
     * Of these values, only DELETED changes behaviour in this class: getMessagePreview returns the
     * deleted notice before looking at type.
     */
    public enum State {
        NORMAL, EDITED, DELETED, EXPIRE
    }

    public enum Sms {
        NONE, PENDING, SENT, SMS_ERROR
    }

    /**
     * Constant names are the values decoded by Type.valueOf in MessageDeserializer and by Gson's
     * default enum handling, so renaming a constant breaks parsing of stored JSON that uses the
     * old name.
     */
    public enum Type {

        TEXT, PHOTO, VOICE, VIDEO, LOCATION, STICKER, CONTACT, FILE,

        CREATE_CHAT, ADD_MEMBER, REMOVE_MEMBER, LEAVE_GROUP, CREATE_GROUP, EDIT_MSG, DELETE_MSG,

        SEND_SMS, CHANGE_NAME_GROUP, CALL, CHANGE_AVATAR_GROUP, LINK, QUOTE

    }

    /*
     * UI VARIABLE
     */

    public boolean isMine() {
        return isMine;
    }

    /**
     * getMessagePreview uses this flag to choose between the localized "me" name and the sender's
     * name in system-event text.
     */
    public void setMine(boolean flag) {
        isMine = flag;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    /**
     * Returns 0 when a type has no icon. This covers TEXT, QUOTE, LINK, FILE and the system
     * events; CHANGE_AVATAR_GROUP has no case and also yields 0. VIDEO and VOICE return the same
     * voice drawable. Callers should treat 0 as meaning no icon.
     */
    public int getMessageResIdByType() {

        int resId = 0;

        switch (type) {

            case TEXT:
            case QUOTE:
                break;

            case PHOTO:
                resId = R.drawable.ic_msg_photo;
                break;

            case VIDEO:
                resId = R.drawable.ic_msg_voice;
                break;

            case VOICE:
                resId = R.drawable.ic_msg_voice;
                break;

            case LINK:
                break;

            case LOCATION:
                resId = R.drawable.ic_msg_location;
                break;

            case STICKER:
                resId = R.drawable.ic_msg_sticker;
                break;

            case CONTACT:
                resId = R.drawable.ic_msg_contact;
                break;

            case FILE:
                break;

            case CALL:
                resId = R.drawable.ic_msg_call_free;
                break;

            case CREATE_CHAT:
                break;

            case ADD_MEMBER:
                break;

            case REMOVE_MEMBER:
                break;

            case LEAVE_GROUP:
                break;

            case CREATE_GROUP:
                break;

            case DELETE_MSG:
                break;

            case EDIT_MSG:
                break;

            case SEND_SMS:
                break;

            case CHANGE_NAME_GROUP:
                break;
        }

        return resId;
    }

    /**
     * Builds the one-line text for a message: media types format a localized template with "[" and
     * "]" as its two arguments, system events name who acted, and the remaining types get "[...]".
     * For the system events, the text naming the actor appears only when data is set; with null
     * data a bracketed fallback template is used instead.
     */
    public String getMessagePreview(Context context) {
        String result = "";

        // A deleted message always previews as the deleted notice, whatever its type.
        if (state == State.DELETED) {
            String templateMessageDeleted = context.getString(R.string.str_message_preview_message_deleted);
            return String.format(templateMessageDeleted, "[", "]");
        }

        switch (type) {
            case TEXT: {
                // TEXT with null data returns the empty string assigned at the start of the
                // method.
                if (this.data != null) {
                    TextMessage realMessage = (TextMessage) this.data;
                    result = realMessage.getText();
                }
                break;
            }

            case QUOTE: {
                // QUOTE shows only the template, never the quoted text, unlike TEXT.
                String templateQuote = context.getString(R.string.str_message_preview_quote);
                result = String.format(templateQuote, "[", "]");
                break;
            }

            case PHOTO: {
                String templatePhoto = context.getString(R.string.str_message_preview_photo);
                result = String.format(templatePhoto, "[", "]");
                break;
            }

            case VIDEO: {
                String templateVideo = context.getString(R.string.str_message_preview_video);
                result = String.format(templateVideo, "[", "]");
                break;
            }

            case LOCATION: {
                String templatePhoto = context.getString(R.string.str_message_preview_location);
                result = String.format(templatePhoto, "[", "]");
                break;
            }

            case VOICE: {
                String templateVoice = context.getString(R.string.str_message_preview_voice);
                result = String.format(templateVoice, "[", "]");
                break;
            }

            case CONTACT: {
                String templateContact = context.getString(R.string.str_message_preview_contact);
                result = String.format(templateContact, "[", "]");
                break;
            }

            case STICKER: {
                String templateSticker = context.getString(R.string.str_message_preview_sticker);
                result = String.format(templateSticker, "[", "]");
                break;
            }

            case CALL: {
                String templateCall = context.getString(R.string.str_message_preview_call);
                result = String.format(templateCall, "[", "]");
                break;
            }

            case CREATE_CHAT: {
                // Neither parsing setter fills data for CREATE_CHAT, so of the setters here only
                // setData(BaseMessage) can lead into this branch; otherwise the new-conversation
                // template is used.
                if (this.data != null) {
                    // When data is set, the actor is the localized "me" name for own messages and
                    // the sender's name otherwise; for messages that are not one's own,
                    // getSender() must then be non-null or this throws NullPointerException.
                    if (isMine()) {
                        result = context.getString(R.string.messgae_system_create_chat,
                                context.getString(R.string.messgae_system_me_name));
                    } else {
                        result = context.getString(R.string.messgae_system_create_chat, this.getSender().getName());
                    }
                } else {
                    String templateNewConversation = context.getString(R.string.str_message_preview_new_conversation);
                    result = String.format(templateNewConversation, "[", "]");
                }
                break;
            }

            case CHANGE_NAME_GROUP: {
                // The second format argument is the TextMessage text, so data must be a
                // TextMessage here; the CREATE_GROUP, ADD_MEMBER and REMOVE_MEMBER cases use the
                // same cast.
                if (this.data != null) {
                    if (isMine()) {
                        result = context.getString(R.string.messgae_system_change_group_name,
                                context.getString(R.string.messgae_system_me_name), ((TextMessage) this.data).getText());
                    } else {
                        result = context.getString(R.string.messgae_system_change_group_name,
                                this.getSender().getName(), ((TextMessage) this.data).getText());
                    }
                } else {
                    String templateChangeGroupName = context.getString(R.string.str_message_preview_change_group_name);
                    result = String.format(templateChangeGroupName, "[", "]");
                }
                break;
            }

            case CHANGE_AVATAR_GROUP: {
                // Only the actor's name is inserted; the content of data matters here only through
                // the null check.
                if (this.data != null) {
                    if (isMine()) {
                        result = context.getString(R.string.messgae_system_change_group_avatar,
                                context.getString(R.string.messgae_system_me_name));
                    } else {
                        result = context.getString(R.string.messgae_system_change_group_avatar,
                                this.getSender().getName());
                    }
                } else {
                    String templateChangeGroupAva = context.getString(R.string.str_message_preview_group_avatar);
                    result = String.format(templateChangeGroupAva, "[", "]");
                }
                break;
            }

            case DELETE_MSG: {
                // Uses the same template as the DELETED state check, so a delete event and a
                // deleted message get the same preview.
                String templateDeleteMessage = context.getString(R.string.str_message_preview_message_deleted);
                result = String.format(templateDeleteMessage, "[", "]");
                break;
            }

            case EDIT_MSG: {
                // EDIT_MSG gets the literal placeholder, the same as the default branch, with no
                // resource lookup.
                result = "[...]";
                break;
            }

            case FILE: {
                String templateFile = context.getString(R.string.str_message_preview_file);
                result = String.format(templateFile, "[", "]");
                break;
            }

            case CREATE_GROUP: {
                if (this.data != null) {
                    if (isMine()) {
                        result = context.getString(R.string.messgae_system_create_group,
                                context.getString(R.string.messgae_system_me_name), ((TextMessage) this.data).getText());
                    } else {
                        result = context.getString(R.string.messgae_system_create_group, this.getSender().getName(),
                                ((TextMessage) this.data).getText());
                    }
                } else {
                    String templateNewGroup = context.getString(R.string.str_message_preview_new_group);
                    result = String.format(templateNewGroup, "[", "]");
                }
                break;
            }

            case ADD_MEMBER: {
                if (this.data != null) {
                    if (isMine()) {
                        result = context.getString(R.string.messgae_system_add_member_group,
                                context.getString(R.string.messgae_system_me_name), ((TextMessage) this.data).getText());
                    } else {
                        result = context.getString(R.string.messgae_system_add_member_group,
                                this.getSender().getName(), ((TextMessage) this.data).getText());
                    }
                } else {
                    String templateNewMember = context.getString(R.string.str_message_preview_new_member);
                    result = String.format(templateNewMember, "[", "]");
                }
                // Logs every ADD_MEMBER preview at error level, whichever branch built it.
                AppLog.tagApp().e("ADDMEMBER: preview: " + result);
                break;
            }

            case REMOVE_MEMBER: {
                if (this.data != null) {
                    if (isMine()) {
                        result = context.getString(R.string.messgae_system_remove_member_group,
                                context.getString(R.string.messgae_system_me_name), ((TextMessage) this.data).getText());
                    } else {
                        result = context.getString(R.string.messgae_system_remove_member_group,
                                this.getSender().getName(), ((TextMessage) this.data).getText());
                    }
                } else {
                    String templateDeleteMember = context.getString(R.string.str_message_preview_delete_member);
                    result = String.format(templateDeleteMember, "[", "]");
                }
                break;
            }
            // As with CHANGE_AVATAR_GROUP, only the actor's name is inserted; data is used only
            // for the null check.
            case LEAVE_GROUP: {
                if (this.data != null) {
                    if (isMine()) {
                        result = context.getString(R.string.messgae_system_leave_group,
                                context.getString(R.string.messgae_system_me_name));
                    } else {
                        result = context.getString(R.string.messgae_system_leave_group, this.getSender().getName());
                    }
                } else {
                    String templeteMemberLeave = context.getString(R.string.str_message_preview_member_leave_group);
                    result = String.format(templeteMemberLeave, "[", "]");
                }
                break;
            }

            // Reached by SEND_SMS and LINK, the only types without a case in this switch.
            default: {
                result = "[...]";
                break;
            }
        }

        return result;
    }
}
