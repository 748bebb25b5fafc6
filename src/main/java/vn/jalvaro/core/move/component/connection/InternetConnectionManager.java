/*
 * Schedules and cancels a delayed broadcast to CheckInternetReceiver carrying the
 * CHECK_INTERNET_CONNECTION action, and keeps a single-thread executor and a shared internet-error
 * flag. setWakelockAlarm does its work on that executor, so initialize() must run first to create
 * it. Scheduling and cancelling build the same component, action and request code, so
 * cancelWakelockAlarm finds the alarm that setWakelockAlarm set.
 */
package vn.jalvaro.core.move.component.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import vn.briveren.ott.AppIntent;
import vn.briveren.ott.receiver.CheckInternetReceiver;
import vn.jalvaro.core.move.Component;

public class InternetConnectionManager extends Component {
	/**
	 * Retry delays in milliseconds, passed to setWakelockAlarm by callers: 30 s after an exception
	 * or no connection, 500 ms after an unexpected failure, 1.5 s for a check.
	 */
	public static final int TIMEDELAY_FOR_EXCEPTION = 30 * 1000;
	public static final int TIMEDELAY_FOR_NO_CONNECT = 30 * 1000;
	public static final int TIMEDELAY_FOR_UN_EXPECTED = 500;
	public static final int TIMEDELAY_FOR_CHECK = 1500;
	/**
	 * Volatile because it is written and read from different threads without a lock.
	 */
	private volatile boolean internetError = false;
	
	private Executor exec;
	private Context context;
	
	public InternetConnectionManager(Context context) {
		this.context = context;
	}
	
	public static InternetConnectionManager getInstance() {
		return Component.getInstance(InternetConnectionManager.class);
	}
	
	@Override
	protected void initialize() {
		// With a single worker thread, alarm requests and tasks passed to exec run one at a time,
		// in the order they were submitted.
		exec = Executors.newSingleThreadExecutor();
	}
	
	public void setWakelockAlarm(final long timeDelay) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Clears any earlier alarm for the same intent first, so the new delay takes over
				// from it.
				cancelWakelockAlarm();
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent intentAlarm = new Intent(context, CheckInternetReceiver.class);
				intentAlarm.setAction(AppIntent.CHECK_INTERNET_CONNECTION);
				PendingIntent checkIntent = PendingIntent.getBroadcast(context, AppIntent.RequestCode.CHECK_INTERNET_CONNECTION, intentAlarm, 0);
				// The delay is added to wall-clock time, so 30000 fires about 30 s from now; RTC
				// alarms do not wake a sleeping device.
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + timeDelay, checkIntent);
			}
		};
		
		exec.execute(task);
	}
	
	public void cancelWakelockAlarm() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intentAlarm = new Intent(context, CheckInternetReceiver.class);
		intentAlarm.setAction(AppIntent.CHECK_INTERNET_CONNECTION);
		// With FLAG_NO_CREATE, getBroadcast returns null when no matching pending intent exists,
		// and then there is nothing to cancel.
		PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, AppIntent.RequestCode.CHECK_INTERNET_CONNECTION, intentAlarm, PendingIntent.FLAG_NO_CREATE);
		if (pendingAlarmIntent != null)
			alarmManager.cancel(pendingAlarmIntent);
	}
	
	public void exec(Runnable task) {
		// A task passed in before initialize() has created the executor is dropped without
		// running.
		if (exec != null) {
			exec.execute(task);
		}
	}

	public boolean isInternetError() {
		return internetError;
	}

	public void setInternetError(boolean internetError) {
		this.internetError = internetError;
	}
	
	@Override
	protected void stop() {
	}
	
	@Override
	protected void start() {
	}
}
