/*
 * Answers a broadcast by handing a connection check to the InternetConnectionManager executor
 * instead of checking inline in onReceive. The check acts only while SessionManager reports a
 * connected session. It reads the TcpConnectionManager state and, for a dead link on a device that
 * has internet, cancels the PingPong ping and then posts a TcpReconnectEvent on the app bus. The
 * CONNECTED and NO_INTERNET states are logged and left unchanged.
 */
package vn.briveren.ott.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.connection.InternetConnectionManager;
import vn.jalvaro.core.move.component.connection.PingPong;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager.TcpConnectionState;
import vn.jalvaro.core.move.component.pubsub.event.TcpReconnectEvent;

/**
 * If the tcp connection is close_wait or disconnected and the device has
 * internet, cancels the ping and requests a reconnect.
 * 
 */

public class CheckInternetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		checkConnection(context);
	}

	/**
	 * The lock is held on this receiver instance while the task is built and passed to exec.
	 */
	private synchronized void checkConnection(final Context context) {
		Runnable checkConnectionTask = new Runnable() {
			@Override
			public void run() {
				try {
					// Without a connected session nothing is read or posted, so no reconnect is
					// requested.
					if (SessionManager.getInstance().isStateConnected()) {
						AppLog.tagConnection().i("Internet connection monitor start");
						TcpConnectionState statusNow = TcpConnectionManager.getInstance().getState();
						AppLog.tagConnection().i("Internet connection state: " + statusNow);
						// A reconnect needs both a dead link and working internet. For example,
						// DISCONNECTED with no internet posts nothing.
						if (statusNow == TcpConnectionState.CLOSE_WAIT || statusNow == TcpConnectionState.DISCONNECTED) {
							if (Utils.isInternetConnected(context)) {
								PingPong.getInstance().cancelPing();
								AppBusManager.getInstance().post(new TcpReconnectEvent());
							}
						} else if (statusNow == TcpConnectionState.CONNECTED
								|| statusNow == TcpConnectionState.NO_INTERNET) {
							AppLog.tagConnection().i("Internet state does not change with state " + statusNow);
							return;
						}
					}
				} catch (Exception e) {
					AppLog.tagConnection().e("Internet connection monitor has error: " + e);
				}
			}
		};

		// When the manager singleton is null, the check is skipped without any log.
		if (InternetConnectionManager.getInstance() != null)
			InternetConnectionManager.getInstance().exec(checkConnectionTask);
	}
}
