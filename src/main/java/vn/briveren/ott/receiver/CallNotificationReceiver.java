/*
 * On any broadcast, clears the stored call markers in the sip_pref preferences and then starts the
 * SIP service; the intent is never read.
 */
package vn.briveren.ott.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.sip.service.SipService;
import vn.jalvaro.core.move.component.ContextManager;

public class CallNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The preferences and the service both use the context held by ContextManager, not the
		// context passed to onReceive.
		PreferenceProvider sipPreferences = PreferenceProvider.getInstance(ContextManager.getInstance().getContext(),
				"sip_pref");
		sipPreferences.setRKString("make_call", "");
		sipPreferences.setRKString("make_call_reply", "");
		sipPreferences.setRKString("receive_new_call", "");
		// All four call keys are reset before the service is started within the same onReceive
		// call.
		sipPreferences.setRKBoolean("calling", false);
		SipService.startSipService(ContextManager.getInstance().getContext());
	}
}
