package vn.briveren.ott.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Nếu là gọi GSM đến, trạng thái là incoming -> offhook -> idle. Nếu là gọi đi, trạng thái là offhook -> idle.
 * Nếu trước đó là trạng thái incoming và mới nhận trạng thái offhook -> gọi đến được trả lời.
 * Gọi đến bị từ chối: incoming -> idle
 * 
 */
public class GSMCallReceiver extends BroadcastReceiver {

	/**
	 * Kept static because a new receiver instance may handle each broadcast, and transitions need
	 * the previous state. It starts as idle.
	 */
	private static int lastState = TelephonyManager.CALL_STATE_IDLE;
	private static boolean isIncoming;
	private static String savedNumber;
	private static Date callStartTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		// NEW_OUTGOING_CALL arrives before OFFHOOK, so savedNumber is ready when
		// onOutgoingCallStarted reads it.
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// Outgoing call
			savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
		} else {
			// Phone state change
			String state = intent.getExtras().getString("state");
			String callerNumber = intent.getExtras().getString("incoming_number");

			// An unrecognised state string leaves 0, which equals CALL_STATE_IDLE, so it is
			// handled as a hang-up.
			int callState = TelephonyManager.CALL_STATE_IDLE;
			if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				callState = TelephonyManager.CALL_STATE_IDLE;
			} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				callState = TelephonyManager.CALL_STATE_OFFHOOK;
			} else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				callState = TelephonyManager.CALL_STATE_RINGING;
			}

			onCallStateChanged(context, callState, callerNumber);
		}
	}

	// Deals with actual events
	public void onCallStateChanged(Context context, int state, String number) {
		// Worked flows: answered incoming goes RINGING, OFFHOOK, then IDLE, and calls
		// onIncomingCallEnded. Rejected goes RINGING then IDLE, and calls onMissedCall. Outgoing
		// goes OFFHOOK then IDLE, and calls onOutgoingCallEnded.
		if (lastState == state) {
			// No change, ignore repeated broadcasts of the same state
			return;
		}
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING :
				isIncoming = true;
				callStartTime = new Date();
				savedNumber = number;
				onIncomingCallStarted(context, number, callStartTime);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK :
				// Trả lời cuộc gọi đến
				if (lastState == TelephonyManager.CALL_STATE_RINGING) {
					// Transition of ringing->offhook are pickups of incoming calls. Nothing done on them
				} else // Gọi đi
				{
					isIncoming = false;
					callStartTime = new Date();
					onOutgoingCallStarted(context, savedNumber, callStartTime);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE :
				// Đầu tiên là ringing. Thì nó là nhỡ
				if (lastState == TelephonyManager.CALL_STATE_RINGING) {
					// Ring-but-no-pickup-> miss
					onMissedCall(context, savedNumber, callStartTime);
				} else {
					// Other transitions to idle are end of calls
					if (isIncoming) {
						// For incoming calls, start is the ring time, not the answer time.
						onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
					} else {
						onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
					}
				}
				break;
		}
		// Updated after the switch, so every case above compares against the previous state.
		lastState = state;
	}

	// Derived classes should override these to respond to specific events of interest
	protected void onIncomingCallStarted(Context ctx, String number, Date start) {
	}

	protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
	}

	protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
	}

	protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
	}

	protected void onMissedCall(Context ctx, String number, Date start) {
	}

}
