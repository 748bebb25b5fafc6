/*
 * Activates an account from a name and password over the HTTPPost3G transport as operation 126,
 * then turns the reply into shared login state and a user message. buildRequest packs the
 * credentials, platform 2, the push token when one exists, and device details. processReply first
 * hides the progress indicator. A nonzero reply type is then mapped to a validation message. A
 * type 0 reply with the extension fills the SessionManager singleton with a new Session and
 * Profile, marks it Authenticated, saves it to the database and stores the session id in
 * preferences. Every reply ends with one snack bar; timeOut only hides the progress indicator.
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
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.ContextManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ActiveAccountBy3GOperation extends HTTPPost3GOperation {
    /**
     * The credentials are kept from the constructor until buildRequest copies them into the
     * protobuf request, with no checks made here.
     */
    private String name;
    private String password;

    public ActiveAccountBy3GOperation(String name, String password) {
        super(126, CommProfile.ActiveAccountBy3G.iD);
        this.name = name;
        this.password = password;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Build Authenticate Request");
        CommProfile.ActiveAccountBy3G.Request.Builder request = CommProfile.ActiveAccountBy3G.Request.newBuilder();

        request.setName(name);
        request.setPassword(password);
        // Platform is the fixed code 2, the same value the other login requests in this package
        // send.
        request.setPlatform(2);

        // The push token is optional. When Firebase has no instance or no token yet, the field is
        // left unset and an error is logged, but the request is still built and returned.
        if (FirebaseInstanceId.getInstance() != null && FirebaseInstanceId.getInstance().getToken() != null) {
            request.setToken(FirebaseInstanceId.getInstance().getToken());
        } else {
            AppLog.tagApp().detailError("FirebaseInstanceId instance null or token null");
        }

        // Device name, model and a compatibility value derived from the SDK level are sent with
        // every request; Utils decides their format.
        request.setDeviceName(Utils.getDeviceName());
        request.setPlatformName(Utils.getDeviceModel());
        request.setPlatformVersion(Utils.getCompatibility(Build.VERSION.SDK_INT));

        return request.build().toByteArray();
    }

    //[S] process reply ActiveAccountBy3G
    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process ActiveAccountBy3G reply");
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        // Hiding progress before any checks means the indicator is dismissed on every reply,
        // success or error.
        AppBusManager.getInstance().post(hideProgressEvent);

        //[S] default string
        int stringID = R.string.system_error;


        //[S] check has type
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ActiveAccountBy3G has not type");
        } else {
            //[S] check type ok
            if (reply.getType() != 0) {
                AppLog.tagApp().detailError("ActiveAccountBy3G type: " + reply.getType());
                // Validation codes 1 to 5 each map to their own message. For example, type 4 shows
                // the short password message. Any other nonzero type matches no case and keeps the
                // system error string.
                switch (reply.getType()) {
                    case 2:
                        //[S] name too long
                        stringID = R.string.str_name_too_long_invalid;
                        break;
                    case 1:
                        //[S] name contain special character
                        stringID = R.string.str_name_special_chracters_invalid;
                        break;
                    case 3:
                        //[S] name contains provider
                        stringID = R.string.str_name_contains_provider_invalid;
                        break;
                    case 4:
                        //[S] password short
                        stringID = R.string.str_password_short_invalid;
                        break;
                    case 5:
                        //[S] vinaphone 3g invalid
                        stringID = R.string.str_vinaphone_3g_invalid;
                        break;

                }
            } else {
                // Type 0 alone is not enough. Without the ActiveAccountBy3G extension there is no
                // session data, so the system error string remains.
                if (!reply.hasExtension(CommProfile.ActiveAccountBy3G.iD)) {
                    AppLog.tagApp().detailError("ActiveAccountBy3G has not Extension");
                } else {
                    AppLog.tagApp().detailInfo("Process ActiveAccountBy3G reply ok");

                    //[S] active account success
                    CommProfile.ActiveAccountBy3G.Reply response = reply.getExtension(CommProfile.ActiveAccountBy3G.iD);

                    //[S] Set & save session
                    SessionManager.getInstance().setSession(new Session(ByteStringUtils.walaEncode(response.getSessionId())));
                    // Host and port go onto the session fetched back from SessionManager, which is
                    // why they follow the setSession call.
                    SessionManager.getInstance().getSession().setHost(response.getHost());
                    SessionManager.getInstance().getSession().setPort(response.getPort());
                    //[E] Set & save session

                    //[S] Set & save profile
                    SessionManager.getInstance().setProfile(new Profile(response.getUserId()));
                    //[E] Set & save profile

                    //[S] Set State
                    SessionManager.getInstance().setState(SessionManager.State.Authenticated);
                    //[E] Set State

                    //[S] save session manager to database
                    SessionManager.getInstance().saveToDb();
                    //[E] save session manager to database

                    stringID = -7505;

                    //[S] save sessionId to shared preferences
                    if (ContextManager.getInstance() == null) {
                        AppLog.tagApp().detailError("ContextManager.getInstance() null");
                    } else {
                        // The same encoded session id is also written under session_id in the
                        // sip_pref preferences. If ContextManager is unavailable, only this write
                        // is skipped: the in-memory state and database copy are already saved and
                        // the -7505 value is already set.
                        PreferenceProvider pp = PreferenceProvider.getInstance(ContextManager.getInstance().getContext(),
                                "sip_pref");
                        pp.setRKString("session_id", ByteStringUtils.walaEncode(response.getSessionId()));
                    }

                    //[E] save sessionId to shared preferences
                }
            }
        }

        // Exactly one snack bar goes out per reply. It carries the system error default, a
        // validation message, or -7505 after a successful activation.
        SnackBarEvent event = new SnackBarEvent(stringID);
        AppBusManager.getInstance().post(event);
    }

    @Override
    public void timeOut() {
        // A timeout shows no message and leaves the session state untouched; only the progress
        // indicator is hidden.
        AppLog.tagApp().detailWarning("ActiveAccountBy3G timeOut");
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        AppBusManager.getInstance().post(hideProgressEvent);
    }
}
