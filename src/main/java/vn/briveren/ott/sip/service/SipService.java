/*
 * Runs the SIP calling engine as an Android service and funnels call commands onto one Handler,
 * mKeepServiceAlive, which calls into the shared SipStack. Commands come from the static helpers
 * (startService or broadcasts), from the ISipService binder, and from receivers registered at
 * runtime for GSM, connectivity, recall, call-out and overlay actions. START_SIP creates the stack
 * and registers the stored account. The stack's step listener then saves audio and adds per-call
 * receivers when a call is prepared, and undoes this when it ends. STOP_SIP tears the stack down,
 * stops the service and kills the process, while failures reach the registered ISipServiceCallback
 * through error().
 */
package vn.briveren.ott.sip.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import java.util.Locale;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.NativeLibLoader;
import vn.briveren.ott.R;
import vn.briveren.ott.component.RegistrationManager;
import vn.briveren.ott.model.call.MakeCallReply;
import vn.briveren.ott.model.call.ReceiveNewCall;
import vn.briveren.ott.operation.call.EndCallOperation;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.pubsub.event.CallServiceEvent;
import vn.briveren.ott.receiver.ZootaGSMCallReceiver;
import vn.briveren.ott.sip.SipStack;
import vn.briveren.ott.sip.ui.VoipActivity;
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.CallbackHandlerThreadUtilities;

public class SipService extends Service {
    /**
     * Message codes handled by mKeepServiceAlive. They only need to differ from each other and
     * from the other codes below.
     */
    private static final int REGISTER_430 = 30;
    private static final int UNREGISTER_430 = 31;

    private static final int START_SIP = 20;
    private static final int STOP_SIP = 21;

    private static final int CALL_FREE = 1;
    private static final int CALL_OUT = 2;
    private static final int ANSWER = 3;
    private static final int RELEASE = 4;
    private static final int DECLINE = 5;
    private static final int HOLD = 6;
    private static final int MUTE = 7;
    private static final int DTMF = 8;
    private static final int AUTO_STOP_DELAY = 5 * 60 * 1000;
    /** Only the app holds it (signature level, see the manifest), so no other app can reach these receivers. */
    private static final String SIP_PERMISSION = "vn.briveren.ott.permission.SIP";

    /**
     * Set by registerCallback on the binder and null until a client registers, so every use checks
     * it first.
     */
    private ISipServiceCallback callback;

    /**
     * Built on Lollipop and later by lollipopMediaSessionCompat, then released and nulled by
     * restoreAudioSetting. While it is non-null, a session is active and saveAudioSetting builds
     * no second one.
     */
    private MediaSessionCompat mSession = null;
    /**
     * A helper thread started in onCreate whose handler builds the media session. The stop path
     * and onDestroy interrupt and null it, and after that saveAudioSetting no longer schedules a
     * session.
     */
    CallbackHandlerThreadUtilities callbackHandlerThreadUtilities = null;
    private SipStack mSipStack;
    /**
     * These three values hold the audio state from before the call. isChanged makes sure they are
     * recorded only once, so a second saveAudioSetting cannot overwrite them with values the call
     * has already changed.
     */
    private int oldAudioMode;
    private int oldRingerMode;
    private boolean isOldSpeakerPhoneOn;
    private boolean isChanged;
    /**
     * The process id, recorded in onCreate, posted in CallServiceEvent and used by stopSip to kill
     * the process.
     */
    private int pId = 0;
    /**
     * The network type seen when a call was prepared. The network receiver compares against it to
     * detect a switch between Wi-Fi and mobile.
     */
    private int internetType = ConnectivityManager.TYPE_WIFI;
    /**
     * A single reusable instance, so removeCallbacks can cancel a pending delayed end. Its message
     * text is replaced before each post.
     */
    private EndCallRunnable endCallWhenConnectionLost = new EndCallRunnable();
    private BroadcastReceiver gsmReceiver;
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver recall430Receiver;
    private BroadcastReceiver callOut;
    private BroadcastReceiver sipCallOverlayReceiver;
    private SipCallOverlay sipCallOverlay;

    /**
     * An intent without the "stop" extra leads onStartCommand to load the native libraries and
     * queue START_SIP.
     */
    public static void startSipService(Context context) {
        AppLog.tagSip().detailInfo("[SIP] sip start");
        Intent intent = new Intent(context, SipService.class);
        context.startService(intent);
    }

    /**
     * The stop travels through startService so that onStartCommand queues STOP_SIP. That path ends
     * any call and unregisters before the process is killed.
     */
    public static void stopSipService(Context context) {
        AppLog.tagSip().detailWarning("[SIP] sip stop");
        Intent intent = new Intent(context, SipService.class);
        intent.putExtra("stop", true);
        context.startService(intent);
    }

    public static void startGetSipAccount(Context context) {
        Intent i = new Intent("vn.briveren.ott.sip.GET_ACCOUNT");
        context.sendBroadcast(i);
    }

