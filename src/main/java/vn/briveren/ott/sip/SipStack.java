/*
 * Wraps the pjsua native SIP stack in a process-wide singleton that registers one account, places
 * free and paid outgoing calls, accepts incoming calls, and drives answer, hold, mute, DTMF and
 * teardown. The anonymous PjsuaAppCallback receives registration, incoming-call and call-state
 * events from pjsua. It updates the same mutable fields (current call id, sipState, sipRole,
 * dialed and normalized numbers, temp phone) that the public call methods set when a call starts.
 * A call is closed by release(), decline() or the disconnected branch of onCallState; each
 * broadcasts a call-log entry through SipCallLogMonitor and notifies ISipServiceCallback.
 * setExtraSetting clears the per-call UI flags when a call is prepared and when it ends.
 */
package vn.briveren.ott.sip;

import android.content.Context;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.pjsip.pjsua.PjsuaAppCallback;
import org.pjsip.pjsua.onCallParam;
import org.pjsip.pjsua.onIncomingCallParam;
import org.pjsip.pjsua.onRegStateParam;
import org.pjsip.pjsua.pjsua;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.CallManager;
import vn.briveren.ott.model.call.ReceiveNewCall;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.pubsub.event.RegisterSipErrorEvent;
import vn.briveren.ott.sip.service.ISipServiceCallback;
import vn.briveren.ott.sip.service.SipCallLogMonitor;
import vn.briveren.ott.sip.service.SipDataBundle;
import vn.briveren.ott.sip.service.SipService;
import vn.briveren.ott.sip.service.SipServiceNotification;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.StringUtils;

@SuppressWarnings("ALL")
public class SipStack {

    /**
     * Created by the first getSipStack call and then kept for the process;
     * getCurrentInstanceIfExisted returns null until that first call.
     */
    private static SipStack instance;

    /**
     * Values stored in the sipState field. onCallState compares pjsua's own state numbers (1, 3,
     * 5, 6) in a local variable, which is a separate scale from these constants.
     */
    public static class SipState {
        public static final int NULL = 0;
        public static final int OUT_GOING_CALL = 1;
        public static final int INCOMING_CALL = 2;
        public static final int CONFIRMED = 3;
        public static final int RELEASE = 4;
        public static final int DECLINE = 5;
        public static final int DISCONNECTED = 6;
    }

    /**
     * In the shown code, only ERROR_CALL_DISCONNECTED is sent, as the first argument of
     * ISipServiceCallback.error, alongside the SIP status code.
     */
    public static class SipClientErrorCode {
        public final static int SIP_NOT_INIT = 0;
        public final static int ERROR_REG = 1;
        public final static int ERROR_CALL = 2;
        public final static int ERROR_ANSWER = 3;
        public final static int ERROR_MUTE = 4;
        public final static int ERROR_HOLD = 5;
        public final static int ERROR_SPEAKER = 6;
        public final static int ERROR_HANGUP = 7;
        public final static int ERROR_CALL_NULL = 8;
        public final static int ERROR_DTMF = 9;
        public final static int ERROR_CALL_DISCONNECTED = 10;
    }

    /**
     * Markers that delimit the temp phone and the session id inside the preferred-identity string.
     * buildSipUriPreferred writes this layout and onIncomingCall parses it back.
     */
    private final String TEMP_NUMBER = "temp_number=";
    private final String CALL_SESSION_ID = "&sid=";

    private OperationListener operationListener = null;

    private String uId = null;
    private String friendId = null;
    /**
     * -1 means no known call. Every pjsua call operation in this class (answer, release, hold,
     * DTMF, duration) is aimed at this id.
     */
    private int currentCallId = -1;
    private String sipUri = null;
    /**
     * Holds one of the SipState constants; callFree and callOut assign the literal 1, which equals
     * OUT_GOING_CALL.
     */
    private int sipState = SipState.NULL;
    // default
    private int sipRole = -1000;
    /**
     * True only after callOut; callFree and onIncomingCall clear it. getCallOutType turns it into
     * call-log type 3 or 2.
     */
    private boolean isCallOut = false;
    private int callProgressType = 0;// 0.null 1.out going 2.incoming
    /**
     * Persisted under "sip_id" when registration succeeds and restored in the constructor, so
     * unregister can act on an account that was registered by an earlier instance.
     */
    private int accId = -1;
    /**
     * Region used by PhoneNumberUtil to parse numbers that lack a leading plus; it is read once
     * from the default preferences in the constructor.
     */
    private String countryRegisterCode = "VN";
    private String mDialNumber = "";// number as dialed
    private String mSipId = "";// number without leading +
    /**
     * Set by callOut, parsed from the caller's preferred identity in onIncomingCall, and emptied
     * by callFree; it is passed to every call-log entry.
     */
    private String mTempPhone = "";

