/*
 * Turns an Android connectivity broadcast into connection state for the app, running the work as a
 * task on the InternetConnectionManager executor. It reads the active network from
 * ConnectivityManager. With a connected session it updates TcpConnectionManager: when the network
 * is back it moves NO_INTERNET to CLOSE_WAIT, sets the endpoint-reset flag only for mobile
 * networks and takes a 1500 ms wakelock. When the network is lost it posts the NO_INTERNET and
 * LostConnectionEvent events and marks the TCP state NO_INTERNET. Without a session it only posts
 * the matching InternetConnectionStateEvent.
 */
package vn.briveren.ott.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.pubsub.event.LostConnectionEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.connection.InternetConnectionManager;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager.TcpConnectionState;
import vn.jalvaro.core.move.component.pubsub.event.InternetConnectionStateEvent;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Runnable connectivityTask = new Runnable() {
			@Override
			public void run() {
				TcpConnectionManager tcpManager = TcpConnectionManager.getInstance();
				final ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				// A null active network counts as disconnected, so isConnected is false when the
				// device has no network.
				boolean isConnected = networkInfo != null && networkInfo.isConnected();

				if (networkInfo != null)
					AppLog.tagConnection().i("Connectivity change [type=" + networkInfo.getTypeName() + " ,subtype="
							+ networkInfo.getSubtypeName() + " ,state=" + tcpManager.getState() + "]");

				if (SessionManager.getInstance().isStateConnected()) {
					if (isConnected) {
						// Only NO_INTERNET is moved to CLOSE_WAIT; CheckInternetReceiver treats
						// CLOSE_WAIT as a state that needs a reconnect.
						if (tcpManager.getState() == TcpConnectionState.NO_INTERNET) {
							tcpManager.setState(TcpConnectionState.CLOSE_WAIT);
						}
						// networkInfo is non-null here because isConnected was true. The type name
						// is lowercased with Locale.US, so "MOBILE" and "mobile" both match.
						if (networkInfo.getTypeName().toLowerCase(Locale.US).equals("mobile")) {
							tcpManager.setResetEndpnt(true);
							AppLog.tagApp().e("ONRESUME ConnectivityChangeReceiver reconnect");
						} else {
							tcpManager.setResetEndpnt(false);
						}
						tcpManager.wakelock(1500L);
					} else {
						// 1: internet connection inactive
						AppBusManager.getInstance().post(new InternetConnectionStateEvent(InternetConnectionStateEvent.NO_INTERNET));
						AppBusManager.getInstance().post(new LostConnectionEvent());
						if (tcpManager != null)
							tcpManager.setState(TcpConnectionState.NO_INTERNET);
					}
				} else {
					// Without a session, TcpConnectionManager is left untouched and only bus
					// events are posted.
					if (isConnected) {
						// 0: internet connection active
						AppBusManager.getInstance().post(new InternetConnectionStateEvent(InternetConnectionStateEvent.CONNECTED));
					} else {
						AppBusManager.getInstance().post(new InternetConnectionStateEvent(InternetConnectionStateEvent.NO_INTERNET));
						AppBusManager.getInstance().post(new LostConnectionEvent());
					}
				}
			}
		};

		// When no manager exists, the task is dropped and an error is logged.
		if (InternetConnectionManager.getInstance() != null)
			InternetConnectionManager.getInstance().exec(connectivityTask);
		else
			AppLog.tagApp().detailError("Error connection");
	}
}
