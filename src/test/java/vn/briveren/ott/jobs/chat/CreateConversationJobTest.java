/*
 * Starts a 1:1 chat and then a group from the chat tab's floating button as Anna. Both go through
 * the contact picker and open in the chat screen. The 1:1 chat is proved by a text message
 * reaching Binh's server list. The group is proved by its title and by Chau's server view of it.
 */
package vn.briveren.ott.jobs.chat;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ContactManager;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.CreateConversationActivity;
import vn.briveren.ott.view.activity.HomeActivity;

/** Start a 1:1 chat and create a group from the chat tab's button; each opens in the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class CreateConversationJobTest {

	@Test
	public void peerChatThenGroup() throws Exception {
		if (Boolean.getBoolean("jobs.log")) ShadowLog.stream = System.out;
		Host host = new Host();
		String a = "0912345678";
		host.server.addUser(a, "Anna", "secret1");
		host.server.addUser("0912345679", "Binh", "secret2");
		host.server.addUser("0912345680", "Chau", "secret3");
		// Anna saves Binh and Chau as contacts, which the picker lists by name.
		Steps.call(host.server, a, 202, CommContact.AddContact.Request.newBuilder().setTel("84912345679").setName("Binh").build());
		Steps.call(host.server, a, 202, CommContact.AddContact.Request.newBuilder().setTel("84912345680").setName("Chau").build());

		HomeActivity home = host.signIn(a, "secret1");
		// the phone book arrives from the server after sign-in
		host.until(() -> ContactManager.getInstance().getVietTalkList().mapSize() == 2, 20000);
		host.click(home, R.id.home_fab);
		host.waitFor(CreateConversationActivity.class, 10000);
		Steps.tap(host, "Binh");
		// One picked contact and OK open a 1:1 chat.
		Steps.tap(host, "OK");
		ChatActivity chat = host.waitFor(ChatActivity.class, 20000);
		host.type(chat, R.id.message_edit, "hi Binh");
		host.click(chat, R.id.send);
		// Binh must then hold exactly one chat whose last message is of type 0, the type
		// Steps.send also uses for text.
		host.until(() -> Steps.chats(host.server, "0912345679").size() == 1
				&& Steps.chats(host.server, "0912345679").get(0).getLastMessage().getType() == 0, 20000);
		// Back returns to home so the button can be used again.
		chat.onBackPressed();

		host.waitFor(HomeActivity.class, 10000);
		host.click(home, R.id.home_fab);
		host.waitFor(CreateConversationActivity.class, 10000);
		Steps.tap(host, "Binh");
		Steps.tap(host, "Chau");
		// Two picked contacts and OK create a group.
		Steps.tap(host, "OK");
		chat = host.waitFor(ChatActivity.class, 20000);
		// The chat screen shows the group's default title built from the picked names.
		Steps.waitText(host, "Binh, Chau");
		List<CommModel.Chat> chats = Steps.chats(host.server, "0912345680");
		assertEquals(1, chats.size());
		// Chau sees one chat of type 1 with three members: Anna and the two she picked.
		assertEquals(1, chats.get(0).getType());
		assertEquals(3, chats.get(0).getMembersCount());
		host.stop();
	}
}
