/*
 * Callbacks for the recorder's lifecycle: start, elapsed time, MediaRecorder info codes, stop and
 * failure.
 */
package vn.briveren.ott.utils.voice;

public interface OnRecordingListener {
    void onStartRecording();
    void onProgressRecordingUpdate(long currentPositionMs);
    void onInfoListener(int what);
    void onStopRecording();
    void onRecordingError();
}
