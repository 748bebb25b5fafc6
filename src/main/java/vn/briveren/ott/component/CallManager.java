/*
 * Starts voice calls by preparing state in the "sip_pref" PreferenceProvider file and then
 * launching VoipActivity and SipService. outGoingCall is the entry point for dialing: it
 * normalizes the numbers and shows a CallSelectedDialog whose callbacks lead to callFree (an A2A
 * MakeCall) or to callOut (A2P, optionally through a chosen temp phone). Each outgoing path first
 * refuses to go on while the main preferences show a GSM call flagged within the last hour.
 * Otherwise it stores the serialized MakeCall, blanks the reply and incoming slots, sets calling
 * to false, opens the call screen and starts the service. callIn only opens the screen for an
 * incoming call, callAnswer accepts the stored incoming call, and clearProvider resets every
 * sip_pref key these methods use.
 */
package vn.briveren.ott.component;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.call.MakeCall;
import vn.briveren.ott.model.call.ReceiveNewCall;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.operation.call.AcceptCallOperation;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.sip.service.SipService;
import vn.briveren.ott.sip.ui.VoipActivity;
import vn.briveren.ott.utils.dialog.CallSelectedDialog;
import vn.briveren.ott.utils.dialog.NotificationDialog;
import vn.briveren.ott.utils.dialog.TempPhoneSelectDialog;
import vn.jalvaro.core.move.Component;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class CallManager extends Component {

    /**
     * Intent extra keys read by VoipActivity. callIn sets CALL_TYPE to 2, and every outgoing
     * launch sets it to 1.
     */
    public static final String SIP_TEMPPHONE = "sip_tempphone";
    public static final String CALL_SIPID = "call-sipid";
    public static final String CALL_NUMBER = "call-number";
    public static final String CALL_TYPE = "call-type";
    public static final String CALL_START = "call-start";
    public static final String CALL_FREE = "call-free";
    /**
     * Kept for the component's lifetime to open preference files and start activities. Every
     * method that uses it, except callAnswer and clearProvider, returns early when it is null.
     */
    private Context context;

    public static CallManager getInstance() {
        return getInstance(CallManager.class);
    }

    public CallManager(Context context) {
        this.context = context;
    }

    /**
     * If context, callerSipId or callNumber is missing, the method only logs and returns.
     * tempPhone may be null or empty and is passed through as an extra.
     */
    public void callIn(String callerSipId, String callNumber, String tempPhone) {
        if (context == null || StringUtils.isEmpty(callerSipId) || StringUtils.isEmpty(callNumber)) {
            AppLog.tagApp().detailError("something null");
            return;
        }

        AppLog.tagSip().v("[SIP] incoming call from " + callerSipId + " tempPhone " + tempPhone);

        Intent callInIntent = new Intent(context, VoipActivity.class);
        callInIntent.putExtra(CALL_TYPE, 2);
        callInIntent.putExtra(CALL_NUMBER, callNumber);
        callInIntent.putExtra(CALL_SIPID, callerSipId);
        callInIntent.putExtra(SIP_TEMPPHONE, tempPhone);
        // NEW_TASK is required to start an activity from a context that is not an Activity.
        // EXCLUDE_FROM_RECENTS and NO_HISTORY keep the call screen out of the recents list and
        // drop it from the back stack once the user leaves it.
        callInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callInIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        callInIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(callInIntent);
    }

    /**
     * Free call without a workspace code. It follows the same steps as the roomId overload but
     * skips setWorkspaceCode and sends no temp phone extra, with CALL_FREE set to true.
     */
    public void callFree(String number, String callNumber, FragmentManager fragmentManager) {
        if (context == null || StringUtils.isEmpty(number) || StringUtils.isEmpty(callNumber)) {
            AppLog.tagApp().detailError("something null");
            AppBusManager.instance().post(new SnackBarEvent(R.string.system_error));
            return;
        }

        final PreferenceProvider mainPref = PreferenceProvider.getInstance(context);
        // When no time was stored the default is now, so a gsm_call flag set without a time counts
        // as recent and still blocks the call.
        final long gsmCallTime = mainPref.getRKLong("gsm_call_time", System.currentTimeMillis());
        // Example: a GSM call flagged 30 minutes ago gives 1,800,000 ms, which is below the
        // 3,600,000 ms (one hour) limit, so only the warning dialog is shown. At 2 hours the gap
        // is 7,200,000 ms and the call goes ahead.
        if (mainPref.getRKBoolean("gsm_call", false) &&
                (System.currentTimeMillis() - gsmCallTime < 3600000L)) {
            // notify calling
            NotificationDialog.init(context.getString(R.string.call_cancel_when_gsm_call_existed_warning), null).show(fragmentManager, "notify");
        } else {
            final PreferenceProvider sipPref = PreferenceProvider.getInstance(context, "sip_pref");

            MakeCall makeCall = new MakeCall(CommModel.Call.Type.A2A);
            makeCall.setTel(number);
            // The request is stored before the call screen and SipService start. The reply and
            // incoming-call slots are blanked so that values left from an earlier call do not sit
            // beside the new request.
            sipPref.setRKString("make_call", makeCall.toString());
            sipPref.setRKString("make_call_reply", "");
            sipPref.setRKString("receive_new_call", "");
            sipPref.setRKBoolean("calling", false);

            Intent outgoingCallWindow = new Intent(context, VoipActivity.class);
            outgoingCallWindow.putExtra(CALL_TYPE, 1);
            outgoingCallWindow.putExtra(CALL_NUMBER, callNumber);
            outgoingCallWindow.putExtra(CALL_SIPID, number);
            outgoingCallWindow.putExtra(CALL_FREE, true);
            outgoingCallWindow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            outgoingCallWindow.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            outgoingCallWindow.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            outgoingCallWindow.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(outgoingCallWindow);
            SipService.startSipService(context);
        }
    }

    /**
     * Same as the two-number callFree, except that the MakeCall also carries roomId as its
     * workspace code. roomId is not checked for being empty.
     */
    public void callFree(String number, String callNumber, String roomId, FragmentManager fragmentManager) {
        if (context == null || StringUtils.isEmpty(number) || StringUtils.isEmpty(callNumber)) {
            AppLog.tagApp().detailError("something null");
            AppBusManager.instance().post(new SnackBarEvent(R.string.system_error));
            return;
        }

        final PreferenceProvider mainPref = PreferenceProvider.getInstance(context);
        final long gsmCallTime = mainPref.getRKLong("gsm_call_time", System.currentTimeMillis());
        if (mainPref.getRKBoolean("gsm_call", false) &&
                (System.currentTimeMillis() - gsmCallTime < 3600000L)) {
            // notify calling
            NotificationDialog.init(context.getString(R.string.call_cancel_when_gsm_call_existed_warning), null).show(fragmentManager, "notify");
        } else {
            final PreferenceProvider sipPref = PreferenceProvider.getInstance(context, "sip_pref");

            MakeCall makeCall = new MakeCall(CommModel.Call.Type.A2A);
            makeCall.setTel(number);
            makeCall.setWorkspaceCode(roomId);
            sipPref.setRKString("make_call", makeCall.toString());
            sipPref.setRKString("make_call_reply", "");
            sipPref.setRKString("receive_new_call", "");
            sipPref.setRKBoolean("calling", false);

            Intent outgoingCallWindow = new Intent(context, VoipActivity.class);
            outgoingCallWindow.putExtra(CALL_TYPE, 1);
            outgoingCallWindow.putExtra(CALL_NUMBER, callNumber);
            outgoingCallWindow.putExtra(CALL_SIPID, number);
            outgoingCallWindow.putExtra(CALL_FREE, true);
            outgoingCallWindow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            outgoingCallWindow.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            outgoingCallWindow.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            outgoingCallWindow.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(outgoingCallWindow);
            SipService.startSipService(context);
        }
    }

    /**
     * Paid (A2P) call flow. Unlike the free calls, it sets CALL_FREE to false and passes tempPhone
     * as SIP_TEMPPHONE; the three-argument overload fills tempPhone from AppPrefManager.
     */
    public void callOut(String number, String callNumber, String tempPhone, FragmentManager fragmentManager) {
        if (context == null || StringUtils.isEmpty(number) || StringUtils.isEmpty(callNumber)) {
            AppLog.tagApp().detailError("something null");
            AppBusManager.instance().post(new SnackBarEvent(R.string.system_error));
            return;
        }

        final PreferenceProvider mainPref = PreferenceProvider.getInstance(context);
        final long gsmCallTime = mainPref.getRKLong("gsm_call_time", System.currentTimeMillis());
        if (mainPref.getRKBoolean("gsm_call", false) &&
                (System.currentTimeMillis() - gsmCallTime < 3600000L)) {
            // notify calling
            NotificationDialog.init(context.getString(R.string.call_cancel_when_gsm_call_existed_warning), null).show(fragmentManager, "notify");
        } else {
            final PreferenceProvider sipPref = PreferenceProvider.getInstance(context, "sip_pref");

            MakeCall makeCall = new MakeCall(CommModel.Call.Type.A2P);
            makeCall.setTel(number);
            sipPref.setRKString("make_call", makeCall.toString());
            sipPref.setRKString("make_call_reply", "");
            sipPref.setRKString("receive_new_call", "");
            sipPref.setRKBoolean("calling", false);

            Intent outgoingCallWindow = new Intent(context, VoipActivity.class);
            outgoingCallWindow.putExtra(CALL_TYPE, 1);
            outgoingCallWindow.putExtra(CALL_NUMBER, callNumber);
            outgoingCallWindow.putExtra(CALL_SIPID, number);
            outgoingCallWindow.putExtra(CALL_FREE, false);
            outgoingCallWindow.putExtra(SIP_TEMPPHONE, tempPhone);
            outgoingCallWindow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            outgoingCallWindow.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            outgoingCallWindow.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            outgoingCallWindow.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(outgoingCallWindow);
            SipService.startSipService(context);
        }
    }

    /**
     * Passes the id string stored in AppPrefManager as the temp phone. That string is empty when
     * the key was never set.
     */
    public void callOut(String number, String callNumber, FragmentManager fragmentManager) {
        if (AppPrefManager.getInstance() == null) {
            AppLog.tagApp().detailError("AppPrefManager.getInstance() null");
            AppBusManager.instance().post(new SnackBarEvent(R.string.system_error));
            return;
        }

        callOut(number, callNumber, AppPrefManager.getInstance().getString(AppPrefManager.VIETTALK_ID), fragmentManager);
    }

    /**
     * Returns the dialog it showed. It returns null when input is missing, and also when the GSM
     * check blocks the call, in which case the warning dialog is shown instead.
     */
    public CallSelectedDialog outGoingCall(String number, String callNumber, final FragmentManager fragmentManager, boolean visibleFreeCall) {
        if (context == null || StringUtils.isEmpty(number) || StringUtils.isEmpty(callNumber)) {
            AppLog.tagApp().detailError("something null");
            return null;
        }

        // This runs before the GSM check, so SipService's GSM receiver is enabled even when the
        // call is then refused.
        SipService.enableZootaGSMReceiver(context);

        // Example: a number of "+123" becomes "123" and is used as the SIP id, while a callNumber
        // of "123" becomes "+123" and is passed as CALL_NUMBER.
        if (number.startsWith("+")) {
            number = number.substring(1);
        }
        if (!callNumber.startsWith("+")) {
            callNumber = "+" + callNumber;
        }

        final PreferenceProvider mainPref = PreferenceProvider.getInstance(context);
        final long gsmCallTime = mainPref.getRKLong("gsm_call_time", System.currentTimeMillis());
        if (mainPref.getRKBoolean("gsm_call", false) &&
                (System.currentTimeMillis() - gsmCallTime < 3600000L)) {
            // notify calling
            NotificationDialog.init(context.getString(R.string.call_cancel_when_gsm_call_existed_warning), null).show(fragmentManager, "notify");
        } else {

            final PreferenceProvider sipPref = PreferenceProvider.getInstance(context, "sip_pref");
            // Reads the current profile id from SessionManager, so a session with a profile must
            // exist at this point.
            sipPref.setRKString("sip_uid", SessionManager.getInstance().getProfile().getId());

            // Copied into final locals so the anonymous listeners can capture the values after the
            // parameters were reassigned above.
            final String sipIdValue = number;
            final String phoneNumberValue = callNumber;

            // callout
            CallSelectedDialog dialog = CallSelectedDialog.init(new CallSelectedDialog.CallSelectedListener() {
                @Override
                public void onFreeCall() {
                    CallManager.getInstance().callFree(sipIdValue, phoneNumberValue, fragmentManager);
                }

                @Override
                public void onCallOut() {
                    // When ChatManager knows at least one temp phone, the user picks between the
                    // default three-argument callOut and a temp number. Otherwise the default
                    // callOut runs directly.
                    if (ChatManager.getInstance().getTempPhoneHashMap().size() > 0) {
                        TempPhoneSelectDialog.init("", false, new TempPhoneSelectDialog.OnSelectDialogAction() {
                            @Override
                            public void onSelectZoota() {
                                CallManager.getInstance().callOut(sipIdValue, phoneNumberValue, fragmentManager);
                            }

                            @Override
                            public void onSelectTemp(TempPhone tempPhone) {
                                CallManager.getInstance().callOut(sipIdValue, phoneNumberValue, tempPhone.getNumber(), fragmentManager);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }).show(fragmentManager, "temp phone selector");
                    } else {
                        CallManager.getInstance().callOut(sipIdValue, phoneNumberValue, fragmentManager);
                    }
                }

                @Override
                public void onCancel() {

                }
            }, visibleFreeCall);
            dialog.show(fragmentManager, "call-selected");
            return dialog;
        }
        return null;
    }

    /**
     * Accepts the incoming call saved under receive_new_call. The outgoing request slots are
     * cleared and calling is set to true before the stored message is parsed, so calling stays
     * true even when parsing yields null and only an error is logged.
     */
    public void callAnswer() {
        final PreferenceProvider sipPref = PreferenceProvider.getInstance(context, "sip_pref");
        sipPref.setRKString("make_call", "");
        sipPref.setRKString("make_call_reply", "");
        String message = sipPref.getRKString("receive_new_call", "");
        sipPref.setRKBoolean("calling", true);

        ReceiveNewCall receiveNewCall = ReceiveNewCall.createFromJson(message);
        if (receiveNewCall != null) {
            // The stored call id is converted with ByteStringUtils.walaDecodeToByteString, and the
            // accept operation is started with fire.
            AcceptCallOperation op = new AcceptCallOperation(ByteStringUtils.walaDecodeToByteString(receiveNewCall.getId()));
            op.fire();
        } else {
            AppLog.tagApp().detailError("receiveNewCall null");
        }
    }

    /**
     * Resets the sip_pref keys written by the other methods, plus callee_id, call_session_id and
     * auto_answer. Strings become empty and flags become false.
     */
    public void clearProvider() {
        final PreferenceProvider sipPref = PreferenceProvider.getInstance(context, "sip_pref");
        sipPref.setRKString("make_call", "");
        sipPref.setRKString("make_call_reply", "");
        sipPref.setRKString("receive_new_call", "");
        sipPref.setRKString("callee_id", "");
        sipPref.setRKString("call_session_id", "");
        sipPref.setRKBoolean("calling", false);
        sipPref.setRKBoolean("auto_answer", false);
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void start() {

    }

    @Override
    protected void stop() {

    }



}
