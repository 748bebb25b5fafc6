/*
 * Carries one mute flag, set by the constructor and changeable later through setMute on the same
 * instance.
 */
package vn.briveren.ott.pubsub.event;

public class UpdateMuteStateEvent {

    private boolean isMute;

    public UpdateMuteStateEvent(boolean isMute) {
        this.isMute = isMute;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }
}
