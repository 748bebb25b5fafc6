package vn.briveren.ott.jobs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.utils.notification.NotificationUtils;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.NoticeForceUpdateActivity;

/**
 * The notification of a new version opens the update notice, whose button opens the
 * app's page in the store. No reply or push of the protocol carries a version, so nothing in the
 * app calls notifyNewVersion: the test calls it as a push handler would.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeJobTest {

	@Test
	public void opensTheStore() throws Exception {
		Host host = new Host();
		host.server.addUser("84912345678", "Alice", "secret1");
		host.signIn("0912345678", "secret1");

		NotificationUtils.newBuilder().notifyNewVersion(RuntimeEnvironment.getApplication());
		Notification notice = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
				.getNotification(NotificationUtils.UPDATEAPP_NOTIFICATION);
		assertEquals("A new version is available. Tap to update.", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		notice.contentIntent.send();
		NoticeForceUpdateActivity screen = host.waitFor(NoticeForceUpdateActivity.class, 10000);
		assertTrue(host.describe(), host.describe().contains("Update available"));

		Intent[] store = new Intent[1];
		host.respond(Intent.ACTION_VIEW, intent -> {
			store[0] = intent;
			return null;
		});
		host.click(screen, R.id.notice_update_now);
		assertEquals("market://details?id=vn.briveren.ott", String.valueOf(store[0].getData()));
		host.waitFor(HomeActivity.class, 5000);
		host.stop();
	}
}
