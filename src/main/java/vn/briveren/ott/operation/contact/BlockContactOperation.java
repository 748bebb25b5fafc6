/*
 * Blocks or unblocks a contact identified by phone number; the constructor used chooses which. The
 * local database is then reconciled with the server's answer. Unblocking sends a key, and
 * processReply keeps the reply's block key on the contact whenever the server reports it blocked.
 * processReply hides the progress indicator and checks the reply type and extension. It then
 * merges the returned contact into any stored record and either saves it or, on an unblock of a
 * NONE_VT_USER or VT_USER contact, deletes it. Finally it posts a block or unblock event followed
 * by a toast.
 */
package vn.briveren.ott.operation.contact;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.pubsub.event.BlockContactEvent;
import vn.briveren.ott.pubsub.event.UnBlockContactEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class BlockContactOperation extends TCPOperation {

    private String tel = null;
    /**
     * isBlock selects the direction for both the request and the reply handling. keyForUnBlock is
     * only set and only sent when isBlock is false.
     */
    private boolean isBlock = false;
    private ByteString keyForUnBlock = null;

    /**
     * Block constructor: no key is needed, so keyForUnBlock stays null.
     */
    public BlockContactOperation(String tel) {
        super(204, CommContact.BlockContact.iD);
        this.tel = tel;
        isBlock = true;
    }

    /**
     * Unblock constructor: the key becomes the request's key field and must not be null, or
     * buildRequest returns null.
     */
    public BlockContactOperation(String tel, ByteString key) {
        super(204, CommContact.BlockContact.iD);
        this.tel = tel;
        isBlock = false;
        keyForUnBlock = key;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Block or unblock Contact ("+isBlock+") Request");
        CommContact.BlockContact.Request.Builder builder = CommContact.BlockContact.Request.newBuilder();
        // Fails when tel is missing, or when unblocking without a key. This path ends without a
        // request payload, so the progress indicator is hidden here rather than in processReply.
        if (this.tel == null || (!isBlock && keyForUnBlock == null)) {
            AppLog.tagApp().detailError("NULL: " + (tel == null) + " / " + isBlock + " / " + (keyForUnBlock == null));
            AppBusManager.getInstance().post(new HideProgressEvent());
            return null;
        }
        builder.setTel(this.tel);
        builder.setIsBlock(isBlock);
        // The key field is left unset for a block request.
        if (!isBlock) {
            builder.setKey(keyForUnBlock);
        }

        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process Block or unblock Contact ("+isBlock+") reply: "+reply.getType());
        AppBusManager.getInstance().post(new HideProgressEvent());
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("Process Block or unblock Contact ("+isBlock+") has not type");
            ToastEvent event = new ToastEvent(R.string.system_error);
            AppBusManager.instance().post(event);
            return;
        }
        switch (reply.getType()) {
            case 0:
                if (reply.hasExtension(CommContact.BlockContact.iD)) {
                    AppLog.tagApp().detailInfo("Process Block or unblock Contact ("+isBlock+") done");
                    CommContact.BlockContact.Reply extenstion = reply.getExtension(CommContact.BlockContact.iD);
                    CommModel.Contact contactRep = extenstion.getContact();
                    if (contactRep == null || !extenstion.hasContact()) {
                        AppLog.tagApp().detailError("BlockContact miss required parameter");
                        ToastEvent event = new ToastEvent(R.string.system_error);
                        AppBusManager.instance().post(event);
                        return;
                    }
                    if (SqlDatabaseManager.getInstance() == null) {
                        AppLog.tagApp().detailError("SqlDatabaseManager.getInstance null");
                        ToastEvent event = new ToastEvent(-7505);
                        AppBusManager.instance().post(event);
                        return;
                    }
                    // Starts from the stored record when one exists for the encoded id, otherwise
                    // from a fresh Contact built from the raw id.
                    Contact contact = SqlDatabaseManager.getInstance().getContact(ByteStringUtils.walaEncode(contactRep.getContactId()));
                    if(contact==null)
                        contact = new Contact(contactRep.getContactId());
                    ContactList.copy(contact, contactRep);

                    // Follows the server's block flag, not isBlock. When the reply says blocked,
                    // the encoded key is kept on the contact for a later unblock request;
                    // otherwise it is cleared.
                    if(contactRep.getBlock()){
                        contact.setKeyBlock(ByteStringUtils.walaEncode(contactRep.getKeyBlock()));
                    }else{
                        contact.setKeyBlock(null);
                    }
                    SqlDatabaseManager.getInstance().getChat(contact.getChatId());
                    // After a block the merged contact is always saved. After an unblock,
                    // NONE_VT_USER and VT_USER contacts are removed by id, chat id and phone
                    // number, and any other type is saved.
                    if (isBlock) {
                        SqlDatabaseManager.getInstance().insertContact(contact);
                        AppBusManager.instance().post(new BlockContactEvent(contact));
                    } else {
                        if(contact.getType()== Contact.Type.NONE_VT_USER
                                || contact.getType()== Contact.Type.VT_USER){
                            SqlDatabaseManager.getInstance().removeContact(contact.getId(),contact.getChatId(),contact.getTel());
                        }else{
                            SqlDatabaseManager.getInstance().insertContact(contact);
                        }
                        AppBusManager.instance().post(new UnBlockContactEvent(contact));
                    }
                    ToastEvent event = new ToastEvent(-7505);
                    AppBusManager.instance().post(event);
                } else {
                    AppLog.tagApp().detailError("BlockContact has not Extension");
                    ToastEvent event = new ToastEvent(R.string.system_error);
                    AppBusManager.instance().post(event);
                }
                break;

            // Type 1 shows the invalid-phone message. Any type other than 0 or 1 shows the system
            // error.
            case 1:
                AppLog.tagApp().detailError("Process Block or unblock Contact ("+isBlock+") type: " + reply.getType());
                ToastEvent event = new ToastEvent(R.string.tel_invalid_value);
                AppBusManager.instance().post(event);
                break;

            default:
                AppLog.tagApp().detailError("Process Block or unblock Contact ("+isBlock+") type: " + reply.getType());
                event = new ToastEvent(R.string.system_error);
                AppBusManager.instance().post(event);
                break;
        }
    }

}
