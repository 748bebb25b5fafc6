package vn.briveren.ott.jobs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.utils.widget.floating.FloatingActionMenu;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.social.NewFeedActivity;
import vn.briveren.ott.view.activity.social.NotificationActivity;

/**
 * The news feed, opened from the More tab, lists the posts of the user and of those they
 * follow, newest first, with their counts and last comment; pulling it down brings the new ones;
 * the row and FAB buttons do what the screen offers; its menu opens the notifications (likes,
 * comments, follows).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedJobTest {

	private static final String ALICE = "84912345678", BOB = "84912000001", CAROL = "84912000002";

	@Test
	public void readsTheFeed() throws Exception {
		Host host = new Host();
		String alice = host.server.addUser(ALICE, "Alice", "secret1");
		String bob = host.server.addUser(BOB, "Bob", "secret2");
		String carol = host.server.addUser(CAROL, "Carol", "secret3");
		Social.follow(host.server, ALICE, bob);
		Social.follow(host.server, ALICE, carol);
		Social.post(host.server, BOB, "Bob's first post");
		Social.post(host.server, CAROL, "Carol says hi");
		ByteString mine = Social.post(host.server, ALICE, "Alice's news");
		Social.like(host.server, BOB, mine);
		Social.comment(host.server, BOB, mine, "Nice one");
		Social.follow(host.server, CAROL, alice);
		HomeActivity home = host.signIn("0912345678", "secret1");

		// the More tab's "Following" row opens the feed
		((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(4);
		host.run(300);
		ListView more = home.findViewById(R.id.more_screen_list);
		int following = more.getPositionForView(find(more, "Following"));
		more.performItemClick(null, following, following);
		NewFeedActivity feed = host.waitFor(NewFeedActivity.class, 10000);
		ListView list = feed.findViewById(R.id.timelineListView);
		host.until(() -> list.getAdapter().getCount() == 3, 10000);
		assertEquals("[Alice: Alice's news 1 1 Bob Nice one, Carol: Carol says hi 0 0, Bob: Bob's first post 0 0]", rows(list).toString());

		// pull to refresh: Bob's new post comes first, the others stay
		Social.post(host.server, BOB, "Bob at the beach");
		SwipeRefreshLayout swipe = feed.findViewById(R.id.ptr_layout);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		host.until(() -> list.getAdapter().getCount() == 4 && !swipe.isRefreshing(), 10000);
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("Bob: Bob at the beach"));

		// the row's like, comment and share buttons and the FAB's items send nothing
		int before = host.server.requests(306) + host.server.requests(307);
		host.run(300);
		View row = list.getChildAt(0);
		for (int id : new int[]{R.id.timeline_action_like, R.id.timeline_action_comment, R.id.timeline_action_share}) {
			row.findViewById(id).performClick();
		}
		FloatingActionMenu fab = feed.findViewById(R.id.fabNewFeed);
		fab.getChildAt(fab.getChildCount() - 1).performClick();
		assertTrue(fab.isOpened() && host.describe().contains("Status") && host.describe().contains("Check in"));
		find(fab, "Status").performClick();
		host.run(500);
		assertFalse(fab.isOpened());
		assertEquals(before, host.server.requests(306) + host.server.requests(307));

		// the menu's notifications (its other item opens ProfileActivity, see ProfileJobTest)
		shadowOf(feed).clickMenuItem(R.id.newfeed_notification);
		NotificationActivity notices = host.waitFor(NotificationActivity.class, 10000);
		host.until(() -> host.describe().contains("Carol started following you"), 10000);
		String screen = host.describe();
		assertTrue(screen, screen.contains("Bob commented on your post") && screen.contains("Bob liked your post"));
		notices.finish();
		host.waitFor(NewFeedActivity.class, 5000);
		host.stop();
	}

	/** Each post as its row shows it: name, text, like and comment counts, last comment. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder out = new StringBuilder(text(row, R.id.newfeed_username)).append(": ").append(text(row, R.id.timeline_caption))
					.append(' ').append(text(row, R.id.newfeed_like_count)).append(' ').append(text(row, R.id.newfeed_comment_count));
			if (row.findViewById(R.id.comment_frame).getVisibility() == View.VISIBLE) {
				out.append(' ').append(text(row, R.id.comment_user_name)).append(' ').append(text(row, R.id.commnet_content));
			}
			rows.add(out.toString());
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
