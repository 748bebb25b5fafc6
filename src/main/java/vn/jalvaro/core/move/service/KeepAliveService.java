/*
 * Keeps the app alive with a repeating wake-up alarm that starts this service about once a minute;
 * every so many starts it pings through PingPong. actionStart schedules the alarm only once and
 * forceStop cancels it, and both find the schedule by the same request code and intent, so those
 * must stay identical. ConnectionService calls actionStart when the system recreates it with a
 * null intent.
 */
package vn.jalvaro.core.move.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import vn.briveren.ott.AppIntent;
import vn.briveren.ott.AppLog;
import vn.briveren.ott.LoadLibraryThirdParty;
import vn.briveren.ott.component.RegistrationManager;
import vn.jalvaro.core.move.component.connection.PingPong;

/**
 * Service này nhằm mục đích giữ sống ứng dụng bằng cách ping server theo lịch trình.
 */
public class KeepAliveService extends Service {
    /**
     * Interval in milliseconds: 1000 * 60 = 60000, one minute; inexact alarms may arrive later or
     * batched.
     */
    public static final int KEEP_ALIVE_APP_INTERVAL = 1000 * 60;

    /**
     * Start keep-alive. Do nothing if already started.
     *
     * @param context the context
     */
    public static final void actionStart(Context context) {
        try {
            Intent i = new Intent(context, KeepAliveService.class);
            // FLAG_NO_CREATE returns null unless a matching PendingIntent already exists, so this
            // tests for a schedule without creating one.
            boolean alreadyScheduled = (PendingIntent.getService(context, AppIntent.RequestCode.KEEP_ALIVE_SERVICE, i, PendingIntent.FLAG_NO_CREATE) != null);
            if (!alreadyScheduled) {
                final PendingIntent pending = PendingIntent.getService(context, AppIntent.RequestCode.KEEP_ALIVE_SERVICE, i, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                // The first trigger is now, and each trigger starts this service; any exception is
                // logged, not thrown.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), KEEP_ALIVE_APP_INTERVAL, pending);
            }
        } catch (Exception ex) {
            AppLog.tagConnection().e(ex);
        }
    }

    public static final void forceStop(Context context) {
        Intent i = new Intent(context, KeepAliveService.class);

        // Kiểm tra đã chạy hay chưa, nếu chưa đã chạy thì không thể tắt
        boolean alreadyScheduled = (PendingIntent.getService(context, AppIntent.RequestCode.KEEP_ALIVE_SERVICE, i, PendingIntent.FLAG_NO_CREATE) != null);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        if (alreadyScheduled) {
            final PendingIntent pending = PendingIntent.getService(context, AppIntent.RequestCode.KEEP_ALIVE_SERVICE, i, 0);
            alarmManager.cancel(pending);
            // Cancelling the PendingIntent as well as the alarm makes the FLAG_NO_CREATE lookup
            // return null again, so a later actionStart schedules anew.
            pending.cancel();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.tagConnection().v("Create keep alive service");
    }

    /**
     * Static, so the count carries across service instances while the process lives and restarts
     * at zero in a new process.
     */
    private static int counter = 0;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Load third party before use it
        LoadLibraryThirdParty.instance().load(getBaseContext());

        RegistrationManager.registerComponents(getBaseContext());

        // Pre-increment with >= pings on every Nth start: if getCountScheduleForPing() returned 3,
        // starts 3, 6 and 9 ping, about every three minutes; 1 or less pings every start.
        if (++counter >= PingPong.getCountScheduleForPing()) {
            PingPong.getInstance().ping();
            counter = 0;
        }
        // If killed, the system does not recreate the service; the next alarm starts it again.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
