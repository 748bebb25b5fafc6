/*
 * Applies one contact change pushed by the server to the local store and the UI. execute() reads
 * the ReceiveContact extension, looks up the stored contact by its encoded id, and branches on the
 * numeric change type. Depending on the type it reloads every contact list, saves or deletes the
 * contact, or flips the blocked flag on the contact's linked chat. Each change is announced on the
 * app bus so open screens can refresh. Every path returns null, so callers get the outcome only
 * through the database and the posted events.
 */
package vn.briveren.ott.operation.receive;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.operation.contact.ListContactListOperation;
import vn.briveren.ott.pubsub.event.BlockContactEvent;
import vn.briveren.ott.pubsub.event.BlockedContactEvent;
import vn.briveren.ott.pubsub.event.RemoveContactEvent;
import vn.briveren.ott.pubsub.event.UnBlockContactEvent;
import vn.briveren.ott.pubsub.event.UnBlockedContactEvent;
import vn.briveren.ott.pubsub.event.UpdateChatBlockEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateContactListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveContactOperation extends ReceiveOperation {
    /**
     * Passes the raw bytes and the ReceiveContact extension to ReceiveOperation; execute() reads
     * that extension back through getReceive().
     */
    public ReceiveContactOperation(byte[] bytes) {
        super(bytes, CommContact.ReceiveContact.rECEIVECONTACT);
    }

    @Override
    public <T> T execute() {
        // A null parsed message and a message without the extension are both logged and ignored.
        if (getReceive()!=null){
            if (getReceive().hasExtension(CommContact.ReceiveContact.rECEIVECONTACT)) {
                CommContact.ReceiveContact receive = getReceive().getExtension
                        (CommContact.ReceiveContact.rECEIVECONTACT);
                CommModel.Contact contactMessage = receive.getContact();
                // This encoded id is the key for the local lookup; if no row exists, contact is
                // null and each branch decides whether to create, skip or abort.
                String contactId = ByteStringUtils.walaEncode(contactMessage.getContactId());
                Contact contact = SqlDatabaseManager.getInstance().getContact(contactId);
                // The branch labels come from the log lines: 1 ALL, 2 ADD, 3 UPDATE, 4 REMOVE, 5
                // BLOCK, 6 UNBLOCK, 7 BLOCKED, 8 UNBLOCKED.
                switch (receive.getType()){
                    case 1:
                        AppLog.tagApp().detailInfo("ReceiveContact: ALL_VALUE");
                        // The ALL type ignores this message's contact and instead fires a request
                        // for the full contact list.
                        ListContactListOperation operation = new ListContactListOperation();
                        operation.fire();
                        break;
                    case 2:
                        AppLog.tagApp().detailInfo("ReceiveContact: ADD_VALUE");
                        // ADD builds a new Contact from the raw id when none is stored, so an add
                        // for a known contact works as an overwrite.
                        if (contact == null){
                            contact = new Contact(contactMessage.getContactId());
                        }
                        ContactList.copy(contact, contactMessage);
                        // Each branch saves or posts only when the type field is present;
                        // otherwise it logs and returns without touching the database. By then the
                        // message fields have already been copied onto the in-memory contact.
                        if(receive.hasType()){
                            SqlDatabaseManager.getInstance().insertContact(contact);
                            UpdateContactListView(contact);
                        } else {
                            AppLog.tagApp().detailError("ReceiveContact: Loi he thong");
                            return null;
                        }
                        break;
                    case 3:
                        AppLog.tagApp().detailInfo("ReceiveContact: UPDATE_VALUE");
                        // Unlike ADD, UPDATE drops changes for contacts not already stored.
                        if (contact == null) {
                            return null;
                        }
                        ContactList.copy(contact, contactMessage);
                        if(receive.hasType()){
                            SqlDatabaseManager.getInstance().insertContact(contact);
                            UpdateContactListView(contact);
                        } else {
                            AppLog.tagApp().detailError("ReceiveContact: Loi he thong");
                            return null;
                        }
                        break;
                    case 4:
                        AppLog.tagApp().detailInfo("ReceiveContact: REMOVE_VALUE");
                        if (contact == null){
                            return null;
                        }
                        ContactList.copy(contact, contactMessage);
                        if(receive.hasType()){
                            // Removal is keyed by contact id, chat id and phone number together;
                            // this branch returns directly instead of falling through to the
                            // shared return.
                            SqlDatabaseManager.getInstance().removeContact(contact.getId(), contact.getChatId(), contact.getTel());
                            AppBusManager.instance().post(new RemoveContactEvent(contact.getId()));
                        } else {
                            AppLog.tagApp().detailError("ReceiveContact: Loi he thong");
                            return null;
                        }
                        return null;
                    case 5:
                        AppLog.tagApp().detailInfo("ReceiveContact: BLOCK_VALUE");
                        if (contact == null){
                            // BLOCK also creates the contact if it is missing, so a block can
                            // arrive before the contact is known.
                            contact = new Contact(contactMessage.getContactId());
                        }

                        ContactList.copy(contact, contactMessage);
                        if(receive.hasType()){
                            // When the database manager is missing, only the log runs, but
                            // BlockContactEvent is still posted below.
                            if(SqlDatabaseManager.getInstance() == null){
                                AppLog.tagApp().detailError("SqlDatabaseManager.getInstance null");
                            } else {
                                SqlDatabaseManager.getInstance().insertContact(contact);
                                // An empty chat id means the contact has no linked chat, so the
                                // chat flag update is skipped.
                                if (!TextUtils.isEmpty(contact.getChatId())) {
                                    Chat chat = SqlDatabaseManager.getInstance().getChat(contact.getChatId());
                                    if (chat != null) {
                                        chat.setBlocked(true);
                                        SqlDatabaseManager.getInstance().insertChat(chat);
                                        AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));

                                        // UpdateChatViewEvent goes out for any stored chat, but
                                        // UpdateChatBlockEvent only when the chat manager is
                                        // active and this chat is the one open.
                                        if (ChatManager.getInstance().active() && ChatManager.getInstance().isActiveChat(chat.getId())) {
                                            AppBusManager.getInstance().post(new UpdateChatBlockEvent(chat.getId(), chat));
                                        }
                                    }
                                }
                            }
                            AppBusManager.instance().post(new BlockContactEvent(contact));
                        } else {
                            AppLog.tagApp().detailError("ReceiveContact: Loi he thong");
                            return null;
                        }
                        break;
                    case 6:
                        AppLog.tagApp().detailInfo("ReceiveContact: UNBLOCK_VALUE");
                        if (contact == null){
                            contact = new Contact(contactMessage.getContactId());
                        }
                        ContactList.copy(contact, contactMessage);
                        if(receive.hasType()){
                            if(SqlDatabaseManager.getInstance() == null) {
                                AppLog.tagApp().detailError("SqlDatabaseManager.getInstance null");
                            } else {
                                // On unblock, contacts of type NONE_VT_USER or VT_USER are deleted
                                // rather than saved again; any other type is stored with its
                                // copied fields.
                                if (contact.getType() == Contact.Type.NONE_VT_USER || contact.getType() == Contact.Type.VT_USER) {
                                    SqlDatabaseManager.getInstance().removeContact(contact.getId(), contact.getChatId(), contact.getTel());
                                } else {
                                    SqlDatabaseManager.getInstance().insertContact(contact);
                                }
                                if (!TextUtils.isEmpty(contact.getChatId())) {
                                    Chat chat = SqlDatabaseManager.getInstance().getChat(contact.getChatId());
                                    if (chat != null) {
                                        chat.setBlocked(false);
                                        SqlDatabaseManager.getInstance().insertChat(chat);
                                        AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                                        if (ChatManager.getInstance().active() && ChatManager.getInstance().isActiveChat(chat.getId())) {
                                            AppBusManager.getInstance().post(new UpdateChatBlockEvent(chat.getId(), chat));
                                        }
                                    }
                                }
                            }
                            AppBusManager.instance().post(new UnBlockContactEvent(contact));
                        } else {
                            AppLog.tagApp().detailError("ReceiveContact: Loi he thong");
                            return null;
                        }
                        break;
                    case 7:
                        AppLog.tagApp().detailInfo("ReceiveContact: BLOCKED_VALUE");
                        if(contact == null){
                            contact = new Contact(contactMessage.getContactId());
                        }
                        // BLOCKED never writes the contact itself; it posts BlockedContactEvent
                        // first and then marks the linked chat blocked.
                        ContactList.copy(contact, contactMessage);
                        if(receive.hasType()){
                            AppBusManager.instance().post(new BlockedContactEvent(contact));
                            if (!TextUtils.isEmpty(contact.getChatId())) {
                                Chat chat = SqlDatabaseManager.getInstance().getChat(contact.getChatId());
                                if (chat != null) {
                                    chat.setBlocked(true);
                                    SqlDatabaseManager.getInstance().insertChat(chat);
                                    AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                                    if (ChatManager.getInstance().active() && ChatManager.getInstance().isActiveChat(chat.getId())) {
                                        AppBusManager.getInstance().post(new UpdateChatBlockEvent(chat.getId(), chat));
                                    }
                                }
                            }
                        } else {
                            AppLog.tagApp().detailError("ReceiveContact: Loi he thong");
                            return null;
                        }
                        break;
                    case 8:
                        AppLog.tagApp().detailInfo("ReceiveContact: UNBLOCKED_VALUE");
                        if(contact == null){
                            contact = new Contact(contactMessage.getContactId());
                        }
                        ContactList.copy(contact, contactMessage);
                        if(receive.hasType()){
                            // UNBLOCKED posts only the contact id and, like BLOCKED, leaves the
                            // contact row unchanged.
                            AppBusManager.instance().post(new UnBlockedContactEvent(contact.getId()));
                            if (!TextUtils.isEmpty(contact.getChatId())) {
                                Chat chat = SqlDatabaseManager.getInstance().getChat(contact.getChatId());
                                if (chat != null) {
                                    chat.setBlocked(false);
                                    SqlDatabaseManager.getInstance().insertChat(chat);
                                    AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                                    if (ChatManager.getInstance().active() && ChatManager.getInstance().isActiveChat(chat.getId())) {
                                        AppBusManager.getInstance().post(new UpdateChatBlockEvent(chat.getId(), chat));
                                    }
                                }
                            }
                        } else {
                            AppLog.tagApp().detailError("ReceiveContact: Loi he thong");
                            return null;
                        }
                        break;
                    default:
                        // Unknown type values are logged and end at the shared null return.
                        AppLog.tagApp().detailError("ReceiveContact: what type?");
                        break;
                }
            } else {
                AppLog.tagApp().detailError("Has no ReceiveContact");
            }
        } else {
            AppLog.tagApp().detailError("Has no ReceiveContact");
        }
        return null;
    }

    /**
     * Posts a one-entry map keyed by contact id, or an empty map when the contact is blocked. For
     * example, a blocked contact "a" yields {}, and an unblocked one yields {"a": contact}.
     */
    private void UpdateContactListView(Contact c) {
        Map<String, Contact> contactMap = new HashMap<>();
        if (!c.getBlock()) {
            contactMap.put(c.getId(), c);
        }
        AppBusManager.instance().post(new UpdateContactListViewEvent(contactMap));
    }
}
