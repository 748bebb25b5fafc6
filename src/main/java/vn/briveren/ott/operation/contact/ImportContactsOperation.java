/*
 * Reads the device phone book through the given ContentResolver and uploads each entry's phone
 * number and name in one request. The reading happens inside buildRequest, which returns null and
 * posts an import error snackbar when nothing is found. processReply picks a message resource per
 * reply type, and every path posts exactly one snackbar. Only type 0 with the extension present
 * posts an ImportContactsEvent.
 */
package vn.briveren.ott.operation.contact;

import android.content.ContentResolver;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.PhoneContactList;
import vn.briveren.ott.pubsub.event.ImportContactsEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class ImportContactsOperation extends TCPOperation {

    /**
     * Used only in buildRequest, to read the device phone contacts.
     */
    private ContentResolver context;

    public ImportContactsOperation(ContentResolver context){
        super(205, CommContact.ImportContacts.iD);
        this.context = context;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build ImportContacts Request");
        CommContact.ImportContacts.Request.Builder buider = CommContact.ImportContacts.Request.newBuilder();
        PhoneContactList contacs =PhoneContactList.retrieveContacts(context);
        // A null list and an empty list are treated the same: the user sees the import error and
        // no request payload is produced.
        if(contacs!=null && contacs.size()>0){
            // Each phone-book entry becomes one Phonebook message with tel and name, in the list's
            // order. Duplicates are not filtered here.
            for(int i=0;i<contacs.size();i++){
                CommContact.ImportContacts.Phonebook.Builder phonebook = CommContact.ImportContacts.Phonebook.newBuilder();
                phonebook.setTel(contacs.get(i).getTel());
                phonebook.setName(contacs.get(i).getName());
                buider.addPhonebooks(phonebook);
            }
        }else{
            SnackBarEvent event = new SnackBarEvent(R.string.import_contacts_error);
            AppBusManager.getInstance().post(event);
            return null;
        }
        return buider.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        if(!reply.hasType()){
            AppLog.tagApp().detailError("ImportContacts has not type");
            SnackBarEvent snackEvent = new SnackBarEvent(R.string.system_error);
            AppBusManager.getInstance().post(snackEvent);
            return;
        }
        // Defaults to the system error, so type 0 without the extension ends with that message.
        // Each case below may overwrite it before the single snackbar is posted.
        int res = R.string.system_error;
        switch (reply.getType()) {
            case 0:
                if(reply.hasExtension(CommContact.ImportContacts.iD)) {
                    AppLog.tagApp().d("ImportContacts ok");
                    AppBusManager.getInstance().post(new ImportContactsEvent());
                    res = -7505;
                }else {
                    AppLog.tagApp().detailError("ImportContacts has not Extension");
                }
                break;
            case 1:
                AppLog.tagApp().detailError("ImportContacts type: "+reply.getType());
                res = R.string.tel_invalid_value;
                break;
            default:
                AppLog.tagApp().detailError("ImportContacts type: "+reply.getType());
                res = R.string.import_contacts_error;
                break;
        }
        SnackBarEvent snackEvent = new SnackBarEvent(res);
        AppBusManager.getInstance().post(snackEvent);
    }
}
