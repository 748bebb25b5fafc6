/*
 * Opens a chat, picks the first two rows on the contact page and confirms. It then checks that the
 * server stored a single card message carrying both contacts and that the chat shows it. Last, a
 * card sent by the friend is checked in the friend's bubble.
 */
package vn.briveren.ott.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.chat.ContactChatActivity;

/** Contact cards chosen on the contact page are sent as one card message and shown. */
@RunWith(RobolectricTestRunner.class)
public class ContactCardJobTest {

	@Test
	public void sendTwoContactsAsCards() throws Exception {
		Host host = new Host();
		ChatActivity chat = Steps.openChat(host);
		Steps.tab(host, chat, 4);
		ContactChatActivity page = host.waitFor(ContactChatActivity.class, 5000);
		ListView list = page.findViewById(R.id.new_conversation_list);
		host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 5000);
		// Rows 0 and 1 are selected by position and id; no row view is passed.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		Steps.clickText(host, page.getWindow().getDecorView(), page.getString(R.string.ok));
		host.waitFor(ChatActivity.class, 5000);

		// Exactly one stored card message is awaited: the two choices go out together, and the
		// next lines expect both contacts inside it.
		host.until(() -> Steps.stored(host, 6, CommModel.ContactMessage.parser()).size() == 1, 10000);
		List<CommModel.ContactMessage.BusinessContact> cards = Steps.stored(host, 6, CommModel.ContactMessage.parser())
				.get(0).getContactsList();
		assertEquals(2, cards.size());
		assertEquals("Binh", cards.get(0).getName());
		assertEquals(Steps.THIRD, cards.get(1).getTel());
		assertTrue(cards.get(1).getViettalkUser());
		Message mine = Steps.waitShown(host, chat, Message.Type.CONTACT, true);
		// Your own bubble shows the name of the first contact in the card.
		assertEquals("Binh", ((TextView) Steps.onScreen(host, chat, mine).findViewById(R.id.me_message)).getText().toString());

		// A card from the friend shows its first contact.
		Steps.friendSends(host, 6, CommModel.ContactMessage.newBuilder().addContacts(CommModel.ContactMessage.BusinessContact
				.newBuilder().setName("Dung").setTel("84966666666").setViettalkUser(false)).build());
		// The friend's card holds one contact, and its name is what the friend's bubble shows.
		Message theirs = Steps.waitShown(host, chat, Message.Type.CONTACT, false);
		assertEquals("Dung", ((TextView) Steps.onScreen(host, chat, theirs).findViewById(R.id.friend_message)).getText().toString());
		host.stop();
	}
}
