/*
 * Removes a contact, identified by phone number, on the server and then locally. buildRequest
 * returns null when no tel was given; otherwise it sends a RemoveContact request. processReply
 * hides the progress indicator and maps reply type 1 to an invalid-tel toast. On success it merges
 * the returned contact with any stored record, deletes it from the database by id, chat id and
 * tel, and posts a RemoveContactEvent. A ToastEvent is posted at the end of every branch.
 */
package vn.briveren.ott.operation.contact;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.pubsub.event.RemoveContactEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * This operation removes contact
 */
public class RemoveContactOperation extends TCPOperation {
    private String tel = null;

    /** Constructor. */
    public RemoveContactOperation(String tel) {
        super(203, CommContact.RemoveContact.iD);
        this.tel = tel;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: RemoveContact");

        if (tel == null) {
            return null;
        }

        CommContact.RemoveContact.Request.Builder builder = CommContact.RemoveContact.Request.newBuilder();
        builder.setTel(tel);

        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: RemoveContact");

        AppBusManager.getInstance().post(new HideProgressEvent());

        ToastEvent toastEvent;
        //noinspection Duplicates
        if (!reply.hasType()) {
            toastEvent = new ToastEvent(R.string.system_error);
            AppLog.tagApp().detailError("RemoveContact has not type");

        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("RemoveContact type: " + reply.getType());
            if (reply.getType() == 1) {
                toastEvent = new ToastEvent(R.string.tel_invalid_value);

            } else {
                toastEvent = new ToastEvent(-7505);
            }

        } else if (!reply.hasExtension(CommContact.RemoveContact.iD)) {
            AppLog.tagApp().detailError("RemoveContact has not Extension");
            toastEvent = new ToastEvent(R.string.system_error);

        } else {
            CommContact.RemoveContact.Reply rep = reply.getExtension(CommContact.RemoveContact.iD);
            CommModel.Contact contactDataProtobuf = rep.getContact();
            // The stored record is looked up first, so the id, chat id and tel used for the
            // deletion come from the local copy after the server data is copied onto it. If no
            // stored record exists, a Contact built from the reply alone supplies them.
            Contact contact = SqlDatabaseManager.getInstance().getContact(ByteStringUtils.walaEncode(contactDataProtobuf.getContactId()));
            if (contact == null) {
                contact = new Contact(contactDataProtobuf.getContactId());
            }
            ContactList.copy(contact, contactDataProtobuf);

            SqlDatabaseManager.getInstance().removeContact(contact.getId(), contact.getChatId(), contact.getTel());

            // Listeners receive only the contact id.
            AppBusManager.getInstance().post(new RemoveContactEvent(contact.getId()));

            AppLog.tagApp().e("REMOVECONTACT O ID: " + contact.getId());
            toastEvent = new ToastEvent(-7505);
        }

        AppBusManager.getInstance().post(toastEvent);
    }
}
