package vn.briveren.ott.jobs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.protobuf.ByteString;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.operation.social.CommentPostOperation;
import vn.briveren.ott.operation.social.FollowUserOperation;
import vn.briveren.ott.operation.social.LikePostOperation;
import vn.briveren.ott.utils.notification.NotificationUtils;
import vn.briveren.ott.view.activity.NoticeForceUpdateActivity;
import vn.briveren.ott.view.activity.social.NewFeedActivity;
import vn.briveren.ott.view.activity.social.NotificationActivity;

/**
 * The branches under NewsFeedJobTest and UpdateNoticeJobTest: a user who follows nobody sees the empty feed (another
 * user's public post stays out) and no notifications; the social operations that no screen fires
 * (follow, like, comment) reach the stand-in and show in the feed; "Later" closes the update
 * notice and opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

	@Test
	public void emptyFeedOperationsAndUpdateLater() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host host = new Host();
		host.server.addUser("84912345678", "Alice", "secret1");
		String bob = host.server.addUser("84912000001", "Bob", "secret2");
		ByteString post = Social.post(host.server, "84912000001", "Bob's public post");
		host.signIn("0912345678", "secret1");

		app.startActivity(new Intent(app, NewFeedActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		NewFeedActivity feed = host.waitFor(NewFeedActivity.class, 10000);
		SwipeRefreshLayout swipe = feed.findViewById(R.id.ptr_layout);
		host.until(() -> !swipe.isRefreshing(), 10000);
		assertEquals(0, ((ListView) feed.findViewById(R.id.timelineListView)).getAdapter().getCount());
		assertTrue(host.describe(), host.describe().contains("No posts yet"));
		shadowOf(feed).clickMenuItem(R.id.newfeed_notification);
		NotificationActivity notices = host.waitFor(NotificationActivity.class, 10000);
		host.run(1000);
		assertTrue(host.describe(), host.describe().contains("No notifications yet"));

		// the operations that no screen fires: follow Bob, like and comment his post; back on the
		// feed (it reloads on resume), his post is there with them
		new FollowUserOperation(ByteString.copyFrom(Base64.getUrlDecoder().decode(bob)), true).fire();
		new LikePostOperation(post, true).fire();
		new CommentPostOperation(post, "Nice").fire();
		host.until(() -> host.server.requests(307) == 1, 10000);
		notices.finish();
		ListView list = feed.findViewById(R.id.timelineListView);
		host.until(() -> list.getAdapter().getCount() == 1, 10000);
		assertEquals("[Bob: Bob's public post 1 1 Alice Nice]", NewsFeedJobTest.rows(list).toString());

		Intent[] opened = new Intent[1];
		host.respond(Intent.ACTION_VIEW, intent -> {
			opened[0] = intent;
			return null;
		});
		// "Later" only closes the notice
		NotificationUtils.newBuilder().notifyNewVersion(app);
		shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NotificationUtils.UPDATEAPP_NOTIFICATION).contentIntent.send();
		host.click(host.waitFor(NoticeForceUpdateActivity.class, 10000), R.id.notice_update_later);
		host.run(500);
		assertNull(opened[0]);
		assertFalse(host.top() instanceof NoticeForceUpdateActivity);
		host.stop();
	}
}
