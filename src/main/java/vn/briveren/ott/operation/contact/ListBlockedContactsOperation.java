/*
 * Asks the server for the blocked contacts and mirrors them into the local database. buildRequest
 * serializes a count and an optional from value into a ListBlockedContacts request. processReply
 * checks the reply type and extension, then merges each returned contact into its stored record
 * (or a new one), saves it, and collects it by id. The collected map is posted once, as an
 * UpdateBlockListViewEvent, after all contacts are saved.
 */
package vn.briveren.ott.operation.contact;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.pubsub.event.UpdateBlockListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * This operation requests the list of blocked contacts and stores them in the db.
 */
public class ListBlockedContactsOperation extends TCPOperation {

    /**
     * Starts at -7505, and buildRequest returns null while count still holds that value. Each
     * constructor assigns count, so this only happens if a caller passes -7505 explicitly.
     */
    private int count = -7505;
    /**
     * Optional; when null, the from field is left unset in the request.
     */
    private String from = null;

    public ListBlockedContactsOperation() {
        super(210, CommContact.ListBlockedContacts.iD);
        count = 50;
    }

    public ListBlockedContactsOperation(int count) {
        super(210, CommContact.ListBlockedContacts.iD);
        this.count = count;
    }

    public ListBlockedContactsOperation(int count, String from) {
        super(210, CommContact.ListBlockedContacts.iD);
        this.count = count;
        this.from = from;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Build ListBlockedContacts Request");
        if (this.count == -7505) {
            AppLog.tagApp().detailError("Build ListBlockedContacts Request miss param: count");
            return null;
        }

        CommContact.ListBlockedContacts.Request.Builder req = CommContact.ListBlockedContacts.Request.newBuilder();
        req.setCount(count);

        if (from != null) {
            req.setFrom(from);
        }

        return req.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process ListBlockedContacts reply: " + reply.getType());
        //noinspection Duplicates
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ListBlockedContacts has not type");

        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("ListBlockedContacts type: " + reply.getType());

        } else if (!reply.hasExtension(CommContact.ListBlockedContacts.iD)) {
            AppLog.tagApp().detailError("ListBlockedContacts has not Extension");

        } else {

            CommContact.ListBlockedContacts.Reply rep = reply.getExtension(CommContact.ListBlockedContacts.iD);

            AppLog.tagApp().detailInfo("ListBlockedContacts: " + rep.getContactsCount());
            Map<String, Contact> listBlocked = new HashMap<>();
            for (int i = 0; i < rep.getContactsCount(); i++) {
                CommModel.Contact contactDataProtobuf = rep.getContacts(i);
                // The database lookup uses the walaEncode form of the contact id, while a new
                // Contact is built from the raw id. ContactList.copy then writes the server fields
                // onto whichever object was found, so an existing stored record is updated rather
                // than replaced.
                Contact contact = SqlDatabaseManager.getInstance().getContact(
                        ByteStringUtils.walaEncode(contactDataProtobuf.getContactId()));
                if (contact == null) {
                    contact = new Contact(contactDataProtobuf.getContactId());
                }

                ContactList.copy(contact, contactDataProtobuf);

                SqlDatabaseManager.getInstance().insertContact(contact);

                // The map is keyed by id, so if the reply repeats an id only the last copy is
                // kept.
                listBlocked.put(contact.getId(), contact);
            }

            // This event is posted only on success; the failure branches log and post nothing.
            AppBusManager.getInstance().post(new UpdateBlockListViewEvent(listBlocked));
        }
    }
}
