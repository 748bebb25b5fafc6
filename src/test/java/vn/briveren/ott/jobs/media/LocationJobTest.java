/*
 * Each place is sent through pick(), which sets up a canned picker reply, taps the location tab
 * and waits for one more wire-type-4 message on the server. The test then checks those stored
 * messages, has FRIEND send a place, and taps its row to open the map screen.
 */
package vn.briveren.ott.jobs.media;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.model.messsage.LocationMessage;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.others.ViewLocationActivity;

/** Places picked in the host's place picker are sent, shown and opened on the map screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

	/**
	 * Intent action the host answers in pick() with a canned result, so no real place picker runs.
	 */
	private static final String PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

	@Test
	public void pickSendAndView() throws Exception {
		Host host = new Host();
		ChatActivity chat = Steps.openChat(host);
		pick(host, chat, "Hoan Kiem Lake", "Hang Trong, Hoan Kiem, Ha Noi", 21.0288, 105.8525);
		pick(host, chat, "Ben Thanh Market", "Le Loi, District 1, Ho Chi Minh City", 10.7725, 106.6980);
		// Server copies of both sends, read as FRIEND and parsed as LocationMessage; index 0 is
		// expected to be the lake pick and index 1 the market.
		List<CommModel.LocationMessage> sent = Steps.stored(host, 4, CommModel.LocationMessage.parser());
		// The 1e-9 tolerance allows for double rounding when the coordinates are stored and read
		// back.
		assertEquals(21.0288, sent.get(0).getLat(), 1e-9);
		assertEquals(106.6980, sent.get(1).getLon(), 1e-9);
		// The picker's address is the title that the bubble shows, its name the place.
		assertEquals("Le Loi, District 1, Ho Chi Minh City", sent.get(1).getTitle());
		assertEquals("Ben Thanh Market", sent.get(1).getPlace());

		// The friend's place shows under its title; a tap opens it on the map screen.
		Steps.friendSends(host, 4, CommModel.LocationMessage.newBuilder().setLat(16.0544).setLon(108.2022)
				.setTitle("Dragon Bridge").setPlace("Da Nang").build());
		Message theirs = Steps.waitShown(host, chat, Message.Type.LOCATION, false);
		assertEquals(16.0544, ((LocationMessage) theirs.getData()).getLat(), 1e-9);
		android.view.View row = Steps.onScreen(host, chat, theirs);
		// The bubble shows the title, Dragon Bridge, not the place, Da Nang.
		assertEquals("Dragon Bridge", ((TextView) row.findViewById(R.id.friend_message)).getText().toString());
		row.findViewById(R.id.friend_frame).performClick();
		ViewLocationActivity map = host.waitFor(ViewLocationActivity.class, 5000);
		// The map screen gets the tapped message by its id in the "id" extra.
		assertEquals(theirs.getId(), map.getIntent().getStringExtra("id"));
		host.stop();
	}

	private static void pick(Host host, ChatActivity chat, String name, String address, double lat, double lng) {
		host.respond(PICK_PLACE, intent -> new Intent().putExtra("name", name).putExtra("address", address)
				.putExtra("lat", lat).putExtra("lng", lng));
		// The count is taken before the tap, so the wait below is satisfied only by this pick's
		// message; a count taken afterwards could already include it.
		int before = Steps.stored(host, 4, CommModel.LocationMessage.parser()).size();
		Steps.tab(host, chat, 5);
		host.until(() -> Steps.stored(host, 4, CommModel.LocationMessage.parser()).size() == before + 1, 10000);
	}
}
