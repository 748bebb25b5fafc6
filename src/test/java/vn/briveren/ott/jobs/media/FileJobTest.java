package vn.briveren.ott.jobs.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.google.protobuf.ByteString;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.utils.ChatUtils;
import vn.briveren.ott.utils.dialog.BottomSheetDialog;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.chat.ForwardFileActivity;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/** Send files, download a received one, forward it to two chats, share a file, a .txt file and a text in from another app. */
@RunWith(RobolectricTestRunner.class)
public class FileJobTest {

	@Test
	public void sendDownloadForwardAndShareIn() throws Exception {
		byte[] report = "%PDF-1.4 report".getBytes();
		Uri pdf = PhoneMedia.document("report.pdf", report);
		Uri sheet = PhoneMedia.document("budget.xlsx", "PK budget".getBytes());
		PhoneMedia media = PhoneMedia.install();
		Host host = new Host();
		ChatActivity chat = Steps.openChat(host);
		ByteString peer = Steps.call(host, Steps.THIRD, 141, CommChat.CreateChat.Request.newBuilder().setTel(Steps.ME).build(),
				CommChat.CreateChat.iD).getChat().getChatId();
		ByteString group = Steps.call(host, Steps.FRIEND, 141, CommChat.CreateChat.Request.newBuilder().addTels(Steps.ME)
				.addTels(Steps.THIRD).build(), CommChat.CreateChat.iD).getChat().getChatId();

		// Two files picked with the phone's file picker.
		for (Uri picked : new Uri[]{pdf, sheet}) {
			int before = files(host, Steps.chatId).size();
			host.respond(Intent.ACTION_OPEN_DOCUMENT, intent -> new Intent().setData(picked));
			Steps.tab(host, chat, 7);
			host.until(() -> files(host, Steps.chatId).size() == before + 1, 10000);
		}
		CommModel.FileMessage sent = files(host, Steps.chatId).get(0);
		assertEquals("report.pdf", sent.getName());
		assertArrayEquals(report, Steps.served(host, sent.getUrl()));

		// The friend's file: downloaded from its menu into the phone's downloads.
		Steps.friendSends(host, 16, sent.toBuilder().setName("minutes.pdf").build());
		Message theirs = Steps.waitShown(host, chat, Message.Type.FILE, false);
		BottomSheetDialog menu = menu(host, chat, theirs);
		menu.getView().findViewById(R.id.more_message_download).performClick();
		List<File> downloaded = Steps.runDownloads();
		assertEquals("minutes.pdf", downloaded.get(0).getName());
		assertArrayEquals(report, Files.readAllBytes(downloaded.get(0).toPath()));

		// A tap opens the file kept in the chat file directory in an app the user picks, by a content URI it may read.
		Files.write(new File(ChatUtils.getChatUtils(chat).getFileDir(), "minutes.pdf").toPath(), report);
		Intent[] opened = new Intent[1];
		host.respond(Intent.ACTION_CHOOSER, intent -> {
			opened[0] = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			return null;
		});
		Steps.onScreen(host, chat, theirs).findViewById(R.id.friend_frame).performClick();
		host.run(300);
		assertEquals("content", opened[0].getData().getScheme());
		assertTrue((opened[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(report, chat.getContentResolver().openInputStream(opened[0].getData()).readAllBytes());

		// ... and forwarded to the chat with the third user and to the group.
		menu(host, chat, theirs).getView().findViewById(R.id.more_message_forward).performClick();
		ForwardFileActivity forward = host.waitFor(ForwardFileActivity.class, 5000);
		choose(host, forward, peer, group);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tv_dialog_confirm_forward_file_send).performClick();
		host.until(() -> files(host, peer).size() == 1 && files(host, group).size() == 1, 10000);
		assertEquals("minutes.pdf", files(host, group).get(0).getName());

		// Another app shares a file into the app, which sends it to the chosen chat.
		ForwardFileActivity in = shareIn(host, new Intent(Intent.ACTION_SEND).setType("application/pdf")
				.putExtra(Intent.EXTRA_STREAM, PhoneMedia.document("plan.pdf", "%PDF plan".getBytes())));
		host.until(() -> SessionManager.getInstance().isShareFile(), 5000); // it loads the session for the share
		host.run(1000);
		assertSame(in, host.top()); // and stays: the home screen does not replace it
		choose(host, in, peer);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm_forward_file_send).performClick();
		host.until(() -> files(host, peer).size() == 2, 10000);
		assertEquals("plan.pdf", files(host, peer).get(1).getName());

		// A .txt file shared as text/plain goes as a file; a shared sentence as a text message to each chat.
		choose(host, shareIn(host, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_STREAM, PhoneMedia.document("notes.txt", "notes".getBytes()))), peer);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm_forward_file_send).performClick();
		host.until(() -> files(host, peer).size() == 3, 10000);
		assertEquals("notes.txt", files(host, peer).get(2).getName());
		choose(host, shareIn(host, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "See you at 9")), peer, group);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm_share_send).performClick();
		host.until(() -> texts(host, peer).size() == 1 && texts(host, group).size() == 1, 10000);
		assertEquals("See you at 9", texts(host, group).get(0).getText());
		// though neither chat is open, the app keeps each sent text under the server's id, no longer "sending" under its own
		for (ByteString to : new ByteString[]{peer, group}) {
			List<CommModel.Message> onServer = Steps.stored(host, Steps.THIRD, to);
			String serverId = ByteStringUtils.walaEncode(onServer.get(onServer.size() - 1).getMessageId());
			host.until(() -> SqlDatabaseManager.getInstance().getMessage(serverId) != null, 10000);
			assertFalse(SqlDatabaseManager.getInstance().getAllMessages(ByteStringUtils.walaEncode(to)).values().stream()
					.anyMatch(m -> m.getStatus() == Message.Status.MSG_SENDING));
		}
		assertEquals(ByteStringUtils.walaEncode(Steps.chatId), ChatManager.getInstance().getChat().getId()); // the open chat stays

		// A file shared by a content URI, as apps share them, goes with the provider's name and bytes.
		choose(host, shareIn(host, new Intent(Intent.ACTION_SEND).setType("application/pdf")
				.putExtra(Intent.EXTRA_STREAM, media.shared("agenda.pdf", "%PDF agenda".getBytes()))), peer);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm_forward_file_send).performClick();
		host.until(() -> files(host, peer).size() == 4, 10000);
		assertEquals("agenda.pdf", files(host, peer).get(3).getName());
		assertArrayEquals("%PDF agenda".getBytes(), Steps.served(host, files(host, peer).get(3).getUrl()));
		host.stop();
	}

	/** Another app shares into the app; returns the share page that opens. */
	private static ForwardFileActivity shareIn(Host host, Intent share) {
		Activity before = host.top();
		RuntimeEnvironment.getApplication().startActivity(share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.setClassName(RuntimeEnvironment.getApplication(), ForwardFileActivity.class.getName()));
		host.until(() -> host.top() instanceof ForwardFileActivity && host.top() != before, 5000);
		return (ForwardFileActivity) host.top();
	}

	/** Long-taps the message and returns the menu of actions it opens. */
	private static BottomSheetDialog menu(Host host, ChatActivity chat, Message message) {
		Steps.onScreen(host, chat, message).findViewById(R.id.friend_frame).performLongClick();
		host.run(300);
		return (BottomSheetDialog) chat.getSupportFragmentManager().findFragmentByTag("buttom_dialog");
	}

	/** Ticks these chats in the forward page's list, then OK. */
	private static void choose(Host host, ForwardFileActivity page, ByteString... chats) {
		ListView list = page.findViewById(R.id.forward_file_list);
		host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3, 20000);
		for (ByteString id : chats) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof Chat && ((Chat) item).getId().equals(ByteStringUtils.walaEncode(id))) {
					list.performItemClick(null, i, i);
				}
			}
		}
		Steps.clickText(host, page.getWindow().getDecorView(), page.getString(R.string.ok));
	}

	/** The texts sent to a chat, as the server keeps them (read by THIRD). */
	private static List<CommModel.TextMessage> texts(Host host, ByteString chat) {
		return Steps.data(Steps.stored(host, Steps.THIRD, chat), 0, CommModel.TextMessage.parser());
	}

	/** The files sent to a chat, as the server keeps them (read by THIRD, or by FRIEND in the first chat). */
	private static List<CommModel.FileMessage> files(Host host, ByteString chat) {
		return Steps.data(Steps.stored(host, chat.equals(Steps.chatId) ? Steps.FRIEND : Steps.THIRD, chat), 16,
				CommModel.FileMessage.parser());
	}
}
