/*
 * Walks a group's settings drawer as Anna, a member of a group created by Chau. Anna renames the
 * group, sets an avatar taken with the camera and cropped, adds her contact Dung, removes Binh and
 * finally leaves. Each change is confirmed through Chau's view of the group on the server, read by
 * group, and member presence is tested on the names that names collects.
 */
package vn.briveren.ott.jobs.chat;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ContactManager;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.AddMemberActivity;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.setting.CameraActivity;
import vn.briveren.ott.view.activity.setting.CropImageActivity;

/** Group settings — rename, avatar, add and remove members, leave. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsJobTest {

	@Test
	public void renameAvatarAddRemoveAndLeave() throws Exception {
		if (Boolean.getBoolean("jobs.log")) ShadowLog.stream = System.out;
		Host host = new Host();
		String a = "0912345678", c = "0912345680";
		host.server.addUser(a, "Anna", "secret1");
		host.server.addUser("0912345679", "Binh", "secret2");
		host.server.addUser(c, "Chau", "secret3");
		host.server.addUser("0912345681", "Dung", "secret4");
		// Dung is Anna's only contact, which fixes the count waited for after sign-in and puts
		// Dung in the add-member picker.
		Steps.call(host.server, a, 202, CommContact.AddContact.Request.newBuilder().setTel("84912345681").setName("Dung").build());
		// Chau creates the group with Anna and Binh, so Anna is a member but not its creator.
		ByteString team = Steps.call(host.server, c, 141, CommChat.CreateChat.Request.newBuilder()
				.addTels("84912345678").addTels("84912345679").build()).getExtension(CommChat.CreateChat.iD).getChat().getChatId();
		Steps.send(host.server, c, team, "hello team");

		host.signIn(a, "secret1");
		host.until(() -> ContactManager.getInstance().getVietTalkList().mapSize() == 1, 20000);
		Steps.tap(host, "hello team");
		ChatActivity screen = Steps.chatSettings(host, "Leave group");

		// rename
		host.click(screen, R.id.app_chat_setting_group_name);
		Steps.type(host, R.id.dialog_edit_text, "Dream Team");
		Steps.tap(host, "OK");
		// The rename is checked in Chau's server view of the group before it is checked on Anna's
		// screen.
		host.until(() -> "Dream Team".equals(group(host, c, team).getName()), 10000);
		Steps.waitText(host, "Dream Team");

		// avatar from the camera, cropped
		host.click(screen, R.id.app_chat_setting_group_avatar);
		Steps.tap(host, "Camera");
		CameraActivity camera = host.waitFor(CameraActivity.class, 10000);
		// The capture leads on to the crop screen, and finishing the crop returns to the chat
		// screen.
		host.click(camera, R.id.capture_image);
		host.click(host.waitFor(CropImageActivity.class, 20000), R.id.crop_image_done);
		host.waitFor(ChatActivity.class, 10000);
		// A non-empty avatar on the server proves the cropped image was uploaded.
		host.until(() -> group(host, c, team).getAvatar().length() > 0, 20000);

		// add a member
		Steps.chatSettings(host, "Leave group");
		Steps.tap(host, "Add members");
		host.waitFor(AddMemberActivity.class, 10000);
		Steps.tap(host, "Dung");
		Steps.tap(host, "OK");
		// Success is Dung's name among the members Chau's view reports.
		host.until(() -> names(group(host, c, team)).contains("Dung"), 10000);

		// remove a member: long-press, confirm
		Steps.chatSettings(host, "Leave group");
		// A long-press on Binh's member row asks for confirmation, which OK accepts.
		Steps.press(host, "Binh");
		Steps.tap(host, "OK");
		host.until(() -> !names(group(host, c, team)).contains("Binh"), 10000);

		// leave
		Steps.chatSettings(host, "Leave group");
		Steps.tap(host, "Leave group");
		Steps.tap(host, "OK");
		// Once Anna has left, Chau's view no longer lists her, and the app moves back to home.
		host.until(() -> !names(group(host, c, team)).contains("Anna"), 10000);
		host.waitFor(HomeActivity.class, 10000);
		host.stop();
	}

	/**
	 * Fetches the chat with this id from tel's server list, failing when it is absent.
	 */
	private static CommModel.Chat group(Host host, String tel, ByteString chat) {
		for (CommModel.Chat c : Steps.chats(host.server, tel)) {
			if (c.getChatId().equals(chat)) return c;
		}
		throw new AssertionError("no chat");
	}

	/**
	 * Collects member names in the order the chat lists them, so contains checks can find a name.
	 */
	private static List<String> names(CommModel.Chat chat) {
		List<String> out = new ArrayList<>();
		for (CommModel.Member m : chat.getMembersList()) out.add(m.getName());
		return out;
	}
}
