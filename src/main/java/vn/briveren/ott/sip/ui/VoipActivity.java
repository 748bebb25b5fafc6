/*
 * Runs the full-screen SIP call screen. The activity binds to the SIP service over AIDL, forwards
 * dial-pad digits, hold, mute, speaker and hang-up requests to it, and receives call-state and
 * error callbacks on binder threads, which it passes to the single VoipFragment on the UI thread.
 * The fragment reads the call details from the intent extras, rings and vibrates for an incoming
 * call or loops a tone for an outgoing one, runs the duration display, and reacts to call events
 * from the app bus between onStart and onStop. Both classes share the "sip_pref" preferences,
 * whose receive_new_call, make_call_reply and make_call JSON entries supply the call ids for
 * end-call operations and the pending call to dial. onCreate posts a 45-second timeout that
 * answering, callee acceptance, a call-out event, auto-answer or resuming an active call removes;
 * otherwise the timeout ends the call, and most end paths go through finishWhenEndCall, which
 * stops the service and finishes 1750 ms later.
 */
package vn.briveren.ott.sip.ui;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.Constants;
import vn.briveren.ott.LoadLibraryThirdParty;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.CallManager;
import vn.briveren.ott.component.RegistrationManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.call.MakeCall;
import vn.briveren.ott.model.call.MakeCallReply;
import vn.briveren.ott.model.call.ReceiveNewCall;
import vn.briveren.ott.operation.call.EndCallOperation;
import vn.briveren.ott.operation.call.KeepAliveCallOperation;
import vn.briveren.ott.operation.call.MakeCallOperation;
import vn.briveren.ott.operation.session.LoadSessionOperation;
import vn.briveren.ott.provider.ContactProvider;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.pubsub.event.AutoAnswerEvent;
import vn.briveren.ott.pubsub.event.CallEndEvent;
import vn.briveren.ott.pubsub.event.CallOutEvent;
import vn.briveren.ott.pubsub.event.CallServiceEvent;
import vn.briveren.ott.pubsub.event.CallTimeOutEvent;
import vn.briveren.ott.pubsub.event.CalleeAcceptedEvent;
import vn.briveren.ott.pubsub.event.CalleeBusyEvent;
import vn.briveren.ott.pubsub.event.CalleeRejectedEvent;
import vn.briveren.ott.pubsub.event.CallerCanceledEvent;
import vn.briveren.ott.pubsub.event.KeepAliveCallReplyEvent;
import vn.briveren.ott.pubsub.event.KeepCallAliveEvent;
import vn.briveren.ott.pubsub.event.MakeCallErrorEvent;
import vn.briveren.ott.pubsub.event.OtherCalleeAcceptedEvent;
import vn.briveren.ott.pubsub.event.OtherCalleeRejectedEvent;
import vn.briveren.ott.pubsub.event.RegisterSipErrorEvent;
import vn.briveren.ott.pubsub.subscriber.CallSubscriber;
import vn.briveren.ott.sip.service.ISipService;
import vn.briveren.ott.sip.service.ISipServiceCallback;
import vn.briveren.ott.sip.service.SipCallOverlayCounter;
import vn.briveren.ott.sip.service.SipService;
import vn.briveren.ott.sip.service.SipServiceNotification;
import vn.briveren.ott.utils.ProximityLock;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.dialog.VoiceErrorPopup;
import vn.briveren.ott.utils.widget.ToggleVoipFrameLayout;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.utils.widget.waveview.CallWaveView;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.activity.account.ElectronicWalletActivity;
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

/**
 * Call screen for SIP calls.
 * User can answer, reject or end a call and send dtmf.
 * This activity contains only one fragment {@link VoipFragment}.
 */
public class VoipActivity extends BaseActivity {

    /**
     * constant to get & pass info through intent
     */
    public static final String CALL_NUMBER = "call-number";
    /**
     * Holds one of the CallProgressType values. The fragment reads it with CALL_NONE as the
     * default, and only CALL_IN and CALL_OUT change how the screen starts.
     */
    public static final String CALL_TYPE = "call-type";
    public static final String CALL_SIPID = "call-sipid";
    /**
     * If this extra is absent it defaults to true. When true, pjsipCallout dials through
     * makeFreeCall. When false, it dials through makeCallOut together with the SIP_TEMPPHONE
     * value.
     */
    public static final String CALL_FREE = "call-free";
    /**
     * Passed unchanged to the service's callOut when the fragment places a call with isFree false.
     */
    public static final String SIP_TEMPPHONE = "sip_tempphone";

