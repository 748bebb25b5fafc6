/*
 * Sends an empty ClearLocation request under operation code 209 and reports the result.
 * processReply hides the progress indicator first. On reply type 0 with the extension present, it
 * posts a ClearLocationEvent. Every outcome ends with a snackbar, which carries the system error
 * message when the type or the extension is missing.
 */
package vn.briveren.ott.operation.contact;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.ClearLocationEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class ClearLocationOperation extends TCPOperation {

    public ClearLocationOperation() {
        super(209, CommContact.ClearLocation.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: ClearLocation");
        // The request carries no fields; only the operation code and extension key passed to the
        // base class distinguish it.
        CommContact.ClearLocation.Request.Builder builder = CommContact.ClearLocation.Request.newBuilder();
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: ClearLocation");
        HideProgressEvent hideEvent = new HideProgressEvent();
        AppBusManager.getInstance().post(hideEvent);
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ClearLocation has not type");
            SnackBarEvent snackEvent = new SnackBarEvent(R.string.system_error);
            AppBusManager.getInstance().post(snackEvent);
            return;
        }
        switch (reply.getType()) {
            // Only type 0 counts as success. The extension's contents are never read; only its
            // presence is checked.
            case 0:
                if (reply.hasExtension(CommContact.ClearLocation.iD)) {
                    AppBusManager.getInstance().post(new ClearLocationEvent());
                    SnackBarEvent snackEvent = new SnackBarEvent(-7505);
                    AppBusManager.getInstance().post(snackEvent);
                } else {
                    AppLog.tagApp().detailError("ClearLocation has not Extension");
                    SnackBarEvent snackEvent = new SnackBarEvent(R.string.system_error);
                    AppBusManager.getInstance().post(snackEvent);
                }
                break;

            // Any non-zero type gets the same snackbar as the success path, but no
            // ClearLocationEvent.
            default:
                AppLog.tagApp().detailError("ClearLocation type: " + reply.getType());
                SnackBarEvent snackEvent = new SnackBarEvent(-7505);
                AppBusManager.getInstance().post(snackEvent);
                break;
        }
    }

}