    /**
     * Stops first, then removes the stored account keys, including those reg() reads. A later
     * START_SIP would then register with null username, password and uid.
     */
    public static void stopAndRemoveSipAccount(Context context) {
        SipService.stopSipService(context);
        PreferenceProvider.getInstance(context, "sip_pref").removeRK("sip_username").removeRK("sip_password").removeRK("sip_domain").removeRK("sip_proxy").removeRK("sip_uid").removeRK("sip_id");
    }

    /**
     * Handled only while recall430Receiver is registered, which is from REGISTER_430 in
     * onPrepareCall until UNREGISTER_430 in onEnd, and only if the stack reports a 430 recall is
     * needed.
     */
    public static void recallSip(Context context) {
        Intent i = new Intent("vn.briveren.ott.sip.RE_CALL");
        context.sendBroadcast(i);
    }

    /**
     * The "tel" extra becomes the SipBundle URI, and the receiver adds the stack's current temp
     * phone as the second field.
     */
    public static void callOut(Context context, String phoneNumber) {
        Intent i = new Intent("vn.briveren.ott.sip.CALL_OUT");
        i.putExtra("tel", phoneNumber);
        context.sendBroadcast(i);
    }

    public static void showSipOverlay(Context context) {
        Intent i = new Intent("vn.briveren.ott.sip.SHOW_OVERLAY");
        context.sendBroadcast(i);
    }

    /**
     * The extra keys must match those that sipCallOverlayReceiver reads. "type" falls back to 0
     * there when it is absent.
     */
    public static void updateSipOverlay(Context context, String uriAvatar, int status, String name, String state) {
        Intent i = new Intent("vn.briveren.ott.sip.UPDATE_OVERLAY");
        i.putExtra("avatar", uriAvatar);
        i.putExtra("type", status);
        i.putExtra("name", name);
        i.putExtra("state", state);
        context.sendBroadcast(i);
    }

    public static void hideSipOverlay(Context context) {
        Intent i = new Intent("vn.briveren.ott.sip.HIDE_OVERLAY");
        context.sendBroadcast(i);
    }

