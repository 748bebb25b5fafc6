/*
 * Moves call data into the call history. broadcast wraps a SipDataBundle in an intent limited to
 * this app's package, and onReceive takes the bundle back out under the same key and forwards its
 * fields to updateCallLog. updateCallLogBackup builds a Call from whichever of two JSON records
 * saved under "sip_pref" exists, preferring the outgoing-call reply. It stores the call and adds a
 * CALL message to the other party's chat when there is one. Both static updaters are synchronized
 * on the class, so they never run at the same time.
 */
package vn.briveren.ott.sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Call;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.model.call.MakeCallReply;
import vn.briveren.ott.model.call.ReceiveNewCall;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.provider.CallProvider;
import vn.briveren.ott.provider.PreferenceProvider;

/**
 * Receives call data broadcasts and records them in the call log
 */

public class SipCallLogMonitor extends BroadcastReceiver {

    /**
     * Extra key shared by broadcast and onReceive; changing it on one side makes onReceive find no
     * bundle.
     */
    private static final String SIP_BUNDLE_DATA = "sip-bundle-data";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, missing extras or a missing bundle are all ignored without logging.
        if(intent != null) {
            Bundle extras = intent.getExtras();
            SipDataBundle sipDataBundle = null;
            if(extras != null) {
                sipDataBundle = extras.getParcelable(SIP_BUNDLE_DATA);
            }
            if(sipDataBundle != null) {
                updateCallLog(context, sipDataBundle.callType, sipDataBundle.duration, sipDataBundle.callTime, sipDataBundle.uidFrom, sipDataBundle.uidTo, sipDataBundle.phoneNumberForInsertLog, sipDataBundle.dialNumber, sipDataBundle.tempPhone);
            }
        }
    }

    public static void broadcast(Context context, SipDataBundle sipDataBundle) {
        // The package is set, so only receivers in this app whose filter has this action get the
        // bundle.
        Intent intent = new Intent("vn.briveren.ott.sip.INSERT_LOG");
        intent.setPackage(context.getPackageName());
        intent.putExtra(SIP_BUNDLE_DATA, sipDataBundle);
        context.sendBroadcast(intent);
    }

    public static synchronized void updateCallLog(Context context, int callType, int duration, long callTime, String uidFrom, String uidTo, String phoneNumberForInsertLog, String dialNumber, String tempPhone) {
    }

    /**
     * Returns early, without touching the saved records, when no profile is in session or neither
     * saved record parses. callEndType is stored as the call's local end type, and startTime also
     * feeds the merge id.
     */
    public static synchronized void updateCallLogBackup(Context context, int callEndType, int duration, long startTime, String uidFrom, String uidTo, String phoneNumberForInsertLog, String dialNumber, String tempPhone) {
        Profile myProfile = SessionManager.getInstance().getProfile();
        if (myProfile == null) {
            AppLog.tagApp().detailError("null");
            return;
        }

        PreferenceProvider sharedPreferences = PreferenceProvider.getInstance(context, "sip_pref");

        String tempMakeCallData = sharedPreferences.getRKString("make_call_reply", "");
        String tempReceiveCallData = sharedPreferences.getRKString("receive_new_call", "");

        MakeCallReply makeCallReply = MakeCallReply.createFromJson(tempMakeCallData);
        ReceiveNewCall receiveNewCall = ReceiveNewCall.createFromJson(tempReceiveCallData);

        // Continues when at least one saved record parsed; with neither, there is no counterpart
        // to log the call against.
        if (receiveNewCall == null && makeCallReply == null) {
            AppLog.tagApp().detailError();
            return;
        }
        Call call = null;
        String callerId = null;//use for insert message

        // Outgoing case: this user is the caller and the reply supplies the callee, and the type
        // is always A2A. callerId receives the callee's id, because it serves below to find the
        // other party's chat. If both records exist, this branch wins and the incoming record is
        // ignored.
        if (makeCallReply != null) {
            call = new Call(makeCallReply.getId());
            call.setCallerId(myProfile.getId());
            call.setCallerName(myProfile.getName());
            call.setCallerAvatar(myProfile.getAvatar());
            call.setCallerTel(myProfile.getTel());
            call.setCalleeId(makeCallReply.getCalleeId());
            call.setCalleeName(makeCallReply.getCalleeName());
            call.setCalleeAvatar(makeCallReply.getCalleeAvatar());
            call.setCalleeTel(makeCallReply.getCalleeTel());
            call.setStartTime(startTime);
            call.setDuration(duration);
            call.setCallFromMe(true);
            callerId = makeCallReply.getCalleeId();
            call.setType(Call.Type.A2A);
        } else if (receiveNewCall != null) {
            call = new Call(receiveNewCall.getId());
            call.setCallerId(receiveNewCall.getCallerId());
            call.setCallerName(receiveNewCall.getCallerName());
            call.setCallerAvatar(receiveNewCall.getCallerAvatar());
            call.setCallerTel(receiveNewCall.getCallerTel());
            call.setCalleeId(myProfile.getId());
            call.setCalleeName(myProfile.getName());
            call.setCalleeAvatar(myProfile.getAvatar());
            call.setCalleeTel(myProfile.getTel());
            call.setStartTime(startTime);
            call.setDuration(duration);
            call.setCallFromMe(false);
            callerId = receiveNewCall.getCallerId();
            if (receiveNewCall.getType() == CommModel.Call.Type.A2A) {
                call.setType(Call.Type.A2A);
            } else if (receiveNewCall.getType() == CommModel.Call.Type.A2P) {
                call.setType(Call.Type.A2P);
            } else if (receiveNewCall.getType() == CommModel.Call.Type.P2A) {
                call.setType(Call.Type.P2A);
            } else if (receiveNewCall.getType() == CommModel.Call.Type.GROUP) {
                call.setType(Call.Type.GROUP);
            } else {
                // Any other protobuf type is logged, and this method sets no type on the call.
                AppLog.tagApp().detailError("what call type " + receiveNewCall.getType());
            }
        }

        call.setCallEndTypeLocal(callEndType);
        call.setNumberOfCall(1);

        // The merge id is the call id followed by the start time in decimal. Example: id "c1" with
        // startTime 12345 gives "c112345".
        String mergeId = call.getId().concat(String.valueOf(call.getStartTime()));
        call.setMergeId(mergeId);


        if (call == null) {
            AppLog.tagApp().detailError();
            return;
        }

        Map<String, Call> result = new HashMap<>();
        result.put(call.getId(), call);

        // The call is persisted before any chat message is written, so it is stored even when no
        // matching chat exists.
        vn.briveren.ott.provider.CallProvider.insertOrUpdateCall(context, call);

        /*insert message*/
        Contact contact = SqlDatabaseManager.getInstance().getContact(callerId);

        // A call message is added only when a contact exists for the other party, that contact has
        // a chat id, and that chat is in the database.
        if (contact != null) {
            if (contact.getChatId() != null) {//chatId not null
                Chat chat = SqlDatabaseManager.getInstance().getChat(contact.getChatId());
                if (chat != null) {

                    // The message sender is always the call's caller, while setMine below marks
                    // whether that caller is this user.
                    Member sender = new Member(call.getCallerId());
                    sender.setName(call.getCallerName());
                    sender.setAvatar(call.getCallerAvatar());
                    sender.setTel(call.getCallerTel());

                    Message message = new Message();
                    //type, smsout, state, status
                    message.setChatId(contact.getChatId());
                    message.setSender(sender);
                    // The message is stamped with the current time, not the call's start time.
                    message.setTime(System.currentTimeMillis());
                    message.setType(Message.Type.CALL);
                    message.setSmsout(Message.Sms.NONE);
                    message.setState(Message.State.NORMAL);
                    message.setStatus(Message.Status.MSG_SENDING);
                    message.setMine(call.isCallFromMe());
                    SqlDatabaseManager.getInstance().insertMessage(message);

                    //update chat's data
                    chat.setLastMessage(message);
                    // The chat is written back with the call message as its last message.
                    SqlDatabaseManager.getInstance().insertChat(chat);

                }
            }
        }


        //reset default value
        sharedPreferences.setRKString("make_call_reply", "");
        // Both saved records are reset only on this full path (early returns keep them), which
        // stops the next call from picking up this call's data.
        sharedPreferences.setRKString("receive_new_call", "");


    }

}
