/*
 * Drives the nearby-people screen end to end against the host's server. Three users get a gender,
 * age and place through their own devices via person. Alice's phone is given a simulated fix, and
 * she opens Nearby from the home screen. The test checks the default list, then narrows it twice
 * in the settings drawer: to women only, then to an age range of 45 to 60 picked in a dialog. Each
 * time it waits until the shown names change.
 */
package vn.briveren.ott.jobs.contacts;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.host.PlayServices;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.NearbyActivity;

/** People nearby from the phone's location, then filtered by gender and by age. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServices.Availability.class, PlayServices.ClientBuilder.class, PlayServices.FusedLocation.class})
public class NearbyJobTest {

	/** A user who shared a location from their phone, with a gender (0 male, 1 female) and an age. */
	static void person(Host host, String tel, String name, int gender, int age, double lat, double lon) throws Exception {
		host.server.addUser(tel, name, "pw");
		// Each age year counts 365 days, plus 100 more, so leap days cannot pull the birthday past
		// now. For age 30 that is 11,050 days back, about 30 years and 93 days, which still reads
		// as 30. The 365L keeps the product long; 11,050 days in milliseconds is about 9.5e11, far
		// past the int range.
		long dob = System.currentTimeMillis() - (age * 365L + 100) * 24 * 3600_000L;
		Steps.call(host, tel, 106, CommProfile.UpdateProfile.Request.newBuilder()
				.setProfile(CommModel.Profile.newBuilder().setGender(gender).setDob(dob)).build());
		// The place is sent after the profile, both as this user, so each person has a gender, an
		// age and a position on the server.
		Steps.call(host, tel, 208, CommContact.UpdateLocation.Request.newBuilder().setLatitude(lat).setLongitude(lon).build());
	}

	@Test
	public void nearbyWithFilters() throws Exception {
		Host host = new Host();
		// Alice gets no person call: her gender and age stay unset, and her place comes only from
		// the simulated fix below.
		host.server.addUser("84912345678", "Alice", "secret1");
		person(host, "84912000001", "Bob", 0, 30, 21.030, 105.850);
		person(host, "84912000002", "Carol", 1, 25, 21.040, 105.860);
		person(host, "84912000003", "Eve", 1, 50, 21.035, 105.855);
		Steps.placePhone(21.028, 105.854);
		// The number is typed in its local form: the leading 0 stands where the stored number has
		// 84.
		HomeActivity home = Steps.signIn(host, "0912345678", "secret1");
		Steps.tab(host, home, 4);
		Steps.tapRow(host, "Nearby");
		NearbyActivity nearby = host.waitFor(NearbyActivity.class, 10000);
		DrawerLayout drawer = nearby.findViewById(R.id.drawer_layout);
		View settings = nearby.findViewById(R.id.nearby_setting);

		// Everyone aged 18-40 (the default), nearest first; the server has Alice's place now.
		host.until(() -> Steps.shows(host, "Bob") && Steps.shows(host, "Carol"), 10000);
		// From Alice's fix, Bob is about 0.002° north and 0.004° west: roughly 222 m and 415 m,
		// about 470 m in all. Carol is about 1,335 m and 623 m away, about 1.5 km. Eve, at 50, is
		// outside the default ages.
		assertTrue(!Steps.shows(host, "Eve") && Steps.shows(host, "470 m") && Steps.shows(host, "1.5 km"));
		// Bob's own nearby list, asked from his device, must name Alice first, so the app has
		// reported her fix to the server.
		assertEquals("Alice", Steps.call(host, "84912000001", 206, CommContact.ListNearbyContacts.Request.newBuilder()
				.setGender(4).build()).getExtension(CommContact.ListNearbyContacts.iD).getContacts(0).getName());

		// Women only.
		host.click(nearby, R.id.nearby_setting_icon);
		Steps.frames(host, () -> drawer.isDrawerOpen(settings));
		nearby.findViewById(R.id.nearby_gender_radio_female).performClick();
		host.click(nearby, R.id.nearby_setting_icon);
		// isDrawerVisible stays true while any part of the drawer is on screen, so this waits for
		// the closing slide to finish, not just begin.
		Steps.frames(host, () -> !drawer.isDrawerVisible(settings));
		host.until(() -> Steps.shows(host, "Carol") && !Steps.shows(host, "Bob"), 10000);

		// Women aged 45-60.
		host.click(nearby, R.id.nearby_setting_icon);
		Steps.frames(host, () -> drawer.isDrawerOpen(settings));
		host.click(nearby, R.id.nearby_age);
		// The range dialog is found by its fragment tag; its two pickers are set directly, without
		// scrolling.
		AlertDialog ages = (AlertDialog) Steps.dialog(host, "age-range").getDialog();
		((NumberPicker) ages.findViewById(R.id.age_from)).setValue(45);
		((NumberPicker) ages.findViewById(R.id.age_to)).setValue(60);
		Steps.answer(host, "age-range", BUTTON_POSITIVE);
		host.click(nearby, R.id.nearby_setting_icon);
		Steps.frames(host, () -> !drawer.isDrawerVisible(settings));
		// Only Eve is female and aged within 45 to 60; Carol at 25 and Bob as a man both drop out.
		host.until(() -> Steps.shows(host, "Eve") && !Steps.shows(host, "Carol") && !Steps.shows(host, "Bob"), 10000);
		host.stop();
	}
}
