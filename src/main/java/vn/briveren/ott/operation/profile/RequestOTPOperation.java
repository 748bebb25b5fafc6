/*
 * Asks the server over HTTP POST to send an OTP to one phone number and reports the outcome as
 * toasts. processReply maps error types 1 and 2 to specific messages, and on success posts an
 * OTPEvent carrying the protobuf reply before a toast with code -7505. timeOut replaces the base
 * behaviour with its own resend-error toast. Unlike the TCP operations here, nothing in this class
 * hides a progress indicator.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.HTTPPostOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.OTPEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class RequestOTPOperation extends HTTPPostOperation {
	private String tel;

	public RequestOTPOperation(String tel) {
		super(114, CommProfile.RequestOTP.iD);
		this.tel = tel;
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("Build RequestOTP request");
		CommProfile.RequestOTP.Request.Builder builder =
				CommProfile.RequestOTP.Request.newBuilder();
		builder.setTel(tel);
		AppLog.tagApp().detailDebug("Build RequestOTP request tel: " + tel);
		return builder.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		int code = R.string.system_error;
		if (!reply.hasType()) {
			AppLog.tagApp().detailError("RequestOTP has not type");
		}
		else if (reply.getType() != 0) {
			AppLog.tagApp().detailError("RequestOTP type: " + reply.getType());
			// Unlisted types keep system_error; type 1 gives tel_invalid_value and type 2
			// exceeded_times_limit.
			switch (reply.getType()) {
				case 1:
					code = R.string.tel_invalid_value;
					break;
				case 2:
					code = R.string.exceeded_times_limit;
					break;
			}
		} else if (!reply.hasExtension(CommProfile.RequestOTP.iD)) {
			AppLog.tagApp().detailError("RequestOTP has not Extension");
		} else {
			// The whole reply message is passed on, so listeners read its fields themselves.
			CommProfile.RequestOTP.Reply result = reply.getExtension(CommProfile.RequestOTP.iD);
			AppBusManager.getInstance().post(new OTPEvent(result));
			code = -7505;
		}
		ToastEvent event = new ToastEvent(code);
		AppBusManager.getInstance().post(event);
	}

	@Override
	public void timeOut() {
		AppLog.tagApp().detailWarning("RequestOTP timeOut");
		// A timeout is reported as a resend failure, a message distinct from the system_error used
		// by processReply.
		ToastEvent event = new ToastEvent(R.string.resend_otp_error);
		AppBusManager.getInstance().post(event);
	}
}
