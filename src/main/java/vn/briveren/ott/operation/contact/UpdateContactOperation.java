/*
 * Renames a contact, identified by phone number, on the server and applies the returned contact
 * data locally. buildRequest returns null if either tel or name is missing; otherwise it sends the
 * tel and the new name. processReply hides the progress indicator and maps reply types 1 and 2 to
 * invalid-tel and invalid-name toasts. On success it merges the returned data into the stored
 * contact, saves it, and posts an UpdateContactEvent carrying the contact's id.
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
import vn.briveren.ott.pubsub.event.UpdateContactEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * This operation updates a specific contact information.
 * It also updates the nick name that the user has set for the contact if there is any.
 */
public class UpdateContactOperation extends TCPOperation {

    private String tel = null;
    private String name = null;

    /**
     * Constructor.
     *
     * @param tel contact tel
     * @param name contact name
     */
    public UpdateContactOperation(String tel, String name) {
        super(207, CommContact.UpdateContact.iD);
        this.tel = tel;
        this.name = name;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Build UpdateContact Request");

        // Both values are required; null is returned instead of a request carrying only one of
        // them.
        if (tel == null || name == null) {
            AppLog.tagApp().detailError("tel or name null");
            return null;
        }

        CommContact.UpdateContact.Request.Builder builder = CommContact.UpdateContact.Request.newBuilder();
        builder.setTel(tel);
        builder.setNewName(name);

        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: UpdateContact");

        // This is posted first, so the progress indicator is hidden whatever the outcome,
        // including the early return below.
        AppBusManager.getInstance().post(new HideProgressEvent());

        ToastEvent toastEvent;
        //noinspection Duplicates
        if (!reply.hasType()) {
            toastEvent = new ToastEvent(R.string.system_error);
            AppLog.tagApp().detailError("UpdateContact has not type");

        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("UpdateContact type: " + reply.getType());
            // Type 1 reports a bad tel and type 2 a bad name; any other nonzero type falls to the
            // default toast.
            switch (reply.getType()) {
                case 1:
                    toastEvent = new ToastEvent(R.string.tel_invalid_value);
                    break;
                case 2:
                    toastEvent = new ToastEvent(R.string.name_invalid_value);
                    break;
                default:
                    toastEvent = new ToastEvent(-7505);
                    break;
            }

        } else if (!reply.hasExtension(CommContact.UpdateContact.iD)) {
            AppLog.tagApp().detailError("UpdateContact has not Extension");
            toastEvent = new ToastEvent(R.string.system_error);

        } else {
            //update database

            AppLog.tagApp().detailInfo("UpdateContact ok");
            CommContact.UpdateContact.Reply rep = reply.getExtension(CommContact.UpdateContact.iD);
            CommModel.Contact contactDataProtobuf = rep.getContact();
            Contact contact = SqlDatabaseManager.getInstance().getContact(ByteStringUtils.walaEncode(contactDataProtobuf.getContactId()));
            // Only contacts already in the database are updated. When the returned contact is
            // missing locally, the method returns without saving, without an update event and
            // without posting any toast.
            if (contact == null) {
                return;
            }
            ContactList.copy(contact, contactDataProtobuf);
            SqlDatabaseManager.getInstance().insertContact(contact);
            // The event carries both the id and the updated Contact object.
            AppBusManager.getInstance().post(new UpdateContactEvent(contact.getId(), contact));

            toastEvent = new ToastEvent(-7505);
        }

        AppBusManager.getInstance().post(toastEvent);
    }
}
