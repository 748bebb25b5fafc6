/*
 * Sends a user feedback message with a numeric type over the TCP operation channel and reports the
 * outcome as snackbars. buildRequest packs the two constructor values into a protobuf request.
 * processReply checks, in that order, that the reply has a type, that the type is zero and that
 * the extension is present. It logs whichever check failed and posts events on the app bus.
 */
package vn.briveren.ott.operation.contact;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class UserFeedbackOperation extends TCPOperation {
    private String content;
    private int type;

    public UserFeedbackOperation(String content, int type) {
        super(216, CommContact.UserFeedback.iD);
        this.content = content;
        this.type = type;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: UserFeedback");

        //build request
        CommContact.UserFeedback.Request.Builder builder = CommContact.UserFeedback.Request.newBuilder();
        builder.setType(type);
        builder.setContent(content);

        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: UserFeedback");
        // This stays -7505 unless the reply lacks a type or the extension, so a non-zero type and
        // a success both reach the final snackbar with -7505.
        int idString = -7505;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("UserFeedback has not type");
            idString = R.string.system_error;
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("UserFeedback type: " + reply.getType());
        } else if (!reply.hasExtension(CommContact.UserFeedback.iD)) {
            AppLog.tagApp().detailError("UserFeedback has not Extension");
            idString = R.string.system_error;
        } else {
            AppLog.tagApp().e("OK");
            // On success this thank-you snackbar is posted before the unconditional one below.
            AppBusManager.getInstance().post(new SnackBarEvent(R.string.feedback_thank_you));
        }

        SnackBarEvent event = new SnackBarEvent(idString);
        AppBusManager.getInstance().post(event);
    }

}
