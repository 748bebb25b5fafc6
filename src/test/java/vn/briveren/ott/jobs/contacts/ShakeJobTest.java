/*
 * Tests shake-to-find. An accelerometer is registered with the sensor service, and Alice signs in
 * with a simulated fix and opens the shake screen. Bob and Carol send shake requests from their
 * own devices just before her phone gets two accelerometer readings. Dan never shakes, so only Bob
 * and Carol may appear, with Bob's distance shown.
 */
package vn.briveren.ott.jobs.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.host.PlayServices;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.ShakeHandActivity;

/** Shake to find: two people shook their phones just before Alice shakes hers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServices.Availability.class, PlayServices.ClientBuilder.class, PlayServices.FusedLocation.class})
public class ShakeJobTest {

	@Test
	public void shakeFindsTheOthersShaking() throws Exception {
		// Gives every media source a 1,000 ms length, so any sound the shake screen plays has
		// media info to prepare with.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Without this sensor, the screen would find no accelerometer to listen to.
		shadowOf(sensors).addSensor(accelerometer);
		Host host = new Host();
		host.server.addUser("84912345678", "Alice", "secret1");
		host.server.addUser("84912000001", "Bob", "pw");
		host.server.addUser("84912000002", "Carol", "pw");
		host.server.addUser("84912000003", "Dan", "pw");
		Steps.placePhone(21.028, 105.854);
		HomeActivity home = Steps.signIn(host, "0912345678", "secret1");
		Steps.tab(host, home, 4);
		Steps.tapRow(host, "Shake to find");
		host.waitFor(ShakeHandActivity.class, 10000);
		// Waiting for the prompt means the screen is up before any shake is sent.
		host.until(() -> Steps.shows(host, "Shake your phone to find people nearby"), 10000);

		Steps.call(host, "84912000001", 212, CommContact.ShakeFindFriend.Request.newBuilder().setLat(21.03).setLon(105.85).build());
		Steps.call(host, "84912000002", 212, CommContact.ShakeFindFriend.Request.newBuilder().setLat(21.04).setLon(105.86).build());
		// At rest, then a jolt of the phone.
		for (float[] values : new float[][]{{0, 9.8f, 0}, {15, 20, 3}}) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(values).build());
		}
		// Bob's position relative to Alice's fix matches the nearby test's, about 470 m away.
		host.until(() -> Steps.shows(host, "Bob") && Steps.shows(host, "Carol") && Steps.shows(host, "470 m"), 10000);
		org.junit.Assert.assertFalse(Steps.shows(host, "Dan"));
		host.stop();
	}
}
