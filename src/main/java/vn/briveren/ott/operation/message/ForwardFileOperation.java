/*
 * Forwards an existing file message to user receivers and group ids, together with a caption.
 * buildRequest converts each id with ByteStringUtils and adds it to the request. Any exception
 * while the request is being filled makes it return null instead of a partial request.
 * processReply only checks the reply's type and extension and then posts a toast. The success
 * string is shown only for a zero-type reply that carries the ForwardFile extension.
 */
package vn.briveren.ott.operation.message;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ForwardFileOperation extends TCPOperation {
    private String msgID = null;
    /**
     * Either list may be null or empty; in both cases no entries of that kind are added.
     */
    private ArrayList<String> listReceiverId;
    private ArrayList<String> listGroupId;
    private String caption = "";


    public ForwardFileOperation(String msgId, ArrayList<String> listRecivers, ArrayList<String> groupIds, String captionStr) {
        super(184, CommMessage.ForwardFile.iD);
        msgID = msgId;
        listReceiverId = listRecivers;
        listGroupId = groupIds;
        caption = captionStr;
    }

    @Override
    public byte[] buildRequest() {

        CommMessage.ForwardFile.Request.Builder builder = CommMessage.ForwardFile.Request.newBuilder();

        // Any failure while converting an id or setting a field is caught here, so buildRequest
        // returns null rather than throwing.
        try {
            builder.setMsgId(ByteStringUtils.walaDecodeToByteString(msgID));
            if (listReceiverId != null && listReceiverId.size() != 0) {
                for (String id : listReceiverId) {
                    AppLog.tagApp().detailError("ALEX Build Request: " + id);
                    builder.addReceivers(ByteStringUtils.walaDecodeToByteString(id));
                }
            }
            if (listGroupId != null && listGroupId.size() != 0) {
                for (String id : listGroupId) {
                    AppLog.tagApp().detailError("ALEX Build Request: " + id);
                    builder.addGroupIds(ByteStringUtils.walaDecodeToByteString(id));
                }
            }

            // Protobuf-generated setters throw on null, so a null caption ends in the catch block
            // and buildRequest returns null.
            builder.setCaption(caption);
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.toString());
            return null;
        }


        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply pbREP) {


        AppLog.tagApp().d("ForwardFile: L");

        int messageID = R.string.system_error;

        if (!pbREP.hasType()) {
            AppLog.tagApp().detailError("ForwardFile has not type");
        } else if (pbREP.getType() != 0) {
            AppLog.tagApp().detailError("ForwardFile type: " + pbREP.getType());
            messageID = -7505;
        } else {

            if (!pbREP.hasExtension(CommMessage.ForwardFile.iD)) {
                AppLog.tagApp().detailError("ForwardFile has not Extension");

            } else {


                // The reply body is not read further; the presence of the extension alone counts
                // as success.
                CommMessage.ForwardFile.Reply reply = pbREP.getExtension(CommMessage.ForwardFile.iD);

                AppLog.tagApp().detailError(
                        "ALEX " +
                                " Replay " +

                                " ok: "
                );


                // This is the only path that sets the success string.
                messageID = R.string.str_share_file_success;

            }
        }
        // Posted for every outcome, including the error branches above.
        ToastEvent toastEvent = new ToastEvent(messageID);
        AppBusManager.getInstance().post(toastEvent);
        AppLog.tagApp().detailError(
                "ALEX " +
                        " Replay " +

                        " show toast ok: "
        );


    }
}
