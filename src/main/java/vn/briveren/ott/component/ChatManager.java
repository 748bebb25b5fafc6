/*
 * Keeps the chat screen's state and turns screen actions into fired operations. Text, quote,
 * contact, sticker and location messages go through createMessage and pushMessage: the message is
 * built from the session profile with sending status, stored, posted as UpdateMessageViewEvent,
 * made the open chat's last message and posted as UpdateChatViewEvent, and only after that does
 * the calling method fire its send operation. showChat sets the open chat before showing
 * ChatActivity, so the send methods and loadMessageChat need setChat or showChat first, and stop
 * clears that state. resendMessage reuses the stored message instead of building a new one.
 */
package vn.briveren.ott.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.model.Call;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.model.messsage.BaseMessage;
import vn.briveren.ott.model.messsage.BusinessContact;
import vn.briveren.ott.model.messsage.ContactMessage;
import vn.briveren.ott.model.messsage.FileMessage;
import vn.briveren.ott.model.messsage.LocationMessage;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.PhotoMessage;
import vn.briveren.ott.model.messsage.QuoteMessage;
import vn.briveren.ott.model.messsage.StickerMessage;
import vn.briveren.ott.model.messsage.TextMessage;
import vn.briveren.ott.model.messsage.VoiceMessage;
import vn.briveren.ott.operation.chat.CreatePeerChatOperation;
import vn.briveren.ott.operation.chat.ListChatListOperation;
import vn.briveren.ott.operation.chat.LoadChatListOperation;
import vn.briveren.ott.operation.lease.LoadMyNumberOperation;
import vn.briveren.ott.operation.message.ListMessageOperation;
import vn.briveren.ott.operation.message.PushPhotoOperation;
import vn.briveren.ott.operation.message.PushVoiceOperation;
import vn.briveren.ott.operation.message.SendContactOperation;
import vn.briveren.ott.operation.message.SendMessageOperation;
import vn.briveren.ott.operation.message.SendQuoteMessageOperation;
import vn.briveren.ott.operation.message.SendSMSOutManualOperation;
import vn.briveren.ott.operation.message.SendTypingOperation;
import vn.briveren.ott.operation.message.UploadFileOperation;
import vn.briveren.ott.operation.message.UploadPhotoOperation;
import vn.briveren.ott.operation.message.UploadVoiceOperation;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.briveren.ott.utils.ChatUtils;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.contact.ContactDetailActivity;
import vn.briveren.ott.view.activity.others.ViewLocationActivity;
import vn.briveren.ott.view.activity.others.ViewPhotoActivity;
import vn.jalvaro.core.move.Component;
import vn.jalvaro.core.move.component.AppBusManager;

/**
 * Holds the chat that is open (a chat screen is active while one is set), the number of chats
 * with unread messages and the user's leased numbers, and fires the chat and message operations
 * for the screens.
 */
public class ChatManager extends Component {

    /**
     * Volatile so other threads see the latest reference; isActiveChat and pushMessage copy it
     * into a local before checking it, so one null check and the later uses see the same chat.
     */
    private volatile Chat chat = null;
    private volatile int unreadCount = 0;
    /**
     * stop and setTempPhoneHashMap replace this map instead of clearing it, so a map handed out
     * earlier by getTempPhoneHashMap keeps its old entries.
     */
    private volatile HashMap<String, TempPhone> tempPhoneHashMap = new HashMap<>();

