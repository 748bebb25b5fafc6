/*
 * Seeds a chat from Binh to Anna on the server, 33 old messages and then two new ones, and signs
 * Anna in. Her chat screen is then driven through sending, receiving, the typing notice, delivery
 * and read marks, copy, quote, edit, delete and loading older messages. Binh acts on the server
 * directly through Steps. Results are checked on screen with Steps.waitText and on the server
 * through Binh's view of the chat. Anna's one sent message, mine, is followed by its id through
 * delivery, read, edit and delete.
 */
package vn.briveren.ott.jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.google.protobuf.ByteString;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/** A chat between two users of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

	@Test
	public void sendReceiveQuoteEditDeleteCopyTypingMarksAndOlder() throws Exception {
		if (Boolean.getBoolean("jobs.log")) ShadowLog.stream = System.out;
		Host host = new Host();
		host.server.addUser("0912345678", "Anna", "secret1");
		host.server.addUser("0912345679", "Binh", "secret2");
		String b = "0912345679";
		ByteString chat = Steps.peerChat(host.server, b, "84912345678");
		for (int i = 1; i <= 33; i++) {
			Steps.send(host.server, b, chat, "old " + i);
			// Pausing 2 ms between sends gives each message a later time than the one before.
			Thread.sleep(2);
		}
		Steps.send(host.server, b, chat, "hello there");
		Thread.sleep(2);
		Steps.send(host.server, b, chat, "how are you");

		host.signIn("0912345678", "secret1");
		Steps.tap(host, "Binh");
		ChatActivity screen = host.waitFor(ChatActivity.class, 20000);
		Steps.waitText(host, "how are you");
		Steps.waitText(host, "hello there");

		// send
		host.type(screen, R.id.message_edit, "fine thanks");
		host.click(screen, R.id.send);
		// The sent text must reach the server before it is looked for on screen, and its server
		// copy, mine, is kept for the later status, edit and delete checks.
		host.until(() -> texts(host, b, chat).contains("fine thanks"), 20000);
		Steps.waitText(host, "fine thanks");
		CommModel.Message mine = last(host, b, chat);

		// receive, typing
		Steps.call(host.server, b, 174, CommMessage.SendTyping.Request.newBuilder().setChatId(chat).build());
		Steps.waitText(host, "Binh is typing…");
		Steps.send(host.server, b, chat, "great to hear");
		Steps.waitText(host, "great to hear");

		// delivered, read
		Steps.call(host.server, b, 182, CommMessage.MarkDelivered.Request.newBuilder().setChatId(chat).setMessageId(mine.getMessageId()).build());
		// status reads the app's local database by message id, so these waits see a mark only
		// after the app has stored it.
		host.until(() -> status(mine) == Message.Status.MSG_DELIVERED, 20000);
		Steps.call(host.server, b, 154, vn.briveren.ott.core.protobuf.comm.CommChat.MarkReadAll.Request.newBuilder().setChatId(chat).build());
		host.until(() -> status(mine) == Message.Status.MSG_SEEN, 20000);

		// copy
		Steps.press(host, "how are you");
		Steps.tap(host, "Copy");
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("how are you", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// quote
		Steps.press(host, "hello there");
		Steps.tap(host, "Quote");
		host.type(screen, R.id.message_edit, "yes hello");
		host.click(screen, R.id.send);
		// Waits until the newest message on the server has type 20, a type that texts leaves out
		// because it keeps only type 0.
		host.until(() -> last(host, b, chat).getType() == 20, 20000);

		// edit
		Steps.press(host, "fine thanks");
		Steps.tap(host, "Edit message");
		Steps.type(host, R.id.dialog_edit_text, "fine, thanks");
		Steps.tap(host, "OK");
		host.until(() -> texts(host, b, chat).contains("fine, thanks"), 20000);
		Steps.waitText(host, "fine, thanks");

		// delete
		Steps.press(host, "fine, thanks");
		Steps.tap(host, "Delete");
		Steps.tap(host, "OK");
		// The deleted message stays on the server, its state turning to 2, and the screen shows
		// the deleted-message text in its place.
		host.until(() -> find(host, b, chat, mine.getMessageId()).getState() == 2, 20000);
		Steps.waitText(host, screen.getString(R.string.message_deleted));

		// older messages: only the newest 30 came with the chat; scrolling to the top loads the rest
		assertTrue(Steps.find(Steps.root(host), "old 1") == null);
		Steps.waitText(host, "old 1");
		host.stop();
	}

	private static CommModel.Message last(Host host, String tel, ByteString chat) {
		List<CommModel.Message> all = Steps.messages(host.server, tel, chat);
		// Takes the final entry of Binh's list, which the sends above treat as the newest; an
		// empty list throws.
		return all.get(all.size() - 1);
	}

	private static CommModel.Message find(Host host, String tel, ByteString chat, ByteString id) {
		for (CommModel.Message m : Steps.messages(host.server, tel, chat)) {
			if (m.getMessageId().equals(id)) return m;
		}
		return null;
	}

	private static Message.Status status(CommModel.Message m) {
		Message stored = SqlDatabaseManager.getInstance().getMessage(ByteStringUtils.walaEncode(m.getMessageId()));
		// Gives null while the app has not stored the message, which the status waits treat as not
		// there yet.
		return stored == null ? null : stored.getStatus();
	}

	private static List<String> texts(Host host, String tel, ByteString chat) {
		List<String> out = new java.util.ArrayList<>();
		for (CommModel.Message m : Steps.messages(host.server, tel, chat)) {
			if (m.getType() == 0) out.add(Steps.text(m));
		}
		return out;
	}
}