    /**
     * regSuccess and regLastTime feed shouldRegAgain only; isRegSuccess asks SipManagement instead
     * of reading this field.
     */
    private boolean regSuccess = false;
    private boolean regAccConfigSuccess = false;
    private long regLastTime = 0;
    /**
     * Per-call UI flags read through the getters below. setExtraSetting resets all of them at
     * prepare and at end.
     */
    private boolean beginRinging = false;
    private boolean answerPressed = false;
    private long timeStart = 0;
    private boolean isHold = false;
    private boolean isMute = false;
    private boolean isSpeaker = false;
    private String currentDialPadString = "";

    private SipManagement mSipManagement;
    private ISipServiceCallback sipServiceCallback;
    private SipStepListener mSipStepListener;
    private Context context;
    private final PreferenceProvider sp;

    /**
     * Event sink handed to SipManagement.init; pjsua invokes these methods for registration,
     * incoming-call and call-state changes.
     */
    private PjsuaAppCallback pjsuaAppCallback = new PjsuaAppCallback() {

        @Override
        public void onCallState(onCallParam prm) {
            // This local holds pjsua's state number and shadows the field of the same name, so the
            // SipStack state is reached as SipStack.this.sipState.
            int sipState = prm.getState();
            int role = prm.getRole();
            AppLog.tagSip().detailInfo("[SIP] onCallState " + sipState + "|" + role + "|" + currentCallId + "|" + prm.getId());
            try {
                if (sipState == 1 && role == 0) {// calling
                    // Recording the id here is what lets this call's later disconnect event pass
                    // the id check below.
                    currentCallId = prm.getId();
                } else if (sipState == 3 && role == 0) {// early
                    currentCallId = prm.getId();
                    beginRinging = true;

                    notifyToUI(sipState, role);
                } else if (sipState == 5) {// confirmed
                    SipStack.this.sipState = SipState.CONFIRMED;
                    if (mSipStepListener != null) {
                        mSipStepListener.onCall();
                    }
                    setExtraSetting(ExtraSettingState.ON_CALL);
                    notifyToUI(sipState, role);
                } else if (sipState == 6) {// disconnected
                    // Disconnects for other calls are dropped. For example, a call declined in
                    // onIncomingCall because of a recent GSM call never becomes currentCallId, so
                    // its end event stops here.
                    if (currentCallId != prm.getId()) return;

                    if (prm.getStatusCode() != 200) {
                        SipServiceNotification.sipCallStateError(context, prm.getStatusCode());
                    }

                    // On code 430 the call id is cleared but sipState and sipRole are kept, so
                    // isNeedRecallFor430 still sees role 0 with OUT_GOING_CALL. No log entry is
                    // written, and onEnd is not fired.
                    if (prm.getStatusCode() == 430) {
                        AppLog.tagSip().v("[SIP] call disconnect with special code " + prm.getStatusCode());
                        resetCallIdFor430();
                        if (mSipStepListener != null) {
                            mSipStepListener.onDelayFor430();
                        }
                    } else {
                        AppLog.tagSip().v("[SIP] call disconnect with code " + prm.getStatusCode());
                        // Codes of 400 and up, other than 487, 480 and 408, are reported as errors
                        // and logged directly, unless release() or decline() already logged the
                        // call. Those cases, those three codes and anything below 400 take the
                        // normal end path.
                        if (SipStack.this.sipState != SipState.RELEASE && SipStack.this.sipState != SipState.DECLINE && prm.getStatusCode() >= 400 && prm.getStatusCode() != 487 && prm.getStatusCode() != 480 && prm.getStatusCode() != 408) {
                            // Example: a paid outgoing call ending with 486 while sipState is
                            // OUT_GOING_CALL reports the error, then logs type 3 from uId to
                            // friendId. Ending with 487 would take the else path instead.
                            processError(prm.getStatusCode());
                            if (role == 1) {
                                // Role 1 is the value onIncomingCall stores. The incoming call is
                                // logged as type 1 when pjsua reports a positive duration and type
                                // 0 otherwise, from friendId to uId.
                                updateCallLog(getDuration() <= 0 ? 0 : 1, getDuration(), friendId, uId, getPhoneNumberForInsertLog(), mDialNumber, mTempPhone);
                            } else {
                                updateCallLog(getCallOutType(), getDuration(), uId, friendId, getPhoneNumberForInsertLog(), mDialNumber, mTempPhone);
                            }
                        } else {
                            // release() and decline() have already logged the call
                            if (SipStack.this.sipState != SipState.RELEASE && SipStack.this.sipState != SipState.DECLINE) {
                                if (role == 1) {
                                    // An incoming call that reached CONFIRMED is logged as type 1
                                    // with its duration; one that never connected is logged as
                                    // type 0 with zero duration.
                                    if (SipStack.this.sipState == SipState.CONFIRMED) {
                                        notifyToEndCall(1, getDuration(), friendId, uId, getPhoneNumberForInsertLog(), mDialNumber, mTempPhone);

                                    } else {
                                        notifyToEndCall(0, 0, friendId, uId, getPhoneNumberForInsertLog(), mDialNumber, mTempPhone);

                                    }
                                } else {
                                    notifyToEndCall(getCallOutType(), getDuration(), uId, friendId, getPhoneNumberForInsertLog(), mDialNumber, mTempPhone);

                                }
                            }

                            // The UI hears the disconnected state only on this path; the error
                            // path reports through processError instead.
                            notifyToUI(sipState, role);
                        }

                        // Both end paths return role, state and progress type to their idle
                        // values, then fire onEnd and clear the per-call flags.
                        SipStack.this.sipRole = -1000;
                        SipStack.this.sipState = SipState.DISCONNECTED;
                        callProgressType = 0;
                        if (mSipStepListener != null) {
                            mSipStepListener.onEnd();
                        }
                        setExtraSetting(ExtraSettingState.ON_END);
                    }

                }
            } catch (Exception e) {
            }
        }

        // Sends the SIP status code as the second argument of error(). Any exception from the
        // remote callback is swallowed, so a dead client cannot break the event thread.
        private synchronized void processError(int errorCode) {
            if (sipServiceCallback != null) {
                try {
                    AppLog.tagApp().detailError(errorCode);
                    sipServiceCallback.error(SipClientErrorCode.ERROR_CALL_DISCONNECTED, errorCode);
                } catch (Exception e) {
                }
            }
        }

        // Forwards pjsua's raw state number and role, not a SipState constant.
        private synchronized void notifyToUI(int sipState, int role) {
            if (sipServiceCallback != null) {
                try {
                    sipServiceCallback.notifyCallState(sipState, role);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onRegState(onRegStateParam prm) {
            AppLog.tagSip().detailWarning("[SIP] reg state: " + prm.getCode() + "|" + prm.getAccId());
            // Only status 200 counts as registered; any other code is treated as a failure.
            if (prm.getCode() == 200) {
                regSuccess = true;
                regLastTime = System.currentTimeMillis();
                accId = prm.getAccId();
                // Persisting the account id lets a later SipStack instance restore it in its
                // constructor and unregister it.
                sp.setRKInt("sip_id", prm.getAccId());
                SipServiceNotification.regSuccess(context);
                PreferenceProvider provider = PreferenceProvider.getInstance(context, "sip_pref");
                // When no "make_call" entry is stored, the pending incoming call saved as JSON is
                // started through CallManager. The "calling" flag keeps repeated registrations
                // from starting it twice. Otherwise the service callback is told to place the
                // pending outgoing call.
                if (StringUtils.isEmpty(provider.getRKString("make_call", ""))) {
                    provider.setRKString("make_call", "");
                    provider.setRKString("make_call_reply", "");

                    String receiveNewCallJson = provider.getRKString("receive_new_call", "");
                    ReceiveNewCall receiveNewCall = ReceiveNewCall.createFromJson(receiveNewCallJson);
                    if (receiveNewCall == null) {
                        AppLog.tagApp().detailError("receiveNewCall null");
                    } else {
                        if (!provider.getRKBoolean("calling", false)) {
                            provider.setRKBoolean("calling", true);
                            CallManager.getInstance().callIn(receiveNewCall.getCallerTel(), receiveNewCall.getCallerTel(), null);
                        }
                    }
                } else {
                    if (sipServiceCallback == null) {
                        AppLog.tagApp().detailError("sipServiceCallback null");
                    } else {
                        try {
                            sipServiceCallback.onRegisterSipSuccessAndMakeCallOperation();
                        } catch (RemoteException e) {
                            AppLog.tagApp().detailError(e.getMessage());
                        }
                    }
                }

            } else {
                // A failed registration stops the SIP service, shows an error notification, and
                // posts RegisterSipErrorEvent on the app bus.
                regSuccess = false;
                accId = -1;
                SipService.stopSipService(context);
                SipServiceNotification.regError(context, prm.getCode());
                AppBusManager.getInstance().post(new RegisterSipErrorEvent());
            }
        }

        @Override
        public void onStarted(String message) {
        }

        @Override
        public void onIncomingCall(onIncomingCallParam prm) {
            // Accepts a call only when the session id carried by the caller matches the stored
            // "call_session_id" and no GSM call is recent. It then normalizes the numbers, marks
            // the call INCOMING_CALL and asks the service to auto-answer.
            int callId = prm.getCallId();
            String phone = pjsua.sip_get_caller_number(callId);
            boolean sessionMatched = false;
            try {
                // "temp_number=<temp phone>&sid=<call session id>"
                String uriPreferredIdentity = pjsua.sip_get_pprefred_identity(callId);
                // Example: for "temp_number=123&sid=ab", indexTempPhone is 0 and indexSid is 15,
                // so mTempPhone is "123" and sid is "ab". A missing "&sid=" makes substring throw,
                // which leaves sessionMatched false.
                int indexTempPhone = uriPreferredIdentity.indexOf(TEMP_NUMBER);
                int indexSid = uriPreferredIdentity.indexOf(CALL_SESSION_ID);
                mTempPhone = uriPreferredIdentity.substring(indexTempPhone + TEMP_NUMBER.length(), indexSid);
                String sid = uriPreferredIdentity.substring(indexSid + CALL_SESSION_ID.length());
                PreferenceProvider provider = PreferenceProvider.getInstance(context, "sip_pref");
                String callSessionId = provider.getRKString("call_session_id", "");
                // An empty or mismatching id on either side unregisters the account and returns
                // without answering or declining the call.
                if (StringUtils.isEmpty(sid) || StringUtils.isEmpty(callSessionId) || !sid.equals(callSessionId)) {
                    AppLog.tagSip().detailError(mTempPhone + " incoming call but not me " + sid + " callSessionId " + callSessionId);
                    unregister();
                    return;
                } else {
                    AppLog.tagSip().detailError(mTempPhone + " incoming call ok ");
                }
                // Set only after the session check passes, so a later failure to parse a number no
                // longer rejects the call.
                sessionMatched = true;

                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                // The callee number is formatted as E.164 and stripped of spaces and the plus, so
                // it has the same shape as the normalized temp phone below.
                String number_ori = pjsua.sip_get_callee_number_ori(callId);
                Phonenumber.PhoneNumber number = phoneUtil.parse(number_ori, countryRegisterCode);
                number_ori = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164).replaceAll(" ", "");
                if (number_ori.startsWith("+")) {
                    number_ori = number_ori.substring(1);
                }

                // normalize, remove blank
                Phonenumber.PhoneNumber numberNormalize = phoneUtil.parse(mTempPhone, countryRegisterCode);
                mTempPhone = phoneUtil.format(numberNormalize, PhoneNumberUtil.PhoneNumberFormat.E164).replaceAll(" ", "");
                if (mTempPhone.startsWith("+")) {
                    mTempPhone = mTempPhone.substring(1);
                }
                // A temp phone equal to the callee's own number is cleared, so the call log then
                // carries an empty temp phone.
                if (mTempPhone != null && mTempPhone.equalsIgnoreCase(number_ori)) {
                    mTempPhone = "";
                }
                AppLog.tagSip().detailWarning("callId " + callId + " phone " + phone + " tempPhone " + mTempPhone + " oriPhone " + number_ori);
            } catch (Exception e) {
                AppLog.tagSip().detailError("[SIP] number_ori or number_temp crash " + e.getMessage());
            }
            if (!sessionMatched) {
                AppLog.tagSip().detailError("[SIP] incoming call without matching session id");
                unregister();
                return;
            }

            try {
                PreferenceProvider provider = PreferenceProvider.getInstance(context);
                long lastTime = provider.getRKLong("gsm_call_time", System.currentTimeMillis());
                // The GSM flag counts only if it was set within the last hour (60 * 60 * 1000 =
                // 3,600,000 ms). A missing timestamp defaults to now, so a flag without a time
                // counts as recent.
                boolean gsmCall = provider.getRKBoolean("gsm_call", false) && (System.currentTimeMillis() - lastTime < 60 * 60 * 1000);
                if (gsmCall) {
                    AppLog.tagSip().v("[SIP] incoming call but gsm call still existed " + phone);
                    buildSipUri(mDialNumber, true);
                    // DECLINE is set before declining, so the SipState-based checks treat the call
                    // as ended.
                    sipState = SipState.DECLINE;
                    int s = pjsua.sip_call_decline(callId);
                    AppLog.tagSip().detailInfo("[SIP] decline status " + s);
                    return;
                } else {
                    AppLog.tagSip().detailWarning("GSM is free - incoming call ok");
                }
            } catch (Exception e) {
                AppLog.tagSip().detailError("[SIP] cannot access provider");
            }

            // Role 1 marks the call as incoming for the logging branches in onCallState and
            // release.
            sipRole = 1;
            isCallOut = false;
            currentCallId = callId;

            AppLog.tagSip().detailInfo("[SIP] incoming call from " + phone);

            try {
                // The raw caller number is kept if parsing fails. On success, mDialNumber keeps
                // the leading plus and mSipId drops it.
                mDialNumber = phone;
                mSipId = phone;
                try {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber number = phoneUtil.parse(phone, countryRegisterCode);
                    mSipId = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164).replaceAll(" ", "");
                    mDialNumber = mSipId;
                    if (mSipId.startsWith("+")) {
                        mSipId = mSipId.substring(1);
                    }

                } catch (Exception e) {

                }
                buildSipUri(mDialNumber, true);
            } catch (Exception e) {
                AppLog.tagSip().e(e.toString());
            }

            // callProgressType 2 and onPrepareCall(2, false) mark an incoming call;
            // setExtraSetting then clears the flags left over from the previous call.
            sipState = SipState.INCOMING_CALL;
            callProgressType = 2;
            if (mSipStepListener != null) {
                mSipStepListener.onPrepareCall(2, isCallOut);
            }
            setExtraSetting(ExtraSettingState.ON_PREPARE);


            if (sipServiceCallback == null) {
                AppLog.tagApp().detailError("sipServiceCallback null");
            } else {
                try {
                    sipServiceCallback.autoAnswer();
                } catch (RemoteException e) {
                    AppLog.tagApp().detailError(e.getMessage());
                }
            }
        }

        @Override
        public void onStopped(int code) {
        }
    };

    /**
     * Lazy singleton; a Context is needed only for the first call, since later calls return the
     * instance already built.
     */
    public static SipStack getSipStack(Context context) {
        if (instance == null) {
            instance = new SipStack(context);
        }
        return instance;
    }

    public static SipStack getCurrentInstanceIfExisted() {
        return instance;
    }

    /**
     * Loads the country code and the persisted account id, then creates SipManagement and
     * registers pjsuaAppCallback with it.
     */
    private SipStack(Context context) {
        this.context = context;
        countryRegisterCode = PreferenceManager.getDefaultSharedPreferences(context).getString("country_code", "VN");
        sp = PreferenceProvider.getInstance(context, "sip_pref");
        accId = sp.getRKInt("sip_id", -1);
        if (mSipManagement == null) {
            mSipManagement = new SipManagement();
            mSipManagement.init(pjsuaAppCallback);
        }
    }

    /**
     * Packs one call-log entry and broadcasts it. callTime is the current millisecond clock minus
     * duration, with duration subtracted exactly as it is given.
     */
    private void updateCallLog(int callType, final int duration, String fromUid, String toUid, String phone, String dialNumber, String tempPhone) {
        SipDataBundle data = new SipDataBundle();
        data.callType = callType;
        data.duration = duration;
        data.callTime = System.currentTimeMillis() - duration;
        data.uidFrom = fromUid;
        data.uidTo = toUid;
        data.phoneNumberForInsertLog = phone;
        data.dialNumber = dialNumber;
        data.tempPhone = tempPhone;
        SipCallLogMonitor.broadcast(context, data);

        AppLog.tagApp().detailInfo("callEndLocalType "+callType+" duration "+duration+" time "+data.callTime+" from "+data.uidFrom+" to "+data.uidTo
        +" phone insert "+data.phoneNumberForInsertLog+" dialNumber "+data.dialNumber+" tempPhone "+tempPhone);
    }

    /**
     * Call-log type for calls this side placed: 3 after callOut, 2 after callFree.
     */
    private int getCallOutType() {
        if (isCallOut) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Has a side effect: a true result also resets sipState to NULL, so a second call right after
     * returns false.
     */
    public boolean isEndCall() {
        boolean isEndCall = (getSipState() == SipState.DECLINE
                || getSipState() == SipState.RELEASE
                || getSipState() == SipState.DISCONNECTED);
        if (isEndCall) {
            sipState = SipState.NULL;
        }
        return isEndCall;
    }

    public boolean isReparingCall() {
        return getSipState() == SipState.INCOMING_CALL ||
                getSipState() == SipState.OUT_GOING_CALL;
    }

    public boolean isHaveCall() {
        return getSipState() == SipState.INCOMING_CALL ||
                getSipState() == SipState.OUT_GOING_CALL ||
                getSipState() == SipState.CONFIRMED;
    }

    /**
     * True only while an outgoing call (role 0) is still OUT_GOING_CALL, which is the state the
     * 430 branch keeps.
     */
    public boolean isNeedRecallFor430() {
        return getSipRole() == 0 && getSipState() == SipState.OUT_GOING_CALL;
    }

    /**
     * Sends the registration request through SipManagement, creating it if destroy() cleared it.
     * The outcome arrives later in onRegState, so regAccConfigSuccess only means the request was
     * sent.
     */
    public void reg(String sipUsername, String sipPassword, String sipDomain, String sipServer, String uId) {
        this.uId = uId;
        if (mSipManagement == null) {
            mSipManagement = new SipManagement();
            mSipManagement.init(pjsuaAppCallback);
        }

        AppLog.tagApp().detailInfo("Reg Sip: name " + sipUsername + " domain " + sipDomain + " proxy " + sipServer + " user id " + this.uId);

        mSipManagement.reg(sipUsername, sipPassword, sipDomain, sipServer);

        regAccConfigSuccess = true;
    }

    /**
     * Clears both registration flags. It calls SipManagement only when an account id is known;
     * otherwise, or with no SipManagement, it returns -1.
     */
    public int unregister() {
        regSuccess = false;
        regAccConfigSuccess = false;
        if (accId >= 0) {
            int result = -1;
            if (mSipManagement != null) {
                result = mSipManagement.unreg(accId);
            }
            accId = -1;
            return result;

        }
        return -1;
    }

    /**
     * Drops SipManagement after destroying it, so isRegSuccess returns false until reg() builds a
     * new one.
     */
    public int destroy() {

        if (mSipManagement != null) {
            int result = mSipManagement.destroy();
            mSipManagement = null;
            return result;
        }

        return -1;
    }

    public void releaseCallback() {
        if (mSipManagement != null) {
            mSipManagement.releaseCallback();
        }
    }

    /**
     * Free call to an internal number: the SIP URI drops any leading plus and carries an empty
     * temp phone.
     */
    public int callFree(String phoneNumber) {
        AppLog.tagSip().detailWarning("[SIP] call free for " + currentCallId + " with state " + pjsua.sip_call_is_active(currentCallId));
        // If the current call is still active, 0 is returned without dialing, and the call id,
        // progress type and per-call flags are left as they are.
        if (currentCallId >= 0) {
            if (pjsua.sip_call_is_active(currentCallId)) {
                return 0;
            }
        }
        try {
            isCallOut = false;
            sipRole = 0;
            // The literal 1 equals SipState.OUT_GOING_CALL.
            sipState = 1;
            mDialNumber = phoneNumber;
            mSipId = phoneNumber;
            mTempPhone = "";
            if (mSipId.startsWith("+")) {
                mSipId = mSipId.substring(1);
            }

            AppLog.tagSip().detailWarning("[SIP] make free call to " + mDialNumber);

            return pjsua.sip_make_free_call(buildSipUri(mDialNumber, true), buildSipUriPreferred(""));
        } finally {
            // The finally block runs even if pjsua throws. It reads the call id pjsua assigned and
            // fires onPrepareCall(1, false) before clearing the per-call flags.
            currentCallId = pjsua.sip_get_call_id();
            callProgressType = 1;
            if (mSipStepListener != null) {
                mSipStepListener.onPrepareCall(1, isCallOut);
            }
            setExtraSetting(ExtraSettingState.ON_PREPARE);
        }
    }

    /**
     * Paid outgoing call: the SIP URI is forced to start with a plus, and tempPhone is sent in the
     * preferred identity. It returns 0 without dialing while the current call is active.
     */
    public int callOut(String phoneNumber, String tempPhone) {
        AppLog.tagSip().detailWarning("[SIP] call paid for " + currentCallId + " with state " + pjsua.sip_call_is_active(currentCallId));
        if (currentCallId >= 0) {
            if (pjsua.sip_call_is_active(currentCallId)) {
                return 0;
            }
        }
        try {
            isCallOut = true;
            sipRole = 0;
            sipState = 1;
            mDialNumber = phoneNumber;
            mSipId = phoneNumber;
            mTempPhone = tempPhone;

            // Only mSipId, the log number, is normalized to E.164 without a plus; mDialNumber
            // keeps the number as passed, and a parse failure leaves both raw.
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, countryRegisterCode);
                mSipId = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164).replaceAll(" ", "");
                if (mSipId.startsWith("+")) {
                    mSipId = mSipId.substring(1);
                }
            } catch (Exception e) {
                AppLog.tagSip().e(e.toString());
            }

            AppLog.tagSip().detailWarning("[SIP] out going call to " + mDialNumber + "|" + mDialNumber);

            // The raw phoneNumber, not mSipId, goes into the request URI, and the temp phone goes
            // into the preferred identity.
            return pjsua.sip_make_out_going_call(buildSipUri(phoneNumber, false), buildSipUriPreferred(tempPhone));
        } finally {
            currentCallId = pjsua.sip_get_call_id();
            callProgressType = 1;
            if (mSipStepListener != null) {
                mSipStepListener.onPrepareCall(1, isCallOut);
            }
            setExtraSetting(ExtraSettingState.ON_PREPARE);
        }
    }

    public void setSipServiceCallback(ISipServiceCallback sipServiceCallback) {
        this.sipServiceCallback = sipServiceCallback;
    }

    public void setSipStepListener(SipStepListener mSipStepListener) {
        this.mSipStepListener = mSipStepListener;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public int getCallId() {
        return currentCallId;
    }

    public String getPhoneNumber() {
        return mDialNumber;
    }

    public String getPhoneNumberForInsertLog() {
        return mSipId;
    }

    public String getTempPhone() {
        return mTempPhone;
    }

    /**
     * Reflects SipManagement's registration status, not the regSuccess field set in onRegState.
     */
    public boolean isRegSuccess() {
        if (mSipManagement != null) {
            return mSipManagement.isRegSuccess();
        }
        return false;
    }

    public boolean isRegAccConfigSuccess() {
        return regAccConfigSuccess;
    }

    /**
     * Asks pjsua about currentCallId, so the result depends on the call id still being set.
     */
    public int getDuration() {
        return pjsua.sip_get_duration_time(currentCallId);
    }

    /**
     * answerPressed is set only when the native answer call returns without throwing, whatever
     * status it returns.
     */
    public int answerCall() {
        int success = -1;
        try {
            success = pjsua.sip_call_answer(currentCallId);
            answerPressed = true;
        } catch (Exception e) {
            AppLog.tagSip().e("[SIP] answer" + e.toString());
        }
        return success;
    }

    /**
     * RELEASE is set before hanging up, so the disconnect event that follows skips logging. An
     * incoming call is always logged here as type 1, even if it never connected.
     */
    public int release() {
        int success = -1;
        try {
            sipState = SipState.RELEASE;
            success = pjsua.sip_call_release(currentCallId);

            if (sipRole == 1) {
                notifyToEndCall(1, getDuration(), friendId, uId, getPhoneNumberForInsertLog(), mDialNumber, mTempPhone);
            } else {
                notifyToEndCall(getCallOutType(), getDuration(), uId, friendId, getPhoneNumberForInsertLog(), mDialNumber, mTempPhone);
            }
        } catch (Exception e) {
            // On failure the client gets error(-1, -1) and -1 is returned; the finally block still
            // fires onEnd and clears the per-call flags.
            if (sipServiceCallback != null) {
                try {
                    sipServiceCallback.error(-1, -1);
                } catch (Exception ignored) {
                }
            }
            AppLog.tagSip().e("[SIP] release" + e.toString());
            return -1;
        } finally {
            if (mSipStepListener != null) {
                mSipStepListener.onEnd();
            }
            setExtraSetting(ExtraSettingState.ON_END);
        }

        return success;
    }

    /**
     * Full reset to NULL with no call id, in both the field and pjsua.
     */
    public void resetCallId() {
        currentCallId = -1;
        sipState = 0;
        pjsua.sip_set_call_id(-1);
    }

    /**
     * Unlike resetCallId, this keeps sipState so the 430 recall check can still match.
     */
    private void resetCallIdFor430() {
        currentCallId = -1;
        pjsua.sip_set_call_id(-1);
    }

    /**
     * isHold changes only when pjsua returns 0; any other status is passed back unchanged.
     */
    public int hold() {
        int success = pjsua.sip_call_hold(currentCallId);
        if (success == 0) {
            isHold = true;
        }
        return success;
    }

    public int unhold(){
        int success = pjsua.sip_call_unhold(currentCallId);
        if (success == 0) {
            isHold = false;
        }
        return success;
    }

    /**
     * The flag is stored before the native call, so setExtraSetting(ON_CALL) can reapply it once
     * the call connects.
     */
    public boolean mute(boolean isMute) {
        try {
            this.isMute = isMute;
            pjsua.sip_call_set_mute(isMute);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * DECLINE is set first so the following disconnect event skips logging. The call is logged as
     * type 0 with zero duration, from friendId to uId.
     */
    public int decline() {
        int success = -1;
        try {
            sipState = SipState.DECLINE;
            success = pjsua.sip_call_decline(currentCallId);
            notifyToEndCall(0, 0, friendId, uId, getPhoneNumberForInsertLog(), mDialNumber, mTempPhone);

        } catch (Exception e) {
            if (sipServiceCallback != null) {
                try {
                    sipServiceCallback.error(-1, -1);
                } catch (Exception ignored) {
                }
            }
            AppLog.tagSip().e("[SIP] decline" + e.toString());
            return -1;
        } finally {
            if (mSipStepListener != null) {
                mSipStepListener.onEnd();
            }
            setExtraSetting(ExtraSettingState.ON_END);
        }
        return success;
    }

    /**
     * Ends every pjsua call without touching sipState, the call id or the call log.
     */
    public void forceRelease() {
        pjsua.sip_call_release_all();
    }

    /**
     * Digits pile up for the whole call in currentDialPadString and are cleared only by
     * setExtraSetting at prepare or end.
     */
    public void sipCallPlayDigits(String digits) {
        currentDialPadString += digits;
        pjsua.sip_call_play_digits(currentCallId, digits);
    }

    public void sipCallPlayInfoDigits(String digits) {
        currentDialPadString += digits;
        pjsua.sip_call_play_info_digits(currentCallId, digits);
    }


    public int getNumberActiveCall() {
        return pjsua.sip_get_number_active_calls();
    }

    public boolean isCallOut() {
        return isCallOut;
    }

    public int getSipState() {
        return sipState;
    }

    public int getCallProgressType() {
        return callProgressType;
    }

    /**
     * ON_PREPARE and ON_END clear the same flags. ON_CALL stamps the start time and pushes the
     * stored mute flag to pjsua, so a mute chosen while ringing takes effect on connect.
     */
    private void setExtraSetting(ExtraSettingState state) {
        if (state == ExtraSettingState.ON_PREPARE) {
            beginRinging = false;
            answerPressed = false;
            timeStart = 0;
            isHold = false;
            isMute = false;
            isSpeaker = false;
            currentDialPadString = "";
        } else if (state == ExtraSettingState.ON_CALL) {
            timeStart = System.currentTimeMillis();
            mute(isMute);
        } else {
            beginRinging = false;
            answerPressed = false;
            timeStart = 0;
            isHold = false;
            isMute = false;
            isSpeaker = false;
            currentDialPadString = "";
        }
    }

    /**
     * Counted in milliseconds from the ON_CALL stamp; it is 0 before the call connects and after
     * it ends.
     */
    public long getCurrentDuration() {
        if (timeStart == 0) {
            return 0;
        }
        return System.currentTimeMillis() - timeStart;
    }

    public boolean isHold() {
        return isHold;
    }

    public boolean isMute() {
        return isMute;
    }

    /**
     * Only records the flag; no audio routing happens here.
     */
    public void setSpeaker(boolean isOn) {
        this.isSpeaker = isOn;
    }

    public boolean isSpeaker() {
        return isSpeaker;
    }

    public String getCurrentDialPadString() {
        return currentDialPadString;
    }

    public enum ExtraSettingState {
        ON_PREPARE, ON_CALL, ON_END
    }

    public boolean isBeginRinging() {
        return beginRinging;
    }

    public boolean isAnswerPressed() {
        return answerPressed;
    }

    public void updateFriendId(String friendId) {
        this.friendId = friendId;
    }

    /**
     * Writes the call-log entry first and then tells the service client the call ended; an
     * exception from the client is ignored.
     */
    private synchronized void notifyToEndCall(int callEndLocalType, int durationOnCall, String friendId, String uId, String sipId, String dialNumber, String tempNumber) {
        updateCallLog(callEndLocalType, durationOnCall, friendId, uId, sipId, dialNumber, tempNumber);
        if (sipServiceCallback != null) {
            try {
                sipServiceCallback.notifyEndCall();
            } catch (Exception e) {
            }
        }
    }

    public int getSipRole() {
        return sipRole;
    }

    /**
     * False only when the last successful registration happened under 5 minutes ago (300,000 ms).
     * For example, a success 2 minutes ago returns false, while a success 6 minutes ago, a
     * failure, or no success at all returns true.
     */
    public boolean shouldRegAgain() {
        return !(regSuccess && regLastTime != 0 && System.currentTimeMillis() - regLastTime < 5 * 60 * 1000);
    }

    /**
     * In the shown code, a call fires onPrepareCall, then onCall when confirmed, then onEnd; a
     * disconnect with code 430 fires onDelayFor430 instead of onEnd.
     */
    public interface SipStepListener {
        void onPrepareCall(int type, boolean isCallOut);

        void onCall();

        void onDelayFor430();

        void onEnd();
    }

    public interface OperationListener {
        void onRegisterSipSuccess();
    }

    /**
     * Internal numbers lose a leading plus and external ones gain one, so "+123" becomes "123"
     * when internal and "123" becomes "+123" when not. The result is also kept in the sipUri
     * field.
     */
    private String buildSipUri(String number, boolean internal) {
        String preNumber = number;
        if (internal) {
            if (preNumber.startsWith("+")) {
                preNumber = preNumber.substring(1);
            }
        } else {
            if (!preNumber.startsWith("+")) {
                preNumber = "+" + preNumber;
            }
        }
        sipUri = "<sip:" + preNumber + "@" + sp.getRKString("sip_domain", "sip.voip-service.example") + ";transport=tcp>";
        AppLog.tagSip().detailInfo("[SIP] call to " + sipUri);
        return sipUri;
    }

    // Builds <sip:temp_number=<national number>&sid=<call session id>@<domain>>
    private String buildSipUriPreferred(String tempNumber) {
        String preNumber = tempNumber;
        // The temp number is sent in national format without spaces, and a parse failure leaves it
        // raw. An empty temp number gives "temp_number=&sid=...", which onIncomingCall reads back
        // as an empty temp phone.
        if (!TextUtils.isEmpty(preNumber)) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber number = phoneUtil.parse(preNumber, countryRegisterCode);
                preNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).replaceAll(" ", "");
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }

        // The session id sent here is the value that the receiving side's onIncomingCall compares
        // with its own stored "call_session_id".
        String sid = PreferenceProvider.getInstance(context, "sip_pref").getRKString("call_session_id", "");

        sipUri = "<sip:" + TEMP_NUMBER + preNumber + "&"+ "sid=" + sid +"@" + sp.getRKString("sip_domain", "sip.voip-service.example") + ">";
        AppLog.tagSip().detailWarning("[SIP] uri tempPhone " + sipUri);
        return sipUri;
    }


}
