/*
 * Groups three empty handlers: one for SMS mode updates and two for removing or setting a
 * temporary phone chat. None of them reads its event.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.RemoveTempPhoneChatEvent;
import vn.briveren.ott.pubsub.event.SettingTempPhoneChatEvent;
import vn.briveren.ott.pubsub.event.UpdateSmsModeEvent;

public class UpdateSmsModeSubcriber {

	public void handleUpdateSMS(UpdateSmsModeEvent event) {
	}

	public void handleRemoveTemp(RemoveTempPhoneChatEvent event) {
	}

	public void handleSettingTemp(SettingTempPhoneChatEvent event) {
	}
}
