/*
 * Turns the call transitions that GSMCallReceiver detects into app-wide signals. A call start
 * sends the GSM_START broadcast and stores gsm_call as true together with the current time. An
 * ended incoming or outgoing call, or a missed call, sends GSM_END and stores gsm_call as false.
 * GSMCallReceiver picks which hook runs from the previous call state it keeps in static fields.
 */
package vn.briveren.ott.receiver;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.provider.PreferenceProvider;

public class ZootaGSMCallReceiver extends GSMCallReceiver {

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        super.onIncomingCallStarted(ctx, number, start);
        ctx.sendBroadcast(new Intent("vn.briveren.ott.sip.GSM_START"));
        // gsm_call_time stores System.currentTimeMillis instead of the start Date passed in, so
        // the stored value is wall-clock milliseconds taken just after that Date.
        PreferenceProvider.getInstance(ctx).setRKBoolean("gsm_call", true);
        PreferenceProvider.getInstance(ctx).setRKLong("gsm_call_time",
                System.currentTimeMillis());
        AppLog.tagSip().v("[SIP] GSM Incoming Started");
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        super.onOutgoingCallStarted(ctx, number, start);
        // An outgoing start reaches here when OFFHOOK follows any state other than RINGING, and it
        // sends the same signal as an incoming start.
        ctx.sendBroadcast(new Intent("vn.briveren.ott.sip.GSM_START"));
        PreferenceProvider.getInstance(ctx).setRKBoolean("gsm_call", true);
        PreferenceProvider.getInstance(ctx).setRKLong("gsm_call_time",
                System.currentTimeMillis());
        AppLog.tagSip().v("[SIP] GSM Outgoing Started");
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        super.onIncomingCallEnded(ctx, number, start, end);
        // Unlike the start hooks, the flag is written before the broadcast, and gsm_call_time
        // keeps its earlier value.
        PreferenceProvider.getInstance(ctx).setRKBoolean("gsm_call", false);
        ctx.sendBroadcast(new Intent("vn.briveren.ott.sip.GSM_END"));
        AppLog.tagSip().v("[SIP] GSM Incoming Ended");
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        super.onOutgoingCallEnded(ctx, number, start, end);
        PreferenceProvider.getInstance(ctx).setRKBoolean("gsm_call", false);
        ctx.sendBroadcast(new Intent("vn.briveren.ott.sip.GSM_END"));
        AppLog.tagSip().v("[SIP] GSM Outgoing Ended");
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        // A missed call is RINGING followed directly by IDLE. Here GSM_END is sent before the flag
        // is cleared, the reverse of the ended hooks.
        super.onMissedCall(ctx, number, start);
        ctx.sendBroadcast(new Intent("vn.briveren.ott.sip.GSM_END"));
        PreferenceProvider.getInstance(ctx).setRKBoolean("gsm_call", false);
        AppLog.tagSip().v("[SIP] GSM Missed");
    }

}
