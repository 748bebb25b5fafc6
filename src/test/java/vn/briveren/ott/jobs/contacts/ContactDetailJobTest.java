/*
 * Works through a contact's details screen, signed in as Alice with three app users as contacts.
 * Deleting Dan returns to the list and removes him on the server. Bob is renamed, blocked,
 * unblocked and chatted with, and each change is checked on screen and through the server's
 * contact and blocked lists. Carol's free call opens the call screen with her name.
 */
package vn.briveren.ott.jobs.contacts;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.sip.ui.VoipActivity;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.contact.ContactDetailActivity;

/** A contact's details: delete one, rename, block, unblock and chat with another, call a third. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailJobTest {

	@Test
	public void deleteRenameBlockChatCall() throws Exception {
		// Gives every media source a 60000 ms duration and no preparation delay, so media the call
		// screen plays can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Host host = new Host();
		host.server.addUser("84912345678", "Alice", "secret1");
		host.server.addUser("84912000001", "Bob", "pw");
		host.server.addUser("84912000002", "Carol", "pw");
		host.server.addUser("84912000003", "Dan", "pw");
		Steps.addContact(host, "84912345678", "84912000001", "Bob");
		Steps.addContact(host, "84912345678", "84912000002", "Carol");
		Steps.addContact(host, "84912345678", "84912000003", "Dan");
		HomeActivity home = Steps.signIn(host, "0912345678", "secret1");
		Steps.tab(host, home, 2);
		// Declining the import keeps the list to the three contacts added on the server.
		Steps.answer(host, "Import contacts", BUTTON_NEGATIVE);
		host.until(() -> Steps.shows(host, "Dan"), 10000);

		// Delete Dan: the details close and he leaves the list and the server.
		Steps.tapInRow(host, "Dan", "Info");
		ContactDetailActivity detail = host.waitFor(ContactDetailActivity.class, 10000);
		host.click(detail, R.id.delete);
		Steps.answer(host, "ConfirmDeleteContact", BUTTON_POSITIVE);
		host.waitFor(HomeActivity.class, 10000);
		host.until(() -> !Steps.shows(host, "Dan"), 10000);
		// Dan is gone from the server too, leaving Bob and Carol.
		assertEquals("{84912000001=Bob, 84912000002=Carol}", Steps.contacts(host, "84912345678").toString());

		// Rename Bob (extra spaces collapse), block him, unblock him, then chat with him.
		Steps.tapInRow(host, "Bob", "Info");
		ContactDetailActivity bob = host.waitFor(ContactDetailActivity.class, 10000);
		host.click(bob, R.id.name_edit);
		((TextView) ((AlertDialog) Steps.dialog(host, "name-detail-contact").getDialog())
				.findViewById(R.id.dialog_edit_text)).setText("  Bobby   B ");
		Steps.answer(host, "name-detail-contact", BUTTON_POSITIVE);
		host.until(() -> Steps.shows(host, "Bobby B"), 10000);
		// The server stores the trimmed name with inner spaces collapsed to one.
		assertEquals("Bobby B", Steps.contacts(host, "84912345678").get("84912000001"));
		host.click(bob, R.id.block);
		Steps.answer(host, "ConfirmBlockContact", BUTTON_POSITIVE);
		// Once Bob is blocked, the block button gives way to unblock.
		host.until(() -> bob.findViewById(R.id.unblock).isShown(), 10000);
		assertEquals("84912000001", Steps.blocked(host, "84912345678"));
		host.click(bob, R.id.unblock);
		Steps.answer(host, "ConfirmUnBlockContact", BUTTON_POSITIVE);
		host.until(() -> bob.findViewById(R.id.block).isShown(), 10000);
		// The server's blocked list is empty again.
		assertEquals("", Steps.blocked(host, "84912345678"));
		host.click(bob, R.id.sms);
		host.waitFor(ChatActivity.class, 10000);
		host.top().onBackPressed();
		host.waitFor(HomeActivity.class, 10000);

		// Call Carol for free from her details: the call screen opens.
		Steps.tapInRow(host, "Carol", "Info");
		ContactDetailActivity carol = host.waitFor(ContactDetailActivity.class, 10000);
		// Waits for the free-call button to show for Carol before tapping it.
		host.until(() -> carol.findViewById(R.id.call_free).isShown(), 10000);
		host.click(carol, R.id.call_free);
		host.waitFor(VoipActivity.class, 10000);
		assertTrue(host.describe().contains("Carol"));
		host.stop();
	}
}
