/*
 * Toggles the sound and vibration switches and checks that the preferences flipped. It then
 * switches the language and back, using the home screen's tab title as the sign that each change
 * has taken effect.
 */
package vn.briveren.ott.jobs.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.setting.SettingApplicationActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/** App settings: sound and vibration switches, and the language, which the screens follow. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	@Test
	public void soundVibrationAndLanguage() throws Exception {
		Host host = Steps.signedIn();
		SettingApplicationActivity settings = Steps.menu(host, SlideMenuFragment.MENU_SETTING_APP, SettingApplicationActivity.class);
		// The starting values are read first, so the test holds whatever the defaults are; only
		// the inversion is checked.
		boolean sound = AppPrefManager.getInstance().isSoundOn();
		boolean vibrate = AppPrefManager.getInstance().isVibrate();
		settings.findViewById(R.id.setting_sound_check).performClick(); // a switch toggles itself
		settings.findViewById(R.id.setting_vibrate_check).performClick();
		// The short run lets the switches' handlers write the preferences before they are read.
		host.run(100);
		assertEquals(!sound, AppPrefManager.getInstance().isSoundOn());
		assertEquals(!vibrate, AppPrefManager.getInstance().isVibrate());

		host.click(settings, R.id.setting_language);
		Steps.pick(host, 1); // Vietnamese
		// The wait covers the app returning to home with its texts in the new language.
		host.until(() -> host.top() instanceof HomeActivity && host.describe().contains("Tin nhắn"), 20000);

		// The settings screen is opened again through the menu rather than by reusing the earlier
		// reference, which was opened before the language change.
		settings = Steps.menu(host, SlideMenuFragment.MENU_SETTING_APP, SettingApplicationActivity.class);
		String screen = host.describe();
		assertTrue(screen, screen.contains("Ngôn ngữ") && screen.contains("Tiếng Việt"));
		// The reopened switch must still show the toggled value.
		assertEquals(!sound, ((Switch) settings.findViewById(R.id.setting_sound_check)).isChecked());
		host.click(settings, R.id.setting_language);
		Steps.pick(host, 0); // English
		host.until(() -> host.top() instanceof HomeActivity && host.describe().contains("Chats"), 20000);
		host.stop();
	}
}
