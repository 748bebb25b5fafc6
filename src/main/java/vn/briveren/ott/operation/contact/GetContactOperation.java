/*
 * Looks up a single contact on the server by phone number, encoded contact id or both, and hands
 * the result to listeners without storing it. buildRequest sets only the non-empty inputs and
 * refuses when both are empty. The tel and id setters only matter before buildRequest runs, and
 * makeCall only before processReply runs. processReply fills a new Contact from the reply and
 * posts a GetContactEvent carrying makeCall. Type 2 posts the same event with a null contact.
 */
package vn.briveren.ott.operation.contact;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.pubsub.event.GetContactEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class GetContactOperation extends TCPOperation {

    private String tel = null;
    private String contactID = null;
    /**
     * Never sent to the server. It is only passed through to the GetContactEvent posted by
     * processReply, defaults to false, and is changed only by setMakeCall.
     */
    private boolean makeCall = false;

    public GetContactOperation(String tel, String id) {
        super(201, CommContact.GetContact.iD);
        this.tel = tel;
        this.contactID = id;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: GetContact ID" + this.contactID + " /Tel: " + this.tel);
        CommContact.GetContact.Request.Builder builder = CommContact.GetContact.Request.newBuilder();
        // Both inputs must be empty for the request to be refused. Example: tel set and id empty
        // sends only the tel field, while both empty returns null with no payload.
        if (StringUtils.isEmpty(tel) && StringUtils.isEmpty(contactID)) {
            AppLog.tagApp().detailError("miss params");
            return null;
        }
        if (!StringUtils.isEmpty(tel))
            builder.setTel(this.tel);
        // The id string is decoded to raw bytes with ByteStringUtils, the counterpart of the
        // walaEncode call used when stored contacts are looked up.
        if (!StringUtils.isEmpty(contactID))
            builder.setContactId(ByteStringUtils.walaDecodeToByteString(this.contactID));
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: GetContact");
        HideProgressEvent hideEvent = new HideProgressEvent();
        AppBusManager.getInstance().post(hideEvent);
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("GetContact has not type");
            SnackBarEvent snackEvent = new SnackBarEvent(R.string.system_error);
            AppBusManager.getInstance().post(snackEvent);
            return;
        }
        switch (reply.getType()) {
            case 0:
                if (reply.hasExtension(CommContact.GetContact.iD)) {
                    CommContact.GetContact.Reply extenstion = reply.getExtension(CommContact.GetContact.iD);
                    CommModel.Contact contactReply = extenstion.getContact();
                    // Unlike the add and block replies, no stored record is consulted or updated;
                    // a fresh Contact is filled from the reply.
                    Contact contact = new Contact(contactReply.getContactId());
                    ContactList.copy(contact, contactReply);
                    AppLog.tagApp().d("Contact: " + contact.getName());
                    AppBusManager.getInstance().post(new GetContactEvent(contact,makeCall));
                    SnackBarEvent snackEvent = new SnackBarEvent(-7505);
                    AppBusManager.getInstance().post(snackEvent);
                } else {
                    AppLog.tagApp().detailError("GetContact has not Extension");
                    SnackBarEvent snackEvent = new SnackBarEvent(R.string.system_error);
                    AppBusManager.getInstance().post(snackEvent);
                }
                break;

            case 1:
                AppLog.tagApp().detailDebug("GetContact type: " + reply.getType());
                SnackBarEvent snackEvent = new SnackBarEvent(R.string.tel_invalid_value);
                AppBusManager.getInstance().post(snackEvent);
                break;

            // Type 2 posts a GetContactEvent with a null contact, so listeners must accept null.
            // Type 1 and other non-zero types post no event.
            case 2:
                AppLog.tagApp().detailDebug("GetContact type: " + reply.getType());
                AppBusManager.getInstance().post(new GetContactEvent(null,makeCall));
                snackEvent = new SnackBarEvent(-7505);
                AppBusManager.getInstance().post(snackEvent);
                break;

            default:
                AppLog.tagApp().detailDebug("GetContact type: " + reply.getType());
                snackEvent = new SnackBarEvent(-7505);
                AppBusManager.getInstance().post(snackEvent);
                break;
        }
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public void setMakeCall(boolean makeCall) {
        this.makeCall = makeCall;
    }
}