    /**
     * Delay in milliseconds between disabling the call controls and calling finish() in
     * finishWhenEndCall, so the ended-call screen stays visible for 1.75 s.
     */
    public final int TIME_DELAY_TO_FINISH = 1750;
    /**
     * 45 * 1000 = 45000 ms. If nothing removes RUNNABLE_TIME_OUT first, the no-signal toast is
     * shown and the call is ended.
     */
    private final long TIME_OUT = 45 * 1000;
    /**
     * Keep-alive timer. keepCallAlive creates it and replaces any earlier one, and onDestroy
     * cancels it.
     */
    private Timer timer;
    /**
     * Created on the main thread when the activity is constructed and used only for the timeout.
     * removeRunnableTimeOut sets it to null, so only the first removal does any work.
     */
    private Handler handler = new Handler();
    /**
     * Runs on the main thread 45 s after onCreate, unless an answer, an acceptance, a call-out, an
     * auto-answer or a resumed call cancels it first.
     */
    private final Runnable RUNNABLE_TIME_OUT = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(VoipActivity.this, getString(R.string.voip_call_error_no_signal),
                    Toast.LENGTH_SHORT).show();
            finishWhenEndCall();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These four window flags make the call screen full screen, show it over the lock screen,
        // dismiss a non-secure keyguard and switch the display on when it opens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getSupportActionBar().hide();
        // Without extras there is no number, type or SIP id to show. The screen therefore ends at
        // once, and no fragment or timeout is created.
        if (getIntent().getExtras() == null) {
            finishWhenEndCall();
        }
        else {
            Fragment fragment = new VoipFragment();
            // The fragment receives the intent extras as its arguments and reads them in
            // onActivityCreated.
            fragment.setArguments(getIntent().getExtras());
            // Every lookup of the fragment in this class uses
            // findFragmentById(android.R.id.content), so VoipFragment must stay in this container
            // for the callbacks to reach it.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
            // Starts the 45 s no-answer timeout. It is posted only here, so once removed it is
            // never re-armed.
            handler.postDelayed(RUNNABLE_TIME_OUT, TIME_OUT);
        }
    }

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. The wrapper methods below
     * call it without a null check, and their catch blocks turn any failure, including a null
     * reference, into ending the call.
     */
    private ISipService mIRemoteService;

    @Override
    protected void onStart() {
        super.onStart();
        Intent serviceIntent;
        // From Lollipop on, the platform rejects implicit service intents. The action intent is
        // therefore pinned to this package, while older versions use the bare interface name as
        // the action.
        if (Utils.hasLollipop()) {
            serviceIntent = new Intent("vn.briveren.ott.sip.service.ISipService");
            serviceIntent.setPackage(getPackageName());
        } else {
            serviceIntent = new Intent(ISipService.class.getName());
        }
        // BIND_AUTO_CREATE starts the service if it is not running. A false result is only logged,
        // and mIRemoteService then stays null.
        boolean bind = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        AppLog.tagSip().detailWarning("[SIP] bindService = " + bind);
    }


    /**
     * Receives the binder for the SIP service. On connect it waits for SIP readiness, then either
     * closes the screen or resumes an active call into the fragment.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                mIRemoteService = ISipService.Stub.asInterface(iBinder);
                if (mIRemoteService != null) {
                    // count tracks the waited milliseconds. Each pass sleeps 75 ms and adds 75, so
                    // the loop gives up after 34 passes, when count is 2550 and exceeds 2500, and
                    // carries on even if SIP is not ready.
                    long count = 0;
                    while (true) {
                        // && binds tighter than ||. The loop therefore stops when the service
                        // reports both SIP init and a successful account registration, or when the
                        // wait limit is passed.
                        if (mIRemoteService.isSipInit() && mIRemoteService.isRegAccConfigSuccess() || count > 2500) {
                            break;
                        }
                        try {
                            Thread.sleep(75);
                        } catch (Exception e) {
                            AppLog.tagApp().detailError(e.toString());
                        }
                        count += 75;
                    }

                    // The service already considers the call ended, so the screen closes without
                    // registering the callback.
                    if (mIRemoteService.isEndCall()) {
                        AppLog.tagSip().detailWarning("[SIP] end call");
                        finishWhenEndCall();
                    }
                    else {
                        // The callback is registered before the state is read, so state changes
                        // after this point arrive through mCallback.
                        mIRemoteService.registerCallback(mCallback);

                        // With no active call, nothing more happens here. The fragment keeps the
                        // state it built from the intent, and the 45 s timeout stays armed.
                        if (mIRemoteService.getNumberActiveCall() > 0) {
                            // These values are read on the connection thread and captured as
                            // finals, so the UI runnable below works with one snapshot of the
                            // service state.
                            final String sipId = mIRemoteService.getSipId();
                            final int sipState = mIRemoteService.getSipState();
                            final long duration = mIRemoteService.getCurrentDuration();
                            final boolean isCallOut = mIRemoteService.isCallOut();
                            final boolean isHold = mIRemoteService.isHold();
                            final boolean isMute = mIRemoteService.isMute();
                            final boolean isSpeaker = mIRemoteService.isSpeaker();
                            final String expDialpadStr = mIRemoteService.getCurrentDialPadString();
                            final boolean isBeginRinging = mIRemoteService.isBeginRinging();
                            final boolean isAnswerPressed = mIRemoteService.isAnswerPressed();
                            final String tempPhone = mIRemoteService.getTempPhone();

                            // Fragment methods touch views, so they run on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    VoipFragment fragment = (VoipFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
                                    if (fragment != null) {
                                        AppLog.tagSip().detailWarning();
                                        // An active call found in the service counts as progress,
                                        // so the no-answer timeout is cancelled before the state
                                        // is restored.
                                        removeRunnableTimeOut();
                                        fragment.pjsipResumeCurrent(sipId, sipState, duration, isCallOut, isHold, isMute, isSpeaker, expDialpadStr, isBeginRinging, isAnswerPressed, tempPhone);
                                    }
                                    else {
                                        // There is no fragment to restore the call into, so the
                                        // screen ends.
                                        AppLog.tagSip().detailWarning("[SIP] VoipActivity call in fail");
                                        finishWhenEndCall();
                                    }
                                }
                            });
                        }
                    }
                }
                else {
                    // asInterface gave no service object, so the screen ends.
                    finishWhenEndCall();
                }

            } catch (Exception e) {
                // Any RemoteException or other failure while querying the service ends the call.
                AppLog.tagSip().detailError("[SIP] bind connected " + e.toString());
                finishWhenEndCall();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service connection is lost. The null checks in finishWhenEndCall,
            // endSessionCall and autoAnswerActivity then skip the service.
            mIRemoteService = null;
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Pairs with bindService in onStart. unbindService throws if the connection is not
            // bound, and that exception is only logged.
            unbindService(serviceConnection);
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // When the screen is destroyed, an end-call operation is sent for whichever stored call id
        // exists. The incoming id from receive_new_call goes first with code 3; otherwise the
        // outgoing id from make_call_reply goes with code 2.
        PreferenceProvider sDefaultPreference = PreferenceProvider.getInstance(getBaseContext(), "sip_pref");
        // With the empty default, createFromJson may return null. Together with the id check this
        // skips the incoming branch when no incoming call is stored.
        ReceiveNewCall receiveNewCall = ReceiveNewCall.createFromJson(sDefaultPreference.getRKString("receive_new_call", ""));
        if (receiveNewCall != null && receiveNewCall.getId() != null) {
            new EndCallOperation(3, ByteStringUtils.walaDecodeToByteString(receiveNewCall.getId())).fire();
        }
        else {
            // Reached only when no usable incoming id is stored. If neither entry has an id, no
            // end-call operation is sent.
            MakeCallReply makeCallReply = MakeCallReply.createFromJson(sDefaultPreference.getRKString("make_call_reply", ""));
            if (makeCallReply != null && makeCallReply.getId() != null) {
                new EndCallOperation(2, ByteStringUtils.walaDecodeToByteString(makeCallReply.getId())).fire();
            }
        }
        // Drops the pending timeout so its toast and finish cannot run after destruction.
        removeRunnableTimeOut();
        // cancel stops any further keep-alive runs, and purge removes the cancelled task from the
        // timer's queue.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        super.onDestroy();
    }

    /**
     * Returning true for the back key marks it handled, so the activity is not finished by it. All
     * other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back key is ignored while on the call screen
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * AIDL callback from the SIP service. Its methods run on binder threads, which is why every
     * view update here goes through runOnUiThread or finishWhenEndCall.
     */
    private ISipServiceCallback mCallback = new ISipServiceCallback.Stub() {

        @Override
        public void notifyCallState(int state, int last_status_code) throws RemoteException {
            AppLog.tagSip().detailWarning("[SIP] update call state to UI " + state);
            // State 6 ends the screen. finishWhenEndCall posts its own UI work, so it can be
            // called from this thread.
            if (state == 6) {
                try {
                    finishWhenEndCall();
                } catch (Exception e) {
                    AppLog.tagApp().detailError(e.toString());
                }
            }
            else if (state == 5) {
                // State 5 makes the fragment start the duration display from zero and switch to
                // the in-call controls.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VoipFragment fragment = (VoipFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
                            if (fragment != null) {
                                fragment.pjsipConfirmed();
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLog.tagApp().detailError(e.toString());
                }
            }
            // handle ring back
            else if (state == 3 && last_status_code == 0) {
                // Only state 3 with last_status_code 0 marks ringing on the fragment. Any other
                // state is ignored by this method.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VoipFragment fragment = (VoipFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
                            if (fragment != null) {
                                fragment.updateRinging();
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLog.tagApp().detailError(e.toString());
                }
            }
        }

        // Mirrors the hold, mute and speaker state held by the service into the fragment's
        // toggles. The instanceof check also skips a missing fragment.
        @Override
        public void notifyHoldMuteSpeakerState(final boolean hold, final boolean mute, final boolean speaker) throws RemoteException {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
                        if (fragment instanceof VoipFragment) {
                            ((VoipFragment) fragment).updateHoldMuteSpeakerUIFromSipService(hold, mute, speaker);
                        }
                    }
                });
            } catch (Exception e) {
                AppLog.tagApp().detailError(e.toString());
            }
        }

        @Override
        public void notifyInternetConnectionLost() throws RemoteException {
            // Shows a one-button popup. The call screen closes only when the user accepts it.
            popup(R.string.error_end_call_when_no_internet_connection);
        }

        @Override
        public void error(int reason, int sipErrorCode) throws RemoteException {
            // For reason 10, the SIP session ends first and the activity stays open until the user
            // acts on the error popup. Any other reason closes the screen at once without a
            // message.
            AppLog.tagSip().detailError("[SIP] sip error " + reason + "|" + sipErrorCode);
            if (reason == 10) {
                // Disables the controls and ends the session in the service without finishing. The
                // finish comes later from the popup's handlers.
                endSessionCall();

                // 401, 403 and 407 all show the same system-error message as an unlisted code.
                if (sipErrorCode == 401 || sipErrorCode == 403 || sipErrorCode == 407) {
                    popup(R.string.voip_call_error_system);
                }
                else if (sipErrorCode == Constants.CallCode.CALLEE_BUSY) {
                    popup(R.string.voip_call_error_busy);
                }
                else if (sipErrorCode == 603) {
                    // A 603 shows the busy message only on an outgoing call screen. For other call
                    // types, or when there is no fragment, no popup is shown.
                    VoipFragment fragment = (VoipFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
                    if (fragment != null) {
                        if (fragment.getCallProgressType() == CallProgressType.CALL_OUT) {
                            popup(R.string.voip_call_error_busy);
                        }
                    }
                }
                else if (sipErrorCode == 404) {
                    popup(R.string.voip_call_error_no_signal);
                }
                else if (sipErrorCode == 405) {
                    // popupConfirm is used for account and wallet codes. Its accept button opens
                    // the wallet screen, while popup only offers closing.
                    popupConfirm(R.string.voip_call_error_account_not_support);
                }
                else if (sipErrorCode == 432) {
                    popupConfirm(R.string.voip_call_error_account_not_registered);
                }
                else if (sipErrorCode == 434) {
                    popupConfirm(R.string.voip_call_error_account_expired);
                }
                else if (sipErrorCode == 433) {
                    popup(R.string.voip_call_error_account_blocked);
                }
                else if (sipErrorCode == 443) {
                    popupConfirm(R.string.voip_call_error_not_support);
                }
                else if (sipErrorCode == 431) {
                    popupConfirm(R.string.voip_call_error_account_not_found);
                }
                else if (sipErrorCode == 435) {
                    popupConfirm(R.string.voip_call_error_ewallet_not_registered);
                }
                else if (sipErrorCode == 441) {
                    popupConfirm(R.string.voip_call_error_account_blocked_1_way);
                }
                else if (sipErrorCode == 442) {
                    popupConfirm(R.string.voip_call_error_account_blocked_2_way);
                }
                else if (sipErrorCode == 402) {
                    popupConfirm(R.string.voip_call_error_ewallet_empty);
                }
                else {
                    // Any code not listed above falls back to the generic system-error message.
                    popup(R.string.voip_call_error_system);
                }

            } else {
                finishWhenEndCall();
            }
        }

        // Single-action error dialog, type 0, tagged "popup-call". Only onAccept finishes the call
        // screen; onCancel leaves it open.
        private void popup(final int resourceContent) {
            VoiceErrorPopup.init(getString(resourceContent), 0, new OnConfirmDialogAction() {
                @Override
                public void onCancel() {
                    // do nothing
                }

                @Override
                public void onAccept() {
                    finishWhenEndCall();
                }
            }).show(getSupportFragmentManager(), "popup-call");
        }

        // Two-action dialog, type 1, tagged "popup-confirm". Either choice closes the call screen,
        // and accepting first opens ElectronicWalletActivity.
        private void popupConfirm(final int resourceContent) {
            VoiceErrorPopup.init(getString(resourceContent), 1, new OnConfirmDialogAction() {
                @Override
                public void onCancel() {
                    finishWhenEndCall();
                }

                @Override
                public void onAccept() {
                    // The wallet page is requested before the call screen starts its delayed
                    // finish, so it opens as this screen closes.
                    ViewManager.getInstance().showPage(ElectronicWalletActivity.class);
                    finishWhenEndCall();
                }
            }).show(getSupportFragmentManager(), "popup-confirm");
        }

        // The service reports the call as over, so the screen closes through the usual path.
        @Override
        public void notifyEndCall() throws RemoteException {
            finishWhenEndCall();
        }

        // Runs once SIP registration succeeds. It reads the pending "make_call" request, clears
        // the stored call entries and the calling flag, then fires MakeCallOperation with the
        // request's type, number and workspace code.
        @Override
        public void onRegisterSipSuccessAndMakeCallOperation() {
            PreferenceProvider sDefaultPreference = PreferenceProvider.getInstance(getBaseContext(), "sip_pref");
            MakeCall makeCall = MakeCall.createFromJson(sDefaultPreference.getRKString("make_call"));
            // Clearing make_call_reply and receive_new_call before dialing means endCall,
            // cancelCall, reject and onDestroy no longer find the ids of an earlier call.
            sDefaultPreference.setRKString("make_call", "");
            sDefaultPreference.setRKString("make_call_reply", "");
            sDefaultPreference.setRKString("receive_new_call", "");
            sDefaultPreference.setRKBoolean("calling", false);
            // A missing or unparsable "make_call" entry is only logged, and no call is started.
            if (makeCall == null) {
                AppLog.tagApp().detailError("make call null");
            }
            else {
                new MakeCallOperation(makeCall.getType(), makeCall.getTel(),makeCall.getWorkspaceCode()).fire();
            }
        }

        // Delegates to the same auto-answer path used for the app bus AutoAnswerEvent.
        @Override
        public void autoAnswer() {
            autoAnswerActivity();
        }
    };

    /******************************************** SERVICE ***********************************************************************************/
    /**
     * Play given DTMF digits.
     *
     * @param digits DTMF digits to play.
     */
    public void playDigits(String digits) {
        // Any failure, including calling before the service is bound, ends the call instead of
        // losing the digits silently.
        try {
            mIRemoteService.sipCallPlayDigits(digits);
        } catch (Exception e) {
            finishWhenEndCall();
        }
    }

    /**
     * calling phone call to number
     *
     * @param callNumberDisplay address number to make phone call
     */
    public void makeFreeCall(final String callNumberDisplay) {
        // Asks the service to place a free call to the number. Any failure ends the call.
        try {
            mIRemoteService.callFree(callNumberDisplay);
        } catch (Exception e) {
            finishWhenEndCall();
        }
    }

    /**
     * Places a paid call-out with the temp phone, used when isFree is false. Any failure ends the
     * call.
     */
    public void makeCallOut(final String callNumberDisplay, final String tempPhone) {
        try {
            mIRemoteService.callOut(callNumberDisplay, tempPhone);
        } catch (Exception e) {
            finishWhenEndCall();
        }
    }

    /**
     * Asks the service to release the call. The finally block always runs finishWhenEndCall, so
     * the screen closes whether or not the service call succeeds.
     */
    public void release() {
        try {
            mIRemoteService.release();
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.getMessage());
            finishWhenEndCall();
        } finally {
            finishWhenEndCall();
        }
    }

    /**
     * The fragment flips its isHold flag before this call. A failure ends the call instead of
     * leaving the flag and the service out of step.
     */
    public void holdUnHold(boolean isHold) {
        try {
            mIRemoteService.hold(isHold);
        } catch (Exception e) {
            finishWhenEndCall();
        }
    }

    /**
     * As with hold, the fragment has already flipped isMute, and a failure ends the call.
     */
    public void mute(boolean mute) {
        try {
            mIRemoteService.mute(mute);
        } catch (Exception e) {
            finishWhenEndCall();
        }
    }

    /**
     * Unlike the other wrappers, a failure here is only logged. The fragment still switches the
     * AudioManager speakerphone locally.
     */
    public void setSpeaker(boolean isSpeaker) {
        try {
            mIRemoteService.setSpeaker(isSpeaker);
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.getMessage());
        }
    }

    /**
     * Central end path, synchronized because both binder callbacks and UI handlers call it. It
     * stops the SIP service and clears the CallManager provider, then on the UI thread disables
     * the fragment, ends the service session and schedules finish() after TIME_DELAY_TO_FINISH.
     */
    private synchronized void finishWhenEndCall() {
        AppLog.tagApp().e("CALLFREE: endcall");

        // stopSipService is called before the UI runnable runs endSessionCall on the still-bound
        // interface.
        SipService.stopSipService(getBaseContext());
        CallManager.getInstance().clearProvider();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
                if (fragment != null) {
                    if (fragment instanceof VoipFragment) {
                        ((VoipFragment) fragment).pjsipEndCall();
                    }
                }
                if (mIRemoteService != null) {
                    try {
                        mIRemoteService.endSessionCall(); // disconnect to service
                    } catch (Exception e) {
                        AppLog.tagApp().detailError(e.getMessage());
                    }
                }
                // Created inside the UI runnable, so the delayed finish() runs on the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VoipActivity.this.finish();
                    }
                }, TIME_DELAY_TO_FINISH);
            }
        });
    }

    /**
     * disconnect sip session (on call error)
     */
    private synchronized void endSessionCall() {
        // Same fragment and service steps as finishWhenEndCall, but the service keeps running and
        // the activity stays open so an error popup can be shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
                if (fragment != null) {
                    if (fragment instanceof VoipFragment) {
                        ((VoipFragment) fragment).pjsipEndCall();
                    }
                }
                if (mIRemoteService != null) {
                    try {
                        mIRemoteService.endSessionCall(); // disconnect to service
                    } catch (Exception e) {
                        AppLog.tagApp().detailError(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * After the first call, handler is null and later calls do nothing. This is enough because
     * onCreate posts the timeout only once.
     */
    private void removeRunnableTimeOut() {
        if (handler != null) {
            handler.removeCallbacks(RUNNABLE_TIME_OUT);
            handler = null;
        }
    }

    /**
     * Call screen content. It fills in the caller from its arguments, owns the wake, keyguard and
     * proximity locks, plays ringing or the outgoing tone, runs the duration display and DTMF
     * batching, and handles app bus call events while started.
     */
    public static class VoipFragment extends BaseFragment implements View.OnClickListener {

        private CallWaveView mCallWave;
        private WalaImageView mAvatar;
        private TextView mTempPhone;
        private TextView mDisplayName;
        private TextView mStatus;
        private TextView mCallType;
        private CountdownView mDuration;

        private FrameLayout mReject;
        private FrameLayout mAnswer;

        private ToggleVoipFrameLayout mHold;
        private ToggleVoipFrameLayout mSpeaker;
        private ToggleVoipFrameLayout mMute;
        private ToggleVoipFrameLayout mExpansionDialPad;
        private FrameLayout mEnd;
        private TextView mCloseDialPad;


        /**
         * Two alternate panels. mCallFrame shows while an incoming call waits, and mActionFrame
         * shows for outgoing and answered calls. answer, pjsipConfirmed and pjsipResumeCurrent
         * switch to mActionFrame.
         */
        private LinearLayout mCallFrame;
        private RelativeLayout mActionFrame;


        /**
         * Created in onActivityCreated and set to null in onDestroy. It posts the one-second
         * duration ticks and the DTMF batch.
         */
        private Handler mHandler;

        /**
         * mWakeLock and mKeyguardLock are acquired in onResume and released in onPause.
         * mProximityLock follows the same cycle and is also toggled by the speaker button.
         */
        private PowerManager.WakeLock mWakeLock;
        private KeyguardManager.KeyguardLock mKeyguardLock;
        private ProximityLock mProximityLock;

        /**
         * Dial-pad text kept while the pad is closed. It seeds the next ExpansionDialPadFragment,
         * and pjsipResumeCurrent restores it from the service.
         */
        private String currentStringInExpansionDialPad = "";

        /**
         * Set from the CALL_TYPE argument and never changed afterwards. It decides the layout, the
         * ringing or outgoing tone, and which stored id endCall reads.
         */
        private int callProgressType = CallProgressType.CALL_NONE;

        private String callNumber = "",
                       tempPhone = "",
                       callSipId = "";
        /**
         * isFree starts true to match the CALL_FREE default. isSpeaker, isHold and isMute are the
         * local toggle states that updateButton draws.
         */
        private boolean isSpeaker = false,
                        isHold = false,
                        isMute = false,
                        isFree = true,
                        isShowExpansionDialPad = false;

        /**
         * isBeginRinging chooses the "calling" rather than "connecting" text for an outgoing call.
         * isAnswerPressed lets a resumed incoming call skip the answer panel.
         */
        private boolean isBeginRinging = false, isAnswerPressed = false;

        /**
         * Start time of the shown duration; each tick displays now minus timeMilis. For example,
         * resuming with 42000 ms elapsed sets it 42000 ms in the past, so the first tick shows 42
         * s.
         */
        private long timeMilis = 0;

        /**
         * Fallback call id taken from the first KeepCallAliveEvent. cancelCall, endCall and reject
         * use it when no id can be read from the preferences.
         */
        private ByteString callIdFromMakeCall = null;
        /**
         * Last-resort call id taken from the first KeepAliveCallReplyEvent.
         */
        private ByteString callIdFromKeepAliveCall = null;

        /**
         * The subscriber is registered here and unregistered in onStop, so app bus call events
         * reach this screen only while it is started.
         */
        @Override
        public void onStart() {
            super.onStart();
            AppBusManager.instance().register(callSubscriber);
            // Paired with the onStop call below, so the overlay counter sees each start and stop
            // of the call screen.
            SipCallOverlayCounter.getInstance(getActivity()).onStart();
        }

        @Override
        public void onStop() {
            // Leaving the screen also silences the outgoing tone, the ringtone and the vibration.
            AppBusManager.instance().unregister(callSubscriber);
            stopMedia();
            endRingAndTone();
            SipCallOverlayCounter.getInstance(getActivity()).onStop();
            super.onStop();
        }

        /**
         * The pending ticks and the DTMF batch are removed before mHandler is set to null, so
         * neither runs against a destroyed view.
         */
        @Override
        public void onDestroy() {
            endRingAndTone();
            mCallWave.stop();
            mHandler.removeCallbacks(runCountDownTimer);
            mHandler.removeCallbacks(dtmfRunable);
            mHandler = null;
            super.onDestroy();
        }

        @Override
        public void onResume() {
            super.onResume();
            try {
                // The wake lock turns the screen on and keeps it on while the call is in front.
                // Failures are logged and do not stop the proximity lock from being enabled.
                mWakeLock.acquire();
                mKeyguardLock.disableKeyguard();
            } catch (Exception e) {
                AppLog.tagApp().detailError(e.toString());
            }
            enableProximityLock(true);
        }

        @Override
        public void onPause() {
            super.onPause();
            try {
                // Releasing the wake lock and re-enabling the keyguard are in separate try blocks,
                // so a throwing release still lets the keyguard come back.
                mWakeLock.release();
            } catch (Exception e) {
                AppLog.tagApp().detailError(e.toString());
            }
            try {
                mKeyguardLock.reenableKeyguard();
            } catch (Exception e) {
                AppLog.tagApp().detailError(e.toString());
            }
            enableProximityLock(false);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Views are only looked up here. Their click listeners are attached in
            // onActivityCreated.
            View view = inflater.inflate(R.layout.voip_call, container, false);
            mCallWave = (CallWaveView) view.findViewById(R.id.voip_call_wave);

            mAvatar = (WalaImageView) view.findViewById(R.id.voip_call_avatar);
            mTempPhone = (TextView) view.findViewById(R.id.voip_call_temp_phone);
            mCallType = (TextView) view.findViewById(R.id.voip_call_type);
            mDisplayName = (TextView) view.findViewById(R.id.voip_call_displayname);
            mStatus = (TextView) view.findViewById(R.id.voip_call_status);
            mDuration = (CountdownView) view.findViewById(R.id.voip_call_duration);

            mCallFrame = (LinearLayout) view.findViewById(R.id.voip_call_calling_frame);
            mActionFrame = (RelativeLayout) view.findViewById(R.id.voip_call_action_frame);

            mAnswer = (FrameLayout) view.findViewById(R.id.voip_call_answer);
            mReject = (FrameLayout) view.findViewById(R.id.voip_call_reject);
            mHold = (ToggleVoipFrameLayout) view.findViewById(R.id.voip_call_pause);
            mMute = (ToggleVoipFrameLayout) view.findViewById(R.id.voip_call_mute);
            mSpeaker = (ToggleVoipFrameLayout) view.findViewById(R.id.voip_call_speaker);
            mExpansionDialPad = (ToggleVoipFrameLayout) view.findViewById(R.id.voip_call_expansion_dialpad);
            mEnd = (FrameLayout) view.findViewById(R.id.voip_call_end_call);
            mCloseDialPad = (TextView) view.findViewById(R.id.close_expansion_dialpad);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mAnswer.setOnClickListener(this);
            mReject.setOnClickListener(this);
            mHold.setOnClickListener(this);
            mMute.setOnClickListener(this);
            mSpeaker.setOnClickListener(this);
            mExpansionDialPad.setOnClickListener(this);
            mEnd.setOnClickListener(this);
            mCloseDialPad.setOnClickListener(this);

            PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP keeps the screen bright and switches it on
            // as soon as the lock is acquired in onResume.
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Voip");
            KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            mKeyguardLock = keyguardManager.newKeyguardLock("Voip");
            // Built from the same PowerManager. enableProximityLock acquires or releases it.
            mProximityLock = new ProximityLock(powerManager);

            // Created here on the main thread, before anything that may post duration ticks or
            // DTMF batches.
            mHandler = new Handler();

            Bundle args = getArguments();
            // Provisional start time. pjsipConfirmed and pjsipResumeCurrent reset it once the real
            // call time is known.
            timeMilis = System.currentTimeMillis();
            // Without arguments the screen shows no caller and plays no sound, but the wave
            // animation and the background notification below still start.
            if (args != null) {
                callNumber = args.getString(VoipActivity.CALL_NUMBER);
                // sip id
                callSipId = args.getString(VoipActivity.CALL_SIPID);
                // Missing types fall to CALL_NONE, which only logs in the branch further down.
                callProgressType = args.getInt(VoipActivity.CALL_TYPE, CallProgressType.CALL_NONE);
                isFree = args.getBoolean(VoipActivity.CALL_FREE, true);

                tempPhone = args.getString(VoipActivity.SIP_TEMPPHONE);

                // The labels and panels are set before any sound starts.
                updateUI();
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // Incoming call: start sending keep-alives for the stored call id, then ring and
                // vibrate unless the ringer is silenced.
                if (callProgressType == CallProgressType.CALL_IN) {
                    PreferenceProvider sDefaultPreference = PreferenceProvider.getInstance(getContext(), "sip_pref");
                    String content = sDefaultPreference.getRKString("receive_new_call", "");
                    AppLog.tagApp().e("PUSHCALL: ReceiveNewCall: " + content);
                    // An empty or unparsable "receive_new_call" starts no keep-alive timer.
                    ReceiveNewCall receiveNewCall = ReceiveNewCall.createFromJson(content);
                    if (receiveNewCall != null && receiveNewCall.getId() != null) {
                        ((VoipActivity) getActivity()).keepCallAlive(ByteStringUtils.walaDecodeToByteString(receiveNewCall.getId()));
                    }
                    // Only RINGER_MODE_SILENT suppresses both the ringtone and the vibration here.
                    if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                        // A visible duration means the call is already in progress, so ringing is
                        // stopped instead of started.
                        if (mDuration.getVisibility() == View.VISIBLE) {
                            endRingAndTone();
                        }
                        else {
                            // The user's default ringtone is played through a Ringtone object.
                            // endRingAndTone stops it.
                            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                            ringtone = RingtoneManager.getRingtone(getContext(), notification);
                            ringtone.play();

                            mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                            if (mVibrator != null) {
                                // Repeat index 0 loops the whole ringingPattern until
                                // endRingAndTone cancels the vibrator.
                                mVibrator.vibrate(ringingPattern, 0);
                            }
                        }
                    }
                }
                else if (callProgressType == CallProgressType.CALL_OUT) {
                    // Outgoing call: loops a tone from an android.resource URI of this app on the
                    // voice-call stream until the callee answers or the screen stops.
                    mediaPlayer = new MediaPlayer();
                    try {
                        // The current isSpeaker value sets the audio route before the tone starts.
                        audioManager.setSpeakerphoneOn(isSpeaker);

                        mediaPlayer.setDataSource(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131755009"));
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                        // Looping keeps the tone going until stopMedia releases the player.
                        mediaPlayer.setLooping(true);
                        // prepare runs synchronously. An IOException from it or from the data
                        // source is only logged, and then no tone plays.
                        mediaPlayer.prepare();
                        // The call is already connected, so the prepared player is released
                        // instead of started.
                        if (mDuration.getVisibility() == View.VISIBLE) {
                            stopMedia();
                        }
                        else {
                            mediaPlayer.start();
                        }
                    } catch (IOException e) {
                        AppLog.tagApp().e(e.getMessage());
                    }
                }
                else {
                    // CALL_NONE and any other value get no sound or keep-alive.
                    AppLog.tagApp().detailError("what type " + callProgressType);
                }

            }
            // The wave runs for every call type until confirmation, resume or the end of the call
            // stops it.
            mCallWave.start();
            // Posts the background-call notification with the same number, SIP id, type and free
            // flag that this screen uses.
            SipServiceNotification.callOnBackground(getContext(), callNumber, callSipId, callProgressType, isFree);

            PreferenceProvider sDefaultPreference = PreferenceProvider.getInstance(getContext(), "sip_pref");
            AppLog.tagApp().e("PUSHCALL: pref: " + sDefaultPreference.getRKBoolean("push_call", false));
            // When "push_call" is set, a task starts 350 ms later. Its background step registers
            // the app components and loads third-party libraries; afterwards it applies any saved
            // language and fires LoadSessionOperation.
            if (sDefaultPreference.getRKBoolean("push_call", false)) {
                Runnable pushCallTask = new Runnable() {
                    @Override
                    public void run() {
                        InAppTask<Void, Void, Void> task = new InAppTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                RegistrationManager.registerComponents(VoipFragment.this.getContext());
                                LoadLibraryThirdParty.instance().load(VoipFragment.this.getContext());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // The locale changes only when a "language" key exists, and the
                                // device language is the fallback value.
                                if (AppPrefManager.getInstance().hasKey("language")) {
                                    String languageCode = AppPrefManager.getInstance().getString("language", Locale.getDefault().getLanguage());
                                    Utils.changeLocaleSetting(ViewManager.getInstance().getContext(), languageCode);
                                }

                                new LoadSessionOperation().fire();
                            }
                        };
                        task.execute();
                    }
                };

                Handler pushCallTaskHandler = new Handler();
                // 350 ms after this screen's setup, the push-call task starts.
                pushCallTaskHandler.postDelayed(pushCallTask, 350);
            }
        }

        /**
         * Latest dial-pad text, written by mExpansionDialPadWatcher. dtmfRunable trims it to the
         * unsent suffix.
         */
        private String numbers = "";

        /**
         * Full dial-pad text at the moment of the last DTMF send.
         */
        private String lastDtmfNumber = "";

        /**
         * Swaps the status text for the duration view and shows the elapsed milliseconds since
         * timeMilis. It then re-posts itself every 1000 ms until pjsipEndCall or onDestroy removes
         * it.
         */
        final Runnable runCountDownTimer = new Runnable() {
            @Override
            public void run() {
                mDuration.setVisibility(View.VISIBLE);
                mStatus.setVisibility(View.GONE);
                mDuration.updateShow(System.currentTimeMillis() - timeMilis);
                mHandler.postDelayed(runCountDownTimer, 1000);
            }

        };

        /**
         * Sends only the digits typed since the last send. Example: lastDtmfNumber "12" and dial
         * pad text "1234" send "34", then lastDtmfNumber becomes "1234". Only the digits after
         * the first difference from lastDtmfNumber are sent, so a shorter text sends no new
         * digits and only updates lastDtmfNumber.
         */
        private final Runnable dtmfRunable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The untrimmed text is kept because numbers is cut down to the new suffix
                    // before the send. For example, lastDtmfNumber "123" and text "124" share 2
                    // characters, so "4" is sent.
                    String allNumbers = numbers;
                    // To get only new digits.
                    int common = 0;
                    // The loop counts how many leading characters numbers shares with
                    // lastDtmfNumber.
                    while (common < numbers.length() && common < lastDtmfNumber.length()
                            && numbers.charAt(common) == lastDtmfNumber.charAt(common)) {
                        common++;
                    }
                    // If the text shrank to a prefix of the last one, for example "12" after
                    // "123", the suffix is empty and playDigits receives an empty string.
                    numbers = numbers.substring(common);
                    AppLog.tagSip().v("[SIP] dtmf to " + numbers);
                    ((VoipActivity) getActivity()).playDigits(numbers);
                    // Stored after the send so the next batch is compared against the full text.
                    lastDtmfNumber = allNumbers;
                } catch (Exception e) {
                    AppLog.tagApp().detailError(e.toString());
                }
            }
        };

        /**
         * Dispatches the call-screen buttons by view id. Each toggle updates its local flag, tells
         * the activity, then redraws the buttons.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Ringing is stopped before answering, and the no-answer timeout is cancelled
                // afterwards.
                case R.id.voip_call_answer:
                    endRingAndTone();
                    answer();
                    ((VoipActivity) getActivity()).removeRunnableTimeOut();
                    break;
                // Rejecting ends the call through reject, which closes the screen without asking
                // the service to release it.
                case R.id.voip_call_reject:
                    endRingAndTone();
                    reject();
                    break;
                // The flag flips before the service call. If the service call fails, the activity
                // ends the call, so a mismatched toggle never stays on screen.
                case R.id.voip_call_pause:
                    isHold = !isHold;
                    ((VoipActivity) getActivity()).holdUnHold(isHold);
                    updateButton();
                    break;
                // Sets the speaker both in the service and in the local AudioManager. The
                // proximity lock is disabled while the speaker is on and enabled when it is off.
                case R.id.voip_call_speaker:
                    isSpeaker = !isSpeaker;
                    ((VoipActivity) getActivity()).setSpeaker(isSpeaker);
                    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setSpeakerphoneOn(isSpeaker);
                    enableProximityLock(!isSpeaker);
                    updateButton();
                    break;
                case R.id.voip_call_mute:
                    isMute = !isMute;
                    ((VoipActivity) getActivity()).mute(isMute);
                    updateButton();
                    break;
                // Opens a new dial pad seeded with the kept digits and attaches the watcher. The
                // pad replaces whatever is in the dial-pad frame, so repeated taps leave one pad.
                case R.id.voip_call_expansion_dialpad:
                    ExpansionDialPadFragment fragment = ExpansionDialPadFragment.newInstance(currentStringInExpansionDialPad);
                    fragment.addDigitsWatcher(mExpansionDialPadWatcher);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.scroll_top_to_show, R.anim.scroll_bottom_to_hide)
                            .replace(R.id.voip_call_expansion_dialpad_frame, fragment)
                            .commit();
                    isShowExpansionDialPad = true;
                    updateButton();
                    break;
                // An outgoing call whose status text is still shown has not connected yet, because
                // runCountDownTimer hides the status, so it is cancelled. Any other call is ended
                // with its duration.
                case R.id.voip_call_end_call:
                    if (callProgressType == CallProgressType.CALL_OUT && mStatus.getVisibility() != View.GONE) {
                        cancelCall();
                    }
                    else {
                        endCall();
                    }
                    break;
                // The digits are saved before the pad is removed, so reopening it restores them.
                // updateButton runs even if no pad was open.
                case R.id.close_expansion_dialpad:
                    Fragment fragmentExpansionDialPad = getActivity().getSupportFragmentManager().findFragmentById(R.id.voip_call_expansion_dialpad_frame);
                    if (fragmentExpansionDialPad != null) {
                        if (fragmentExpansionDialPad instanceof ExpansionDialPadFragment) {
                            currentStringInExpansionDialPad = ((ExpansionDialPadFragment) fragmentExpansionDialPad).getCurrentDigits();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.scroll_top_to_show, R.anim.scroll_bottom_to_hide)
                                    .remove(fragmentExpansionDialPad)
                                    .commit();
                            isShowExpansionDialPad = false;
                        }
                    }
                    updateButton();
                    break;
            }
        }

        /**
         * Failures when acquiring or releasing the proximity lock are only logged.
         */
        public void enableProximityLock(boolean enable) {
            try {
                if (enable) {
                    mProximityLock.acquire();
                } else {
                    mProximityLock.release();
                }
            } catch (Exception e) {
                AppLog.tagApp().detailError(e.getMessage());
            }
        }

        /**
         * Batches DTMF. Every text change replaces the pending dtmfRunable, so only the text
         * present 1200 ms after the last change is sent.
         */
        private TextWatcher mExpansionDialPadWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                numbers = s.toString();
                mHandler.removeCallbacks(dtmfRunable);
                // For example, typing "1", "2" and "3" less than 1.2 s apart sends "123" once,
                // 1200 ms after the "3".
                mHandler.postDelayed(dtmfRunable, 1200);
            }
        };

        /**
         * Sets the name and avatar from the contact matching callSipId, with the id itself as a
         * fallback, then sets the panels and labels for the call type. CALL_NONE leaves the panels
         * unchanged.
         */
        public void updateUI() {
            // With no SIP id, the name and avatar are not touched.
            if (StringUtils.isEmpty(callSipId)) {
                AppLog.tagApp().detailError("call sip id null");
            }
            else {
                // The SIP id is looked up as a phone number in the contacts.
                Contact contact = ContactProvider.getContactViaTel(getContext(), callSipId);
                if (contact == null) {
                    AppLog.tagApp().detailError("contact null");
                    mDisplayName.setText(callSipId);
                    mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(callSipId));
                }
                else {
                    // The contact's name is shown if present, otherwise its phone number.
                    if (StringUtils.isEmpty(contact.getName())) {
                        mDisplayName.setText(contact.getTel());
                    }
                    else {
                        mDisplayName.setText(contact.getName());
                    }
                    // Avatar order: the contact's avatar URI, then one generated from the name,
                    // then one generated from the phone number.
                    if (StringUtils.isEmpty(contact.getAvatar())) {
                        if (StringUtils.isEmpty(contact.getName())) {
                            mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(contact.getTel()));
                        }
                        else {
                            mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(contact.getName()));
                        }
                    }
                    else {
                        mAvatar.setImageURI(contact.getAvatar());
                    }
                }
            }
            // Incoming call: shows the answer and reject panel, disables hold until the call is
            // answered, and hides the call-type label while keeping its space.
            if (callProgressType == CallProgressType.CALL_IN) {
                mStatus.setText(R.string.voip_calling);
                // Stopping before starting restarts the wave animation when updateUI runs again.
                mCallWave.stop();
                mCallWave.start();
                mCallFrame.setVisibility(View.VISIBLE);
                mActionFrame.setVisibility(View.GONE);
                mHold.setEnabled(false);
                mCallType.setVisibility(View.INVISIBLE);
            }
            else if (callProgressType == CallProgressType.CALL_OUT) {
                // Outgoing call: the status shows "calling" once ringing has begun and
                // "connecting" before that. The type label reads call_sip for a free call and
                // call_out for a paid one.
                mStatus.setText(isBeginRinging ? R.string.voip_calling : R.string.voip_connecting);
                mCallWave.stop();
                mCallWave.start();
                mCallFrame.setVisibility(View.GONE);
                mActionFrame.setVisibility(View.VISIBLE);
                mHold.setEnabled(false);
                mCallType.setVisibility(View.VISIBLE);
                mCallType.setText(isFree ? R.string.call_sip : R.string.call_out);
            }
        }

        /**
         * Restores a call the service already holds after binding. A different SIP id, a free or
         * paid mismatch, or a service state of CALL_IN against an outgoing screen each show a
         * warning and release the call. Otherwise the service state is adopted.
         */
        public void pjsipResumeCurrent(String sipId, int state,
                                       long time, boolean outgoing, boolean isHold, boolean isMute, boolean isSpeaker, String dialpad,
                                       boolean isBeginRinging, boolean isAnswerPressed, String tempPhone) {
            // The service call is already under way, so any local tone or ringing stops first.
            stopMedia();
            endRingAndTone();

            // The compare ignores case. A different id means the service is in another call than
            // the one this screen was opened for.
            if (!callSipId.equalsIgnoreCase(sipId)) {
                showSnackBar(R.string.warning_sip_multi_call);
                ((VoipActivity) getActivity()).release();
            }
            else if (!isFree ^ outgoing) {
                // Reached when isFree equals outgoing. For example, a free screen (isFree true)
                // with outgoing true gives false ^ true, which is true, so the screen and the
                // service disagree on the call type.
                showSnackBar(R.string.warning_sip_switch_call_type);
                ((VoipActivity) getActivity()).release();
            }
            else if (state == CallProgressType.CALL_IN && callProgressType == CallProgressType.CALL_OUT) {
                // The service state is compared with CallProgressType.CALL_IN here, so an incoming
                // service call cannot be shown on an outgoing screen.
                showSnackBar(R.string.warning_sip_conflict_in_out);
                ((VoipActivity) getActivity()).release();
            }
            else {
                // Both the number and the SIP id become the service's id.
                callNumber = sipId;
                callSipId = sipId;
                this.isSpeaker = isSpeaker;
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // The service's speaker state also sets the local audio route and the proximity
                // lock.
                audioManager.setSpeakerphoneOn(isSpeaker);
                enableProximityLock(!isSpeaker);

                this.isHold = isHold;
                this.isMute = isMute;
                // Consistent with the type check above: an outgoing service call is treated as
                // paid.
                isFree = !outgoing;
                currentStringInExpansionDialPad = dialpad;
                // Shifts the start time back by the elapsed time, so the duration continues from
                // the service's value.
                timeMilis = System.currentTimeMillis() - time;
                this.isBeginRinging = isBeginRinging;
                this.isAnswerPressed = isAnswerPressed;

                this.tempPhone = tempPhone;

                updateUI();
                updateButton();
                // An elapsed time of 0 means the call has not connected yet. Only an incoming call
                // the user already answered switches to the in-call panel, and the duration is not
                // started.
                if (time == 0) {
                    try {
                        if (callProgressType == CallProgressType.CALL_IN && isAnswerPressed) {
                            mCallWave.stop();
                            mCallFrame.setVisibility(View.GONE);
                            mActionFrame.setVisibility(View.VISIBLE);
                            mHold.setEnabled(true);
                        }
                    } catch (Exception e) {
                        AppLog.tagApp().detailError(e.toString());
                    }
                }
                else {
                    try {
                        AppLog.tagApp().detailWarning("resume");
                        mCallWave.stop();
                        // Setting timeMilis again just before the first tick keeps it aligned with
                        // the shown value. updateShow(time) shows the elapsed time at once, and
                        // the zero delay starts ticking immediately.
                        timeMilis = System.currentTimeMillis() - time;
                        mDuration.updateShow(time);
                        mHandler.postDelayed(runCountDownTimer, 0);
                        mCallFrame.setVisibility(View.GONE);
                        mActionFrame.setVisibility(View.VISIBLE);
                        mHold.setEnabled(true);
                    } catch (Exception e) {
                        AppLog.tagApp().detailError(e.toString());
                    }
                }
            }

        }

        /**
         * Places the actual SIP call once the call-out is cleared. Free calls dial callNumber
         * directly, and paid calls also pass tempPhone.
         */
        public void pjsipCallout() {
            updateUI();
            if (isFree) {
                ((VoipActivity) getActivity()).makeFreeCall(callNumber);
            }
            else {
                ((VoipActivity) getActivity()).makeCallOut(callNumber, tempPhone);
            }
        }

        public void pjsipConfirmed() {
            try {
                AppLog.tagApp().detailWarning("confirm yes");
                mCallWave.stop();
                // Timing restarts at confirmation, so the time spent connecting or ringing is not
                // counted in the duration.
                timeMilis = System.currentTimeMillis();
                mDuration.updateShow(0);
                mHandler.postDelayed(runCountDownTimer, 0);
                mCallFrame.setVisibility(View.GONE);
                mActionFrame.setVisibility(View.VISIBLE);
                mHold.setEnabled(true);
            } catch (Exception e) {
                AppLog.tagApp().detailError(e.toString());
            }
        }

        /**
         * Stops the wave, the duration ticks and any pending DTMF batch, and disables the in-call
         * buttons during the delay before the activity finishes. Failures are only logged.
         */
        public void pjsipEndCall() {
            try {
                mCallWave.stop();
                mHandler.removeCallbacks(runCountDownTimer);
                mHandler.removeCallbacks(dtmfRunable);

                mHold.setEnabled(false);
                mSpeaker.setEnabled(false);
                mMute.setEnabled(false);
                mEnd.setEnabled(false);
                mExpansionDialPad.setEnabled(false);
            } catch (Exception e) {
                AppLog.tagApp().detailError(e.getMessage());
            }
        }

        /**
         * Once set, later updateUI calls keep the outgoing status on "calling".
         */
        public void updateRinging() {
            isBeginRinging = true;
            mStatus.setText(R.string.voip_calling);
        }

        /**
         * Draws each toggle from its local flag. The close label is visible only while the dial
         * pad is open.
         */
        public void updateButton() {

            mMute.setPressedState(isMute);
            mHold.setPressedState(isHold);
            mSpeaker.setPressedState(isSpeaker);
            mExpansionDialPad.setPressedState(isShowExpansionDialPad);
            mCloseDialPad.setVisibility(isShowExpansionDialPad ? View.VISIBLE : View.GONE);
        }

        /**
         * Updates only the flags and the toggle visuals. It does not call the service or change
         * the AudioManager route.
         */
        public void updateHoldMuteSpeakerUIFromSipService(boolean isHold, boolean isMute, boolean isSpeaker) {
            this.isHold = isHold;
            mHold.setPressedState(isHold);
            this.isMute = isMute;
            mMute.setPressedState(isMute);
            this.isSpeaker = isSpeaker;
            mSpeaker.setPressedState(isSpeaker);
        }

        public int getCallProgressType() {
            return this.callProgressType;
        }

        /**
         * Created only on the outgoing path in onActivityCreated; null for other call types.
         */
        private MediaPlayer mediaPlayer = null;

        private Vibrator mVibrator = null;
        /**
         * Vibration pattern: 0 ms delay, 300 ms on, 1000 ms off, repeated from index 0.
         */
        private long[] ringingPattern = new long[]{0, 300, 1000};
        private Ringtone ringtone = null;
        private Uri notification = null;

        /**
         * Releasing frees the player, so the tone cannot restart afterwards.
         */
        private void stopMedia() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }

        /**
         * Cancels an outgoing call that has not connected. The stored make_call_reply id is tried
         * first, then callIdFromMakeCall, then callIdFromKeepAliveCall, each with code 2. The
         * provider is then cleared and the call released.
         */
        private void cancelCall() {
            PreferenceProvider sDefaultPreference = PreferenceProvider.getInstance(getContext(), "sip_pref");
            // A parsed reply is used without checking its id, unlike onDestroy.
            MakeCallReply makeCallReply = MakeCallReply.createFromJson(sDefaultPreference.getRKString("make_call_reply", ""));
            if (makeCallReply != null) {
                AppLog.tagApp().detailInfo("end call");
                new EndCallOperation(2, ByteStringUtils.walaDecodeToByteString(makeCallReply.getId())).fire();
            }
            else if (callIdFromMakeCall != null){
                new EndCallOperation(2, callIdFromMakeCall).fire();
            }
            else if (callIdFromKeepAliveCall != null){
                new EndCallOperation(2, callIdFromKeepAliveCall).fire();
            }
            else {
                AppLog.tagApp().detailError("all call id null ==> what?");
            }

            CallManager.getInstance().clearProvider();
            ((VoipActivity) getActivity()).release();
        }

        /**
         * Ends a connected call. The id comes from receive_new_call for incoming calls and from
         * make_call_reply otherwise, and the service's current duration is sent with it. The
         * fallback ids are sent with code 0 and no duration.
         */
        private void endCall() {
            String callId = null;

            PreferenceProvider sDefaultPreference = PreferenceProvider.getInstance(getContext(), "sip_pref");
            // Only CALL_IN reads the incoming entry. Every other type, CALL_NONE included, reads
            // the outgoing reply.
            if (callProgressType == CallProgressType.CALL_IN) {
                ReceiveNewCall receiveNewCall = ReceiveNewCall.createFromJson(sDefaultPreference.getRKString("receive_new_call", ""));
                if (receiveNewCall == null) {
                    AppLog.tagApp().detailWarning("receiveNewCall null");
                }
                else {
                    callId = receiveNewCall.getId();
                }
            }
            else {
                MakeCallReply makeCallReply = MakeCallReply.createFromJson(sDefaultPreference.getRKString("make_call_reply", ""));
                if (makeCallReply == null) {
                    AppLog.tagApp().detailWarning("makeCallReply null");
                }
                else {
                    callId = makeCallReply.getId();
                }
            }
            // Failures here, including an unbound service (null), leave the duration at 0.
            long duration = 0;
            try {
                duration = ((VoipActivity) getActivity()).mIRemoteService.getCurrentDuration();
            } catch (Exception e) {
                AppLog.tagApp().detailError(e.getMessage());
            }

            // Only the stored id is sent together with the duration.
            if (callId != null) {
                new EndCallOperation(0, ByteStringUtils.walaDecodeToByteString(callId), duration).fire();
            }
            else if (callIdFromMakeCall != null){
                new EndCallOperation(0, callIdFromMakeCall).fire();
            }
            else if (callIdFromKeepAliveCall != null){
                new EndCallOperation(0, callIdFromKeepAliveCall).fire();
            }
            else {
                AppLog.tagApp().detailError("all call id null ==> what???");
            }

            // The provider is cleared before release, which also closes the screen.
            CallManager.getInstance().clearProvider();
            ((VoipActivity) getActivity()).release();
        }


        /**
         * Rejects an incoming call with code 3. It uses the stored incoming id, then the two
         * fallback ids, then closes the screen directly without calling release on the service.
         */
        private void reject() {
            PreferenceProvider sDefaultPreference = PreferenceProvider.getInstance(getContext(), "sip_pref");
            ReceiveNewCall receiveNewCall = ReceiveNewCall.createFromJson(sDefaultPreference.getRKString("receive_new_call", ""));
            if (receiveNewCall != null) {
                new EndCallOperation(3, ByteStringUtils.walaDecodeToByteString(receiveNewCall.getId())).fire();
            }
            else if (callIdFromMakeCall != null){
                new EndCallOperation(3, callIdFromMakeCall).fire();
            }
            else if (callIdFromKeepAliveCall != null){
                new EndCallOperation(3, callIdFromKeepAliveCall).fire();
            }
            else{
                AppLog.tagApp().detailError("callIdFromMakeCall null ==> what?");
            }

            ((VoipActivity) getActivity()).finishWhenEndCall();
        }

        /**
         * Answers through CallManager and switches to the in-call controls. The status stays
         * "connecting" until pjsipConfirmed hides it behind the duration.
         */
        private void answer() {
            CallManager.getInstance().callAnswer();
            mCallFrame.setVisibility(View.GONE);
            mActionFrame.setVisibility(View.VISIBLE);
            mHold.setEnabled(true);
            mStatus.setText(R.string.voip_connecting);
        }

        /**
         * Safe to call repeatedly. The ringtone is stopped only while it plays, and the vibrator
         * is cancelled once and then set to null.
         */
        private void endRingAndTone() {
            notification = null;
            if (ringtone != null) {
                if (ringtone.isPlaying()) {
                    ringtone.stop();
                }
            }

            if (mVibrator != null) {
                mVibrator.cancel();
                mVibrator = null;
            }
        }

        /**
         * App bus handlers run on the main thread. Most end events release the call through the
         * service; callee rejection and SIP registration errors close the screen directly.
         */
        private final CallSubscriber callSubscriber = new CallSubscriber() {

            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onCallService(CallServiceEvent event) {
                AppLog.tagApp().e("RUN process: " + event.getId());
                // The id of the running call process is kept in the app preferences under
                // "call_process_id".
                AppPrefManager.getInstance().setInt("call_process_id", event.getId());
            }

            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onCallEnd(CallEndEvent event) {
                ((VoipActivity) getActivity()).release();
            }

            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onCalleeRejected(CalleeRejectedEvent event) {
                ((VoipActivity) getActivity()).finishWhenEndCall();
            }

            // The callee answered an outgoing call: the tone and ringing stop, the timeout is
            // cancelled, and the SIP call is placed through inviteAndCallOut.
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onCalleeAccepted(CalleeAcceptedEvent event) {
                stopMedia();
                endRingAndTone();
                ((VoipActivity) getActivity()).removeRunnableTimeOut();
                ((VoipActivity) getActivity()).inviteAndCallOut();
            }

            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onCallerCanceled(CallerCanceledEvent event) {
                ((VoipActivity) getActivity()).release();
            }

            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onCallTimeOut(CallTimeOutEvent event) {
                ((VoipActivity) getActivity()).release();
            }

            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onOtherCalleeAccepted(OtherCalleeAcceptedEvent event) {
                ((VoipActivity) getActivity()).release();
            }

            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onOtherCalleeRejected(OtherCalleeRejectedEvent event) {
                ((VoipActivity) getActivity()).release();
            }

            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onRegisterSipError(RegisterSipErrorEvent event) {
                ((VoipActivity) getActivity()).finishWhenEndCall();
            }

            // Answers through the service and cancels the no-answer timeout in autoAnswerActivity.
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onAutoAnswer(AutoAnswerEvent event) {
                AppLog.tagApp().detailError();
                ((VoipActivity) getActivity()).autoAnswerActivity();
            }

            // Marks "auto_answer" in the preferences, keeps the first call id as a fallback, and
            // restarts the keep-alive timer with the id carried by this event.
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onKeepCallAlive(KeepCallAliveEvent event) {
                PreferenceProvider sDefaultPreference = PreferenceProvider.getInstance(getContext(), "sip_pref");
                sDefaultPreference.setRKBoolean("auto_answer", true);
                if (callIdFromMakeCall == null) {
                    callIdFromMakeCall = event.getCallId();
                }
                ((VoipActivity)getActivity()).keepCallAlive(event.getCallId());
            }

            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onKeepAliveCallReply(KeepAliveCallReplyEvent event) {
                // Only the first reply's id is kept; later replies do not replace it.
                if (callIdFromKeepAliveCall == null) {
                    callIdFromKeepAliveCall = event.getCallId();
                }
            }

            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onMakeCallError(MakeCallErrorEvent event) {
                ((VoipActivity) getActivity()).release();
            }

            // Switches the screen to a paid call-out. isFree becomes false and the number comes
            // from the event, then the timeout is cancelled and the call is placed.
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onCallOut(CallOutEvent event) {
                stopMedia();
                endRingAndTone();
                isFree = false;
                callNumber = event.getTel();
                ((VoipActivity) getActivity()).removeRunnableTimeOut();
                ((VoipActivity) getActivity()).inviteAndCallOut();
            }

            // A busy callee only shows a toast; the call screen stays open.
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onCalleeBusy(CalleeBusyEvent event) {
                Toast.makeText(getContext(), getString(R.string.str_callee_busy), Toast.LENGTH_SHORT).show();
            }

        };

    }
    /****************************************** Call in/out **********************************************************************************/

    private void autoAnswerActivity() {
        // Sets the "calling" flag, then answers through the service and cancels the timeout. If
        // the service is not bound, only the flag is set, and any failure ends the call.
        try {
            PreferenceProvider sDefaultPreference = PreferenceProvider.getInstance(getBaseContext(), "sip_pref");
            sDefaultPreference.setRKBoolean("calling", true);
            if (mIRemoteService != null) {
                mIRemoteService.answerCall();
                removeRunnableTimeOut();
            }
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.toString());
            finishWhenEndCall();
        }
    }

    private void keepCallAlive(final ByteString callId) {
        // Sends a keep-alive for callId immediately and then every 2000 ms until timer is
        // cancelled in onDestroy or replaced by a later call.
        if (timer != null) {
            // Cancelling the earlier timer keeps at most one keep-alive loop running.
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // java.util.Timer runs this task on its own background thread, not on the main
                // thread.
                new KeepAliveCallOperation(callId).fire();
            }
        };
        // A delay of 0 sends the first keep-alive at once, then one every 2000 ms.
        timer.schedule(timerTask, 0, 2000);
    }

    /**
     * call out exactly
     */
    private void inviteAndCallOut() {
        // Posted to the UI thread because it is also reached from event handlers and needs the
        // fragment.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VoipFragment fragment = ((VoipFragment) getSupportFragmentManager().findFragmentById(android.R.id.content));
                // Only an outgoing screen places the SIP call.
                if (fragment != null && fragment.getCallProgressType() == CallProgressType.CALL_OUT) {
                    AppLog.tagSip().detailWarning();
                    fragment.pjsipCallout();
                }
                else {
                    AppLog.tagSip().detailError("[SIP] VoipActivity call out fail");
                    // An incoming screen is left as it is. Any other type closes the screen. When
                    // there is no fragment, the failure is only logged.
                    if (fragment != null && fragment.getCallProgressType() != CallProgressType.CALL_IN) {
                        finishWhenEndCall();
                    }
                }
            }
        });
    }

    /**
     * Integer call types passed in the CALL_TYPE extra and compared with the service's state in
     * pjsipResumeCurrent.
     */
    public static final class CallProgressType {
        public static final int CALL_NONE = 0;
        public static final int CALL_OUT = 1;
        public static final int CALL_IN = 2;
        public static final int CALL_OUT_PAID = 3;
    }
}
