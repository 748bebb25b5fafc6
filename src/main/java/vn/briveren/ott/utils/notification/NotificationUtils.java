/*
 * Builds and posts the app's status-bar notifications and clears them by fixed integer ids.
 * Posting under an id replaces the earlier notification with that id, and cancelling by id removes
 * it. Chat, error and update notifications open an activity through a PendingIntent. The chat text
 * shows the shared NewMessageService count, which is also pushed to launcher badges. A push
 * message with a notification part is shown directly. A data-only push is parsed into an
 * incoming-call record, written to SIP preferences, and then the SIP service is started. Instance
 * methods go through a lazily created shared instance, while the push and cleanup helpers are
 * static.
 */
package vn.briveren.ott.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.collection.LruCache;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.call.ReceiveNewCall;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.sip.service.SipService;
import vn.briveren.ott.sip.ui.VoipActivity;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.view.activity.MainActivity;
import vn.briveren.ott.view.activity.NoticeForceUpdateActivity;

public class NotificationUtils {

    /**
     * Ids passed to notify and cancel. Each kind reuses its id, so at most one notification per id
     * is visible at a time.
     */
    public static final int CHAT_NOTIFICATION = 0;
    public static final int TIMELINE_NOTIFICATION = 1;
    public static final int SIP_NOTIFICATION = 2;
    public static final int SIP_NOTIFICATION_ERROR = 3;
    public static final int ERROR_NOTIFICATION = 4;
    public static final int UPDATEAPP_NOTIFICATION = 5;
    public static final int FCM_NOTIFICATION = 6;
    public static final int MISSEDCALL_NOTIFICATION = 7;
    public static final int SIP_CODE_ERROR = 8;

    /**
     * Group key set on the push-driven notifications so the system can bundle them together.
     */
    public static final String GROUP_KEY_MESSAGES = "group_key";

    private static final int NOTIFY_DELAY = 1500;

    /**
     * Android vibration pattern in milliseconds: wait 0, vibrate 200, pause 200, vibrate 200,
     * pause 200. This gives two short buzzes.
     */
    private static final long[] vibrate = new long[] { 0, 200, 200, 200, 200 };
    /**
     * Default notification sound, resolved once when the class loads. The push notifications reuse
     * it when sound is enabled.
     */
    static Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private static NotificationUtils instance;

    /**
     * Bitmap cache keyed by long. It is bounded by the summed sizes that sizeOf reports and is
     * created in the constructor.
     */
    private LruCache<Long, Bitmap> caches;
    /**
     * Pixel size. The default of 64 is replaced in the constructor by 64 scaled by screen density.
     */
    private int imageSize = 64;
    private long lastNotification = 0;

    private NotificationUtils() {
        // Converts 64 density-independent units to pixels. For example, density 2.0 gives 128 and
        // 1.5 gives 96, and the int cast drops any fraction.
        imageSize = (int) (64 * AppResManager.getInstance().getMetrics().density);
        // Capacity is 32768 in the units sizeOf returns. Entries are evicted, least recently used
        // first, once the total would exceed that.
        caches = new LruCache<Long, Bitmap>(32 * 1024) {

            @Override protected int sizeOf(Long key, Bitmap value) {
                int size = Utils.getBitmapSize(value);
                // A bitmap reported as size 0 still counts as 1, so every entry consumes some
                // capacity and the entry count stays bounded.
                return size == 0 ? 1 : size;
            }

            // Evicted or replaced bitmaps are simply dropped from the cache with no further
            // handling.
            @Override protected void entryRemoved(boolean evicted, Long key, Bitmap oldValue, Bitmap newValue) {

            }
        };
    }

    /**
     * Returns the shared instance, creating it on the first call. Creation reads display metrics
     * from AppResManager, so that must already be usable.
     */
    public static NotificationUtils newBuilder() {
        if (instance == null) {
            instance = new NotificationUtils();
        }
        return instance;
    }

