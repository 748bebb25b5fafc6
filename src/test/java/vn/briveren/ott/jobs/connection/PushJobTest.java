package vn.briveren.ott.jobs.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;

import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.utils.notification.NotificationUtils;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * The pushes: messages pushed by the server are stored in the local database; while the
 * app is in the background the chat notification shows the latest one, and tapping it opens the
 * chats with the unread badge.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	private static final String ALICE = "84912345678", BOB = "84912000001", CAROL = "84912000002";

	@Test
	public void pushesAreStoredAndShown() throws Exception {
		Host host = new Host();
		host.server.addUser(ALICE, "Alice", "secret1");
		host.server.addUser(BOB, "Bob", "secret2");
		host.server.addUser(CAROL, "Carol", "secret3");
		Phone.wifi(true);
		host.signIn("0912345678", "secret1");
		host.until(() -> host.server.connections(ALICE) == 1, 20000);
		SqlDatabaseManager db = SqlDatabaseManager.getInstance();
		ByteString bobChat = Peer.open(host.server, BOB, ALICE), carolChat = Peer.open(host.server, CAROL, ALICE);
		host.until(() -> db.getChat(id(bobChat)) != null && db.getChat(id(carolChat)) != null, 10000);

		// while the app is shown, a message is stored and listed, not notified
		ShadowNotificationManager notifications = shadowOf(Phone.APP.getSystemService(NotificationManager.class));
		CommModel.Message first = Peer.write(host.server, BOB, bobChat, "Are you up?");
		host.until(() -> db.getMessage(id(first.getMessageId())) != null && host.describe().contains("Are you up?"), 10000);
		assertEquals(0, notifications.size());

		// the user leaves the app: Android tells it that its screens are hidden
		Phone.APP.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		CommModel.Message hello = Peer.write(host.server, BOB, bobChat, "Hello Alice");
		host.until(() -> "Hello Alice".equals(text(notifications, Notification.EXTRA_TEXT)), 30000);
		CommModel.Message there = Peer.write(host.server, CAROL, carolChat, "Are you there?");
		host.until(() -> "Are you there?".equals(text(notifications, Notification.EXTRA_TEXT)), 30000);
		assertEquals("Carol", text(notifications, Notification.EXTRA_TITLE));
		assertNotNull(db.getMessage(id(hello.getMessageId())));
		assertNotNull(db.getMessage(id(there.getMessageId())));
		assertEquals(2, db.getChat(id(bobChat)).getUnReadCount());

		notifications.getNotification(NotificationUtils.CHAT_NOTIFICATION).contentIntent.send();
		// the app starts again from MainActivity, clears its notifications and shows the chats
		host.until(() -> notifications.size() == 0 && host.top() instanceof HomeActivity, 10000);
		host.run(500);
		String screen = host.describe();
		assertTrue(screen, screen.contains("Chats\n  2\n") && screen.contains("Are you there?") && screen.contains("Hello Alice"));
		host.stop();
	}

	private static String id(ByteString id) {
		return ByteStringUtils.walaEncode(id);
	}

	private static String text(ShadowNotificationManager notifications, String key) {
		Notification chat = notifications.getNotification(NotificationUtils.CHAT_NOTIFICATION);
		return chat == null ? null : String.valueOf(chat.extras.getCharSequence(key));
	}
}
