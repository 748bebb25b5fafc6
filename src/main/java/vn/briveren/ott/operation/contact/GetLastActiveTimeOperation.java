/*
 * Fetches the last active time of one user, named by an encoded uid, and spreads it through the
 * app. buildRequest decodes the uid into the request. processReply first checks the type, the
 * extension and both required reply fields. It then updates the stored contact if one exists,
 * saves it, and posts a contact list update for it. The UpdateActiveTimeEvent is posted whether or
 * not a stored contact was found, and no HideProgressEvent is posted at all.
 */
package vn.briveren.ott.operation.contact;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.pubsub.event.UpdateActiveTimeEvent;
import vn.briveren.ott.pubsub.event.UpdateContactListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class GetLastActiveTimeOperation extends TCPOperation {

    /**
     * Encoded form of the user id; decoded to bytes when the request is built.
     */
    private String uid = null;

    public GetLastActiveTimeOperation(String uid) {
        super(215, CommContact.GetLastActiveTime.iD);
        this.uid = uid;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: GetLastActiveTime");
        CommContact.GetLastActiveTime.Request.Builder builder = CommContact.GetLastActiveTime.Request.newBuilder();
        // A null uid returns no payload without logging, while an empty string still passes.
        if (this.uid == null) {
            return null;
        }
        builder.setUid(ByteStringUtils.walaDecodeToByteString(uid));
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: GetLastActiveTime");
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("GetLastActiveTime has not type");
            SnackBarEvent snackEvent = new SnackBarEvent(R.string.system_error);
            AppBusManager.getInstance().post(snackEvent);
            return;
        }
        switch (reply.getType()) {
            case 0:
                if (reply.hasExtension(CommContact.GetLastActiveTime.iD)) {
                    CommContact.GetLastActiveTime.Reply extenstion = reply.getExtension(CommContact.GetLastActiveTime.iD);
                    // Both fields are needed below. If either is missing, the error snackbar is
                    // posted and the switch is exited, so no update or active-time event is
                    // posted.
                    if(!extenstion.hasUid() || !extenstion.hasLastActiveTime()){
                        AppLog.tagApp().detailError("GetLastActiveTime required: "+extenstion.hasUid());
                        AppLog.tagApp().detailError("GetLastActiveTime required: "+extenstion.hasLastActiveTime());
                        SnackBarEvent snackEvent = new SnackBarEvent(R.string.system_error);
                        AppBusManager.getInstance().post(snackEvent);
                        break;
                    }
                    Contact contact = SqlDatabaseManager.getInstance().getContact(ByteStringUtils.walaEncode(extenstion.getUid()));
                    // Only an already stored contact is updated. An unknown user gets no database
                    // row, but still triggers the active-time event below.
                    if(contact!=null){
                        contact.setActiveTime(extenstion.getLastActiveTime());
                        SqlDatabaseManager.getInstance().insertContact(contact);
                        // The list view update takes a map from contact id to contact; here it
                        // holds just this one entry.
                        Map<String,Contact> objectToUpdateContact = new HashMap<>();
                        objectToUpdateContact.put(contact.getId(),contact);
                        AppBusManager.getInstance().post(new UpdateContactListViewEvent(objectToUpdateContact));
                    }
                    // Posted for every valid reply, keyed by the uid re-encoded to string form, so
                    // listeners receive the time even when no stored contact exists.
                    AppBusManager.getInstance().post(new UpdateActiveTimeEvent(ByteStringUtils.walaEncode(extenstion.getUid()),
                            extenstion.getLastActiveTime()));
                    SnackBarEvent snackEvent = new SnackBarEvent(-7505);
                    AppBusManager.getInstance().post(snackEvent);
                } else {
                    AppLog.tagApp().detailError("GetLastActiveTime has not Extension");
                    SnackBarEvent snackEvent = new SnackBarEvent(R.string.system_error);
                    AppBusManager.getInstance().post(snackEvent);
                }
                break;

            default:
                AppLog.tagApp().detailError("GetLastActiveTime type: " + reply.getType());
                SnackBarEvent snackEvent = new SnackBarEvent(R.string.system_error);
                AppBusManager.getInstance().post(snackEvent);
                break;
        }
    }

}
