/*
 * Handles device feedback for incoming events, using the context given at construction. It posts a
 * message notification through NotificationUtils, plays the default notification sound and runs a
 * short vibration.
 */
package vn.briveren.ott.component;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.utils.notification.NotificationUtils;
import vn.jalvaro.core.move.Component;

public class NotificationManager extends Component {
    private Context context;

    public NotificationManager(Context context) {
        this.context = context;
    }

    public static NotificationManager getInstance() {
        return getInstance(NotificationManager.class);
    }

    public void pushNotification(Message message) {
        NotificationUtils.notificationFcmMessage(context, message);
    }

    public void pushCall() {

    }

    public void playSound() {
        try {

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Any exception here is caught and printed, including the one raised when no ringtone
            // can be resolved and null is returned. A failed sound therefore does not reach the
            // caller.
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void vibrate() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds, so this is a 0.3 second buzz.
        v.vibrate(300);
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
