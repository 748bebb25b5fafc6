/*
 * Logs a user in with a uid and password over HTTP POST as operation 101 and, on success, installs
 * the returned session and profile in SessionManager. The uid comes from the constructor, but the
 * password is not a constructor argument and must be supplied through setPassword before
 * buildRequest runs. processReply hides progress and maps error types to messages. A type 0 reply
 * carrying the extension with every required field saves the session, profile, Authenticated
 * state, database copy and preferences entry. The outcome is reported with a toast event rather
 * than a snack bar.
 */
package vn.briveren.ott.operation.profile;

import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.operation.HTTPPostOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.model.Session;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.ContextManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class AuthenticateOperation extends HTTPPostOperation {
    /**
     * Sent as the uid of the request and copied into the profile's tel once login succeeds.
     */
    private String tel;

    private String password;

    /**
     * Callers set the password here before the request is built, since the constructor leaves it
     * unset.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public AuthenticateOperation(String tel) {
        super(101, CommProfile.Authenticate.iD);
        this.tel = tel;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Build Authenticate Request");
        CommProfile.Authenticate.Request.Builder request = CommProfile.Authenticate.Request.newBuilder();

        request.setUid(tel);
        request.setPassword(password);
        request.setPlatform(2);

        // A missing Firebase instance or token only logs an error; the request goes out without a
        // token field.
        if(FirebaseInstanceId.getInstance() != null && FirebaseInstanceId.getInstance().getToken() != null) {
            request.setToken(FirebaseInstanceId.getInstance().getToken());
        } else {
            AppLog.tagApp().detailError("FirebaseInstanceId instance null or token null");
        }

        request.setDeviceName(Utils.getDeviceName());
        request.setPlatformName(Utils.getDeviceModel());
        request.setPlatformVersion(Utils.getCompatibility(Build.VERSION.SDK_INT));

        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process Authenticate reply");
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        AppBusManager.getInstance().post(hideProgressEvent);

        //[S] default string
        int stringID = R.string.system_error;


        //[S] check has type
        if(!reply.hasType()) {
            AppLog.tagApp().detailError("Authenticate has not type");
        } else {
            //[S] check type ok
            if(reply.getType() != 0) {
                AppLog.tagApp().detailError("Authenticate type: " + reply.getType());
                // Types 2 to 5 map to the password, platform, token and missing-account messages.
                // Type 1 and any other nonzero code fall through and keep the system error string.
                switch (reply.getType()) {
                    case 3:
                        //[S] platform invalid
                        stringID = R.string.flatform_invalid;
                        break;

                    case 2:
                        //[S] password is wrong
                        stringID = R.string.password_invalid;
                        break;

                    case 4:
                        //[S] token invalid
                        stringID = R.string.token_invalid;
                        break;
                    case 5:
                        stringID = R.string.account_not_existed;
                        break;
                }
            } else {
                if(!reply.hasExtension(CommProfile.Authenticate.iD)) {
                    AppLog.tagApp().detailError("Authenticate has not Extension");
                } else {
                    //[S] authenticate success
                    CommProfile.Authenticate.Reply response = reply.getExtension(CommProfile.Authenticate.iD);

                    // Success also requires host, port, session id and user id all to be present.
                    // A reply missing any one of them is logged with the same "Reply null" message
                    // and leaves the system error string, with no session state changed.
                    if (response != null && response.hasHost() && response.hasPort() && response.hasSessionId() && response.hasUserId()) {
                        AppLog.tagApp().detailDebug("Authenticate success: " + SessionManager.getInstance().getPhone() + " with Host " + response.getHost() + " Port " + response.getPort());
                        //[S] Set & save session
                        SessionManager.getInstance().setSession(new Session(ByteStringUtils.walaEncode(response.getSessionId())));
                        // Host and port are set on the session just installed, so they must come
                        // after setSession.
                        SessionManager.getInstance().getSession().setHost(response.getHost());
                        SessionManager.getInstance().getSession().setPort(response.getPort());
                        //[E] Set & save session

                        //[S] Set & save profile
                        SessionManager.getInstance().setProfile(new Profile(response.getUserId()));
                        // The new Profile is built from the user id only, so the tel passed to the
                        // constructor is stored on it here.
                        SessionManager.getInstance().getProfile().setTel(tel);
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
                            // The encoded session id is mirrored into the sip_pref preferences
                            // under session_id. This write is skipped, with an error logged, when
                            // ContextManager is unavailable.
                            PreferenceProvider pp = PreferenceProvider.getInstance(ContextManager.getInstance().getContext(), "sip_pref");
                            pp.setRKString("session_id", ByteStringUtils.walaEncode(response.getSessionId()));
                        }
                        //[E] save sessionId to shared preferences


                        stringID = -7505;
                    } else {
                        AppLog.tagApp().detailError("CommProfile.Authenticate.Reply null");
                    }
                }
            }
        }

        // A toast is posted on every path. It carries -7505 only after the session, profile and
        // state were all saved.
        ToastEvent toastEvent = new ToastEvent(stringID);
        AppBusManager.getInstance().post(toastEvent);
    }
}
