/*
 * Callbacks that report the start, the progress in milliseconds and the end of voice playback.
 */
package vn.briveren.ott.utils.voice;

public interface OnPlayingListener {
    void onStartPlaying();
    void onProgressPlayingUpdate(long currentPositionMs, long durationMs);
    void onStopPlaying();
}
