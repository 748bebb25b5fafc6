package vn.briveren.ott.jobs.contacts;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.HomeActivity;

/** The contact list, imported from the phone book, matched, filtered, searched; an invite. */
@RunWith(RobolectricTestRunner.class)
public class ContactListJobTest {

	@Test
	public void importSearchAndInvite() throws Exception {
		PhoneBook.install("Bob Phone", "0912 000 001", "Carol", "+84-912-000-002", "Dan", "0912000003");
		Host host = new Host();
		host.server.addUser("84912345678", "Alice", "secret1");
		host.server.addUser("84912000001", "Bob", "pw");
		host.server.addUser("84912000003", "Dan", "pw");
		HomeActivity home = Steps.signIn(host, "0912345678", "secret1");
		Steps.tab(host, home, 2);

		// The first visit asks to import the phone book; its three numbers reach the server.
		Steps.answer(host, "Import contacts", BUTTON_POSITIVE);
		host.until(() -> Steps.shows(host, "Bob Phone") && Steps.shows(host, "Carol") && Steps.shows(host, "Dan"), 10000);
		assertEquals("{84912000001=Bob Phone, 84912000002=Carol, 84912000003=Dan}",
				Steps.contacts(host, "84912345678").toString());
		// Matched with the server's users: users get a free call, the others an invite.
		assertNotNull(Steps.text(Steps.row(host, "Dan"), "Free call"));
		assertNotNull(Steps.text(Steps.row(host, "Carol"), "Invite"));

		// "App contacts" keeps only the users.
		home.findViewById(R.id.contact_list_group).performClick();
		host.until(() -> !Steps.shows(host, "Carol") && Steps.shows(host, "Dan"), 10000);
		home.findViewById(R.id.contact_list_all).performClick();
		host.until(() -> Steps.shows(host, "Carol"), 10000);

		// Search by name, then by number as the user types it (leading 0).
		Steps.search(host, home, "car");
		host.until(() -> Steps.shows(host, "Carol") && !Steps.shows(host, "Dan") && !Steps.shows(host, "Bob Phone"), 10000);
		Steps.search(host, home, "");
		Steps.search(host, home, "0912000003");
		host.until(() -> Steps.shows(host, "Dan") && !Steps.shows(host, "Carol"), 10000);
		Steps.search(host, home, "");
		host.until(() -> Steps.shows(host, "Carol"), 10000);

		// Invite Carol, who doesn't use the app, from her row's swipe menu.
		Steps.tapInRow(host, "Carol", "Invite");
		host.until(() -> host.describe().contains("Invitation sent."), 10000);
		assertTrue(Steps.shows(host, "Dan"));
		host.stop();
	}
}
