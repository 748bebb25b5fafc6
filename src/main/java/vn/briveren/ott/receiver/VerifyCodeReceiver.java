package vn.briveren.ott.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.pubsub.event.VerifyCodeEvent;
import vn.jalvaro.core.move.component.AppBusManager;

/**
 * Xác thực sms với bản tin từ server gửi về
 * 
 */
public class VerifyCodeReceiver extends BroadcastReceiver {
    /**
     * Each PDU is parsed and posted separately, so one multipart SMS yields one event per part.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;

            if (bundle != null) {
                // ---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    final String originatingAddress = msgs[i].getDisplayOriginatingAddress();
                    if (originatingAddress != null) {
                        final String sender = originatingAddress.replace("+", "");
                        final String msgBody = msgs[i].getDisplayMessageBody();
                        VerifyCodeEvent verifyCodeEvent = new VerifyCodeEvent();
                        final Pattern pattern = Pattern.compile("\\d+");
                        final Matcher matcher = pattern.matcher(msgBody);
                        // Keeps only the first run of digits. For example, "code 4821 valid 5 min"
                        // sets the code to "4821". A body with no digits never sets the code.
                        if (matcher.find()) {
                            verifyCodeEvent.setCode(matcher.group());
                        }
                        // Posted for every part with a sender, whether or not a code was found.
                        AppBusManager.getInstance().post(verifyCodeEvent);
                        AppLog.tagApp().i("sms from " + sender);
                    }
                }
            }
        } catch (Exception e) {
            // A missing "pdus" extra or a bad PDU ends here, and any remaining parts are skipped.
            AppLog.tagApp().e("Error in sms receiver: " + e);
        }
    }
}
