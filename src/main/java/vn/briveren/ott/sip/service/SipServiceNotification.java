/*
 * Static helpers for SIP notifications: an ongoing "calling" notification that reopens
 * VoipActivity, its removal, clearing all SIP notification ids, and a new account fetch when
 * registration fails.
 */
package vn.briveren.ott.sip.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import vn.briveren.ott.Constants;
import vn.briveren.ott.R;
import vn.briveren.ott.operation.profile.GetSipAccountOperation;
import vn.briveren.ott.sip.ui.VoipActivity;

public class SipServiceNotification {
    public static void startReg(Context context) {
    }

    public static void sipCallStateError(Context context, int state) {
    }

    /**
     * Extras carry the call back into VoipActivity, with tempPhone as the number and phone as the
     * SIP id.
     */
    public static void callOnBackground(Context context, String tempPhone, String phone, int callType, boolean isFree) {
        Intent intent = new Intent(context, VoipActivity.class);
        intent.putExtra("call-type", callType);
        intent.putExtra("call-number", tempPhone);
        intent.putExtra("call-sipid", phone);
        intent.putExtra("call-free", isFree);

        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP clears
        // activities above an existing VoipActivity in its task, and the last two flags keep it
        // out of recents and history.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // replace its extras with the latest call's.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing, so the user cannot swipe it away. It alerts only once when reposted under the
        // same id.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_new_notify_bar)
                .setContentText(context.getString(R.string.voip_calling))
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pi)
                .setTicker(context.getString(R.string.voip_calling));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(Constants.Notification.SIP_NOTIFICATION, b.build());
    }

    /**
     * Removes only the calling notification; cancelAll also clears the two error ids.
     */
    public static void hideCallNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Constants.Notification.SIP_NOTIFICATION);
    }

    public static void debug(Context context, String msg) {
    }

    /**
     * A registration error starts a fresh fetch of the SIP account.
     */
    public static void regError(Context context, int status) {
        new GetSipAccountOperation().fire();
    }

    public static void regSuccess(Context context) {

    }

    public static void cancelAll(Context context) {
        NotificationManager mng = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mng.cancel(Constants.Notification.SIP_NOTIFICATION);
        mng.cancel(Constants.Notification.SIP_CODE_ERROR);
        mng.cancel(Constants.Notification.SIP_NOTIFICATION_ERROR);

    }
}
