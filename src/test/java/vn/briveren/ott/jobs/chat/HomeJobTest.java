/*
 * Checks the home screen's four tabs, its badge, search, drawer and floating button. Binh and Chau
 * are saved contacts who each sent Anna a message. The test reads both chats on the chats tab and
 * watches the unread badge drop from 2 to 1 after one is read. On each tab it searches where
 * search exists, and it follows the floating button to the screen that tab opens. Last it opens
 * the drawer and checks Anna's name in it. The three helpers work the toolbar's search item
 * directly.
 */
package vn.briveren.ott.jobs.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.sip.ui.DialPadActivity;
import vn.briveren.ott.view.activity.AddContactActivity;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.CreateConversationActivity;
import vn.briveren.ott.view.activity.HomeActivity;

/** The home screen's tabs, drawer, search, badges and action buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	@Test
	public void tabsDrawerSearchBadgesAndButtons() throws Exception {
		if (Boolean.getBoolean("jobs.log")) ShadowLog.stream = System.out;
		Host host = new Host();
		String a = "0912345678";
		host.server.addUser(a, "Anna", "secret1");
		host.server.addUser("0912345679", "Binh", "secret2");
		host.server.addUser("0912345680", "Chau", "secret3");
		Steps.call(host.server, a, 202, CommContact.AddContact.Request.newBuilder().setTel("84912345679").setName("Binh").build());
		Steps.call(host.server, a, 202, CommContact.AddContact.Request.newBuilder().setTel("84912345680").setName("Chau").build());
		// Each of Binh and Chau opens a 1:1 chat with Anna and writes once, leaving two unread
		// chats.
		Steps.send(host.server, "0912345679", Steps.peerChat(host.server, "0912345679", "84912345678"), "hi from Binh");
		Steps.send(host.server, "0912345680", Steps.peerChat(host.server, "0912345680", "84912345678"), "hi from Chau");

		HomeActivity home = host.signIn(a, "secret1");
		// chats tab: both chats, a badge of two unread chats, search
		Steps.waitText(host, "hi from Binh");
		Steps.waitText(host, "hi from Chau");
		// The badge reads 2, one for each unread chat.
		Steps.waitText(host, "2");
		search(host, home, "bin");
		// Searching for bin must hide Chau's chat while Binh's stays.
		host.until(() -> !Steps.shows(host, "hi from Chau"), 5000);
		assertTrue(Steps.shows(host, "hi from Binh"));
		closeSearch(host, home);
		Steps.waitText(host, "hi from Chau");
		// its button starts a conversation
		host.click(home, R.id.home_fab);
		// The floating button opens the create-conversation screen, which is closed straight away.
		host.waitFor(CreateConversationActivity.class, 10000).onBackPressed();
		host.waitFor(HomeActivity.class, 10000);

		// reading one chat leaves one unread
		Steps.tap(host, "hi from Binh");
		host.waitFor(ChatActivity.class, 10000).onBackPressed();
		host.waitFor(HomeActivity.class, 10000);
		// Opening Binh's chat lowers the badge from 2 to 1.
		Steps.waitText(host, "1");

		// contacts tab: both contacts, search, its button adds a contact
		Steps.tap(host, "Contacts");
		Steps.tap(host, "Cancel"); // the first visit offers to import the phone book, then a tip
		Steps.tap(host, "Close");
		Steps.waitText(host, "Binh");
		Steps.waitText(host, "Chau");
		search(host, home, "cha");
		// On the contacts tab the query cha keeps Chau and hides Binh.
		host.until(() -> !Steps.shows(host, "Binh"), 5000);
		Steps.waitText(host, "Chau");
		closeSearch(host, home);
		host.click(home, R.id.home_fab);
		host.waitFor(AddContactActivity.class, 10000).onBackPressed();
		host.waitFor(HomeActivity.class, 10000);

		// calls tab: its button opens the dial pad; numbers tab has no button and no search
		Steps.tap(host, "Calls");
		host.click(home, R.id.home_fab);
		// On the calls tab the floating button opens the dial pad.
		host.waitFor(DialPadActivity.class, 10000).onBackPressed();
		host.waitFor(HomeActivity.class, 10000);
		Steps.tap(host, "Numbers");
		host.run(500);
		// The numbers tab hides both the floating button and the search item.
		assertFalse(home.findViewById(R.id.home_fab).isShown());
		assertFalse(searchItem(home).isVisible());

		// the drawer
		Steps.openDrawer(host, home);
		// The drawer must be open on the start side.
		assertTrue(((DrawerLayout) home.findViewById(R.id.home_drawer_layout)).isDrawerOpen(GravityCompat.START));
		Steps.waitText(host, "Anna");
		Steps.waitText(host, "App settings");
		host.stop();
	}

	/**
	 * Returns the toolbar menu item whose id is Menu.FIRST, which this test treats as the search
	 * item.
	 */
	private static MenuItem searchItem(HomeActivity home) {
		return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(Menu.FIRST);
	}

	/**
	 * Expands the search item and sets the query without submitting it, then runs the looper 300
	 * ms so the filter applies.
	 */
	private static void search(Host host, HomeActivity home, String query) {
		MenuItem item = searchItem(home);
		item.expandActionView();
		((SearchView) item.getActionView()).setQuery(query, false);
		host.run(300);
	}

	/**
	 * Collapsing the action view ends the search, and the 300 ms run lets the lists refill.
	 */
	private static void closeSearch(Host host, HomeActivity home) {
		searchItem(home).collapseActionView();
		host.run(300);
	}
}
