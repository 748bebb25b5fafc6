/*
 * Asks the server, over the HTTPPost3G transport as operation 125, for the caller's account state,
 * sending no name or password, only platform, push token and device details. processReply hides
 * progress, stores the returned phone number in SessionManager, then branches on the account state
 * to choose the toast and the next screen. An active account that has a password is logged in on
 * the spot, with the same session, profile, database and preferences steps as a normal
 * authentication. An active account without a password, an inactive account, or a non-existent one
 * instead leads to an update or registration screen through CheckAccountReplyEvent. The toast is
 * posted first, then the navigation event only when a screen was chosen.
 */
package vn.briveren.ott.operation.profile;

import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.operation.HTTPPost3GOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.model.Session;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.pubsub.event.CheckAccountReplyEvent;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.view.activity.RegisterActivity;
import vn.briveren.ott.view.activity.UpdateUser3GVinaPhoneProfileActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.ContextManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class CheckAccountBy3GOperation extends HTTPPost3GOperation {
    public CheckAccountBy3GOperation() {
        super(125, CommProfile.CheckAccountBy3G.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Build Authenticate Request");
        CommProfile.CheckAccountBy3G.Request.Builder request = CommProfile.CheckAccountBy3G.Request.newBuilder();

        // No credentials are set; the request identifies the client only by platform code 2, push
        // token and device details.
        request.setPlatform(2);

        // A missing Firebase instance or token is logged, and the request is still built without
        // the token.
        if (FirebaseInstanceId.getInstance() != null && FirebaseInstanceId.getInstance().getToken() != null) {
            request.setToken(FirebaseInstanceId.getInstance().getToken());
        } else {
            AppLog.tagApp().detailError("FirebaseInstanceId instance null or token null");
        }

        request.setDeviceName(Utils.getDeviceName());
        request.setPlatformName(Utils.getDeviceModel());
        request.setPlatformVersion(Utils.getCompatibility(Build.VERSION.SDK_INT));

        return request.build().toByteArray();
    }

    //[S] process reply CheckAccountBy3G
    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process CheckAccountBy3G reply");
        HideProgressEvent hideProgressEvent = new HideProgressEvent();

        AppBusManager.getInstance().post(hideProgressEvent);

        //[S] default string
        int stringID = R.string.system_error;
        // nonePassword, name and appClass are filled by the state switch and sent together in
        // CheckAccountReplyEvent. They keep their defaults (false, empty, null) on every error
        // path.
        boolean nonePassword = false;
        String name = "";

        // Stays null unless a branch picks a screen; null suppresses the navigation event at the
        // end.
        Class appClass = null;

        //[S] check has type
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("CheckAccountBy3G has not type");
        } else {
            //[S] check type ok
            if (reply.getType() != 0) {
                AppLog.tagApp().detailError("CheckAccountBy3G type: " + reply.getType());
                // Only type 1 has its own message. Any other nonzero type keeps the system error
                // string and opens no screen.
                switch (reply.getType()) {
                    case 1:
                        //[S] not a Vinaphone subscriber
                        stringID = R.string.str_checkaccount_non_vinaphone;
                        break;
                }
            } else {
                if (!reply.hasExtension(CommProfile.CheckAccountBy3G.iD)) {
                    AppLog.tagApp().detailError("CheckAccountBy3G has not Extension");
                } else {
                    CommProfile.CheckAccountBy3G.Reply response = reply.getExtension(CommProfile.CheckAccountBy3G.iD);

                    if (response == null) {
                        AppLog.tagApp().detailError("CommProfile.CheckAccountBy3G.Reply null");
                    } else {

                        // The tel is written to the current profile and to SessionManager's phone
                        // before the state is examined, so it is stored for every state. In the
                        // active-with-password case the profile is then replaced and given the
                        // same tel again.
                        SessionManager.getInstance().getProfile().setTel(response.getTel());
                        SessionManager.getInstance().setPhone(response.getTel());
                        AppLog.tagApp().detailError("CommProfile.CheckAccountBy3G.Reply TEL: " + response.getTel());
                        // account state: -1 not existed, 0 active, 1 inactive, 2 bot, 3 system
                        switch (response.getState()) {
                            // With state 0 and nonePassword true, the update screen opens and no
                            // session is created. With nonePassword false, the session, profile
                            // and Authenticated state are installed and no screen is chosen, so
                            // only the toast follows.
                            case 0:
                                //[S] authenticate success
                                AppLog.tagApp().detailDebug("ACTIVE");
                                AppLog.tagApp().detailDebug("CheckAccountBy3G success: " + SessionManager.getInstance().getPhone() + " with Host " + response.getHost() + " Port " + response.getPort());
                                nonePassword = response.getNonePassword();
                                // name stays the empty string when the reply carries none.
                                if (response.hasName()) {
                                    name = response.getName();
                                }

                                if (nonePassword) {
                                    //[S] open change password activity
                                    appClass = UpdateUser3GVinaPhoneProfileActivity.class;
                                } else {
                                    //[S] open wala
                                    //[S] Set & save session
                                    SessionManager.getInstance().setSession(new Session(ByteStringUtils.walaEncode(response.getSessionId())));
                                    // Host and port land on the session just set above, so this
                                    // order must be kept.
                                    SessionManager.getInstance().getSession().setHost(response.getHost());
                                    SessionManager.getInstance().getSession().setPort(response.getPort());
                                    //[E] Set & save session

                                    //[S] Set & save profile
                                    SessionManager.getInstance().setProfile(new Profile(response.getUserId()));
                                    // The new Profile holds only the user id, so the tel is set on
                                    // it again.
                                    SessionManager.getInstance().getProfile().setTel(response.getTel());
                                    //[E] Set & save profile

                                    //[S] Set State
                                    SessionManager.getInstance().setState(SessionManager.State.Authenticated);
                                    //[E] Set State

                                    //[S] save session manager to database
                                    SessionManager.getInstance().saveToDb();
                                    //[E] save session manager to database

                                    //[S] save sessionId to shared preferences
                                    if (ContextManager.getInstance() == null) {
                                        AppLog.tagApp().detailError("ContextManager.getInstance() null");
                                    } else {
                                        // The encoded session id is mirrored into sip_pref under
                                        // session_id. This write is skipped, with an error logged,
                                        // when ContextManager is unavailable.
                                        PreferenceProvider pp = PreferenceProvider.getInstance(ContextManager.getInstance().getContext(), "sip_pref");
                                        pp.setRKString("session_id", ByteStringUtils.walaEncode(response.getSessionId()));
                                    }
                                    //[E] save sessionId to shared preferences
                                }

                                // -7505 is set for both sub-cases of state 0, whether or not a
                                // session was created.
                                stringID = -7505;
                                break;
                            // State 1 opens the same update screen as an active account with no
                            // password, but nonePassword stays false in the event.
                            case 1:
                                //[S] open activity active
                                AppLog.tagApp().detailDebug("INACTIVE");
                                appClass = UpdateUser3GVinaPhoneProfileActivity.class;
                                stringID = -7505;
                                break;
                            // States 2 and 3, and any state not listed, only log and set -7505.
                            // appClass stays null, so no navigation event is posted.
                            case 2:
                                AppLog.tagApp().detailWarning("BOT");
                                stringID = -7505;
                                break;
                            // State -1 sends the user to registration, with name empty and
                            // nonePassword false. For example, the event becomes RegisterActivity,
                            // false, true, "".
                            case -1:
                                //[S] open activity register (fill name and password)
                                AppLog.tagApp().detailDebug("NOT_EXISTED");
                                appClass = RegisterActivity.class;
                                stringID = -7505;
                                break;
                            case 3:
                                AppLog.tagApp().detailWarning("SYSTEM");
                                stringID = -7505;
                                break;

                            default:
                                stringID = -7505;
                                break;
                        }
                    }
                }
            }
        }

        // The toast always goes out before the navigation event. After a successful reply it
        // carries -7505 for every state.
        ToastEvent toastEvent = new ToastEvent(stringID);
        AppBusManager.getInstance().post(toastEvent);

        // The event is posted only when a branch chose a screen: state 0 without a password, state
        // 1, or state -1.
        if (appClass != null)
            AppBusManager.getInstance().post(new CheckAccountReplyEvent(appClass, nonePassword, true, name));
    }
}
