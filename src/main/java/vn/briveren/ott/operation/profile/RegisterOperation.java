/*
 * Registers a new account over HTTP POST from values given through four setters, which must all be
 * called before the request is built because buildRequest copies each one into the protobuf
 * builder. processReply maps server error types to string ids and posts a RegisterEvent carrying
 * the type. On success it keeps the progress indicator up and fires an AuthenticateOperation with
 * the same phone number and password, so login follows registration. Every path ends with one
 * SnackBarEvent.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.HTTPPostOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.RegisterEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class RegisterOperation extends HTTPPostOperation {
	private String phoneNumber;
	private String name;
	private String password;
	private String otp;

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	public void setOtp(String otp) {
		this.otp = otp;
	}

	public RegisterOperation() {
		super(131, CommProfile.RegisterV1.iD);
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("Build Register request");
		CommProfile.RegisterV1.Request.Builder builder =
				CommProfile.RegisterV1.Request.newBuilder();
		// Generated protobuf setters throw on null, so a setter left uncalled makes building fail
		// here.
		builder.setTel(phoneNumber);
		builder.setName(name);
		builder.setPassword(password);
		builder.setOtp(otp);
		return builder.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		int code = R.string.system_error;
		AppLog.tagApp().detailDebug("Process Register reply");

		// Cleared only on success, so progress is not hidden while the chained authentication
		// runs.
		boolean needHideProgress = true;
		if (!reply.hasType()) {
			AppLog.tagApp().detailError("Register has not type");
		}
		else if (reply.getType() != 0) {
			AppLog.tagApp().detailError("Register type: " + reply.getType());
			// The event is posted for every nonzero type, including types the switch below does
			// not map.
			RegisterEvent register= new RegisterEvent(reply.getType());
			AppBusManager.getInstance().post(register);
			// Types outside 1 to 7 leave code at system_error; for example type 2 yields
			// otp_expired_value and type 9 stays system_error.
			switch (reply.getType()) {
				case 1:
					code = R.string.otp_not_match_value;
					break;
				case 2:
					code = R.string.otp_expired_value;
					break;
				case 3:
					code = R.string.str_name_special_chracters_invalid;
					break;
				case 4:
					code = R.string.str_name_too_long_invalid;
					break;
				case 5:
					code = R.string.str_name_contains_provider_invalid;
					break;
				case 6:
					code = R.string.password_invalid_value;
					break;
				case 7:
					code = R.string.tel_invalid_value;
					break;

			}
		} else if (!reply.hasExtension(CommProfile.RegisterV1.iD)) {
			AppLog.tagApp().detailError("Register has not Extension");
		} else {
			AppLog.tagApp().detailWarning("Register success!");
			code = -7505;
			needHideProgress = false;
			// Reuses the phone number and password just registered, so the user is not asked for
			// them again.
			AuthenticateOperation authenticateOperation =
					new AuthenticateOperation(phoneNumber);
			authenticateOperation.setPassword(password);
			authenticateOperation.fire();
		}
		if (needHideProgress) {
			HideProgressEvent event = new HideProgressEvent();
			AppBusManager.getInstance().post(event);
		}
		SnackBarEvent event = new SnackBarEvent(code);
		AppBusManager.getInstance().post(event);
	}
}
