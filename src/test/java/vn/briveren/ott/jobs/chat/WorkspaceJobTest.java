/*
 * Drives the app through a simulated host to show that workspace chats stay apart from ordinary
 * ones. The server gets four users and two workspaces, and b leaves one message in a plain chat
 * with a and one in a chat created with workspace code "acme". Signed in as a, the test checks
 * that the chats tab hides the workspace message and the Acme screen hides the outside one. It
 * then starts a 1:1 workspace chat from the floating button and a group from the workspace search.
 * Both chats are confirmed on the server through workspaceChats rather than on screen.
 */
package vn.briveren.ott.jobs.chat;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.CreateConversationWorkspaceActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.workspace.WorkspaceHomeActivity;
import vn.briveren.ott.view.activity.workspace.WorkspaceSearchActivity;

/**
 * The workspaces in the home drawer; a workspace's chats; a chat with a member found by
 * search, and a group of members from the workspace search.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceJobTest {

	@Test
	public void listOpenSearchAndStartChats() throws Exception {
		if (Boolean.getBoolean("jobs.log")) ShadowLog.stream = System.out;
		Host host = new Host();
		String a = "0912345678", b = "0912345679";
		host.server.addUser(a, "Anna", "secret1");
		host.server.addUser(b, "Binh", "secret2");
		host.server.addUser("0912345680", "Chau", "secret3");
		host.server.addUser("0912345681", "Dung", "secret4");
		// Acme holds a, b and Chau, which is why its screen must show "3 members"; Beta holds a
		// and Dung, so a's drawer lists both workspaces.
		host.server.addWorkspace("acme", "Acme Corp", a, b, "0912345680");
		host.server.addWorkspace("beta", "Beta Lab", a, "0912345681");
		// b reaches a by a's number in 84 form, with the country prefix in place of the leading 0.
		Steps.send(host.server, b, Steps.peerChat(host.server, b, "84912345678"), "hi outside");
		// Passing workspace code "acme" to protocol 141 makes this a workspace chat; its id is
		// read from the create reply and b sends into it.
		Steps.send(host.server, b, Steps.call(host.server, b, 141, CommChat.CreateChat.Request.newBuilder()
				.setTel("84912345678").setWorkspaceCode("acme").build()).getExtension(CommChat.CreateChat.iD).getChat().getChatId(),
				"hi from work");

		HomeActivity home = host.signIn(a, "secret1");
		Steps.waitText(host, "hi outside"); // the chats tab leaves workspace chats out
		// Checked only after "hi outside" has appeared, so the list has loaded before the
		// workspace message is found missing.
		assertEquals(null, Steps.find(Steps.root(host), "hi from work"));
		Steps.openDrawer(host, home);
		Steps.waitText(host, "Beta Lab");
		Steps.tap(host, "Acme Corp");
		WorkspaceHomeActivity workspace = host.waitFor(WorkspaceHomeActivity.class, 10000);
		Steps.waitText(host, "3 members");
		Steps.waitText(host, "hi from work");
		assertEquals(null, Steps.find(Steps.root(host), "hi outside"));

		// the button: a chat with a member found by name
		host.click(workspace, vn.briveren.ott.R.id.workspace_fab);
		host.waitFor(CreateConversationWorkspaceActivity.class, 10000);
		// "cha" matches only Chau among the names.
		search(host, "cha");
		Steps.tap(host, "Chau");
		Steps.tap(host, "OK");
		host.waitFor(ChatActivity.class, 20000);
		// Exactly one acme chat lists Chau at this point, the 1:1 chat just opened.
		host.until(() -> workspaceChats(host, "0912345680").size() == 1, 10000);
		host.top().onBackPressed();

		// the search: a group of two members
		org.robolectric.Shadows.shadowOf(host.waitFor(WorkspaceHomeActivity.class, 10000)).clickMenuItem(android.view.Menu.FIRST); // "Search"
		host.step();
		host.waitFor(WorkspaceSearchActivity.class, 10000);
		// The prefix "849123456" matches every member's number in 84 form, so the search has to
		// work on numbers as well as names.
		search(host, "849123456"); // by number
		Steps.tap(host, "Binh");
		Steps.tap(host, "Chau");
		Steps.tap(host, "OK");
		host.waitFor(ChatActivity.class, 20000);
		// b ends with two acme chats: the one that carried "hi from work" and the new group.
		host.until(() -> workspaceChats(host, b).size() == 2, 10000);
		List<CommModel.Chat> chats = workspaceChats(host, "0912345680");
		// Chau also ends with two: the 1:1 chat with a and the group.
		assertEquals(2, chats.size());
		host.stop();
	}

	private static void search(Host host, String text) {
		Steps.first(Steps.root(host), EditText.class).setText(text);
		host.run(1500); // the screen asks the server a second after the typing stops
	}

	/**
	 * Asks the server as tel for its chats in "acme" via protocol 140 and copies them into a new
	 * list, so the count depends on tel's membership.
	 */
	private static List<CommModel.Chat> workspaceChats(Host host, String tel) {
		List<CommModel.Chat> out = new ArrayList<>();
		for (CommModel.Chat c : Steps.call(host.server, tel, 140, CommChat.ListChats.Request.newBuilder().setWorkspaceCode("acme").build())
				.getExtension(CommChat.ListChats.iD).getChatsList()) {
			out.add(c);
		}
		return out;
	}
}
