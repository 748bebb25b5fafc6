/*
 * Records a voice clip while a ButtonRecorderView is held and sends it to the chat listener on
 * release. onRecordPressed swaps in a fresh VoiceProcessor, starts recording with a listener that
 * updates the elapsed-time text, and keeps the screen on. onRecordReleased stops recording and
 * calls done(), which forwards the path and duration only when the duration is above 1000.
 * onRecordCanceled, a recording error and the duration limit discard the clip through reset() or
 * cancel(). mVoiceProcessor is created once RECORD_AUDIO is granted, replaced after each clip, and
 * nulled in onStop.
 */
package vn.briveren.ott.view.fragment.chat.features;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import java.util.concurrent.TimeUnit;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.utils.voice.OnPlayingListener;
import vn.briveren.ott.utils.voice.OnRecordingListener;
import vn.briveren.ott.utils.voice.VoiceProcessor;
import vn.briveren.ott.utils.widget.CountingTimerView;
import vn.briveren.ott.utils.widget.voice.ButtonRecorderView;
import vn.briveren.ott.utils.widget.waveview.WaveView;

public class VoiceRecordFragment extends BaseMoreFeatureFragment implements ButtonRecorderView.Listener {

    /**
     * Null until RECORD_AUDIO is granted and again after onStop; onRecordPressed creates one when
     * it finds none.
     */
    private VoiceProcessor mVoiceProcessor;
    private WaveView mWaveView;
    private ImageButton mControl;
    private ImageButton mCancel;
    private ImageButton mDone;
    private CountingTimerView mClock;
    private TextView tvPressToRecord;

    private ButtonRecorderView buttonRecorderView;

    private RelativeLayout rlRecordContainer;
    private TextView tvCountingTimer;
    /**
     * Wall-clock millis of the latest press, set in onRecordPressed and read through getStartTime.
     */
    private long startTime = 0;

