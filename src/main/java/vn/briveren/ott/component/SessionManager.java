/*
 * Holds the signed-in user's session, profile and phone settings, and writes each setter's value
 * into app preferences. It also drives the app through connection states. setState calls
 * onStatusChange only when the state changes, and each state starts the next step. Authenticated
 * shows home, loads local data and moves to Connecting, which starts the connection service.
 * Connected fires the TCP login, and Online requests the lists and starts ping and keep-alive.
 * Expired calls clean, which wipes stored data, restarts the engine and sets Invalid, and Invalid
 * stops the connection and shows the account check screen.
 */
package vn.briveren.ott.component;

import android.content.Context;
import android.os.Handler;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.IOException;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.model.Session;
import vn.briveren.ott.operation.lease.GetListMyNumberOperation;
import vn.briveren.ott.operation.profile.LogoutOperation;
import vn.briveren.ott.operation.profile.TCPLoginOperation;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.utils.notification.NotificationUtils;
import vn.jalvaro.core.move.Component;
import vn.jalvaro.core.move.Engine;
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.connection.InternetConnectionManager;
import vn.jalvaro.core.move.component.connection.PingPong;
import vn.jalvaro.core.move.model.event.DialogEvent;
import vn.jalvaro.core.move.service.ConnectionService;
import vn.jalvaro.core.move.service.KeepAliveService;
import vn.jalvaro.core.move.utilities.FileUtilis;

public class SessionManager extends Component {

    /**
     * Null until the first setState call and again after stop. isStateConnected treats a null
     * state as connected when a session is present.
     */
    private State state;
    private String phone;
    private String inputPhone;
    private String phonePrefix;
    private String countryCode;
    private String countryName;
    private Session session = null;
    private Profile profile = null;
    private Contact contact;

    /**
     * When true, the Authenticated case skips showing the home view.
     */
    private boolean isShareFile = false;

    public enum State {
        Expired,
        Invalid,
        Authenticated,
        Offline,
        Connecting,
        Connected,
        Online
    }

    public static SessionManager getInstance() {
        return getInstance(SessionManager.class);
    }

    @Override
    protected void initialize() {
        profile = new Profile();
        contact = new Contact();
    }

    @Override
    protected void start() {
        profile = new Profile();
        contact = new Contact();
    }

    @Override
    protected void stop() {
        // Clears the session data, then calls initialize so that profile and contact become fresh
        // non-null objects again. session and state stay null.
        profile = null;
        contact = null;
        state = null;
        session = null;
        initialize();
    }

    public void setState(State state) {
        // A repeated state is ignored, except Invalid, which re-runs its handling every time. For
        // example, setting Invalid while already Invalid still stops the services and shows the
        // account check view.
        if(this.state != state) {
            this.state = state;
            onStatusChange(this.state);
        } else if(state == State.Invalid) {
            onStatusChange(state);
        }
    }

    public State getState() {
        return this.state;
    }

    public boolean isMe(String sender){

        // profile must be non-null here. loadFromAppPreference can leave it null when the stored
        // profile does not parse.
        if(this.profile.getId().equals(sender)){
            return true;
        }

        return false;
    }

    public boolean isShareFile() {
        return isShareFile;
    }

    public void setShareFile(boolean shareFile) {
        isShareFile = shareFile;
    }

