/*
 * Resets a password using a phone number and an OTP, then signs in with the new password. Callers
 * set the phone number, the OTP and the new password, and optionally the kick-out flag, before the
 * request is built, because buildRequest copies all four fields into the ForgotPassword request.
 * On a successful reply, processReply fires an AuthenticateOperation with the same phone number
 * and new password and leaves the progress indicator showing. Every failure path hides progress
 * instead, and every reply posts a toast.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.HTTPPostOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ForgetPasswordOperation extends HTTPPostOperation {
    private String tel;

    public void setTel(String tel) {
        this.tel = tel;
    }

    private String otp;

    public void setOtp(String otp) {
        this.otp = otp;
    }

    /**
     * This stays false if setKickOut is never called.
     */
    private boolean kickOut;

    public void setKickOut(boolean kickOut) {
        this.kickOut = kickOut;
    }

    private String newPassword;

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public ForgetPasswordOperation() {
        // The base class receives the ForgotPassword extension id, and processReply checks the
        // reply against that same id.
        super(107, CommProfile.ForgotPassword.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build ForgotPassword request: " + tel);
        CommProfile.ForgotPassword.Request.Builder request = CommProfile.ForgotPassword.Request.newBuilder();
        request.setTel(tel);
        request.setPassword(newPassword);
        request.setOtp(otp);
        request.setKickOut(kickOut);

        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process ForgotPassword reply");

        //Hide Progress
        boolean hideProgess = false;

        // This remains system_error when the reply has no type, when type 0 has no extension, or
        // when the reply type is a nonzero value outside 1 to 4.
        int messageId = R.string.system_error;

        // hideProgess is set only on failure paths. On success progress stays visible while the
        // follow-up login runs.
        if (!reply.hasType()) {
            hideProgess = true;
            AppLog.tagApp().e("ForgotPassword has not type");
        } else if (reply.getType() == 0) {

            if (!reply.hasExtension(CommProfile.ForgotPassword.iD)) {
                hideProgess = true;
                AppLog.tagApp().e("ForgotPassword has not Extension");
            } else {

                // Auto-login after change password
                AuthenticateOperation login = new AuthenticateOperation(tel);
                // The login reuses the tel and newPassword values held by this operation, so they
                // must still be set when the reply arrives.
                login.setPassword(newPassword);
                login.fire();

                messageId = -7505;
            }
        } else {
            hideProgess = true;
            AppLog.tagApp().e("ForgotPassword type: " + reply.getType());
            // Type 1 means the password is invalid, 2 means the OTP did not match, 3 means the OTP
            // expired, and 4 means the phone number is invalid.
            switch (reply.getType()) {
                case 4:
                    messageId = R.string.tel_invalid_value;
                    break;

                case 3:
                    messageId = R.string.otp_expired_value;
                    break;

                case 2:
                    messageId = R.string.otp_not_match_value;
                    break;

                case 1:
                    messageId = R.string.password_invalid_value;
                    break;
            }
        }

        if (hideProgess) {
            HideProgressEvent hideProgressEvent = new HideProgressEvent();
            AppBusManager.getInstance().post(hideProgressEvent);
        }

        ToastEvent toastEvent = new ToastEvent(messageId);
        // The toast is posted even on success, carrying -7505.
        AppBusManager.getInstance().post(toastEvent);
    }
}
