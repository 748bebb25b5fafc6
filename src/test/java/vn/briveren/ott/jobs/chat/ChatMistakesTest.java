/*
 * Checks that the chat screens reject bad input and that a cancelled delete keeps the
 * conversation. The setup gives Anna a private-chat password and creates a peer chat from Binh and
 * a group from Chau. Anna then works through the screens one case at a time. Each refusal is
 * proved twice: the UI stays or shows a message, and the server state read back through Steps is
 * unchanged. The helper chat fetches one chat of a user from the server by id.
 */
package vn.briveren.ott.jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.HomeActivity;

/**
 * What the chat screens refuse: a blank message, an edit to nothing, a wrong private-chat password,
 * an empty group name; and a conversation delete that the user cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMistakesTest {

	@Test
	public void blankMessageEmptyEditWrongPasswordEmptyNameCancelledDelete() throws Exception {
		if (Boolean.getBoolean("jobs.log")) ShadowLog.stream = System.out;
		Host host = new Host();
		String a = "0912345678", b = "0912345679", c = "0912345680";
		host.server.addUser(a, "Anna", "secret1");
		host.server.addUser(b, "Binh", "secret2");
		host.server.addUser(c, "Chau", "secret3");
		// Anna's private-chat password is set to 1234 up front, so the later entry of 4321 has a
		// password to be wrong against.
		Steps.call(host.server, a, 149, CommChat.SettingPassChat.Request.newBuilder().setType(0).setPass("1234").build());
		ByteString chat = Steps.peerChat(host.server, b, "84912345678");
		Steps.send(host.server, b, chat, "hi from Binh");
		ByteString team = Steps.call(host.server, c, 141, CommChat.CreateChat.Request.newBuilder()
				.addTels("84912345678").addTels("84912345679").build()).getExtension(CommChat.CreateChat.iD).getChat().getChatId();
		Steps.send(host.server, c, team, "hello team");

		host.signIn(a, "secret1");
		// Tapping the last-message text opens Binh's chat in the chat screen.
		Steps.tap(host, "hi from Binh");
		ChatActivity screen = host.waitFor(ChatActivity.class, 10000);
		// a blank message stays in the box, unsent
		host.type(screen, R.id.message_edit, "   ");
		host.click(screen, R.id.send);
		host.run(1000);
		// Two is the server's message count before the blank send; any rise would mean the spaces
		// were sent.
		assertEquals(2, Steps.messages(host.server, b, chat).size());

		// an edit to nothing is refused (its toast has no screen left to show on: the sheet is gone)
		host.type(screen, R.id.message_edit, "first");
		host.click(screen, R.id.send);
		// The real message takes the count from two to three, and that third message is the one
		// edited next.
		host.until(() -> Steps.messages(host.server, b, chat).size() == 3, 10000);
		Steps.press(host, "first");
		Steps.tap(host, "Edit message");
		Steps.type(host, R.id.dialog_edit_text, "");
		Steps.tap(host, "OK");
		host.run(1000);
		// Index two is the third message; its text must still read first after the empty edit.
		assertEquals("first", Steps.text(Steps.messages(host.server, b, chat).get(2)));
		Steps.waitText(host, "first");

		// a wrong private-chat password
		Steps.chatSettings(host, "Hide this conversation");
		Steps.tap(host, "Hide this conversation");
		Steps.type(host, R.id.dialog_edit_text, "4321");
		Steps.tap(host, "OK");
		Steps.waitText(host, "Wrong password.");
		// The private flag stays false on the server after the wrong password.
		assertFalse(chat(host, a, chat).getPrivateChat());
		Steps.back(host); // closes the drawer
		// The second back leaves the chat screen for the home screen.
		Steps.back(host);

		// an empty group name
		host.waitFor(HomeActivity.class, 10000);
		Steps.tap(host, "hello team");
		// Leave group is the text that marks the group version of the settings drawer.
		ChatActivity group = Steps.chatSettings(host, "Leave group");
		host.click(group, R.id.app_chat_setting_group_name);
		Steps.type(host, R.id.dialog_edit_text, "");
		Steps.tap(host, "OK");
		// The refusal is read from the latest toast and compared with the app's string resource.
		assertEquals(group.getString(R.string.chat_setting_edit_name_null), ShadowToast.getTextOfLatestToast());
		// The group keeps the name built from its other members, so no rename reached the server.
		assertEquals("Chau, Binh", chat(host, a, team).getName());
		Steps.back(host);
		Steps.back(host);

		// deleting a conversation, then cancelling
		host.waitFor(HomeActivity.class, 10000);
		Steps.swipeLeft(host, "hello team");
		Steps.tap(host, "Delete");
		// Cancel dismisses the confirmation, so the row must still show and both chats must remain
		// on the server.
		Steps.tap(host, "Cancel");
		host.run(1000);
		Steps.waitText(host, "hello team");
		assertEquals(2, Steps.chats(host.server, a).size());
		host.stop();
	}

	/**
	 * Looks up the chat with this id in tel's server list and fails when none matches.
	 */
	private static CommModel.Chat chat(Host host, String tel, ByteString id) {
		for (CommModel.Chat c : Steps.chats(host.server, tel)) {
			if (c.getChatId().equals(id)) return c;
		}
		throw new AssertionError("no chat");
	}
}
