/*
 * Plays one voice message through a MediaPlayer that is created on each play() and released on
 * each stop(). The button toggles on whether that player exists, not on whether it is playing. A
 * static field names the view now playing, and play() stops that view first. stop() resets the
 * button, bar and label to the duration stored by setSource. A progress runnable moves the bar and
 * label every 200 ms during playback, and detaching from the window stops it.
 */
package vn.briveren.ott.utils.widget.voice;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * Play/pause button, progress bar and time of one voice message, played with MediaPlayer from a
 * local file or a URL. Only one voice message plays at a time: starting another stops the first.
 */
public class VoicePlayerView extends LinearLayout {

    /**
     * Set only in play() and cleared in stop() only by the view it names, so an older view
     * stopping never clears a newer one.
     */
    private static VoicePlayerView playing;

    private final ImageButton button;
    private final SeekBar seekBar;
    private final TextView time;

    private String source;
    private long duration;
    /**
     * Null when idle; non-null from play() until stop(), including while preparing, so a tap
     * during preparation stops rather than starts again.
     */
    private MediaPlayer player;

    /**
     * Reschedules itself only while the player plays, so it ends by itself after completion or
     * release; stop() also removes any pending run.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                seekBar.setProgress(player.getCurrentPosition());
                time.setText(format(player.getCurrentPosition()));
                postDelayed(this, 200);
            }
        }
    };

    public VoicePlayerView(Context context) {
        this(context, null);
    }

    public VoicePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        button = new ImageButton(context);
        button.setBackground(null);
        button.setImageResource(android.R.drawable.ic_media_play);
        seekBar = new SeekBar(context);
        // Disabled so the bar only shows progress and cannot be dragged to seek.
        seekBar.setEnabled(false);
        time = new TextView(context);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(time, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    stop();
                } else {
                    play();
                }
            }
        });
    }

    /**
     * A recording kept on this device. isLocal only tells where the path came from; both cases
     * play the path.
     */
    public void setDataSourceFromSdcard(String path, long duration, boolean isLocal) {
        setSource(path, duration);
    }

    public void setDataSource(String url, long duration) {
        setSource(url, duration);
    }

    /**
     * A live player is stopped only when the source changes, so binding the same source again
     * keeps it playing; while playing, the new duration is stored but bar and label are left to
     * the progress updates.
     */
    private void setSource(String newSource, long newDuration) {
        if (player != null && (newSource == null || !newSource.equals(source))) {
            stop();
        }
        this.source = newSource;
        this.duration = newDuration;
        if (player == null) {
            seekBar.setMax((int) Math.max(newDuration, 0));
            seekBar.setProgress(0);
            time.setText(format(newDuration));
        }
    }

    private void play() {
        if (source == null) {
            return;
        }
        // The other view's stop() resets its controls and clears the shared field before this view
        // takes it.
        if (playing != null && playing != this) {
            playing.stop();
        }
        playing = this;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Only the current player is started, as preparation finishes asynchronously after
                // play() returns.
                if (mp == player) {
                    if (mp.getDuration() > 0) {
                        // The decoded length replaces the given duration as the bar maximum when
                        // known; the label still resets to the given duration.
                        seekBar.setMax(mp.getDuration());
                    }
                    mp.start();
                    post(progress);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        button.setImageResource(android.R.drawable.ic_media_pause);
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Resets the view so it does not stay on the pause icon with a player that was never
            // prepared.
            stop();
        }
    }

    private void stop() {
        removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        if (playing == this) {
            playing = null;
        }
        button.setImageResource(android.R.drawable.ic_media_play);
        seekBar.setProgress(0);
        time.setText(format(duration));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends playback of a view leaving the screen and frees the shared field for others.
        stop();
        super.onDetachedFromWindow();
    }

    private static String format(long millis) {
        // Example: 65000 ms is 65 s, shown as "01:05"; 3723000 ms shows "62:03", as there is no
        // hour field; negatives show "00:00".
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
