package vn.briveren.ott.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.google.protobuf.ByteString;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.utils.dialog.BottomSheetDialog;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.chat.ForwardFileActivity;

/**
 * The checks the media jobs rest on, in one run of the app: what the user cancels, refuses or gets
 * wrong sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Sound.Microphone.class)
public class MediaMistakesTest {

	@Test
	public void cancelledRefusedOrWrongSendsNothing() throws Exception {
		Host host = new Host();
		ChatActivity chat = Steps.openChat(host);
		int before = Steps.stored(host).size();

		// Camera refused: the camera is never asked for a shot.
		AtomicBoolean shot = new AtomicBoolean();
		host.respond(MediaStore.ACTION_IMAGE_CAPTURE, intent -> {
			shot.set(true);
			return new Intent();
		});
		host.allowPermissions(false);
		Steps.tab(host, chat, 1);
		host.allowPermissions(true);
		assertFalse(shot.get());

		// The place picker closed without a place.
		host.respond("com.google.android.gms.location.places.ui.PICK_PLACE", intent -> null);
		Steps.tab(host, chat, 5);

		// A tap on the record button instead of a hold: a take of one second or less is dropped.
		Steps.tab(host, chat, 6);
		Steps.tab(host, chat, 6);
		Steps.press(host, chat.findViewById(R.id.button_record_view), 0);

		host.run(1500);
		assertEquals(String.valueOf(Steps.stored(host)), before, Steps.stored(host).size());

		// A file of 25 MB or more is not forwarded.
		ByteString other = Steps.call(host, Steps.THIRD, 141, CommChat.CreateChat.Request.newBuilder().setTel(Steps.ME).build(),
				CommChat.CreateChat.iD).getChat().getChatId();
		Steps.friendSends(host, 16, CommModel.FileMessage.newBuilder().setName("film.zip").setSize(26214400L)
				.setUrl("f/film.zip").setType(5).build());
		Message big = Steps.waitShown(host, chat, Message.Type.FILE, false);
		Steps.onScreen(host, chat, big).findViewById(R.id.friend_frame).performLongClick();
		host.run(300);
		((BottomSheetDialog) chat.getSupportFragmentManager().findFragmentByTag("buttom_dialog")).getView()
				.findViewById(R.id.more_message_forward).performClick();
		ForwardFileActivity forward = host.waitFor(ForwardFileActivity.class, 5000);
		ListView list = forward.findViewById(R.id.forward_file_list);
		host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 20000);
		list.performItemClick(null, 0, 0);
		Steps.clickText(host, forward.getWindow().getDecorView(), forward.getString(R.string.ok));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm_forward_file_send).performClick();
		host.run(1500);
		assertEquals(forward.getString(R.string.str_app_chat_send_file_to_large), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Steps.stored(host, Steps.THIRD, other).size());

		// Another app shares a file of the app's own data: refused.
		Application app = RuntimeEnvironment.getApplication();
		File own = new File(app.getApplicationInfo().dataDir, "shared_prefs.pdf");
		try (FileOutputStream out = new FileOutputStream(own)) {
			out.write("secret".getBytes());
		}
		refused(host, new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own)),
				R.string.system_error);

		// An empty text shared in: nothing to send.
		refused(host, new Intent(Intent.ACTION_SEND).setType("text/plain"), R.string.app_message_more_edit_msg_error);

		// A file share that carries no stream: nothing to send.
		refused(host, new Intent(Intent.ACTION_SEND).setType("application/pdf"), R.string.system_error);
		host.stop();
	}

	/** Another app shares into the app: the share page closes at once with this toast. */
	private static void refused(Host host, Intent share, int toast) {
		Application app = RuntimeEnvironment.getApplication();
		app.startActivity(share.setClassName(app, ForwardFileActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.run(1000);
		assertNotSame(ForwardFileActivity.class, host.top().getClass());
		assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
	}
}
