/*
 * Fetches the sticker catalogue and publishes it as a ListStickerEvent. buildRequest sends an
 * empty ListSticker request. Unlike most operations here, no progress event is posted.
 * processReply posts the sticker event only for a type 0 reply that carries the extension, and it
 * always finishes with a toast.
 */
package vn.briveren.ott.operation.profile;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.ListStickerEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ListStickerOperation extends TCPOperation {
    public ListStickerOperation() {
        // The base class receives the ListSticker extension id, which is the same key processReply
        // uses to read the reply.
        super(123, CommProfile.ListSticker.iD);
    }

    @Override
    public byte[] buildRequest() {
        CommProfile.ListSticker.Request.Builder request = CommProfile.ListSticker.Request.newBuilder();
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        // This stays system_error when the reply has no type, when type 0 has no extension, or
        // when the type is any nonzero value.
        int messageId = R.string.system_error;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ListSticker has not type");
        } else if (reply.getType() == 0) {

            if (!reply.hasExtension(CommProfile.ListSticker.iD)) {
                AppLog.tagApp().detailError("ListSticker has not Extension");
            } else {
                CommProfile.ListSticker.Reply extension = reply.getExtension(CommProfile.ListSticker.iD);
                ArrayList<CommProfile.ListSticker.Sticker> stickerArrayList = new ArrayList<>();
                // The stickers are copied into a new ArrayList, and that copy is what the event
                // carries. Each sticker keeps its own icons list inside the protobuf message.
                stickerArrayList.addAll(extension.getStickersList());
                for (int i = 0; i < stickerArrayList.size(); i++) {
                    ArrayList<CommProfile.ListSticker.Icon> list = new ArrayList<>();
                    list.addAll(stickerArrayList.get(i).getIconsList());
                }

                AppBusManager.instance().post(new ListStickerEvent(stickerArrayList));

                // The success toast carries -7505 rather than a string resource.
                messageId = -7505;
            }

        } else {
            AppLog.tagApp().detailError("ListSticker type: " + reply.getType());
        }

        ToastEvent toastEvent = new ToastEvent(messageId);
        AppBusManager.instance().post(toastEvent);
    }
}