    public void onStatusChange(State state) {
        switch (state) {
            case Invalid:
                AppLog.tagApp().detailError("State: Invalid");
                ConnectionService.stop(ViewManager.getInstance().getContext());
                PingPong.getInstance().cancelPing();
                KeepAliveService.forceStop(ViewManager.getInstance().getContext());
                ViewManager.getInstance().showCheckAccountView();
                break;
            case Authenticated:
                AppLog.tagApp().e("State: Authenticated");
                // The push_call flag is read from the "sip_pref" store. When this flag or
                // isShareFile is set, the current screen is kept instead of showing home.
                boolean isPushCall = PreferenceProvider.getInstance(ViewManager.getInstance().getContext(), "sip_pref").getRKBoolean("push_call", false);
                if (!isShareFile() && !isPushCall) {
                    ViewManager.getInstance().showHomeView();
                }
                AppLog.tagApp().e("PUSHCALL: isShareFile: " + isShareFile());
                AppLog.tagApp().e("PUSHCALL: isPushCall: " + isPushCall);
                ContactManager.getInstance().loadContactList();
                ChatManager.getInstance().loadTemPhone();
                ChatManager.getInstance().loadChats();
                NotificationUtils.cleanAllNotificaton(ViewManager.getInstance().getContext());
                // This nested setState runs the Connecting case at once, inside the current call,
                // so the connection service starts before the Authenticated case returns.
                setState(State.Connecting);
                break;
            case Offline:
                AppLog.tagApp().e("State: Offline");
                ConnectionService.stop(ViewManager.getInstance().getContext());
                break;
            case Connecting:
                AppLog.tagApp().e("State: Connecting");
                ConnectionService.start(ViewManager.getInstance().getContext());
                break;
            case Connected:
                AppLog.tagApp().w("State: Connected");
                // The TCP login fires only on entering Connected. Both shouldTcpLogin and
                // shouldTcpReLogin lead here, and because setState ignores repeats, a call made
                // while already Connected does not fire a second login.
                new TCPLoginOperation().fire();
                break;
            case Online:
                AppLog.tagApp().w("State: Online");
                ChatManager.getInstance().listChatList();
                ContactManager.getInstance().listContactList();
                ContactManager.getInstance().listBlockList();
                // The chat, contact and blocked-contact list operations are fired first, then the
                // number list for the profile's tel. Ping and keep-alive start after that.
                // Messages for the chat are reloaded only when ChatManager is active.
                new GetListMyNumberOperation(getInstance().getProfile().getTel()).fire();
                PingPong.getInstance().ping();
                KeepAliveService.actionStart(ViewManager.getInstance().getContext());
                if(ChatManager.getInstance().active()) {
                    ChatManager.loadMessageChat();
                }

                break;
            case Expired:
                AppLog.tagApp().w("State: Expired");
                // clean ends with setState(Invalid), so Expired always leads on to the Invalid
                // handling.
                this.clean();
                break;
            default:
                break;
        }
    }

    public void shouldTcpLogin() {
        setState(State.Connected);
    }

    public void shouldTcpReLogin() {
        setState(State.Connected);
    }

    public boolean isStateConnected() {
        // Expired, Invalid and Offline all count as not connected, and so does a missing session.
        // For example, Offline gives false whatever the session, while a null state with a loaded
        // session gives true.
        return state != State.Expired && state != State.Invalid && state != State.Offline && session != null;
    }

    public void logout() {
        // With an internet error, a dialog event is posted and the logout operation is not fired.
        if (InternetConnectionManager.getInstance().isInternetError()) {
            DialogEvent dialogEvent = new DialogEvent(R.string.logout_error);
            AppBusManager.getInstance().post(dialogEvent);
            return;
        }
        new LogoutOperation().fire();
    }