    /**
     * Sends two launcher badge broadcasts, each with the extras its action string expects. Each
     * sits in its own try block, so a failure building or sending the first still lets the second
     * go out. Launchers that have no receiver for an action just ignore it.
     */
    public void setBadge(Context context, int count) {
        try {
            Intent intent_samsung = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

            intent_samsung.putExtra("badge_count", count);
            intent_samsung.putExtra("badge_count_package_name", "vn.briveren.ott");
            intent_samsung.putExtra("badge_count_class_name", MainActivity.class.getName());

            context.sendBroadcast(intent_samsung);
        } catch (Exception ex) {
        }
        try {
            Intent intent = new Intent();
            intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", MainActivity.class.getName());
            // The badge is shown only for a positive count. Passing 0 hides it while still sending
            // "0" as the message text.
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", (count > 0));
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", "vn.briveren.ott");
            context.sendBroadcast(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Posts or replaces the single chat notification. Its text shows the current NewMessageService
     * count, and the message supplies only the ticker preview.
     */
    public void notifyNewMessage(Context context, String senderName, Message message) {
        // Without a valid session, nothing is posted and the badge is left unchanged.
        if (!SessionManager.getInstance().checkSession()) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward by closing activities above it.
        // NEW_TASK allows the launch from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every MainActivity intent in this class
        // maps to one shared PendingIntent, whose extras are refreshed on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_new_notify_bar)
                .setContentText(context.getString(R.string.notify_receive_new_n_msg,
                        NewMessageService.getInstance().getNumberOfNewMessage()))
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setLights(0xff0066b3, 500, 250)
                .setTicker(message.getMessagePreview(context));

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing CHAT_NOTIFICATION replaces any earlier chat notification instead of stacking
        // another.
        mNotificationManager.notify(NotificationUtils.CHAT_NOTIFICATION, mBuilder.build());
        // The badge mirrors the same counter, so callers should update NewMessageService before
        // calling this.
        setBadge(context, NewMessageService.getInstance().getNumberOfNewMessage());
    }

    /**
     * A null context is ignored, so cancelling without a context does nothing rather than
     * throwing.
     */
    private void cancel(Context context, int notificationId) {
        if (context != null) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationId);
        }
    }

    /**
     * Clears the chat notification and resets the launcher badge to 0. Returns this so cancels can
     * be chained.
     */
    public NotificationUtils cancelChat(Context context) {
        cancel(context, CHAT_NOTIFICATION);
        setBadge(context, 0);
        return this;
    }

    public NotificationUtils cancelTimeline(Context context) {
        cancel(context, TIMELINE_NOTIFICATION);
        return this;
    }

    public NotificationUtils cancelMissedCall(Context context) {
        cancel(context, MISSEDCALL_NOTIFICATION);
        return this;
    }

    /**
     * Clears chat and timeline first so the login error stands alone, then posts under
     * ERROR_NOTIFICATION. For example, code 401 appends "[Code = 401]" directly after the
     * error_login text.
     */
    public void notifyError(Context context, int code) {
        cancelChat(context);
        cancelTimeline(context);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String content = context.getString(R.string.error_login) + "[Code = " + code + "]";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_new_notify_bar)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setAutoCancel(true)
                .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setLights(0xff0066b3, 500, 250)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NotificationUtils.ERROR_NOTIFICATION, mBuilder.build());
    }

    /**
     * Same flow as the int overload, but codeError is shown unchanged and tapping does nothing
     * because the content intent is null.
     */
    public void notifyError(Context context, String codeError) {
        cancelChat(context);
        cancelTimeline(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_new_notify_bar)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(codeError)
                .setAutoCancel(true)
                .setTicker(codeError)
                .setWhen(System.currentTimeMillis())
                .setLights(0xff0066b3, 500, 250)
                .setContentIntent(null);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NotificationUtils.ERROR_NOTIFICATION,
                mBuilder.build());
    }

    /**
     * Clears the chat, timeline and missed-call notifications. Update, error and push
     * notifications are left in place.
     */
    public void cancalChatSession(Context context) {
        cancelChat(context);
        cancelTimeline(context);
        cancelMissedCall(context);
    }

    /**
     * Cancels five ids: chat, timeline, missed call, update and push. ERROR_NOTIFICATION is not
     * one of them, and the chat cancel also resets the badge.
     */
    public void cancalAll(Context context) {
        cancelChat(context);
        cancelTimeline(context);
        cancelMissedCall(context);
        cancelNewVersion(context);
        cancelGCMMessage(context);
    }

    /**
     * Posts the update prompt, which opens NoticeForceUpdateActivity when tapped. It has its own
     * id, so the chat and session cancels leave it alone.
     */
    public void notifyNewVersion(Context context) {
        Intent intent = new Intent(context, NoticeForceUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This intent targets a different activity than the MainActivity ones, so it gets its own
        // PendingIntent despite also using request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_new_notify_bar)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.update_app_content))
                .setAutoCancel(true)
                .setTicker(context.getString(R.string.update_app_title))
                .setWhen(System.currentTimeMillis())
                .setLights(0xff0066b3, 500, 250)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NotificationUtils.UPDATEAPP_NOTIFICATION,
                mBuilder.build());
    }

    public NotificationUtils cancelNewVersion(Context context) {
        cancel(context, UPDATEAPP_NOTIFICATION);
        return this;
    }

    /**
     * Handles a push message. Sound and vibration follow AppPrefManager and are skipped when no
     * instance exists. The builder is created before the branch below, but only the
     * notification-payload path actually posts it.
     */
    public static void notificationFcmMessage(Context context, RemoteMessage message) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar_default);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(thumbnail)
                .setWhen(System.currentTimeMillis())
                .setGroup(GROUP_KEY_MESSAGES)
                .setContentIntent(pendingIntent);
        if (AppPrefManager.getInstance() != null && AppPrefManager.getInstance().isVibrate()) {
            mBuilder.setVibrate(vibrate);
        }
        if (AppPrefManager.getInstance() != null && AppPrefManager.getInstance().isSoundOn()) {
            mBuilder.setSound(sound);
        }

        if (message != null) {
            Notification notification = null;
            AppLog.tagApp().detailWarning("remote message ok");
            // A notification payload takes priority: a message carrying both parts is shown as
            // text, and its data is never read.
            if (message.getNotification() != null) {
                AppLog.tagApp().detailWarning("remote message notification");
                String content = message.getNotification().getBody();
                String title = message.getNotification().getTitle();
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(content);
                notification = mBuilder.build();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                notificationManager.notify(FCM_NOTIFICATION, notification);
            } else if (message.getData().size() > 0) {
                // Data-only payload carries an incoming call; hand it to the SIP service
                String id = message.getData().get("call_id");

                // Every key read here must be present and well formed. A missing key yields null,
                // which makes parsing or toString throw, and non-numeric text makes parsing throw.
                // Either case aborts before the preferences are written or the service is started.
                int type = Integer.parseInt(message.getData().get("type"));
                int callType = Integer.parseInt(message.getData().get("call_type"));
                long time = Long.parseLong(message.getData().get("time").toString());
                String callerId = message.getData().get("caller_id").toString();
                String callerName = message.getData().get("caller_name").toString();
                String callerAvatar = message.getData().get("caller_avatar").toString();
                String callerPhone = message.getData().get("caller_tel").toString();

                String port = message.getData().get("port").toString();
                String host = message.getData().get("host").toString();

                ReceiveNewCall receiveNewCall = new ReceiveNewCall(id);
                // Converts the numeric call_type into the protobuf call type stored on the record.
                receiveNewCall.setType(CommModel.Call.Type.valueOf(callType));
                receiveNewCall.setTime(time);
                receiveNewCall.setCallerId(callerId);
                receiveNewCall.setCallerName(callerName);
                receiveNewCall.setCallerAvatar(callerAvatar);
                receiveNewCall.setCallerTel(callerPhone);
                receiveNewCall.setHost(host);
                // Port arrives as text and is parsed here, so "5060" becomes 5060.
                receiveNewCall.setPort(Integer.parseInt(port));

                // Title and text are set on the builder, but this branch posts nothing. The call
                // is passed on through preferences and the SIP service instead.
                mBuilder.setContentTitle(id);
                mBuilder.setContentText(receiveNewCall.toString());

                PreferenceProvider pref = PreferenceProvider.getInstance(context,
                        "sip_pref");
                // Writes call state to the sip_pref store before starting the service. The
                // outgoing-call keys are emptied, receive_new_call holds the call's string form,
                // calling is false and push_call is true.
                pref.setRKString("make_call", "");
                pref.setRKString("make_call_reply", "");
                pref.setRKString("receive_new_call",
                        receiveNewCall.toString());
                pref.setRKBoolean("calling", false);
                pref.setRKBoolean("push_call", true);

                SipService.startSipService(context);
            } else {
                AppLog.tagApp().detailError("remote message nothing");
            }
        } else {
            // With no message, only placeholder title and text are set, and no notification is
            // posted.
            AppLog.tagApp().detailError("remote message null");
            mBuilder.setContentTitle("VietTalk");
            mBuilder.setContentText("VietTalk");
        }
    }

    public static void testStartServiceCall(Context context) {
        Intent callIntent = new Intent(context, VoipActivity.class);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Flags 0 means an existing matching PendingIntent is returned unchanged rather than
        // updated.
        PendingIntent pendingContentIntent = PendingIntent.getActivity(context, 0, callIntent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setGroup(GROUP_KEY_MESSAGES)
                .setContentIntent(pendingContentIntent);
        Notification notification = mBuilder.build();
    }

    /**
     * Posts one message under CHAT_NOTIFICATION, replacing the count-based notification from
     * notifyNewMessage. The sender name is the title and the preview is the text. Unlike the
     * RemoteMessage overload, it calls AppPrefManager with no null check, so that must already
     * exist, and message and sender must be non-null.
     */
    public static void notificationFcmMessage(Context context, Message message) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar_default);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(message.getSender().getName())
                .setContentText(message.getMessagePreview(context))
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(thumbnail)
                .setWhen(System.currentTimeMillis())
                .setGroup(GROUP_KEY_MESSAGES)
                .setContentIntent(pendingIntent);
        if (AppPrefManager.getInstance().isVibrate()) {
            mBuilder.setVibrate(vibrate);
        }
        if (AppPrefManager.getInstance().isSoundOn()) {
            mBuilder.setSound(sound);
        }

        Notification notification = mBuilder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(CHAT_NOTIFICATION, notification);
    }

    /**
     * Removes the notification posted for a push notification payload.
     */
    public NotificationUtils cancelGCMMessage(Context context) {
        cancel(context, FCM_NOTIFICATION);
        return this;
    }

    /**
     * cancelAll removes every notification this app has posted, including the chat one cancelled
     * just before it. The badge is left unchanged.
     */
    public static void cleanAllNotificaton(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(CHAT_NOTIFICATION);
        notificationManager.cancelAll();
    }

    /**
     * Small icon used by the push-driven notifications. The other builders in this class name the
     * same drawable directly.
     */
    private static int getNotificationIcon() {
        return R.drawable.ic_new_notify_bar;
    }
}
