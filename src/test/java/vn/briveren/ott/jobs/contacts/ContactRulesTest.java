package vn.briveren.ott.jobs.contacts;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.AddContactActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.contact.ContactDetailActivity;

/**
 * The rules the contact jobs rest on: a phone book entry without a name, the checks of the add
 * screen (empty, invalid and own number, empty name), of renaming, and a contact who blocked you.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

	@Test
	public void checksOfImportAddRenameAndBlock() throws Exception {
		PhoneBook.install("", "0912000007");
		Host host = new Host();
		host.server.addUser("84912345678", "Alice", "secret1");
		host.server.addUser("84912000001", "Bob", "pw");
		Steps.addContact(host, "84912345678", "84912000001", "Bob");
		Steps.call(host, "84912000001", 204, CommContact.BlockContact.Request.newBuilder().setTel("84912345678").setIsBlock(true).build());
		HomeActivity home = Steps.signIn(host, "0912345678", "secret1");
		Steps.tab(host, home, 2);

		// A phone book entry without a name is named by its number.
		Steps.answer(host, "Import contacts", BUTTON_POSITIVE);
		host.until(() -> Steps.shows(host, "0912000007"), 10000);
		assertEquals("0912000007", Steps.contacts(host, "84912345678").get("84912000007"));

		// The add screen: no number, a number that isn't one, then the user's own number.
		host.click(home, R.id.home_fab);
		AddContactActivity add = host.waitFor(AddContactActivity.class, 10000);
		host.click(add, R.id.done);
		host.until(() -> host.describe().contains("Please enter a phone number."), 10000);
		host.type(add, R.id.phone_number, "12345");
		host.click(add, R.id.done);
		assertEquals("This phone number is not valid.", ShadowToast.getTextOfLatestToast());
		host.type(add, R.id.phone_number, "0912345678");
		host.click(add, R.id.done);
		host.until(() -> Steps.shows(host, "This contact uses the app."), 10000);
		host.type(add, R.id.contact_name, "");
		host.click(add, R.id.add);
		host.until(() -> host.describe().contains("Please enter a name."), 10000);
		host.type(add, R.id.contact_name, "Me");
		host.click(add, R.id.add);
		host.until(() -> host.describe().contains("You cannot add yourself."), 10000);
		add.onBackPressed();
		host.waitFor(HomeActivity.class, 10000);
		host.until(() -> Steps.shows(host, "Bob"), 10000);

		// Bob blocked Alice: no chat with him; a blank name or one with symbols is refused.
		Steps.tapInRow(host, "Bob", "Info");
		ContactDetailActivity bob = host.waitFor(ContactDetailActivity.class, 10000);
		host.click(bob, R.id.sms);
		host.until(() -> host.describe().contains("This contact has blocked you."), 10000);
		for (String[] name : new String[][]{{"   ", "Please enter a value."}, {"Bob!", "Special characters are not allowed."}}) {
			host.click(bob, R.id.name_edit);
			((TextView) ((AlertDialog) Steps.dialog(host, "name-detail-contact").getDialog())
					.findViewById(R.id.dialog_edit_text)).setText(name[0]);
			Steps.answer(host, "name-detail-contact", BUTTON_POSITIVE);
			host.until(() -> host.describe().contains(name[1]), 10000);
		}
		assertEquals("Bob", Steps.contacts(host, "84912345678").get("84912000001"));
		host.stop();
	}
}
