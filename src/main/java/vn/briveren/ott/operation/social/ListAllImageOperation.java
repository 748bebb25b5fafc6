/*
 * Requests a page of images, optionally for one user and after a given image id, and reports the
 * result as a toast. The constructors set the user id and page size. setLastImageId must be called
 * before buildRequest, and buildRequest sends only the fields that are set.
 */
package vn.briveren.ott.operation.social;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommSocial;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ListAllImageOperation extends TCPOperation {
	private ByteString userId = null;
	private ByteString lastImageId = null;
	/**
	 * -7505 marks an unset size: the ByteString-only constructor leaves it that way, and then no
	 * size is sent.
	 */
	private int size = -7505;

	/**
	 * With this constructor the user id stays null, so the request has no user field.
	 */
	public ListAllImageOperation(int size) {
		super(314, CommSocial.ListAllImage.iD);
		this.size = size;
	}
	public ListAllImageOperation(ByteString userId) {
		super(314, CommSocial.ListAllImage.iD);
		this.userId = userId;
	}
	public ListAllImageOperation(ByteString userId, int size) {
		super(314, CommSocial.ListAllImage.iD);
		this.userId = userId;
		this.size = size;
	}
	
	/**
	 * This field is read only in buildRequest, so it takes effect only if set before the request
	 * is built.
	 */
	public void setLastImageId(ByteString lastImageId){
		this.lastImageId = lastImageId;
	}
	
	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("CommSocial.ListAllImage Request");
		CommSocial.ListAllImage.Request.Builder builder = CommSocial.ListAllImage.Request.newBuilder();
		// Every field is optional here, so a request is always built and never null.
		if (this.userId != null) {
			builder.setUserId(this.userId);
		}
		if(this.lastImageId != null){
			builder.setLastImageId(this.lastImageId);
		}
		if (this.size != -7505) {
			builder.setSize(this.size);
		}
		return builder.build().toByteArray();
	}
	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process CommSocial.ListAllImage reply: " + reply.getType());
		// This keeps R.string.system_error only when the reply has no type or no ListAllImage
		// extension.
		int resCode = R.string.system_error;
		if (reply.hasType()) {
			if (!(reply.getType() == 0)) {//not success
				AppLog.tagApp().detailError("Process CommSocial.ListAllImage type: " + reply.getType());
				resCode = -7505;
			} else if (!reply.hasExtension(CommSocial.ListAllImage.iD)) {
				AppLog.tagApp().detailError("CommSocial.ListAllImage has not Extension");
			} else {
				AppLog.tagApp().detailInfo("CommSocial.ListAllImage done");
				CommSocial.ListAllImage.Reply rep = reply.getExtension(CommSocial.ListAllImage.iD);
				rep.getImagesList();
				resCode = -7505;
			}
		} else {
			AppLog.tagApp().detailError("Process CommSocial.ListAllImage has not type");
		}
		ToastEvent event = new ToastEvent(resCode);
		AppBusManager.getInstance().post(event);
	}
}
