/*
 * Records microphone audio to one .m4a file and plays it back. VoiceProcessor is a thin facade
 * that keeps a state code and a measured duration and forwards each call to a VoiceRecordThread,
 * which is built once in the constructor with its MediaRecorder already configured. Recording runs
 * on that thread: run() starts the recorder, then polls every 100 ms and reports progress until
 * the recording is stopped or the time limit passes. Playback runs its own polling thread. A
 * Thread can be started only once, so each processor records once; the expected order is
 * startRecording, stopRecording, then play and stop, with clear deleting the file.
 */
package vn.briveren.ott.utils.voice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.utils.ChatUtils;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class VoiceProcessor {
    /**
     * state changes only when these facade methods are called; it is not updated when recording
     * hits a limit or playback finishes on its own.
     */
    public static final int IDLE = 0;
    public static final int RECORDING = 1;
    public static final int RECORD_DONE = 2;
    public static final int PLAYING = 3;
    public static final int STOPED = 4;
    private int state = IDLE;

    private VoiceRecordThread voiceRecordThread;
    /**
     * Holds the start timestamp while recording, and stopRecording replaces it with the elapsed ms
     * (start 10000 and stop 13500 give 3500). Until then, getDuration returns the raw timestamp.
     */
    private long timeRecord;
    /**
     * 300000 ms is five minutes; the recorder enforces this limit and the polling loop uses it as
     * well.
     */
    private static final int MAX_DURATION_RECORDING = 300000;
    /**
     * 10 × 1024 × 1024 bytes, which is 10 MiB.
     */
    private static final int MAX_FILESIZE_RECORDING = 10485760;

    public VoiceProcessor(FragmentActivity activity) {
        // The recorder and the player both use this one path, fixed at construction.
        voiceRecordThread = new VoiceRecordThread(ChatUtils.getChatUtils(activity).getPathToRecordFile(".m4a"));
    }

    public void setOnRecordingListener(OnRecordingListener onRecordingListener) {
        voiceRecordThread.setOnRecordingListener(onRecordingListener);
    }

    public void setOnPlayingListener(OnPlayingListener onPlayingListener) {
        voiceRecordThread.setOnPlayingListener(onPlayingListener);
    }

    public void clear() {
        if (voiceRecordThread != null) {
            voiceRecordThread.clear();
        }
    }


    public void startRecording() {
        timeRecord = System.currentTimeMillis();
        AppLog.tagApp().d("Start recording...");
        state = RECORDING;
        if (voiceRecordThread != null) {
            // Runs run() on the new thread, so the recorder is prepared and started off the
            // caller's thread.
            voiceRecordThread.start();
        }

    }

    public void stopRecording() {
        timeRecord = System.currentTimeMillis() - timeRecord;
        AppLog.tagApp().d("Stop recording " + timeRecord);
        state = RECORD_DONE;
        if (voiceRecordThread != null) {
            // Called on the caller's thread; the run() loop reads the volatile isRecording flag
            // and exits within about 100 ms.
            voiceRecordThread.stopRecord();
        }
    }

    public int getState() {
        return state;
    }

    public void play() {
        AppLog.tagApp().d("Play recording");
        state = PLAYING;
        if (voiceRecordThread != null) {
            // playRecord prepares the player synchronously, so this call blocks the caller until
            // preparing is done.
            voiceRecordThread.playRecord();

        }
    }

    public void stop() {
        AppLog.tagApp().d("Stop play-recording");
        state = STOPED;
        if (voiceRecordThread != null) {
            voiceRecordThread.stopReview();
        }
    }

    public void forceStop() {
        AppLog.tagApp().d("Force stop play-recording");
        state = STOPED;
        if (voiceRecordThread != null) {
            // Unlike stop(), this sets a flag that is never cleared, so any later play() prepares
            // the file but never starts it.
            voiceRecordThread.forceStopReview();
        }
    }

    public void reset() {
        state = IDLE;
    }

    public String getPath() {
        if (voiceRecordThread != null) {
            return voiceRecordThread.getPath();
        }
        return null;
    }

    public long getDuration() {
        return timeRecord;
    }

    //Sub class
    public static class VoiceRecordThread extends Thread {
        private String fileStorage;
        /**
         * AAC is the default; platforms older than GINGERBREAD_MR1 fall back to AMR_NB in the
         * constructor.
         */
        private int audioEncoder = MediaRecorder.AudioEncoder.AAC;
        /**
         * The wall-clock start of recording that the progress loop measures from.
         */
        private long voiceTimeRecord;

        private MediaRecorder mRecord;
        private MediaPlayer mMediaPlayer;

        /**
         * Volatile because the caller's thread, the recording thread and the playback thread all
         * read and write these flags.
         */
        private volatile boolean isRecording = false;
        private volatile boolean isPlaying = false;

        /**
         * The playback progress thread; stopRecord interrupts it as well.
         */
        private Thread play;
        private long voiceTimePlay;

        private OnRecordingListener mOnRecordingListener;
        private OnPlayingListener mOnPlayingListener;

        private boolean forceStopPlayingWhenDestroyed = false;

        public VoiceRecordThread(String fileStorage) {
            this.fileStorage = fileStorage;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
            } else {
                audioEncoder = MediaRecorder.AudioEncoder.AAC;
            }
            init();
        }

        public OnRecordingListener getOnRecordingListener() {
            return mOnRecordingListener;
        }

        public void setOnRecordingListener(OnRecordingListener mOnRecordingListener) {
            this.mOnRecordingListener = mOnRecordingListener;
        }

        public OnPlayingListener getOnPlayingListener() {
            return mOnPlayingListener;
        }

        public void setOnPlayingListener(OnPlayingListener mOnPlayingListener) {
            this.mOnPlayingListener = mOnPlayingListener;
        }

        /**
         * MediaRecorder requires the audio source, then the output format, before the encoder and
         * the output file; this order must hold or the set calls throw.
         */
        private void init() {
            mRecord = new MediaRecorder();
            try {
                mRecord.reset();
            } catch (Exception ex) {
            }
            mRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecord.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecord.setMaxDuration(MAX_DURATION_RECORDING);
            mRecord.setMaxFileSize(MAX_FILESIZE_RECORDING);
            // When a limit is reached, the recorder is stopped here. The run() loop then sees
            // isRecording as false and exits without calling onStopRecording, so a listener learns
            // of the limit only from onInfoListener.
            mRecord.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                            || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        AppLog.tagApp().e("[Voice Record]: max duration or filesize");
                        stopRecord();
                    }
                    if (mOnRecordingListener != null)
                        mOnRecordingListener.onInfoListener(what);
                }
            });
            mRecord.setAudioEncoder(audioEncoder);
            mRecord.setOutputFile(fileStorage);

            // Created up front; stopReview releases it and sets it to null, and playRecord then
            // creates a new one.
            mMediaPlayer = new MediaPlayer();
        }

        @Override
        public void run() {
            // Background priority keeps the polling loop from competing with UI work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            try {
                startRecord();
                long elapsed;
                // The loop ends at 305000 ms at the latest. Because elapsed is taken before the
                // sleep, each reported value lags by up to 100 ms.
                while (((elapsed = System.currentTimeMillis() - voiceTimeRecord) < (MAX_DURATION_RECORDING + 5000)) && isRecording) {
                    Thread.sleep(100);
                    if (mOnRecordingListener != null)
                        mOnRecordingListener.onProgressRecordingUpdate(elapsed);
                }

                // Fires only when the time bound ended the loop while the recording was still
                // running.
                if (isRecording && mOnRecordingListener != null)
                    mOnRecordingListener.onStopRecording();

                // Repeat calls do nothing, because stopRecord checks isRecording and mRecord has
                // already been set to null.
                stopRecord();
            } catch (InterruptedException ex) {
                AppLog.tagApp().detailError(ex.toString());
            }
        }

        private void startRecord() {
            voiceTimeRecord = System.currentTimeMillis();
            // Set before prepare so that, if prepare or start fails, stopRecord still passes its
            // check and releases the recorder.
            isRecording = true;
            try {
                mRecord.prepare();
                mRecord.start();
            } catch (Exception ex) {
                voiceTimeRecord = System.currentTimeMillis() - voiceTimeRecord;
                stopRecord();
                if (mOnRecordingListener != null)
                    mOnRecordingListener.onRecordingError();
            }
        }

        /**
         * Can be reached from the caller, the info listener, run() or a failed start; the
         * isRecording check makes only the first call release the recorder.
         */
        private void stopRecord() {
            if (play != null) {
                try {
                    play.interrupt();
                } catch (Exception ex) {
                }
                play = null;
            }

            if (mRecord != null && isRecording) {
                try {
                    // MediaRecorder.stop throws when nothing valid was recorded, so the exception
                    // is swallowed to let release still run.
                    mRecord.stop();
                } catch (Exception ex) {
                }
                try {
                    mRecord.release();
                } catch (Exception ex) {
                }
                mRecord = null;
                isRecording = false;
                AppLog.tagApp().i("Voice recording time: " + voiceTimeRecord);
            }
        }

        /**
         * Reads the file written by the recorder. A missing or unreadable file lands in the catch
         * below.
         */
        public void playRecord() {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            voiceTimePlay = System.currentTimeMillis();
            isPlaying = true;
            try {
                mMediaPlayer.setDataSource(fileStorage);
                mMediaPlayer.prepare();
                // If forceStopReview has run, the player is left prepared but is never started.
                if (forceStopPlayingWhenDestroyed)
                    return;
                mMediaPlayer.start();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Ends the progress loop, which then reports the stop once.
                        isPlaying = false;
                    }
                });
                play = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The loop ends at the first of three events: wall-clock time passing
                            // the duration in ms, the completion callback, or a stop. For example,
                            // 3500 ms gives about 35 progress updates.
                            final int duration = mMediaPlayer.getDuration();
                            while (((System.currentTimeMillis() - voiceTimePlay) < (duration)) && isPlaying) {
                                if (mOnPlayingListener != null)
                                    mOnPlayingListener.onProgressPlayingUpdate(System.currentTimeMillis() - voiceTimePlay, duration);
                                Thread.sleep(100);
                            }
                            if (mOnPlayingListener != null) {
                                mOnPlayingListener.onStopPlaying();
                            }
                            // Releases the player from this thread once playback has ended.
                            stopReview();
                        } catch (InterruptedException ex) {
                        }
                    }
                };
                play.start();
            } catch (Exception ex) {
                ToastUtils toastUtils = ToastUtils.getInstance();
                if (toastUtils != null)
                    toastUtils.showShortToast(R.string.error_recording_voice);
                isPlaying = false;
                // reset returns the player to its idle state so that a later playRecord can set
                // the data source again.
                if (mMediaPlayer != null)
                    mMediaPlayer.reset();
            }
        }

        /**
         * Does not interrupt the progress thread; that thread sees isPlaying as false within about
         * 100 ms and then reports onStopPlaying.
         */
        public void stopReview() {
            isPlaying = false;
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.stop();
                } catch (Exception ex) {
                }
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Behaves the same as stopReview, except that it also blocks any later playRecord from
         * starting.
         */
        public void forceStopReview() {
            this.forceStopPlayingWhenDestroyed = true;
            isPlaying = false;
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.stop();
                } catch (Exception ex) {
                }
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                } catch (Exception ex) {
                }
            }
        }

        public void clear() {
            File file = new File(fileStorage);
            if (file.exists()) {
                // The result of delete is ignored.
                file.delete();
            }
        }

        public String getPath() {
            File file = new File(fileStorage);
            // Returns null until the recorder has actually created the file.
            if (file.exists()) {
                return fileStorage;
            }
            return null;
        }
    }
}
