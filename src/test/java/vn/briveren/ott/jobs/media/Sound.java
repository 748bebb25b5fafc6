package vn.briveren.ott.jobs.media;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Sound on the test phone, which Robolectric's recorder and player only pretend to handle. */
public final class Sound {

	/** What the microphone hears: written to the recorder's output file when recording starts. */
	static final byte[] VOICE = "....voice....".getBytes();

	private Sound() {
	}

	/** The player plays any source, for ten seconds. */
	static void playAnything() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	/** The phone's microphone: a recording writes its file, as a real recorder does. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		@Override
		@Implementation
		protected void start() {
			super.start();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(VOICE);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
