/*
 * Tells the server over TCP whether one sticker is downloaded, then refreshes sticker data.
 * processReply hides progress, and only after a zero reply type with the extension present does it
 * fire a new ListStickerOperation and post SetStateStickerEvent. That event carries the
 * constructor's sticker id and flag, so listeners get the values this client sent rather than
 * values read from the reply. One ToastEvent closes each path.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.SetStateStickerEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class SetStateStickerOperation extends TCPOperation {
	private int stickerId;
	private boolean downloaded;

	public SetStateStickerOperation(int stickerId, boolean downloaded) {
		super(124, CommProfile.SetStateSticker.iD);
		this.stickerId = stickerId;
		this.downloaded = downloaded;
	}

	@Override
	public byte[] buildRequest() {
		CommProfile.SetStateSticker.Request.Builder builder =
				CommProfile.SetStateSticker.Request.newBuilder();
		builder.setStickerId(stickerId);
		builder.setDownloaded(downloaded);
		return builder.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		// Default code for the three failure branches; only the success branch changes it to
		// -7505.
		int code = R.string.system_error;
		AppBusManager.instance().post(new HideProgressEvent());

		if (!reply.hasType()) {
			AppLog.tagApp().detailError("ListSticker has not type");
		} else if (reply.getType() != 0) {
			// co loi xay ra
			AppLog.tagApp().detailError("ListSticker type: " + reply.getType());
		} else if (!reply.hasExtension(CommProfile.SetStateSticker.iD)) {
			AppLog.tagApp().detailError("ListSticker has not Extension");
		} else {
			CommProfile.SetStateSticker.Reply result =
					reply.getExtension(CommProfile.SetStateSticker.iD);
			// The sticker list request is fired before the state event is posted.
			new ListStickerOperation().fire();
			AppBusManager.instance().post(new SetStateStickerEvent(stickerId, downloaded));
			code = -7505;
		}
		ToastEvent toastEvent = new ToastEvent(code);
		AppBusManager.instance().post(toastEvent);
	}
}