    /**
     * Called from onPrepareCall. DONT_KILL_APP keeps the app process running while the component
     * state changes.
     */
    public static void enableZootaGSMReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, ZootaGSMCallReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void disableZootaGSMReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, ZootaGSMCallReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * The overlay, call-out and GSM receivers stay registered for the service's whole life. The
     * recall and network receivers exist only around a call.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        RegistrationManager.registerComponents(getBaseContext());
        pId = android.os.Process.myPid();
        callbackHandlerThreadUtilities = new CallbackHandlerThreadUtilities();
        callbackHandlerThreadUtilities.start();
        //register
        registerSipCallOverlayReceiver(getBaseContext());
        registerCallOut();
        registerGSMReceiver();
    }

    /**
     * Both branches post to the Handler instead of acting directly, so commands run one at a time
     * in arrival order on the handler's thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RegistrationManager.registerComponents(getBaseContext());
        if (intent != null && intent.hasExtra("stop")) {
            AppLog.tagSip().detailInfo("[SIP] onStartCommand stop");
            // STOP_SIP runs after this method returns, so the helper thread is interrupted before
            // stopSip executes.
            mKeepServiceAlive.obtainMessage(STOP_SIP).sendToTarget();
            if (callbackHandlerThreadUtilities != null)
                callbackHandlerThreadUtilities.interrupt();
            callbackHandlerThreadUtilities = null;
        } else {
            AppLog.tagSip().detailInfo("[SIP] onStartCommand start");
            NativeLibLoader.initNativeSipLibs(this);
            mKeepServiceAlive.obtainMessage(START_SIP).sendToTarget();
        }
        // Posted for both start and stop, so listeners always learn the service's process id.
        AppBusManager.getInstance().post(new CallServiceEvent(pId));
        // START_NOT_STICKY means the system does not recreate the service after killing it, which
        // matches stopSip killing its own process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // A single try covers the whole teardown, so an exception in one step skips the steps
        // after it but still reaches super.onDestroy.
        try {
            restoreAudioSetting();
            SipServiceNotification.hideCallNotification(getBaseContext());
            unregisterGSMReceiver();
            unregisterRecall430Receiver(getBaseContext());
            unregisterCallOut();
            unregisterSipCallOverlayReceiver(getBaseContext());
            if (callbackHandlerThreadUtilities != null)
                callbackHandlerThreadUtilities.interrupt();
            callbackHandlerThreadUtilities = null;
        } catch (Exception e) {
            AppLog.tagSip().e("[SIP] destroy " + e.toString());
        }
        super.onDestroy();
    }

    /**
     * Repeats onStartCommand's start/stop handling, so binding alone starts the stack, but posts
     * no CallServiceEvent. Either way the binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        RegistrationManager.registerComponents(getBaseContext());
        if (intent != null && intent.hasExtra("stop")) {
            AppLog.tagSip().detailInfo("[SIP] onStartCommand stop");
            mKeepServiceAlive.obtainMessage(STOP_SIP).sendToTarget();
            if (callbackHandlerThreadUtilities != null)
                callbackHandlerThreadUtilities.interrupt();
            callbackHandlerThreadUtilities = null;
        } else {
            AppLog.tagSip().detailInfo("[SIP] onStartCommand start");
            NativeLibLoader.initNativeSipLibs(this);
            mKeepServiceAlive.obtainMessage(START_SIP).sendToTarget();
        }
        return mBinder;
    }

    /**
     * The early return makes repeat calls harmless, since onCreate and onPrepareCall both call
     * this method.
     */
    public void registerGSMReceiver() {
        if (gsmReceiver != null)
            return;
        if (gsmReceiver == null)
            gsmReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // During a call still being set up (isReparingCall), GSM_START ends it: role 1
                    // declines, any other role releases, and the server is told through
                    // endCall(boolean). During a connected call, GSM_START holds and GSM_END
                    // unholds, then the callback is resynced. With no call, GSM_START ends any
                    // call recorded in preferences and queues DECLINE.
                    if (mSipStack != null && mSipStack.isHaveCall()) {
                        if (mSipStack.isReparingCall()) {
                            if (action.equalsIgnoreCase("vn.briveren.ott.sip.GSM_START")) {
                                if (mSipStack.getSipRole() == 1) {
                                    endCall(true);
                                    mKeepServiceAlive.obtainMessage(DECLINE).sendToTarget();
                                } else {
                                    endCall(false);
                                    mKeepServiceAlive.obtainMessage(RELEASE).sendToTarget();
                                }
                            }
                        } else {
                            // True only for GSM_START. The only other action in the filter,
                            // GSM_END, gives false and so an unhold.
                            boolean mHold = (action.equalsIgnoreCase("vn.briveren.ott.sip.GSM_START"));
                            mKeepServiceAlive.obtainMessage(HOLD, mHold).sendToTarget();
                            if (callback != null && mSipStack != null)
                                try {
                                    // Callback failures are ignored so the hold already queued is
                                    // not affected.
                                    callback.notifyHoldMuteSpeakerState(mHold, mSipStack.isMute(), mSipStack.isSpeaker());
                                } catch (Exception e) {
                                }

                        }
                    } else if (action.equalsIgnoreCase("vn.briveren.ott.sip.GSM_START")) {
                        endCall();
                        mKeepServiceAlive.obtainMessage(DECLINE).sendToTarget();
                    }
                }
            };

        IntentFilter filter = new IntentFilter("vn.briveren.ott.sip.GSM_START");
        filter.addAction("vn.briveren.ott.sip.GSM_END");
        registerReceiver(gsmReceiver, filter);
    }

    /**
     * Prefers the incoming-call record stored under "receive_new_call" and sends operation type 3
     * for it. Otherwise it falls back to the "make_call_reply" record with type 2. Each record
     * needs a non-null id, and when neither has one nothing is sent.
     */
    private void endCall() {
        PreferenceProvider fPref = PreferenceProvider.getInstance(getBaseContext(), "sip_pref");
        ReceiveNewCall rncCall = ReceiveNewCall.createFromJson(fPref.getRKString("receive_new_call", ""));
        if (rncCall != null && rncCall.getId() != null)
            new EndCallOperation(3, ByteStringUtils.walaDecodeToByteString(rncCall.getId())).fire();
        else {
            MakeCallReply mrCall = MakeCallReply.createFromJson(fPref.getRKString("make_call_reply", ""));
            if (mrCall != null && mrCall.getId() != null)
                new EndCallOperation(2, ByteStringUtils.walaDecodeToByteString(mrCall.getId())).fire();
        }
    }

    /**
     * The order depends on mRole. True checks the received-call record first, as endCall() does.
     * False checks the made-call record first, and its branch tests only that the record parsed,
     * not its id.
     */
    private void endCall(boolean mRole) {
        PreferenceProvider fPref = PreferenceProvider.getInstance(getBaseContext(), "sip_pref");
        String rncCallStr = fPref.getRKString("receive_new_call", "");
        String mrCallStr = fPref.getRKString("make_call_reply", "");
        if (mRole) {
            ReceiveNewCall rncCall = ReceiveNewCall.createFromJson(rncCallStr);
            if (rncCall != null && rncCall.getId() != null)
                new EndCallOperation(3, ByteStringUtils.walaDecodeToByteString(rncCall.getId())).fire();
            else {
                MakeCallReply mrCall = MakeCallReply.createFromJson(mrCallStr);
                if (mrCall != null && mrCall.getId() != null)
                    new EndCallOperation(2, ByteStringUtils.walaDecodeToByteString(mrCall.getId())).fire();
            }
        } else {
            MakeCallReply mrCall = MakeCallReply.createFromJson(mrCallStr);
            if (mrCall != null)
                new EndCallOperation(2, ByteStringUtils.walaDecodeToByteString(mrCall.getId())).fire();
            else {
                ReceiveNewCall rncCall = ReceiveNewCall.createFromJson(rncCallStr);
                if (rncCall != null)
                    new EndCallOperation(3, ByteStringUtils.walaDecodeToByteString(rncCall.getId())).fire();
            }
        }
    }

    /**
     * An IllegalArgumentException means the receiver was not registered and is ignored. The
     * finally block nulls the field so the next register builds a fresh receiver.
     */
    public void unregisterGSMReceiver() {
        if (gsmReceiver != null)
            try {
                unregisterReceiver(gsmReceiver);
            } catch (IllegalArgumentException e) {
            } finally {
                gsmReceiver = null;
            }
    }

    /**
     * Registered from onPrepareCall, and it cancels the end when the network is back. A connection
     * of the same type cancels any pending end. A connection of a different type ends the call at
     * once. No connection ends it after 1500 ms. Example: Wi-Fi drops at t=0, so an end is
     * scheduled for t=1500; Wi-Fi returns at t=800 and removeCallbacks cancels it.
     */
    public void registerNetWorkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info != null && info.isAvailable() && info.isConnectedOrConnecting()) {
                        int networkType = getInternetConnectionType(getBaseContext());
                        if (internetType != networkType) {
                            endCallWhenConnectionLost.setTextRid(R.string.error_end_call_when_internet_connection_change_type);
                            mKeepServiceAlive.post(endCallWhenConnectionLost);
                        } else
                            mKeepServiceAlive.removeCallbacks(endCallWhenConnectionLost);
                    } else {
                        endCallWhenConnectionLost.setTextRid(R.string.error_end_call_when_no_internet_connection);
                        mKeepServiceAlive.postDelayed(endCallWhenConnectionLost, 1500);
                    }
                }
            };
        }
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once. Because internetType was just set, that first delivery normally matches and only
        // cancels.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    public void unregisterNetWorkReceiver() {
        if (networkReceiver != null)
            try {
                unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException e) {
            } finally {
                networkReceiver = null;
            }
    }

    /**
     * Only a connected network whose type name lowercases to "mobile" yields TYPE_MOBILE. No
     * connection, or any other type, counts as Wi-Fi. Example: the name "MOBILE" becomes "mobile"
     * and gives TYPE_MOBILE, while "WIFI" gives TYPE_WIFI.
     */
    public int getInternetConnectionType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        boolean isWiFi = true;
        if (isConnected)
            isWiFi = activeNetwork.getTypeName().toLowerCase(Locale.US).equals("mobile") ? false : true;
        return isWiFi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Called only from the REGISTER_430 handler. A recalled call-out redials the stack's log
     * number with its temp phone, and any other call becomes a free call to that number with an
     * empty temp phone.
     */
    public void registerRecall430Receiver(Context context) {
        if (recall430Receiver == null)
            recall430Receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equalsIgnoreCase("vn.briveren.ott.sip.RE_CALL") && mSipStack != null && mSipStack.isNeedRecallFor430()) {
                        if (mSipStack.isCallOut())
                            mKeepServiceAlive.obtainMessage(CALL_OUT, new SipBundle(getSipId(), getTempPhone())).sendToTarget();
                        else
                            mKeepServiceAlive.obtainMessage(CALL_FREE, new SipBundle(getSipId(), "")).sendToTarget();
                    }
                }
            };
        IntentFilter filter = new IntentFilter("vn.briveren.ott.sip.RE_CALL");
        // Only broadcasts from senders holding SIP_PERMISSION are delivered, as for the call-out
        // and overlay receivers below.
        registerReceiver(recall430Receiver, filter, SIP_PERMISSION, null);
    }

    public void unregisterRecall430Receiver(Context context) {
        if (recall430Receiver != null) {
            try {
                unregisterReceiver(recall430Receiver);
            } catch (IllegalArgumentException e) {
            } finally {
                recall430Receiver = null;
            }
        }
    }

    /**
     * Registered once from onCreate. Each CALL_OUT broadcast is turned into a CALL_OUT message for
     * the Handler.
     */
    public void registerCallOut() {
        if (callOut == null) {
            callOut = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equalsIgnoreCase("vn.briveren.ott.sip.CALL_OUT"))
                        mKeepServiceAlive.obtainMessage(CALL_OUT, new SipBundle(intent.getStringExtra("tel"), getTempPhone())).sendToTarget();
                }
            };
        }
        IntentFilter filter = new IntentFilter("vn.briveren.ott.sip.CALL_OUT");
        registerReceiver(callOut, filter, SIP_PERMISSION, null);
    }

    public void unregisterCallOut() {
        if (callOut != null)
            try {
                unregisterReceiver(callOut);
            } catch (IllegalArgumentException e) {
            } finally {
                callOut = null;
            }
    }

    /**
     * The overlay is created only together with the receiver, so both are built once and torn down
     * together in unregisterSipCallOverlayReceiver.
     */
    public void registerSipCallOverlayReceiver(Context context) {
        if (sipCallOverlayReceiver == null) {
            sipCallOverlay = new SipCallOverlay();
            // a tap on the bubble opens the call screen as the call notification does
            sipCallOverlay.onCreate(context, new SipCallOverlay.OnClickListener() {
                @Override
                public void onClick() {
                    try {
                        // With FLAG_NO_CREATE, getActivity returns null unless a matching
                        // PendingIntent already exists. In that case send() throws, and the catch
                        // logs it instead of opening a screen.
                        PendingIntent.getActivity(getBaseContext(), 0, new Intent(getBaseContext(), VoipActivity.class), PendingIntent.FLAG_NO_CREATE).send();
                    } catch (Exception e) {
                        AppLog.tagSip().e("[SipOverlay] " + e.toString());
                    }
                }
            });
            sipCallOverlayReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    AppLog.tagSip().v("[SipOverlay] " + action);
                    if (action.equalsIgnoreCase("vn.briveren.ott.sip.SHOW_OVERLAY")) {
                        sipCallOverlay.showUI();
                    } else if (action.equalsIgnoreCase("vn.briveren.ott.sip.UPDATE_OVERLAY")) {
                        sipCallOverlay.updateUI(intent.getStringExtra("avatar"), intent.getIntExtra("type", 0), intent.getStringExtra("name"), intent.getStringExtra("state"));
                    } else if (action.equalsIgnoreCase("vn.briveren.ott.sip.HIDE_OVERLAY")) {
                        sipCallOverlay.hideUI();
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter("vn.briveren.ott.sip.SHOW_OVERLAY");
        filter.addAction("vn.briveren.ott.sip.UPDATE_OVERLAY");
        filter.addAction("vn.briveren.ott.sip.HIDE_OVERLAY");
        registerReceiver(sipCallOverlayReceiver, filter, SIP_PERMISSION, null);
    }

    /**
     * The overlay's onDestroy follows the unregister inside the try. If unregister throws, the
     * overlay is not destroyed, but the field is still nulled.
     */
    public void unregisterSipCallOverlayReceiver(Context context) {
        if (sipCallOverlayReceiver != null)
            try {
                unregisterReceiver(sipCallOverlayReceiver);
                sipCallOverlay.onDestroy();
            } catch (IllegalArgumentException e) {
            } finally {
                sipCallOverlayReceiver = null;
            }
    }

    /**
     * Records the pre-call mode, ringer mode and speaker state only on the first call and forces
     * the speaker off. restoreAudioSetting later writes back exactly those recorded values.
     */
    public void saveAudioSetting() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (!isChanged) {
            oldAudioMode = am.getMode();
            oldRingerMode = am.getRingerMode();
            isOldSpeakerPhoneOn = am.isSpeakerphoneOn();
        }
        //Set audio
        am.setSpeakerphoneOn(false);
        isChanged = true;
        //android L
        if (mSession == null && Utils.hasLollipop()) {
            if (callbackHandlerThreadUtilities != null)
                callbackHandlerThreadUtilities.getCallbackHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lollipopMediaSessionCompat();
                    }
                }, 1);
        }
    }

    /**
     * Synchronized with restoreAudioSetting, so a release cannot interleave with session creation.
     * The session targets MediaButtonIntentReceiver, takes media-button and transport controls,
     * reports playing at position 0 and speed 1 with empty metadata, and plays locally on the
     * voice-call stream.
     */
    private synchronized void lollipopMediaSessionCompat() {
        AppLog.tagSip().v("[SIP] Start Session Media");
        ComponentName mRemoteControlResponder = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mRemoteControlResponder);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, mediaButtonIntent, 0);
        mSession = new MediaSessionCompat(getBaseContext(), "Sip Call",
                mRemoteControlResponder, pendingIntent);

        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setMediaButtonReceiver(pendingIntent);

        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(PlaybackStateCompat.STATE_PLAYING,
                        0,
                        1.0f,
                        SystemClock.elapsedRealtime())
                .build();

        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();

        mSession.setMetadata(metadata.build());
        mSession.setPlaybackState(state);
        mSession.setPlaybackToLocal(AudioManager.STREAM_VOICE_CALL);
        if (!mSession.isActive())
            mSession.setActive(true);
    }

    /**
     * isChanged is cleared even when nothing was saved, so the next saveAudioSetting records fresh
     * values. The media session is released here only on Lollipop and later, which is the only
     * case where it is created.
     */
    public synchronized void restoreAudioSetting() {
        if (isChanged) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setSpeakerphoneOn(isOldSpeakerPhoneOn);
            am.setMode(oldAudioMode);
            am.setRingerMode(oldRingerMode);
        }
        isChanged = false;
        //android L
        if (mSession != null && Utils.hasLollipop()) {
            AppLog.tagSip().v("[SIP] End Session Media");
            mSession.release();
            mSession = null;
        }
    }

    @SuppressWarnings("unused")
    private String getPhoneNumber() {
        return mSipStack != null ? mSipStack.getPhoneNumber() : null;
    }

    /**
     * Returns null with no stack, whereas the binder's getSipId returns "" in that case.
     */
    private String getSipId() {
        return mSipStack != null ? mSipStack.getPhoneNumberForInsertLog() : null;
    }

    private String getTempPhone() {
        return mSipStack != null ? mSipStack.getTempPhone() : null;
    }

    @SuppressWarnings("unused")
    private int getCallProgressType() {
        return mSipStack != null ? mSipStack.getCallProgressType() : 0;
    }

    private boolean isCallOut() {
        return mSipStack != null ? mSipStack.isCallOut() : false;
    }

    /**
     * Requires startSip to have created the stack first, and otherwise only logs. Domain and proxy
     * fall back to fixed defaults, while username, password and uid are null when they are absent.
     */
    private synchronized void reg() {
        if (mSipStack == null) {
            AppLog.tagSip().detailError("mSipStack null");
            return;
        }

        PreferenceProvider fPref = PreferenceProvider.getInstance(getBaseContext(), "sip_pref");
        String username = fPref.getRKString("sip_username", null);
        String password = fPref.getRKString("sip_password", null);
        String domain = fPref.getRKString("sip_domain", "sip.example");
        String proxy = fPref.getRKString("sip_proxy", "sip.example:443");
        String id = fPref.getRKString("sip_uid", null);

        // Logs every account value except the password.
        AppLog.tagApp().detailWarning("sip_username " + username + " "
                + "sip_domain " + domain + " "
                + "proxy " + proxy + " "
                + "id " + id);

        // The registration notification is shown before the stack's reg call.
        SipServiceNotification.startReg(getBaseContext());

        mSipStack.reg(username, password, domain, proxy, id);

    }

    /**
     * Types 4, 5 and 6 only resync the callback with the current hold, mute and speaker state, and
     * the call goes on. Type 9 is ignored. Any other type reports the error, hides the call
     * notification and force-releases the stack, but only when a callback is registered. Example:
     * callOut returns 3, so error(2, 3) calls callback.error(2, 3) and then forceRelease.
     */
    private synchronized void error(int type, int errorCode) {
        if (type == 5 || type == 4 || type == 6) {
            if (callback != null && mSipStack != null)
                try {
                    callback.notifyHoldMuteSpeakerState(mSipStack.isHold(), mSipStack.isMute(), mSipStack.isSpeaker());
                } catch (Exception e) {
                }

        } else if (type == 9) {
        } else {
            if (callback != null) {
                try {
                    AppLog.tagApp().detailError(type + "@" + errorCode);
                    callback.error(type, errorCode);
                } catch (Exception e) {
                }
                SipServiceNotification.hideCallNotification(getBaseContext());
                if (mSipStack != null)
                    mSipStack.forceRelease();
            }
        }
    }

    /**
     * The stack and its listener are created only once, but reg() runs on every START_SIP, so each
     * start re-registers the account.
     */
    private synchronized void startSip() {
        if (mSipStack == null) {
            mSipStack = SipStack.getSipStack(this);
            mSipStack.setSipStepListener(new SipStack.SipStepListener() {
                @Override
                public void onPrepareCall(int callProgressType, boolean isCallOut) {
                    // Captured before the network receiver is registered, so that receiver's first
                    // delivery is compared with the current type.
                    internetType = getInternetConnectionType(getBaseContext());
                    /** Save audio */
                    saveAudioSetting();
                    enableZootaGSMReceiver(getBaseContext());
                    registerGSMReceiver();
                    registerNetWorkReceiver();
                    // The recall receiver is added through the Handler, so this happens after the
                    // current listener callback returns.
                    mKeepServiceAlive.obtainMessage(REGISTER_430).sendToTarget();
                }

                @Override
                public void onCall() {
                }

                @Override
                public void onEnd() {
                    /** Hide notification */
                    SipServiceNotification.hideCallNotification(getBaseContext());
                    /** Restore audio */
                    restoreAudioSetting();
                    unregisterGSMReceiver();
                    unregisterNetWorkReceiver();
                    hideSipOverlay(getBaseContext());
                    // Queued in the same way, so the recall receiver outlives onEnd until the
                    // Handler processes this message.
                    mKeepServiceAlive.obtainMessage(UNREGISTER_430).sendToTarget();
                }

                @Override
                public void onDelayFor430() {
                }
            });
        }
        reg();
    }

    /**
     * When this instance holds no stack, it adopts any stack that already exists. An active call
     * is ended the same way as in EndCallRunnable. The finally block makes sure unregister and
     * destroy run even if ending the call throws.
     */
    private synchronized void stopSip() {
        AppLog.tagSip().detailWarning("[SIP] kill sip-pid " + pId);
        if (mSipStack == null) {
            mSipStack = SipStack.getCurrentInstanceIfExisted();
        }

        if (mSipStack != null) {
            try {
                if (mSipStack.isHaveCall()) {
                    if (mSipStack.isReparingCall()) {
                        if (mSipStack.getSipRole() == 1) {
                            mSipStack.decline();
                        } else {
                            mSipStack.release();
                        }
                    } else {
                        mSipStack.release();
                    }
                }
            } finally {
                mSipStack.releaseCallback();
                AppLog.tagSip().detailInfo("[SIP] Unreg on destroy: " + mSipStack.unregister());
                try {
                    // Blocks the handler thread for 500 ms between unregistering and destroying
                    // the stack.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    AppLog.tagSip().detailError("[SIP] Destroy error" + e.toString());
                }
                AppLog.tagSip().detailWarning("[SIP] Destroy code: " + mSipStack.destroy());
                mSipStack = null;
                System.gc();
            }
        }
        SipServiceNotification.cancelAll(getBaseContext());
        stopSelf();
        // Kills the process right after stopSelf, so this method cancels notifications itself
        // instead of relying on onDestroy.
        android.os.Process.killProcess(pId);
    }

    /**
     * Methods that act post messages to the Handler and return at once. Query methods read
     * mSipStack directly on the calling thread and return defaults when there is no stack.
     */
    private final ISipService.Stub mBinder = new ISipService.Stub() {
        @Override
        public void callFree(String peerUri) throws RemoteException {
            AppLog.tagSip().detailWarning(peerUri);
            mKeepServiceAlive.obtainMessage(CALL_FREE, new SipBundle(peerUri, "")).sendToTarget();
        }

        @Override
        public void callOut(String proxyPhone, String tempPhone) throws RemoteException {
            mKeepServiceAlive.obtainMessage(CALL_OUT, new SipBundle(proxyPhone, tempPhone)).sendToTarget();
        }

        @Override
        public boolean isSipInit() throws RemoteException {
            return mSipStack != null;
        }

        @Override
        public boolean isRegAccConfigSuccess() throws RemoteException {
            return mSipStack != null ? mSipStack.isRegAccConfigSuccess() : false;
        }

        @Override
        public void registerCallback(ISipServiceCallback cb) throws RemoteException {
            // Stored for error() and the receivers, and passed to the stack when one exists.
            callback = cb;
            if (mSipStack != null)
                mSipStack.setSipServiceCallback(callback);
        }

        @Override
        public void answerCall() throws RemoteException {
            mKeepServiceAlive.obtainMessage(ANSWER).sendToTarget();
        }

        @Override
        public void hold(boolean state) throws RemoteException {
            mKeepServiceAlive.obtainMessage(HOLD, state).sendToTarget();
        }

        @Override
        public void mute(boolean state) throws RemoteException {
            mKeepServiceAlive.obtainMessage(MUTE, state).sendToTarget();
        }

        @Override
        public void release() throws RemoteException {
            mKeepServiceAlive.obtainMessage(RELEASE).sendToTarget();
        }

        @Override
        public void decline() throws RemoteException {
            mKeepServiceAlive.obtainMessage(DECLINE).sendToTarget();
        }

        @Override
        public boolean isEndCall() throws RemoteException {
            return mSipStack != null ? mSipStack.isEndCall() : false;
        }

        @Override
        public void endSessionCall() throws RemoteException {
            // Runs directly on the calling thread rather than through the Handler.
            if (mSipStack != null)
                mSipStack.resetCallId();
        }

        @Override
        public void sipCallPlayDigits(String digits) throws RemoteException {
            mKeepServiceAlive.obtainMessage(DTMF, digits).sendToTarget();
        }

        @Override
        public int getNumberActiveCall() throws RemoteException {
            return mSipStack != null ? mSipStack.getNumberActiveCall() : 0;
        }

        @Override
        public String getSipId() throws RemoteException {
            return mSipStack != null ? mSipStack.getPhoneNumberForInsertLog() : "";
        }

        @Override
        public String getTempPhone() throws RemoteException {
            return mSipStack != null ? mSipStack.getTempPhone() : "";
        }

        @Override
        public int getSipState() throws RemoteException {
            return mSipStack != null ? mSipStack.getSipState() : 6;
        }

        @Override
        public boolean isCallOut() throws RemoteException {
            return mSipStack != null ? mSipStack.isCallOut() : false;
        }

        @Override
        public long getCurrentDuration() throws RemoteException {
            return mSipStack != null ? mSipStack.getCurrentDuration() : 0;
        }

        @Override
        public boolean isHold() throws RemoteException {
            return mSipStack != null ? mSipStack.isHold() : false;
        }

        @Override
        public boolean isMute() throws RemoteException {
            return mSipStack != null ? mSipStack.isMute() : false;
        }

        @Override
        public void setSpeaker(boolean state) throws RemoteException {
            if (mSipStack != null)
                mSipStack.setSpeaker(state);
            else
                AppLog.tagApp().detailError("sip stack null");
        }

        @Override
        public boolean isSpeaker() throws RemoteException {
            return mSipStack != null ? mSipStack.isSpeaker() : false;
        }

        @Override
        public String getCurrentDialPadString() throws RemoteException {
            return mSipStack != null ? mSipStack.getCurrentDialPadString() : "";
        }

        @Override
        public void updateFriendId(String id) throws RemoteException {
            if (mSipStack != null)
                mSipStack.updateFriendId(id);
        }

        @Override
        public boolean isBeginRinging() throws RemoteException {
            return mSipStack != null ? mSipStack.isBeginRinging() : false;
        }

        @Override
        public boolean isAnswerPressed() throws RemoteException {
            return mSipStack != null ? mSipStack.isAnswerPressed() : false;
        }
    };

    /**
     * Carries the two strings of a call command through Message.obj. Free calls always use an
     * empty temp phone.
     */
    private class SipBundle {
        String sipUri;
        String tempPhone;

        public SipBundle(String sipUri, String tempPhone) {
            this.sipUri = sipUri;
            this.tempPhone = tempPhone;
        }

        public String getSipUri() {
            return sipUri;
        }

        public String getTempPhone() {
            return tempPhone;
        }
    }

    /**
     * Created during field initialisation on the thread that constructs the service, so every
     * message runs there in order. A failed command calls error with its own type: 2 for a free or
     * out call, 3 for answer, 4 for mute, 5 for hold, 7 for release, and 0 when no stack exists.
     */
    private final Handler mKeepServiceAlive = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            AppLog.tagSip().detailInfo("[SIP] process " + msg.what);
            int result;
            switch (msg.what) {
                case START_SIP: {
                    startSip();
                    break;
                }
                case STOP_SIP: {
                    stopSip();
                    break;
                }
                case REGISTER_430: {
                    registerRecall430Receiver(getBaseContext());
                    break;
                }
                case UNREGISTER_430: {
                    unregisterRecall430Receiver(getBaseContext());
                    break;
                }
                case CALL_FREE: {
                    if (mSipStack != null) {
                        SipBundle sipInfo = (SipBundle) msg.obj;
                        result = mSipStack.callFree(sipInfo.getSipUri());
                        if (result != 0)
                            error(2, result);
                    } else
                        error(0, 0);
                    break;
                }
                case CALL_OUT: {
                    if (mSipStack != null) {
                        SipBundle sipInfo = (SipBundle) msg.obj;
                        result = mSipStack.callOut(sipInfo.getSipUri(), sipInfo.getTempPhone());
                        if (result != 0)
                            error(2, result);
                    } else
                        error(0, 0);
                    break;
                }
                case ANSWER: {
                    if (mSipStack != null) {
                        result = mSipStack.answerCall();
                        if (result != 0)
                            error(3, result);
                    } else
                        error(0, 0);
                    break;
                }
                case RELEASE: {
                    if (mSipStack != null) {
                        result = mSipStack.release();
                        if (result != 0)
                            error(7, result);
                    } else
                        error(0, 0);
                    break;
                }
                case DECLINE: {
                    if (mSipStack != null)
                        mSipStack.decline();
                    else
                        error(0, 0);
                    break;
                }
                case HOLD: {
                    if (mSipStack != null) {
                        // msg.obj is unboxed, so a HOLD message must always carry a Boolean. The
                        // hold() in the binder and the GSM receiver both supply one.
                        if ((Boolean) msg.obj)
                            result = mSipStack.hold();
                        else
                            result = mSipStack.unhold();

                        if (result != 0)
                            error(5, result);
                    } else
                        error(0, 0);
                    break;
                }
                case MUTE: {
                    if (mSipStack != null) {
                        // mute reports only success or failure, so the error code passed is 0.
                        if (!mSipStack.mute((Boolean) msg.obj))
                            error(4, 0);
                    } else
                        error(0, 0);
                    break;
                }
                case DTMF: {
                    if (mSipStack != null) {
                        mSipStack.sipCallPlayDigits((String) msg.obj);
                    } else
                        error(0, 0);
                    break;
                }
                default:
                    AppLog.tagApp().detailError();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, and a plain Handler
            // does nothing there.
            return false;
        }
    });

    /**
     * Posted to the Handler so the toast is shown on the handler's thread, with the short duration
     * unless one is given.
     */
    public class ToastRunnable implements Runnable {

        int mDuration = Toast.LENGTH_SHORT;
        int mTextRid;

        public ToastRunnable(int textRid) {
            mTextRid = textRid;
        }

        public ToastRunnable(int textRid, int duration) {
            mTextRid = textRid;
            mDuration = duration;
        }

        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), mTextRid, mDuration).show();
        }
    }

    public class EndCallRunnable implements Runnable {

        /**
         * The default text covers a lost connection, and the network receiver replaces it before
         * each post.
         */
        private int textRid = R.string.error_end_call_when_no_internet_connection;

        public void setTextRid(int textRid) {
            this.textRid = textRid;
        }

        @Override
        public void run() {
            // Does nothing without an active call, so a late or repeated run is harmless. DECLINE
            // or RELEASE is only queued, while unregister runs at once, before that queued message
            // is handled.
            if (mSipStack != null && mSipStack.isHaveCall()) {
                if (mSipStack.isReparingCall()) {
                    if (mSipStack.getSipRole() == 1)
                        mKeepServiceAlive.obtainMessage(DECLINE).sendToTarget();
                    else
                        mKeepServiceAlive.obtainMessage(RELEASE).sendToTarget();
                } else
                    mKeepServiceAlive.obtainMessage(RELEASE).sendToTarget();
                /* Unreg Sip*/
                mSipStack.unregister();
                try {
                    // The toast is posted as a separate task, so it appears after the queued
                    // DECLINE or RELEASE has run.
                    mKeepServiceAlive.post(new ToastRunnable(textRid));
                } catch (Exception e) {
                    AppLog.tagSip().e(e.toString());
                }
            }
        }
    }
}
