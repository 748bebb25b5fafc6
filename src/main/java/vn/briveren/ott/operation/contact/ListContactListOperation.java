/*
 * Requests the user's contact list changes since the last sync time held in the session, and
 * applies them locally. buildRequest sends the session's contactLastUpdate as lastTime, or 0 when
 * there is no session. processReply merges each returned contact into its stored record, posts the
 * unblocked ones to the view, and saves all of them in one batch. It then stores the reply time as
 * the new sync point. A SnackBarEvent is posted at the end of every branch.
 */
package vn.briveren.ott.operation.contact;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.pubsub.event.UpdateContactListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * This operation requests the server return the user's own contact list.
 * The result is used to display data for the contact list.
 */
public class ListContactListOperation extends TCPOperation {

    /** Constructor. */
    public ListContactListOperation() {
        super(200, CommContact.ListContacts.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: ListContactList");
        CommContact.ListContacts.Request.Builder builder = CommContact.ListContacts.Request.newBuilder();
        if (SessionManager.getInstance().getSession() != null) {
            if (TextUtils.isEmpty(Long.toString(SessionManager.getInstance().getSession().getContactLastUpdate()))) {
                builder.setLastTime(0L);
            } else {
                builder.setLastTime(SessionManager.getInstance().getSession().getContactLastUpdate());
            }
        } else {
            builder.setLastTime(0L);
        }

        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: ListContactList");
        SnackBarEvent snackBarEvent;
        //noinspection Duplicates
        if (!reply.hasType()) {
            snackBarEvent = new SnackBarEvent(R.string.system_error);
            AppLog.tagApp().detailError("ListContacts has not type");

        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("ListContacts type: " + reply.getType());
            snackBarEvent = new SnackBarEvent(-7505);

        } else if (!reply.hasExtension(CommContact.ListContacts.iD)) {
            AppLog.tagApp().detailError("ListContacts has not Extension");
            snackBarEvent = new SnackBarEvent(R.string.system_error);

        } else {
            CommContact.ListContacts.Reply rep = reply.getExtension(CommContact.ListContacts.iD);
            AppLog.tagApp().d("Contact count: " + rep.getContactsCount());

            // An empty reply skips the view update and the database write, but the sync time below
            // still advances.
            if (rep.getContactsCount() != 0) {
                Map<String, Contact> listContactList = new HashMap<>();
                // listContact collects every contact for the database write, while listContactList
                // holds only the unblocked ones for display.
                ContactList listContact = new ContactList();

                for (int i = 0; i < rep.getContactsCount(); i++) {
                    CommModel.Contact contactDataProtobuf = rep.getContacts(i);
                    Contact contact = SqlDatabaseManager.getInstance().getContact(ByteStringUtils.walaEncode(contactDataProtobuf.getContactId()));
                    if (contact == null) {
                        contact = new Contact(contactDataProtobuf.getContactId());
                    }
                    ContactList.copy(contact, rep.getContacts(i));

                    listContact.add(contact);

                    // Blocked contacts are still written to the database but are left out of the
                    // posted map.
                    if (!contact.getBlock()) {
                        listContactList.put(contact.getId(), contact);
                    }
                }

                // The posted map holds the same Contact objects that are then inserted in one
                // batch by insertContactList.
                AppBusManager.getInstance().post(new UpdateContactListViewEvent(listContactList));

                SqlDatabaseManager.getInstance().insertContactList(listContact);
            }
            
            // The server's reply time becomes the next lastTime, so the following request asks
            // only for changes after this reply. saveToDb writes the session so the value is kept.
            SessionManager.getInstance().getSession().setContactLastUpdate(reply.getTime());
            SessionManager.getInstance().saveToDb();
            snackBarEvent = new SnackBarEvent(-7505);
        }

        AppBusManager.getInstance().post(snackBarEvent);
    }
}
