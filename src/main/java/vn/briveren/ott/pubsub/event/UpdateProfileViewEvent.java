/*
 * Carries one Profile object, stored by reference and exposed by a getter only.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Profile;

public class UpdateProfileViewEvent {
    private Profile profile;

    public UpdateProfileViewEvent(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }
}