    public static ChatManager getInstance() {
        return getInstance(ChatManager.class);
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void start() {

    }

    /**
     * Forgets the session's state: the open chat, the unread count and the leased numbers.
     */
    @Override
    protected void stop() {
        chat = null;
        unreadCount = 0;
        tempPhoneHashMap = new HashMap<>();
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    /**
     * The send methods and loadMessageChat rely on this to decide whether there is a chat to work
     * on.
     */
    public boolean active() {
        return chat != null;
    }

    public boolean isActiveChat(String chatId) {
        // A null id on either side never matches, since equals(null) is false and a chat with a
        // null id is rejected first.
        Chat current = chat;
        return current != null && current.getId() != null && current.getId().equals(chatId);
    }

    /**
     * Counts the stored chats that have unread messages or were marked unread by the user.
     */
    public void updateUnreadCount() {
        int count = 0;
        // A chat counts once however many unread messages it has: with three stored chats holding
        // 5, 0 and 0 unread messages, the second one marked unread, the count is 2.
        Map<String, Chat> chats = SqlDatabaseManager.getInstance().getChatList();
        for (Chat item : chats.values()) {
            if (item.getUnReadCount() > 0 || item.isMarkUnread()) {
                count++;
            }
        }
        // The field is written once after the loop, so readers never see a partly built count.
        unreadCount = count;
        AppLog.tagApp().d("Unread chats: " + count);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Returns the live map, keyed by number.
     */
    public HashMap<String, TempPhone> getTempPhoneHashMap() {
        return tempPhoneHashMap;
    }

    public void setTempPhoneHashMap(Map<String, TempPhone> tempPhones) {
        // The entries are copied into a new HashMap, so later changes to the caller's map do not
        // reach this one; a null argument throws NullPointerException.
        this.tempPhoneHashMap = new HashMap<>(tempPhones);
    }

    public void listChatList() {
        new ListChatListOperation().fire();
    }

    public void listChatListWS(String workspaceCode) {
        ListChatListOperation operation = new ListChatListOperation();
        operation.setWorkspaceCode(workspaceCode);
        operation.fire();
    }

    public void loadChats() {
        new LoadChatListOperation().fire();
    }

    public void loadTemPhone() {
        new LoadMyNumberOperation().fire();
    }

    /**
     * Asks the server for the newest messages of the open chat. Does nothing without one.
     */
    public static void loadMessageChat() {
        // Static so callers need no instance; a missing instance and a missing open chat are both
        // logged and ignored.
        ChatManager manager = getInstance();
        if (manager == null || !manager.active()) {
            AppLog.tagApp().detailError("No active chat");
            return;
        }
        new ListMessageOperation(manager.getChat()).fire();
    }

    /**
     * Opens the chat with this contact: its stored chat when there is one, otherwise a new peer
     * chat is asked for (by user id for app users, by phone number for the others) and the screens
     * listening for CreatePeerChatEvent open it.
     */
    public static void showChat(BaseActivity activity, Contact contact) {
        Chat found = null;
        // Lookup order is stored chat id, then phone number, then a new peer chat: a contact with
        // an empty chat id whose tel matches a stored chat opens that chat without a server call.
        if (!TextUtils.isEmpty(contact.getChatId())) {
            found = SqlDatabaseManager.getInstance().getChat(contact.getChatId());
        }
        if (found == null && !TextUtils.isEmpty(contact.getTel())) {
            found = SqlDatabaseManager.getInstance().getChatWithTel(contact.getTel());
        }
        if (found != null) {
            showChat(activity, found);
            return;
        }

        CreatePeerChatOperation operation;
        if (contact.getType() == Contact.Type.VCONTACT || contact.getType() == Contact.Type.VT_USER) {
            operation = new CreatePeerChatOperation(contact.getId(), contact.getTel());
        } else {
            operation = new CreatePeerChatOperation(contact.getTel());
            operation.setSendByTel(true);
        }
        // A null activity only skips the progress dialog; the operation is still fired.
        if (activity != null) {
            activity.showProgressDialog();
        }
        operation.fire();
    }

    public static void showChat(BaseActivity activity, Chat chat) {
        // The open chat is set before the page is shown; the activity argument is not used here.
        getInstance().setChat(chat);
        ViewManager.getInstance().showPage(ChatActivity.class);
    }

    /**
     * Opens the chat with the other party of the call.
     */
    public static void showChat(BaseActivity activity, Call call) {
        // An outgoing call picks the callee as the other party, an incoming one the caller.
        String otherId = call.isCallFromMe() ? call.getCalleeId() : call.getCallerId();
        String otherTel = call.isCallFromMe() ? call.getCalleeTel() : call.getCallerTel();
        Contact contact = null;
        if (!TextUtils.isEmpty(otherId)) {
            contact = SqlDatabaseManager.getInstance().getContact(otherId);
        }
        // With no id or no stored contact, a bare contact holding only the tel is used; its empty
        // chat id makes showChat look the chat up by tel.
        if (contact == null) {
            contact = new Contact();
            contact.setTel(otherTel);
        }
        showChat(activity, contact);
    }

    /**
     * Sends a failed message again: an SMS-out failure through SendSMSOutManual, anything else
     * through the operation that first sent it (photos, voice and files are uploaded again from
     * their local path).
     */
    public static void resendMessage(Message message) {
        // Only a message whose smsout is set and not NONE goes this way, and its status is not
        // touched here; the return keeps the normal path below from running.
        if (message.getSmsout() != null && message.getSmsout() != Message.Sms.NONE) {
            new SendSMSOutManualOperation(message).fire();
            return;
        }
        // The status is reset, stored and posted before the operation is fired, so the message
        // shows as sending again while the operation runs.
        message.setStatus(Message.Status.MSG_SENDING);
        SqlDatabaseManager.getInstance().insertMessage(message);
        AppBusManager.getInstance().post(new UpdateMessageViewEvent(message.getId(), message));
        switch (message.getType()) {
            case TEXT:
            case STICKER:
            case LOCATION:
                new SendMessageOperation(message).fire();
                break;
            case CONTACT:
                new SendContactOperation(message).fire();
                break;
            case QUOTE:
                new SendQuoteMessageOperation(message).fire();
                break;
            case PHOTO:
                new UploadPhotoOperation(message, ((PhotoMessage) message.getData()).getLocalPath()).fire();
                break;
            case VOICE:
                new UploadVoiceOperation(message, ((VoiceMessage) message.getData()).getLocalPath()).fire();
                break;
            case FILE:
                new UploadFileOperation(message, ((FileMessage) message.getData()).getLocalPath()).fire();
                break;
            // For other types the message is only logged and stays stored with status MSG_SENDING,
            // as set above.
            default:
                AppLog.tagApp().detailError("Resend not supported: " + message.getType());
                break;
        }
    }

    public void sendTextMessage(String text) {
        TextMessage textMessage = new TextMessage();
        textMessage.setText(text);
        // pushMessage returns null when no chat is open; the text is then neither stored nor sent.
        Message message = pushMessage(Message.Type.TEXT, textMessage);
        if (message != null) {
            new SendMessageOperation(message).fire();
        }
    }

    /**
     * Replies to oldMessage, a text message, with text.
     */
    public void sendQuoteMessage(Message oldMessage, String text) {
        // Checked here because createMessage below reads chat.getId() without a check of its own;
        // pushMessage checks again later.
        if (!active()) {
            AppLog.tagApp().detailError("No active chat");
            return;
        }
        TextMessage textMessage = new TextMessage();
        textMessage.setText(text);
        // This inner message is never stored or posted by itself; only the quote message wrapping
        // it goes through pushMessage.
        Message newMessage = createMessage(Message.Type.TEXT, textMessage);

        QuoteMessage quoteMessage = new QuoteMessage();
        quoteMessage.setOldMessage(oldMessage);
        quoteMessage.setNewMessage(newMessage);
        // Data of any other type makes this cast throw ClassCastException.
        quoteMessage.setOldTMsg((TextMessage) oldMessage.getData());
        quoteMessage.setNewTMsg(textMessage);
        quoteMessage.setTimeOldMessage(oldMessage.getTime());
        // A null sender leaves the quoted sender name unset.
        if (oldMessage.getSender() != null) {
            quoteMessage.setSenderOldMessage(oldMessage.getSender().getName());
        }

        Message message = pushMessage(Message.Type.QUOTE, quoteMessage);
        if (message != null) {
            new SendQuoteMessageOperation(message).fire();
        }
    }

    public void sendPhotoMessage(String path, Context context, boolean fromCamera) {
        // Photos and voice bypass pushMessage; the Push operations get the path and context and do
        // the storing themselves.
        new PushPhotoOperation(context, path, fromCamera).fire();
    }

    public void sendVoiceMessage(String path, long duration, Context context) {
        new PushVoiceOperation(context, path, duration).fire();
    }

    /**
     * Sends the contacts as one contact card message.
     */
    public void sendContactMessage(ArrayList<Contact> contacts) {
        ArrayList<BusinessContact> cards = new ArrayList<>();
        for (Contact contact : contacts) {
            BusinessContact card = new BusinessContact();
            // Null name, tel and avatar become empty strings, while the contact id is copied as it
            // is and may be null.
            card.setName(contact.getName() == null ? "" : contact.getName());
            card.setTel(contact.getTel() == null ? "" : contact.getTel());
            card.setAvatar(contact.getAvatar() == null ? "" : contact.getAvatar());
            // Only VCONTACT contacts are flagged, so a VT_USER contact gets false here.
            card.setViettalkUser(contact.getType() == Contact.Type.VCONTACT);
            card.setContactID(contact.getId());
            cards.add(card);
        }
        // All contacts go into one message; an empty list still sends a contact message with no
        // cards.
        ContactMessage contactMessage = new ContactMessage();
        contactMessage.setContactList(cards);
        Message message = pushMessage(Message.Type.CONTACT, contactMessage);
        if (message != null) {
            new SendContactOperation(message).fire();
        }
    }

    public void sendStickerMessage(StickerMessage stickerMessage) {
        Message message = pushMessage(Message.Type.STICKER, stickerMessage);
        if (message != null) {
            new SendMessageOperation(message).fire();
        }
    }

    /**
     * title is the place name, address its address; the map preview is derived from the
     * coordinates.
     */
    public void sendLocationMessage(String title, String address, double lat, double lng, boolean isCurrentLocation) {
        LocationMessage locationMessage = new LocationMessage();
        locationMessage.setTitle(title);
        locationMessage.setPlace(address);
        locationMessage.setLat(lat);
        locationMessage.setLng(lng);
        // The preview URL depends on the coordinates only; title and address are not part of it.
        locationMessage.setStaticMapUrl(LocationMessage.renderStaticMapUrl(lat, lng));
        // isCurrentLocation is only logged; the message is built the same either way.
        AppLog.tagApp().d("Send location, current: " + isCurrentLocation);
        Message message = pushMessage(Message.Type.LOCATION, locationMessage);
        if (message != null) {
            new SendMessageOperation(message).fire();
        }
    }

    public void sendTypingMessage() {
        // Without an open chat the typing signal is dropped without a log entry.
        if (active()) {
            new SendTypingOperation(chat).fire();
        }
    }

    public void viewPhotoMessage(Context context, Message message) {
        Intent intent = new Intent(context, ViewPhotoActivity.class);
        // Only the message id travels to the photo screen, under the key "id".
        intent.putExtra("id", message.getId());
        context.startActivity(intent);
    }

    public void viewLocationMessage(Message message) {
        ViewManager.getInstance().showPage(ViewLocationActivity.class, message.getId());
    }

    public void viewContactMessage(Message message) {
        ViewManager.getInstance().showPage(ContactDetailActivity.class, message.getId());
    }

    /**
     * Opens the file of a file message with an app chosen by the user: the local copy, or the one
     * downloaded into the chat file directory. Throws FileNotFoundException when neither exists.
     */
    public void viewFileBrowserMesssage(Message message) throws IOException {
        FileMessage fileMessage = (FileMessage) message.getData();
        Context context = ViewManager.getInstance().getContext();
        File file = null;
        // The local path wins when it names an existing file; an empty path or a deleted file
        // falls back to the file name inside the chat file directory.
        if (!TextUtils.isEmpty(fileMessage.getLocalPath())) {
            file = new File(fileMessage.getLocalPath());
        }
        if (file == null || !file.exists()) {
            file = new File(ChatUtils.getChatUtils(context).getFileDir(), fileMessage.getName());
        }
        // The exception carries the fallback path, since that is the last file tried.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The other app gets a content URI of the app's FileProvider with read access: on Android 7+
        // a file URI leaving the app throws FileUriExposedException.
        intent.setDataAndType(FileProvider.getUriForFile(context, "vn.briveren.ott.fileprovider", file), mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, fileMessage.getName());
        // Starting an activity from a context that is not an Activity without this flag throws
        // AndroidRuntimeException.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * A new outgoing message of the open chat from the session profile, timed in server time.
     */
    private Message createMessage(Message.Type type, BaseMessage data) {
        // Assumes a logged-in session: a null profile or session throws NullPointerException here
        // or below.
        Profile profile = SessionManager.getInstance().getProfile();
        Member member = new Member(profile.getId());
        member.setName(profile.getName());
        member.setAvatar(profile.getAvatar());

        Message message = new Message();
        // Reads chat without a check; pushMessage and sendQuoteMessage test for an open chat
        // before calling this.
        message.setChatId(chat.getId());
        message.setSender(member);
        // Device time minus the session's difference: a device clock of 1,000,050 ms with a
        // difference of 50 gives 1,000,000.
        message.setTime(new Date().getTime() - SessionManager.getInstance().getSession().getDiffTime());
        message.setType(type);
        // NONE keeps a later resendMessage on the normal resend path instead of the SMS-out one.
        message.setSmsout(Message.Sms.NONE);
        message.setState(Message.State.NORMAL);
        message.setStatus(Message.Status.MSG_SENDING);
        message.setData(data);
        message.setMine(true);
        return message;
    }

    /**
     * Creates the message, stores it, shows it and makes it the chat's last message, as the Push
     * operations do. Returns null when no chat is open.
     */
    private Message pushMessage(Message.Type type, BaseMessage data) {
        // One local reference is used for the null check, the store and both events, even if chat
        // changes meanwhile.
        Chat current = chat;
        if (current == null) {
            AppLog.tagApp().detailError("No active chat");
            return null;
        }
        Message message = createMessage(type, data);
        // Stored and posted before the caller fires the send, so the message appears right away
        // with sending status.
        SqlDatabaseManager.getInstance().insertMessage(message);
        AppBusManager.getInstance().post(new UpdateMessageViewEvent(message.getId(), message));

        current.setLastMessage(message);
        // The chat row is written again with its new last message, and the event lets the chat
        // list show it.
        SqlDatabaseManager.getInstance().insertChat(current);
        AppBusManager.getInstance().post(new UpdateChatViewEvent(current.getId(), current));
        return message;
    }
}
