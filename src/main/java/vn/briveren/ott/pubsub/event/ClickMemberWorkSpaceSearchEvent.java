/*
 * Event carrying a clicked Profile and its int position in public, mutable fields set by the
 * constructor.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Profile;

public class ClickMemberWorkSpaceSearchEvent {

    public Profile profile = null;
    public int position;

    public ClickMemberWorkSpaceSearchEvent(Profile profile, int position) {
        this.profile = profile;
        this.position = position;
    }
}
