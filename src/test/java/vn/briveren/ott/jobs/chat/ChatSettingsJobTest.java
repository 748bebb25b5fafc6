/*
 * Exercises every setting in a 1:1 chat's drawer, in one session as Anna. The server first gives
 * Anna two extra numbers and Binh as a contact, and Binh sends her two messages. The test then
 * picks a wallpaper, toggles mute, confirms SMS out and sees it turned off from another device,
 * chooses a temporary number, files a report, sets up and turns on a private chat, and finally
 * blocks Binh. Each step reopens the drawer through Steps.chatSettings and waits on the server or
 * local state, which seat re-reads on each poll.
 */
package vn.briveren.ott.jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Switch;

import com.google.protobuf.ByteString;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.utils.ChatUtils;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.chat.ChatWallpaperActivity;
import vn.briveren.ott.view.activity.setting.ReportUserActivity;
import vn.briveren.ott.view.activity.setting.SettingPrivateChatActivity;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/** The 1:1 chat settings in the chat screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsJobTest {

	@Test
	public void wallpaperMuteSmsOutTempNumberReportPrivateAndBlock() throws Exception {
		if (Boolean.getBoolean("jobs.log")) ShadowLog.stream = System.out;
		Host host = new Host();
		String a = "0912345678", b = "0912345679";
		host.server.addUser(a, "Anna", "secret1");
		host.server.addUser(b, "Binh", "secret2");
		// Two numbers are given to Anna so that the temporary-number list has a second entry to
		// pick.
		host.server.giveNumber(a, "0888000111");
		host.server.giveNumber(a, "0888000222");
		// Anna saves Binh as a contact named Binh; the chat is then opened by tapping that name.
		Steps.call(host.server, a, 202, CommContact.AddContact.Request.newBuilder().setTel("84912345679").setName("Binh").build());
		ByteString chat = Steps.peerChat(host.server, b, "84912345678");
		Steps.send(host.server, b, chat, "hi from Binh");
		Steps.send(host.server, b, chat, "are you there?");

		host.signIn(a, "secret1");
		Steps.tap(host, "Binh");
		// Mute this conversation serves only as the text proving the 1:1 settings drawer is open.
		ChatActivity screen = Steps.chatSettings(host, "Mute this conversation");

		// wallpaper: one saved earlier shows first, with its delete button, before the eight bundled ones; pick the first bundled one
		try (FileOutputStream out = new FileOutputStream(new File(ChatUtils.getChatUtils(screen).getWallpaperDir(), "saved.png"))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Steps.tap(host, "Chat wallpaper");
		ChatWallpaperActivity wallpapers = host.waitFor(ChatWallpaperActivity.class, 10000);
		android.widget.GridView grid = wallpapers.findViewById(R.id.chat_wallpaper_grid);
		// Nine is the one saved image plus the eight bundled ones.
		assertEquals(9, grid.getCount());
		// Position zero is the saved image, the only one shown with a delete button.
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.chat_wallpaper_item_delete).getVisibility());
		// Position one is the first bundled wallpaper.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		host.click(wallpapers, R.id.chat_wallpaper_done);
		host.waitFor(ChatActivity.class, 10000);
		// The choice is checked on the chat that ChatManager currently holds.
		assertNotNull(ChatManager.getInstance().getChat().getWallpaper());

		// mute
		screen = Steps.chatSettings(host, "Mute this conversation");
		Switch mute = screen.findViewById(R.id.sw_app_chat_setting_single_notification);
		// The starting state is recorded because the test does not fix it; it then waits only for
		// a flip.
		boolean muted = mute.isChecked();
		Steps.tap(host, "Mute this conversation");
		host.until(() -> mute.isChecked() != muted, 10000);
		// the switch shows the chat's mute state, which the next tap asks to invert
		assertEquals(ChatManager.getInstance().getChat().isMuteChat(), mute.isChecked());

		// SMS out: confirm
		Steps.tap(host, "SMS out");
		Steps.tap(host, "OK");
		// SMS out is checked on the server as the chat's auto mode turning true.
		host.until(() -> seat(host, a, chat).getAutoMode(), 10000);
		// switched off again on Anna's other device: the app stores the pushed mode
		Steps.call(host.server, a, 147, CommChat.UpdateSMSMode.Request.newBuilder().setChatId(chat).setAutoMode(false).build());
		// The local database, keyed by the walaEncode form of the chat id, must then show auto
		// mode off.
		host.until(() -> !SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(chat)).isAutoMode(), 10000);

		// temporary number: choose the second
		Steps.tap(host, "Temporary number");
		// The picker shows the number with a plus sign, and the server stores it without one.
		Steps.tap(host, "+84888000222");
		Steps.tap(host, "OK");
		host.until(() -> "84888000222".equals(seat(host, a, chat).getTempPhone()), 10000);

		// report
		Steps.tap(host, "Report");
		ReportUserActivity report = host.waitFor(ReportUserActivity.class, 10000);
		host.type(report, R.id.report_content, "spam");
		host.click(report, R.id.report_submit);
		host.waitFor(ChatActivity.class, 10000);
		// waitText looks for the short-lived confirmation for three seconds before it starts
		// scrolling lists.
		Steps.waitText(host, "Report sent.");

		// private chat: no password yet, so the settings page asks for one first
		Steps.chatSettings(host, "Mute this conversation");
		Steps.tap(host, "Hide this conversation");
		// With no password set, the hide switch opens the password setup screen instead of a
		// prompt.
		SettingPrivateChatActivity pass = host.waitFor(SettingPrivateChatActivity.class, 10000);
		host.type(pass, R.id.passwordNew, "1234");
		host.type(pass, R.id.passwordNewRetype, "1234");
		host.click(pass, R.id.done);
		// the chat screen was closed for it; with a password, the switch asks for it and hides the chat
		host.waitFor(HomeActivity.class, 10000);
		Steps.tap(host, "Binh");
		Steps.chatSettings(host, "Mute this conversation");
		Steps.tap(host, "Hide this conversation");
		Steps.type(host, R.id.dialog_edit_text, "1234");
		Steps.tap(host, "OK");
		// The second attempt asks for the new password, and the server's private flag must turn
		// true.
		host.until(() -> seat(host, a, chat).getPrivateChat(), 10000);

		// block: confirm; the chat closes
		ChatActivity blocking = Steps.chatSettings(host, "Mute this conversation");
		Steps.tap(host, "Block");
		Steps.tap(host, "OK");
		host.until(() -> seat(host, a, chat).getBlock(), 10000);
		// Blocking closes the chat, so some other screen must reach the top.
		host.until(() -> host.top() != blocking, 10000);
		host.stop();
	}

	/**
	 * Returns the chat with this id from the server's list for tel, or fails the test.
	 */
	private static CommModel.Chat seat(Host host, String tel, ByteString chat) {
		for (CommModel.Chat c : Steps.chats(host.server, tel)) {
			if (c.getChatId().equals(chat)) return c;
		}
		throw new AssertionError("no chat");
	}
}
