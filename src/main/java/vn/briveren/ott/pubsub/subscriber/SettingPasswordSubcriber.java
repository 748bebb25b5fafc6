/*
 * onUpdatePassword takes the setting event and has an empty body.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.SettingPasswordEvent;

public class SettingPasswordSubcriber {

    public void onUpdatePassword(SettingPasswordEvent settingPasswordEvent) {
    }
}