    @SuppressWarnings("deprecation")
    private void clearPreferences(final Context context) {
        try {
            Runtime.getRuntime().exec("pm clear " + context.getPackageName());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Runtime runtime = Runtime.getRuntime();
                    try {
                        runtime.exec("am start -n " + context.getPackageName() + "/" + context.getPackageName() + ".MainActivity");
                    } catch (IOException e) {
                        AppLog.tagApp().detailError(e.toString());
                    }
                }
            }, 1000);
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.toString());
        }
    }

    public void cleanToken() {
        InAppTask<Void, Void, Void> inAppTask = new InAppTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Runs in a background task because deleteInstanceId does blocking network
                    // work. An IOException is only logged.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    AppLog.tagApp().detailError(e.toString());
                }
                return null;
            }
        };
        inAppTask.execute();
    }

    public void clean() {
        // Stored data is cleared before the engine stop and start: notifications, the database,
        // the session and profile keys, and the last call id. setState(Invalid) comes last, and
        // Invalid runs its handling even when the state was already Invalid.
        NotificationUtils.cleanAllNotificaton(ViewManager.getInstance().getContext());
        SqlDatabaseManager.getInstance().cleanDB();

        AppPrefManager.getInstance().remove("session");
        AppPrefManager.getInstance().remove("profile");
        AppPrefManager.getInstance().setString("newest_call_id", "");
        Engine.getInstance().stop();
        Engine.getInstance().start();
        setState(State.Invalid);
    }

    private void deleteAll(Context context) {
        File appDataDir = context.getCacheDir();
        // Walks the parent of the cache directory, which is the app's data directory, and deletes
        // every entry except lib.
        File delFile = new File(appDataDir.getParent());
        if (delFile != null && delFile.exists()) {
            for (String temp : delFile.list()) {
                if (!temp.equals("lib")) {
                    File file = new File(delFile, temp);
                    FileUtilis.deleteDir(file);
                    AppLog.tagApp().detailError("TAG", "**************** File /data/data/APP_PACKAGE/" + temp + " DELETED *******************");
                }
            }
        }
    }

    public boolean checkSession() {
        // True only when both a session and a profile are held in memory. Nothing is read from
        // preferences here.
        if (session != null && profile != null) {
            return true;
        }

        return false;
    }

    public boolean loadFromAppPreference() {
        // The prefix and country code fall back to "84" and "VN" when unset. The session is parsed
        // before the profile. When either one parses to null, false is returned and that field
        // stays null.
        this.phonePrefix = AppPrefManager.getInstance().getString("phone_prefix", "84");
        this.countryCode = AppPrefManager.getInstance().getString("country_code", "VN");
        this.phone = AppPrefManager.getInstance().getString("phone_number");
        this.inputPhone = AppPrefManager.getInstance().getString("input_phone_number");

        this.session = Session.createFromJson(AppPrefManager.getInstance().getString("session"));
        if (this.session == null) {
            return false;
        }

        this.profile = Profile.createFromJson(AppPrefManager.getInstance().getString("profile"));
        if (this.profile == null) {
            return false;
        }
        return true;
    }

    public void saveToDb() {
        // Writes every field that loadFromAppPreference reads. profile and session must be
        // non-null, since toJson is called on them. Country name is not part of this save and load
        // pair; only setCountryName writes it.
        AppPrefManager.getInstance().setString("phone_number", this.phone);
        AppPrefManager.getInstance().setString("input_phone_number", this.inputPhone);
        AppPrefManager.getInstance().setString("phone_prefix", this.phonePrefix);
        AppPrefManager.getInstance().setString("country_code", this.countryCode);
        AppPrefManager.getInstance().setString("profile", this.profile.toJson());
        AppPrefManager.getInstance().setString("session", this.session.toJson());
    }

    public boolean isStored() {
        // Checks only that the session key exists, not that its value parses.
        // loadFromAppPreference does the parsing.
        return AppPrefManager.getInstance().hasKey("session");
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        // Each setter here updates the field and writes it to preferences at once, so no later
        // saveToDb call is needed.
        this.phone = phone;
        AppPrefManager.getInstance().setString("phone_number", phone);
    }

    public String getInputPhone() {
        return inputPhone;
    }

    public void setInputPhone(String inputPhone) {
        this.inputPhone = inputPhone;
        AppPrefManager.getInstance().setString("input_phone_number", inputPhone);
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    public void setPhonePrefix(String phonePrefix) {
        this.phonePrefix = phonePrefix;
        AppPrefManager.getInstance().setString("phone_prefix", phonePrefix);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        AppPrefManager.getInstance().setString("country_code", countryCode);
    }

    public Profile getProfile() {
        return this.profile;
    }

    public void setProfile(Profile profile) {
        // The argument is serialized with toJson, so a null profile throws here. setSession
        // behaves the same way.
        this.profile = profile;
        AppPrefManager.getInstance().setString("profile", profile.toJson());
    }

    public Session getSession() {
        return this.session;
    }

    public void setSession(Session session) {
        this.session = session;
        AppPrefManager.getInstance().setString("session", session.toJson());
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
        AppPrefManager.getInstance().setString("country_name", countryName);
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        // Unlike the other setters, this one keeps contact only in memory.
        this.contact = contact;
    }

}
