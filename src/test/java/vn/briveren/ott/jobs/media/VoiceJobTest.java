package vn.briveren.ott.jobs.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.VoiceMessage;
import vn.briveren.ott.view.activity.ChatActivity;

/** Record voice messages by holding the button, send them, play them back in the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Sound.Microphone.class)
public class VoiceJobTest {

	@Test
	public void recordSendAndPlay() throws Exception {
		Sound.playAnything();
		Host host = new Host();
		ChatActivity chat = Steps.openChat(host);
		// The first tap asks for the microphone; once allowed, the next tap shows the recorder.
		Steps.tab(host, chat, 6);
		Steps.tab(host, chat, 6);
		View record = chat.findViewById(R.id.button_record_view);
		Steps.press(host, record, 1500);
		host.until(() -> Steps.stored(host, 2, CommModel.VoiceMessage.parser()).size() == 1, 10000);
		Steps.press(host, record, 2500);
		host.until(() -> Steps.stored(host, 2, CommModel.VoiceMessage.parser()).size() == 2, 10000);
		List<CommModel.VoiceMessage> sent = Steps.stored(host, 2, CommModel.VoiceMessage.parser());
		assertTrue(sent.get(0).getDuration() > 1000 && sent.get(1).getDuration() > 2000);
		assertArrayEquals(Sound.VOICE, Steps.served(host, sent.get(1).getUrl()));

		// The friend answers with a voice message; it plays in the chat.
		Steps.friendSends(host, 2, sent.get(0));
		Message theirs = Steps.waitShown(host, chat, Message.Type.VOICE, false);
		assertTrue(((VoiceMessage) theirs.getData()).getUrl().endsWith(sent.get(0).getUrl()));
		ViewGroup player = Steps.onScreen(host, chat, theirs).findViewById(R.id.friend_voice);
		player.getChildAt(0).performClick();
		host.until(() -> ((SeekBar) player.getChildAt(1)).getProgress() > 0, 5000);
		host.stop();
	}
}
