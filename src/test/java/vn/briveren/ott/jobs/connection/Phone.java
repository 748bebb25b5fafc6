package vn.briveren.ott.jobs.connection;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import vn.briveren.ott.host.Host;

/** What the phone does around the app: alarms going off, the network coming and going. */
final class Phone {

	static final Application APP = RuntimeEnvironment.getApplication();

	private Phone() {
	}

	/** Waits until an alarm aimed at this component is set, then fires it as AlarmManager would. */
	static void fireAlarm(Host host, Class<?> target) {
		ShadowAlarmManager alarms = shadowOf(APP.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm[] found = new ShadowAlarmManager.ScheduledAlarm[1];
		host.until(() -> {
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				Intent intent = shadowOf(alarm.operation).getSavedIntent();
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
					found[0] = alarm;
					return true;
				}
			}
			return false;
		}, 10000);
		alarms.fireAlarm(found[0]);
		host.step();
	}

	/** The network goes (false) or comes back (true), and Android says so in a broadcast. */
	static void network(Host host, boolean up) {
		wifi(up);
		APP.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.step();
	}

	/** The phone is on Wi-Fi (true) or has no network (false). */
	static void wifi(boolean up) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", "WIFI"); // as Android names it
		shadowOf(APP.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up ? info : null);
	}
}
