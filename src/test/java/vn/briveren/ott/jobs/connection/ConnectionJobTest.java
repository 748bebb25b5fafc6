package vn.briveren.ott.jobs.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.host.Host;
import vn.briveren.ott.receiver.CheckInternetReceiver;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager.TcpConnectionState;
import vn.jalvaro.core.move.service.KeepAliveService;

/**
 * The connection: the TCP login after sign-in, the keep-alive ping on the alarm, the
 * reconnect after the connection drops and after the network comes back, the restart at boot.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobTest {

	private static final String ALICE = "84912345678";

	@Test
	public void staysConnected() throws Exception {
		Host host = new Host();
		host.server.addUser(ALICE, "Alice", "secret1");
		Phone.wifi(true);
		host.signIn("0912345678", "secret1");
		host.until(() -> host.server.connections(ALICE) == 1 && host.server.requests(100) == 1, 20000);
		host.run(1000);
		int logins = host.server.requests(103);

		// the keep-alive alarm goes off (each minute on a phone; here every 2 s, as the app pings
		// at most every 10 s); the fifth time, the app pings
		for (int i = 0; i < 5; i++) {
			host.run(2100);
			Phone.fireAlarm(host, KeepAliveService.class);
		}
		host.until(() -> host.server.requests(100) == 2, 10000);

		// the connection drops: the alarm the app sets makes it connect and log in again
		host.server.dropConnections(ALICE);
		host.until(() -> host.server.connections(ALICE) == 0 && dropped(), 5000); // both ends see it
		Phone.fireAlarm(host, CheckInternetReceiver.class);
		host.until(() -> host.server.connections(ALICE) == 1, 10000);
		assertEquals(logins + 1, host.server.requests(103));

		// the network goes, and the connection with it: the screen says so, nothing reconnects
		Phone.network(host, false);
		host.server.dropConnections(ALICE);
		Phone.fireAlarm(host, CheckInternetReceiver.class);
		host.until(() -> host.describe().contains("No Internet connection"), 10000);
		assertEquals(0, host.server.connections(ALICE));

		// the network comes back: the app connects again and the notice goes
		Phone.network(host, true);
		Phone.fireAlarm(host, CheckInternetReceiver.class);
		host.until(() -> host.server.connections(ALICE) == 1, 10000);
		host.run(500);
		assertFalse(host.describe(), host.describe().contains("No Internet connection"));

		// the phone boots: the receiver restarts the connection service, which logs in again
		int before = host.server.requests(103);
		Phone.APP.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.until(() -> host.server.requests(103) == before + 1 && host.server.connections(ALICE) == 1, 10000);
		host.stop();
	}

	private static boolean dropped() {
		TcpConnectionState state = TcpConnectionManager.getInstance().getState();
		return state == TcpConnectionState.CLOSE_WAIT || state == TcpConnectionState.DISCONNECTED;
	}
}
