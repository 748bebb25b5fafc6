/*
 * On a sticker state push, builds a new ListStickerOperation and starts it with fire(), then
 * returns null.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.operation.profile.ListStickerOperation;

public class ReceiveStateStickerOperation extends ReceiveOperation {

    public ReceiveStateStickerOperation(byte[] bytes) {
        super(bytes, CommProfile.ReceiveStateSticker.rECEIVESTATESTICKER);
    }

    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommProfile.ReceiveStateSticker.rECEIVESTATESTICKER)) {
            AppLog.tagApp().d("ReceiveRead had no extension");
            return null;
        }

        AppLog.tagApp().d("Extension ReceiveRead");
        CommProfile.ReceiveStateSticker receiveState = getReceive().getExtension(CommProfile.ReceiveStateSticker.rECEIVESTATESTICKER);
        receiveState.getStickerId();
        receiveState.getDowloaded();
        // A new operation is built for each push; no state is shared between pushes.
        ListStickerOperation listStickerOperation = new ListStickerOperation();
        listStickerOperation.fire();
        return null;
    }
}
