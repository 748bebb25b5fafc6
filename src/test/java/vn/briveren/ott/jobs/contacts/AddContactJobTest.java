/*
 * Adds contacts by phone number from the add screen, signed in as Alice with Bob on the server. A
 * number the server knows shows the app-user notice and Bob's name, and Add opens his details and
 * stores him in Alice's server contacts. An unknown number instead brings up an invite
 * confirmation, and accepting it adds nothing to the server list.
 */
package vn.briveren.ott.jobs.contacts;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.AddContactActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.contact.ContactDetailActivity;

/** Add a contact by phone number; a number found on the server, then one that isn't. */
@RunWith(RobolectricTestRunner.class)
public class AddContactJobTest {

	@Test
	public void addFoundNumberAndInviteUnknownOne() throws Exception {
		Host host = new Host();
		host.server.addUser("84912345678", "Alice", "secret1");
		host.server.addUser("84912000001", "Bob", "pw");
		// The local number 0912345678 signs in the user stored as 84912345678.
		HomeActivity home = Steps.signIn(host, "0912345678", "secret1");
		Steps.tab(host, home, 2);
		// Declining the first-visit import keeps the phone book out, so the only contacts are
		// those added here.
		Steps.answer(host, "Import contacts", BUTTON_NEGATIVE);

		// Bob's number: found, uses the app, his name offered; Add opens his details.
		host.click(home, R.id.home_fab);
		AddContactActivity add = host.waitFor(AddContactActivity.class, 10000);
		host.type(add, R.id.phone_number, "0912000001");
		host.click(add, R.id.done);
		host.until(() -> Steps.shows(host, "This contact uses the app."), 10000);
		assertTrue(Steps.shows(host, "Bob"));
		host.click(add, R.id.add);
		host.waitFor(ContactDetailActivity.class, 10000);
		host.until(() -> Steps.shows(host, "+84912000001"), 10000);
		// Bob's local number 0912000001 is stored in 84 form.
		assertEquals("{84912000001=Bob}", Steps.contacts(host, "84912345678").toString());
		host.top().onBackPressed();
		host.waitFor(HomeActivity.class, 10000);
		host.until(() -> Steps.shows(host, "Bob"), 10000);

		// An unknown number: not found, so the app offers to invite it.
		host.click(home, R.id.home_fab);
		add = host.waitFor(AddContactActivity.class, 10000);
		host.type(add, R.id.phone_number, "0912000009");
		host.click(add, R.id.done);
		host.until(() -> Steps.dialog(host, "confirm-invite-phonebook") != null, 10000);
		// For a number that is not found, the contact status row stays hidden.
		assertFalse(add.findViewById(R.id.contact_status).isShown());
		Steps.answer(host, "confirm-invite-phonebook", BUTTON_POSITIVE);
		host.until(() -> host.describe().contains("Invitation sent."), 10000);
		// Sending an invitation adds no contact.
		assertEquals("{84912000001=Bob}", Steps.contacts(host, "84912345678").toString());
		host.stop();
	}
}
