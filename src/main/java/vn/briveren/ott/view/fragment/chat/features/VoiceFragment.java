/*
 * Records a voice clip with a single control button, lets the user play it back, and either hands
 * its path and duration to the chat listener through Done or discards it through Cancel. control()
 * reads VoiceProcessor.getState() and calls one private step method, which drives the processor,
 * the wave animation, the clock and the button icons. Listeners registered on the processor post
 * their view changes through runOnUiThread. mVoiceProcessor is the shared state: it is created in
 * onActivityCreated, replaced after each Done or Cancel by voiceClear, released and nulled in
 * onStop, and rebuilt in onStart. Done and Cancel start disabled and are turned on when recording
 * or playback is stopped.
 */
package vn.briveren.ott.view.fragment.chat.features;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import vn.briveren.ott.R;
import vn.briveren.ott.utils.voice.OnPlayingListener;
import vn.briveren.ott.utils.voice.OnRecordingListener;
import vn.briveren.ott.utils.voice.VoiceProcessor;
import vn.briveren.ott.utils.widget.CountingTimerView;
import vn.briveren.ott.utils.widget.waveview.WaveView;

public class VoiceFragment extends BaseMoreFeatureFragment {

    /**
     * Used by every step method; it is null between onStop and the next onStart, which is why
     * control(), done() and the playback stop callback check it first.
     */
    private VoiceProcessor mVoiceProcessor;
    private WaveView mWaveView;
    private ImageButton mControl;
    private ImageButton mCancel;
    private ImageButton mDone;
    private CountingTimerView mClock;

    public static VoiceFragment newInstance() {
        return new VoiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_feature_voice, container, false);
        mWaveView = (WaveView) view.findViewById(R.id.voice_wave);
        mControl = (ImageButton) view.findViewById(R.id.voice_record_preview);
        mCancel = (ImageButton) view.findViewById(R.id.cancel);
        mDone = (ImageButton) view.findViewById(R.id.done);
        mClock = (CountingTimerView) view.findViewById(R.id.duration);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mVoiceProcessor = new VoiceProcessor(getActivity());
        // Starts the clock at zero and keeps Done and Cancel off until a recording has been
        // stopped.
        mClock.setTime(0, true, true);
        mDone.setEnabled(false);
        mCancel.setEnabled(false);

        mControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                control();
            }
        });

        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Fallback for any state control() does not handle: it shows the record icon and calls reset
     * on the processor.
     */
    private void defaultVoice() {
        mControl.setImageResource(R.drawable.ic_record_start);
        mVoiceProcessor.reset();
    }

    /**
     * Registers the recording listener before startRecording so its callbacks cover this
     * recording; the clock updates are posted through runOnUiThread, and the progress update is
     * skipped once the fragment has no activity.
     */
    private void idle() {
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
                        }
                    });
                }
            }

            @Override
            public void onRecordingError() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSnackBar(R.string.error_recording_voice);
                        mVoiceProcessor.stopRecording();
                        mControl.setBackgroundResource(R.drawable.bg_circle_app);
                        mControl.setImageResource(R.drawable.ic_play_start);
                        mWaveView.stop();
                    }
                });
            }

            @Override
            public void onInfoListener(int what) {
                // Only the max-duration and max-filesize codes are handled; any other info code is
                // ignored. Either limit ends recording with the same calls as a second tap in
                // recording(), enables Done and Cancel, and then shows the matching warning.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    mVoiceProcessor.stopRecording();
                    mControl.setBackgroundResource(R.drawable.bg_circle_app);
                    mControl.setImageResource(R.drawable.ic_play_start);
                    mWaveView.stop();
                    mDone.setEnabled(true);
                    mCancel.setEnabled(true);
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        showSnackBar(R.string.warning_voice_max_duration);
                    } else {
                        showSnackBar(R.string.warning_voice_max_filesize);
                    }
                }
            }
        });
        mVoiceProcessor.startRecording();
        mControl.setImageResource(R.drawable.ic_record_stop);
        mWaveView.start();
    }

    /**
     * Second tap: stops recording, switches the control to the play icon on the app-colored
     * circle, freezes the wave, and enables Done and Cancel.
     */
    private void recording() {
        mVoiceProcessor.stopRecording();
        mControl.setBackgroundResource(R.drawable.bg_circle_app);
        mControl.setImageResource(R.drawable.ic_play_start);
        mWaveView.stop();
        mDone.setEnabled(true);
        mCancel.setEnabled(true);
    }

    /**
     * Starts playback and shows the pause icon. The listener turns Done and Cancel off when
     * playback starts; when it stops, it calls stop on the processor, turns them back on and
     * restores the play icon.
     */
    private void recordDone() {
        mVoiceProcessor.play();
        mControl.setImageResource(R.drawable.ic_play_pause);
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
                            mControl.setImageResource(R.drawable.ic_play_start);
                        }
                    });
                }
            }
        });
    }

    /**
     * Tap during playback: stops it and shows the play icon, while control() turns Done and Cancel
     * back on.
     */
    private void playing() {
        mVoiceProcessor.stop();
        mControl.setImageResource(R.drawable.ic_play_start);
    }

    /**
     * Resumes with play() and shows the pause icon; it registers no playing listener of its own.
     */
    private void stoped() {
        mVoiceProcessor.play();
        mControl.setImageResource(R.drawable.ic_play_pause);
    }

    /**
     * Stops and resets the current processor, then replaces it with a new instance, so each clip
     * after Done or Cancel is recorded on a fresh processor.
     */
    private void voiceClear() {
        mVoiceProcessor.forceStop();
        mVoiceProcessor.reset();
        mVoiceProcessor = new VoiceProcessor(getActivity());
    }

    /**
     * Returns the visuals to the pre-recording look: stopped wave, red circle, record icon and a
     * zero clock.
     */
    private void timeClear() {
        mWaveView.stop();
        mControl.setBackgroundResource(R.drawable.bg_circle_red);
        mControl.setImageResource(R.drawable.ic_record_start);
        mClock.setTime(0, true, true);
    }

    /**
     * clear() runs before voiceClear because voiceClear replaces the instance, and clearing
     * afterwards would act on the new one. Only Done is turned off here; Cancel stays as it was.
     */
    private void cancel() {
        mVoiceProcessor.clear();
        voiceClear();
        timeClear();
        mDone.setEnabled(false);
    }

    private void done() {
        // Acts only when the state is 2 or 4; with no processor or in any other state the tap does
        // nothing. The path and duration are read before voiceClear swaps in a new processor.
        if (mVoiceProcessor != null && (mVoiceProcessor.getState() == 2 || mVoiceProcessor.getState() == 4)) {
            if (mChatActionListener != null) {
                mChatActionListener.onChooseVoice(mVoiceProcessor.getPath(), mVoiceProcessor.getDuration());
            }
            timeClear();
            voiceClear();
        }
    }

    /**
     * One button drives the whole cycle. Each tap acts on the processor's current state and sets
     * Done and Cancel for the next step. Any unknown state resets the processor. Between onStop and
     * onStart the field is null and taps are ignored.
     */
    private void control() {
        if (mVoiceProcessor != null) {
            switch (mVoiceProcessor.getState()) {
                // Done and Cancel go off while recording or playback runs (states 0, 2, 4) and on
                // after either is stopped (states 1, 3).
                case 0:
                    idle();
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

    @Override
    public void onStart() {
        super.onStart();
        // Only rebuilds after onStop has nulled the field. On the first start, onActivityCreated
        // has already made the processor, so this block is skipped.
        if (mVoiceProcessor == null && getActivity() != null) {
            mVoiceProcessor = new VoiceProcessor(getActivity());
            timeClear();
            mDone.setEnabled(false);
            mCancel.setEnabled(false);
        }
    }

    @Override
    public void onStop() {
        // Releases the processor each time the fragment stops; onStart builds the replacement.
        destroy();
        super.onStop();
    }

    private void destroy() {
        if (mVoiceProcessor != null) {
            // State 1 is stopped with stopRecording and cleared, and state 3 is stopped with stop
            // and cleared. The second check reads the state again after the first branch.
            // forceStop runs in every non-null case before the field is nulled.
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

    /**
     * Returns no scrollable view, and the three panel callbacks below do nothing in this fragment.
     */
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
}
