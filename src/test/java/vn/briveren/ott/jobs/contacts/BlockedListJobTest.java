/*
 * Blocks both of Alice's contacts with protocol 204 before sign-in, so the blocked list loads from
 * the server. The test opens the list through the drawer and account settings and unblocks Carol
 * from her row. It then checks the screen and the server's record.
 */
package vn.briveren.ott.jobs.contacts;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.BlockedListActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.setting.SettingAccountActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/**
 * The blocked list: two numbers blocked (from another device of the user), one unblocked
 * from the list, reached from the drawer's account settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedListJobTest {

	@Test
	public void unblockFromTheList() throws Exception {
		Host host = new Host();
		host.server.addUser("84912345678", "Alice", "secret1");
		host.server.addUser("84912000001", "Bob", "pw");
		Steps.addContact(host, "84912345678", "84912000001", "Bob");
		// Carol is a contact only, with no user account.
		Steps.addContact(host, "84912345678", "84912000002", "Carol");
		for (String tel : new String[]{"84912000001", "84912000002"}) {
			Steps.call(host, "84912345678", 204, CommContact.BlockContact.Request.newBuilder().setTel(tel).setIsBlock(true).build());
		}
		HomeActivity home = Steps.signIn(host, "0912345678", "secret1");
		ListView menu = home.findViewById(R.id.slide_menu_list);
		// MENU_SETTING_ACC serves as both the position and the id of the clicked drawer row.
		menu.performItemClick(null, SlideMenuFragment.MENU_SETTING_ACC, SlideMenuFragment.MENU_SETTING_ACC);
		host.waitFor(SettingAccountActivity.class, 10000);
		Steps.tapRow(host, "Blocked contacts");
		host.waitFor(BlockedListActivity.class, 10000);
		host.until(() -> Steps.shows(host, "Bob") && Steps.shows(host, "Carol"), 10000);

		Steps.row(host, "Carol").findViewById(R.id.unblock).performClick();
		// Lets the confirmation dialog appear before it is answered.
		host.step();
		Steps.answer(host, "ConfirmBlockContact", BUTTON_POSITIVE);
		host.until(() -> !Steps.shows(host, "Carol"), 10000);
		assertEquals(true, Steps.shows(host, "Bob"));
		// Only Bob's number is still blocked on the server.
		assertEquals("84912000001", Steps.blocked(host, "84912345678"));
		host.stop();
	}
}
