/*
 * Asks the server whether a phone number has an account and, from the reply, picks the screen to
 * open next. The constructor stores the number, and buildRequest serialises it into a CheckAccount
 * protobuf request. processReply, or timeOut when no reply arrives, posts its results as events on
 * the shared AppBusManager bus. It first posts a progress-hide event, then a snackbar message, and
 * last, for the account states it recognises, a CheckAccountReplyEvent. That event carries the
 * chosen activity class and the none-password flag taken from the reply.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.HTTPPostOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.CheckAccountReplyEvent;
import vn.briveren.ott.view.activity.LoginActivity;
import vn.briveren.ott.view.activity.RegisterActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class CheckAccountOperation extends HTTPPostOperation {
    private String tel;

    public CheckAccountOperation(String phoneNumber) {
        // The id passed to the base class here is the same id that processReply later uses to pull
        // the CheckAccount extension out of the reply.
        super(113, CommProfile.CheckAccount.iD);
        tel = phoneNumber;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Build CheckAccount request: " + tel);
        CommProfile.CheckAccount.Request.Builder request = CommProfile.CheckAccount.Request.newBuilder();
        request.setTel(tel);
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process CheckAccount reply");

        //Hide Progress
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        AppBusManager.getInstance().post(hideProgressEvent);

        // This message stays system_error when the reply has no type or no extension, when the
        // extension has no state, or when the reply type is a nonzero value other than 1 or 2.
        int messageId = R.string.system_error;



        // Both values keep these defaults unless the reply is type 0 and carries an extension. A
        // null _class at the end means no navigation event is posted.
        boolean noPassword = false;
        Class _class = null;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("CheckAccount has not type");
        } else if (reply.getType() == 0) {


            if (!reply.hasExtension(CommProfile.CheckAccount.iD)) {
                AppLog.tagApp().detailError("CheckAccount has not Extension");
            } else {
                AppLog.tagApp().detailInfo("Process CheckAccount reply ok");
                CommProfile.CheckAccount.Reply extension = reply.getExtension(CommProfile.CheckAccount.iD);
                noPassword = extension.getNonePassword();
                AppLog.tagApp().detailInfo("Process CheckAccount nonPass" + extension.getNonePassword());
                if (!extension.hasState()) {
                    AppLog.tagApp().detailError("CheckAccount Extension has not state");
                } else {
                    AppLog.tagApp().detailDebug("State: " + extension.getState());

                    // State -1 and state 1 both route to RegisterActivity, and state 0 routes to
                    // LoginActivity. States 2 and 3, and any unlisted value, only log, so _class
                    // stays null.
                    switch (extension.getState()) {
                        case -1:
                            AppLog.tagApp().detailDebug("NOT_EXISTED");
                            _class = RegisterActivity.class;
                            break;
                        case 0:
                            AppLog.tagApp().detailDebug("ACTIVE");
                            _class = LoginActivity.class;
                            break;
                        case 1:
                            AppLog.tagApp().detailDebug("INACTIVE");
                            _class = RegisterActivity.class;
                            break;
                        case 2:
                            AppLog.tagApp().detailWarning("BOT");
                            break;
                        case 3:
                            AppLog.tagApp().detailWarning("SYSTEM");
                            break;
                    }
                    // This is set for every extension that has a state, including the states that
                    // leave _class null and so cause no navigation.
                    messageId = -7505;

                }
            }
        } else {
            AppLog.tagApp().detailError("CheckAccount type: " + reply.getType());
            // Type 1 and type 2 get specific warnings. Any other nonzero type falls through and
            // keeps system_error.
            switch (reply.getType()) {
                case 1:
                    messageId = R.string.unrecognize_phone_warning;
                    break;
                case 2:
                    messageId = R.string.check_phone_exceeded_times_limit;
                    break;
            }
        }

        //Snackbar Event
        SnackBarEvent snackBarEvent = new SnackBarEvent(messageId);
        // The snackbar is posted on every path, and always before the navigation event.
        AppBusManager.getInstance().post(snackBarEvent);


        // For example, state 0 sets _class to LoginActivity, so the event is posted with
        // LoginActivity, noPassword from the extension, false and an empty string.
        if (_class != null)
            AppBusManager.getInstance().post(new CheckAccountReplyEvent(_class, noPassword, false, ""));
    }

    /**
     * No CheckAccountReplyEvent is posted here, so on a timeout the caller only sees progress
     * hidden and a check_phone_error snackbar.
     */
    @Override
    public void timeOut() {
        AppLog.tagApp().detailWarning("CheckAccount timeOut");

        //Hide Progress
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        AppBusManager.getInstance().post(hideProgressEvent);

        //Snackbar Event
        SnackBarEvent snackBarEvent = new SnackBarEvent(R.string.check_phone_error);
        AppBusManager.getInstance().post(snackBarEvent);
    }
}
