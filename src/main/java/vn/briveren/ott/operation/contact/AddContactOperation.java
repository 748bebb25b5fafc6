/*
 * Sends a request to add a contact by phone number and display name, then applies the server's
 * reply to local storage. The constructor passes 202 and the AddContact extension key to the base
 * class. buildRequest serialises the two fields, and processReply handles the reply. On success
 * the returned contact is merged into any stored record with the same encoded id, saved, and
 * announced on the app bus. Every path through processReply first hides the progress indicator and
 * ends by posting a toast.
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
import vn.briveren.ott.pubsub.event.AddContactEvent;
import vn.briveren.ott.pubsub.event.UpdateContactEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class AddContactOperation extends TCPOperation {

    /**
     * Both fields are set once by the constructor, and buildRequest refuses to build when either
     * is null.
     */
    private String tel = null;
    private String name = null;

    public AddContactOperation(String tel, String name) {
        super(202, CommContact.AddContact.iD);
        this.tel = tel;
        this.name = name;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Build AddContact Request");
        // A null return means no payload is produced for this operation. An empty string still
        // passes this check and is sent as is.
        if(this.tel == null || this.name == null){
            AppLog.tagApp().detailError("tel or name null");
            return null;
        }
        CommContact.AddContact.Request.Builder buider = CommContact.AddContact.Request.newBuilder();
        buider.setTel(this.tel);
        buider.setName(this.name);
        return buider.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: AddContact");
        AppBusManager.getInstance().post(new HideProgressEvent());
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("AddContact has not type");
            ToastEvent event = new ToastEvent(R.string.system_error);
            AppBusManager.getInstance().post(event);
            return;
        }
        // The reply type selects the outcome. 0 is success, 1 and 2 show the invalid-phone and
        // invalid-name messages, and any other value falls to the default toast.
        switch (reply.getType()) {
            case 0:
                if (reply.hasExtension(CommContact.AddContact.iD)) {
                    AppLog.tagApp().detailInfo("AddContact ok");
                    CommContact.AddContact.Reply extenstion = reply.getExtension(CommContact.AddContact.iD);
                    CommModel.Contact contactReply = extenstion.getContact();
                    // Looks up an existing record by the encoded contact id, so a reply for an
                    // already stored contact updates that object instead of a blank one.
                    Contact contact = SqlDatabaseManager.getInstance().getContact(ByteStringUtils.walaEncode(contactReply.getContactId()));
                    // A fresh Contact is built from the raw reply id only when nothing is stored
                    // under the encoded id.
                    if(contact==null)
                        contact = new Contact(contactReply.getContactId());
                    ContactList.copy(contact, contactReply);
                    SqlDatabaseManager.getInstance().insertContact(contact);
                    // Two events go out, an update keyed by the contact id and an add event, both
                    // carrying the same saved object.
                    AppBusManager.getInstance().post(new UpdateContactEvent(contact.getId(), contact));
                    AppBusManager.getInstance().post(new AddContactEvent(contact));
                    ToastEvent event = new ToastEvent(-7505);
                    AppBusManager.getInstance().post(event);
                } else {
                    AppLog.tagApp().detailError("AddContact has not Extension");
                    ToastEvent event = new ToastEvent(R.string.system_error);
                    AppBusManager.getInstance().post(event);
                }
                break;

            case 1:
                AppLog.tagApp().detailError("AddContact type: " + reply.getType());
                ToastEvent event = new ToastEvent(R.string.tel_invalid_value);
                AppBusManager.getInstance().post(event);
                break;

            case 2:
                AppLog.tagApp().detailError("AddContact type: " + reply.getType());
                event = new ToastEvent(R.string.name_invalid_value);
                AppBusManager.getInstance().post(event);
                break;

            default:
                AppLog.tagApp().detailError("AddContact type: " + reply.getType());
                event = new ToastEvent(-7505);
                AppBusManager.getInstance().post(event);
                break;
        }
    }
}
