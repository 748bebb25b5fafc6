/*
 * Drives the home chat list end to end in Robolectric against the stub server. Other users' chats
 * and messages are seeded on the server through Steps, then Anna signs in. The test filters to
 * groups, searches, marks a chat read and unread, watches pushed messages and a new chat arrive,
 * and deletes a conversation. Each outcome is checked either by text on screen or by listing
 * Anna's chats from the server. The two private helpers find the chat list fragment and one
 * server-side chat by id.
 */
package vn.briveren.ott.jobs.chat;

import static org.junit.Assert.assertFalse;

import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.fragment.ChatListFragment;

/** The chat list — all and groups, search, mark read and unread, delete, pushes. */
@RunWith(RobolectricTestRunner.class)
public class ChatListJobTest {

	@Test
	public void groupsSearchMarkReadUnreadDeleteAndPushes() throws Exception {
		// Setting the jobs.log system property sends Robolectric's log output to the console.
		if (Boolean.getBoolean("jobs.log")) ShadowLog.stream = System.out;
		Host host = new Host();
		String a = "0912345678", b = "0912345679", c = "0912345680";
		host.server.addUser(a, "Anna", "secret1");
		host.server.addUser(b, "Binh", "secret2");
		host.server.addUser(c, "Chau", "secret3");
		// Binh opens his 1:1 chat with Anna (her number as E.164 digits) and writes in it, so
		// Anna's list starts with a peer chat as well as the group.
		Steps.send(host.server, b, Steps.peerChat(host.server, b, "84912345678"), "hi from Binh");
		// Chau, not Anna, creates the group with Anna and Binh; its id comes from the CreateChat
		// reply's extension.
		ByteString team = Steps.call(host.server, c, 141, CommChat.CreateChat.Request.newBuilder()
				.addTels("84912345678").addTels("84912345679").build()).getExtension(CommChat.CreateChat.iD).getChat().getChatId();
		Steps.call(host.server, c, 146, CommChat.ChangeGroupName.Request.newBuilder().setChatId(team).setName("Team").build());
		Steps.send(host.server, c, team, "hello team");

		HomeActivity home = host.signIn(a, "secret1");
		Steps.waitText(host, "Binh");
		Steps.waitText(host, "Team");
		// groups only, then all again
		Steps.tap(host, "Groups");
		// The Groups filter must drop the peer chat's row; until polls the condition for up to
		// five seconds.
		host.until(() -> !Steps.shows(host, "hi from Binh"), 5000);
		Steps.waitText(host, "hello team");
		Steps.tap(host, "All");
		Steps.waitText(host, "hi from Binh");
		// search by name
		chats(home).search("bin");
		// The query matches Binh's row only, so the Team row has to vanish.
		host.until(() -> !Steps.shows(host, "Team"), 5000);
		chats(home).exitSearch();
		Steps.waitText(host, "Team");

		// mark read, then unread
		Steps.press(host, "Team");
		Steps.tap(host, "Mark as read");
		// Read state is checked on the server through seat, which lists the chats again on every
		// poll.
		host.until(() -> seat(host, a, team).getUnreadCount() == 0, 10000);
		Steps.press(host, "Team");
		Steps.tap(host, "Mark as unread");
		// Marking unread is checked through the chat's mark-unread flag, not through its unread
		// count.
		host.until(() -> seat(host, a, team).getMarkUnread(), 10000);

		// pushes: a new message and a new chat show up
		Steps.send(host.server, b, Steps.peerChat(host.server, b, "84912345678"), "are you there?");
		Steps.waitText(host, "are you there?");
		// Creating the chat on the server alone must push a row named Chau into the list before
		// any message is sent.
		ByteString chau = Steps.peerChat(host.server, c, "84912345678");
		Steps.waitText(host, "Chau");
		Steps.send(host.server, c, chau, "hi from Chau");
		Steps.waitText(host, "hi from Chau");

		// delete a conversation: swipe its row, delete, confirm
		Steps.swipeLeft(host, "are you there?");
		Steps.tap(host, "Delete");
		Steps.tap(host, "OK");
		host.until(() -> !Steps.shows(host, "are you there?"), 10000);
		// After the delete, no chat in Anna's server list may still be named Binh.
		for (CommModel.Chat chat : Steps.chats(host.server, a)) {
			assertFalse("Binh".equals(chat.getName()));
		}
		host.stop();
	}

	/**
	 * Searches the home screen's attached fragments and fails the test if no chat list fragment is
	 * among them.
	 */
	private static ChatListFragment chats(HomeActivity home) {
		for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatListFragment) return (ChatListFragment) f;
		}
		throw new AssertionError("no chat list");
	}

	/**
	 * Finds the chat by id in the server's list for tel, throwing AssertionError when it is
	 * absent.
	 */
	private static CommModel.Chat seat(Host host, String tel, ByteString chat) {
		for (CommModel.Chat c : Steps.chats(host.server, tel)) {
			if (c.getChatId().equals(chat)) return c;
		}
		throw new AssertionError("no chat");
	}
}