    /**
     * Request code sent with the RECORD_AUDIO request and matched in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_RECORD_AUDIO = 12;


    public static VoiceRecordFragment newInstance() {
        return new VoiceRecordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_feature_voice_record, container, false);
        mWaveView = (WaveView) view.findViewById(R.id.voice_wave);
        mControl = (ImageButton) view.findViewById(R.id.voice_record_preview);
        mCancel = (ImageButton) view.findViewById(R.id.cancel);
        mDone = (ImageButton) view.findViewById(R.id.done);
        mClock = (CountingTimerView) view.findViewById(R.id.duration);
        tvPressToRecord = (TextView) view.findViewById(R.id.tv_press_for_recording);
        tvCountingTimer = (TextView) view.findViewById(R.id.tv_record_audio_counting_timer);
        rlRecordContainer = (RelativeLayout) view.findViewById(R.id.rl_record_container);
        buttonRecorderView = (ButtonRecorderView) view.findViewById(R.id.button_record_view);
        buttonRecorderView.setListener(this);
        // Below Jelly Bean the hold button is hidden and made unclickable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            buttonRecorderView.setVisibility(View.GONE);
            buttonRecorderView.setClickable(false);
        }
        // The CountingTimerView is kept hidden; elapsed time is shown in tvCountingTimer, which
        // onRecordPressed makes visible and release or reset hide again.
        mClock.setVisibility(View.GONE);
        tvCountingTimer.setVisibility(View.GONE);
        return view;
    }


    private int dp(float value) {
        return (int) Math.ceil(1 * (value));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for RECORD_AUDIO first; when the permission is already granted, this call also
        // creates the processor.
        requestAudioPermissions();
        // formatElapsedTime(0) yields 00:00, the same text the timer returns to after every stop
        // or reset.
        tvCountingTimer.setText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(0)));
        mClock.setTime(0, true, true);
        mDone.setEnabled(false);
        mCancel.setEnabled(false);
        mChatActionListener.setSlidingUpPanelTouchEnabled(true);
        mClock.setVisibility(View.GONE);
        tvCountingTimer.setVisibility(View.GONE);

        // Cancel is the only button wired here; recording is driven by the ButtonRecorderView
        // callbacks.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

    }

    private void defaultVoice() {
        mVoiceProcessor.reset();
    }

    /**
     * Registers the listener before startRecording so its callbacks cover this recording. Each
     * progress update sets both timers; for example, 75000 milliseconds converts to 75 seconds and
     * shows as 01:15.
     */
    private void startRecord() {
        mVoiceProcessor.setOnRecordingListener(new OnRecordingListener() {
            @Override
            public void onStartRecording() {
            }

            @Override
            public void onStopRecording() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mClock.setTime(0, true, true);
                        tvCountingTimer.setText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(0)));
                    }
                });
            }

            @Override
            public void onProgressRecordingUpdate(final long duration) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mClock.setTime(duration, true, true);
                            tvCountingTimer.setText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(duration)));
                        }
                    });
                }
            }

            @Override
            public void onRecordingError() {
                // Discards the clip through cancel(), which installs a new processor; the
                // stopRecording and wave stop that follow act on that new instance.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                        mVoiceProcessor.stopRecording();
                        mWaveView.stop();
                    }
                });
            }

            @Override
            public void onInfoListener(int what) {
                // Only the two limit codes are handled. The duration limit goes through reset(),
                // which vibrates, restores the idle text and discards the clip through cancel().
                // The file-size limit only stops recording and shows a warning, which leaves the
                // stopped clip for onRecordReleased and done() to handle.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    mVoiceProcessor.stopRecording();
                    mWaveView.stop();
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        reset();
                        showSnackBar(R.string.warning_voice_max_duration);
                    } else {
                        showSnackBar(R.string.warning_voice_max_filesize);
                    }
                }
            }
        });
        mVoiceProcessor.startRecording();
        mWaveView.start();

    }

    /**
     * Stops recording and enables Done and Cancel; control() calls it for state 1.
     */
    private void recording() {
        mVoiceProcessor.stopRecording();
        mWaveView.stop();
        mDone.setEnabled(true);
        mCancel.setEnabled(true);
    }

    /**
     * Only registers the playing listener and starts no playback. The listener turns Done and
     * Cancel off when playback starts, and on stop it calls stop on the processor and turns them
     * back on.
     */
    private void recordDone() {
        mVoiceProcessor.setOnPlayingListener(new OnPlayingListener() {
            @Override
            public void onStartPlaying() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCancel.setEnabled(false);
                        mDone.setEnabled(false);
                    }
                });
            }

            @Override
            public void onProgressPlayingUpdate(long duration, long total) {
                long progress = duration * 360 / total;
            }

            @Override
            public void onStopPlaying() {
                if (mVoiceProcessor != null) {
                    mVoiceProcessor.stop();
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCancel.setEnabled(true);
                            mDone.setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops playback. stoped() below is empty, so a control() call in state 4 only disables Done
     * and Cancel.
     */
    private void playing() {
        mVoiceProcessor.stop();
    }

    private void stoped() {
    }

    /**
     * Stops and resets the current processor and installs a new one, so the next press records on
     * a fresh instance.
     */
    private void voiceClear() {
        mVoiceProcessor.forceStop();
        mVoiceProcessor.reset();
        mVoiceProcessor = new VoiceProcessor(getActivity());
    }

    /**
     * Zeroes both timers and stops the wave; unlike reset(), it changes no visibility or hint
     * text.
     */
    private void timeClear() {
        mWaveView.stop();
        mClock.setTime(0, true, true);
        tvCountingTimer.setText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(0)));
    }

    /**
     * Does nothing without a processor. voiceClear installs the new processor before stopRecording
     * and clear run, so those two calls act on the fresh instance.
     */
    private void cancel() {
        if (mVoiceProcessor != null) {
            timeClear();
            voiceClear();
            mVoiceProcessor.stopRecording();
            mVoiceProcessor.clear();
        }
    }

    private void done() {
        if (mVoiceProcessor != null && (mVoiceProcessor.getState() == 2 || mVoiceProcessor.getState() == 4)) {
            // Forwards only clips in state 2 or 4 whose getDuration() exceeds 1000. For example, a
            // duration of 800 is dropped and 1500 is sent with its path. Once the state check
            // passes, timeClear and voiceClear discard the clip either way.
            if (mVoiceProcessor.getDuration() > 1000) {
                if (mChatActionListener != null) {
                    mChatActionListener.onChooseVoice(mVoiceProcessor.getPath(), mVoiceProcessor.getDuration());
                }
            }
            timeClear();
            voiceClear();
        }
    }

    /**
     * Dispatches on getState(): 0 starts recording, 1 stops it, 2 registers the playing listener,
     * 3 stops playback, 4 only disables the buttons, and any other value resets the processor.
     */
    private void control() {
        if (mVoiceProcessor != null) {
            switch (mVoiceProcessor.getState()) {
                case 0:
                    startRecord();
                    mCancel.setEnabled(false);
                    mDone.setEnabled(false);
                    break;
                case 1:
                    recording();
                    mCancel.setEnabled(true);
                    mDone.setEnabled(true);
                    break;
                case 2:
                    mCancel.setEnabled(false);
                    mDone.setEnabled(false);
                    recordDone();
                    break;
                case 3:
                    mCancel.setEnabled(true);
                    mDone.setEnabled(true);
                    playing();
                    break;
                case 4:
                    stoped();
                    mCancel.setEnabled(false);
                    mDone.setEnabled(false);
                    break;
                default:
                    defaultVoice();
                    break;
            }
        }
    }

    /**
     * Clears the keep-screen-on flag set by onRecordPressed, and destroy then releases the
     * processor. Nothing here rebuilds it; the next press creates a new one.
     */
    @Override
    public void onStop() {
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        destroy();
        super.onStop();
    }

    /**
     * State 1 is stopped with stopRecording and cleared, and state 3 is stopped with stop and
     * cleared; the second check rereads the state after the first branch. forceStop runs before
     * the field is nulled.
     */
    private void destroy() {
        if (mVoiceProcessor != null) {
            if (mVoiceProcessor.getState() == 1) {
                mVoiceProcessor.stopRecording();
                mVoiceProcessor.clear();
            }
            if (mVoiceProcessor.getState() == 3) {
                mVoiceProcessor.stop();
                mVoiceProcessor.clear();
            }
            mVoiceProcessor.forceStop();
        }
        mVoiceProcessor = null;
    }

    @Override
    public View getScrollableView() {
        return null;
    }

    @Override
    public void setExpandedStateForCurrentScrollView(boolean isCurrentViewExpanded) {
    }

    @Override
    public void setSlideUp(float slideUp) {
    }

    @Override
    public void setPageSelected() {
    }

    /**
     * With a processor, this method zeroes the timers, installs a fresh processor through
     * voiceClear, starts recording and vibrates. Without one, it only creates the processor, so
     * this press records nothing, although the UI below still switches to the recording look and
     * keeps the screen on.
     */
    @Override
    public void onRecordPressed() {
        if (mVoiceProcessor != null) {
            timeClear();
            voiceClear();
            startRecord();
            vibrate();
        } else
            mVoiceProcessor = new VoiceProcessor(getActivity());
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStartTime(System.currentTimeMillis());
        mCancel.setVisibility(View.GONE);
        mClock.setVisibility(View.GONE);
        tvCountingTimer.setVisibility(View.VISIBLE);
        tvPressToRecord.setTextColor(
                ResourcesCompat.getColor(getContext().getResources(), R.color.text_content_color, null));
        tvPressToRecord.setText(getContext().getString(R.string.str_audio_record_guide));
        mWaveView.start();
    }

    /**
     * Restores the press hint, hides the timer and clears the screen-on flag. It then stops
     * recording, and done() decides whether the clip is sent.
     */
    @Override
    public void onRecordReleased() {
        mCancel.setVisibility(View.GONE);
        mClock.setVisibility(View.GONE);
        tvCountingTimer.setVisibility(View.GONE);
        tvPressToRecord.setText(getContext().getString(R.string.str_press_to_record));
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVoiceProcessor.stopRecording();
        mWaveView.stop();
        done();
    }

    /**
     * A cancel reported by the button view discards the recording through reset().
     */
    @Override
    public void onRecordCanceled() {
        Log.e("RECORDDD", "onRecordCanceled: ");
        reset();
    }

    /**
     * Divides y by the container width. With a width of 400, a y of 80 gives 0.2, which cancels in
     * a left-to-right layout. A right-to-left layout cancels at 0.6 or more, for example at a y of
     * 260, which gives 0.65.
     */
    @Override
    public void onRecordMoved(float x, float y) {
        final int layoutDirection = ViewCompat.getLayoutDirection(buttonRecorderView);
        float ratioX = y / rlRecordContainer.getWidth();
        if ((layoutDirection == View.LAYOUT_DIRECTION_LTR && ratioX <= 0.25) ||
                (layoutDirection == View.LAYOUT_DIRECTION_RTL && ratioX >= 0.6)) {
            buttonRecorderView.cancelAction();
        }
    }

    /**
     * A 50 ms pulse on each press that starts recording and on each reset.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
    }

    /**
     * Returns to the idle look: press hint, hidden timers and Cancel, zeroed clock, and the
     * screen-on flag cleared. It then calls stopRecording, vibrates, and calls cancel(), which
     * discards the clip and installs a new processor.
     */
    private void reset() {
        tvPressToRecord.setText(getContext().getString(R.string.str_press_to_record));
        mClock.setVisibility(View.GONE);
        tvCountingTimer.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        mClock.setTime(0, true, true);
        tvCountingTimer.setText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(0)));
        mVoiceProcessor.stopRecording();
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        vibrate();
        cancel();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * When the permission is missing, both branches send the same request, and the rationale
     * branch shows a toast first. When it is already granted, the processor is created here;
     * otherwise onRequestPermissionsResult creates it on a grant.
     */
    private void requestAudioPermissions() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(getContext(), "Please grant permissions to record audio", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            }

        } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            AppLog.tagApp().e("VOICEEEEEEE: init mVoiceProcessor");
            mVoiceProcessor = new VoiceProcessor(getActivity());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO: {
                // An empty grantResults counts as a refusal, and a refusal pops the top entry of
                // the activity's fragment back stack.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mVoiceProcessor = new VoiceProcessor(getActivity());
                    AppLog.tagApp().e("onRequestPermissionsResult: perrmisssion");

                } else {
                    getActivity().getFragmentManager().popBackStack();
                }
            }
        }
    }
}
