/*
 * Pictures are put into PhoneMedia before the app starts, then sent from the gallery grid, through
 * the slide and edit screens, and from the camera tab. After each send the test waits on the count
 * of wire-type-1 messages the server keeps and checks them. gallery(), send(), photos() and
 * served() chain these steps: open the grid, send from the menu, read the stored PhotoMessage
 * records, and decode the bytes served at a record's URL.
 */
package vn.briveren.ott.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.PhotoMessage;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.chat.CropImageActivity;
import vn.briveren.ott.view.activity.chat.EditImageActivity;
import vn.briveren.ott.view.activity.chat.EditSlideImageActivity;
import vn.briveren.ott.view.activity.chat.GalleryChatActivity;
import vn.briveren.ott.view.activity.others.ViewPhotoActivity;

/** Photos from the gallery (two at once, one edited and cropped) and from the camera; viewed full size. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobTest {

	@Test
	public void galleryEditCropCameraAndView() throws Exception {
		// Must run first: picture() writes into the table that onCreate builds when the provider
		// is installed.
		PhoneMedia media = PhoneMedia.install();
		media.picture("IMG_1.jpg", 400, 300, Color.RED);
		media.picture("IMG_2.jpg", 300, 400, Color.GREEN);
		media.picture("IMG_3.jpg", 200, 200, Color.BLUE);
		Host host = new Host();
		ChatActivity chat = Steps.openChat(host);

		// Two pictures from the gallery, sent as they are.
		RecyclerView grid = gallery(host, chat);
		// Children 0 and 2 are expected to be the red and blue pictures; the set comparison below
		// ignores which of the two the server stored first.
		Steps.tap(host, grid, grid.getChildAt(0));
		Steps.tap(host, grid, grid.getChildAt(2));
		EditSlideImageActivity slide = send(host);
		host.click(slide, R.id.edit_slide_image_done);
		host.until(() -> photos(host).size() == 2, 10000);
		assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.BLUE)),
				new HashSet<>(Arrays.asList(color(host, 0), color(host, 1))));

		// One picture, turned a quarter and cropped before it is sent: portrait becomes landscape.
		grid = gallery(host, chat);
		// Child 1 is the 300x400 green portrait picture, so a quarter turn should leave it wider
		// than tall.
		Steps.tap(host, grid, grid.getChildAt(1));
		slide = send(host);
		host.click(slide, R.id.edit_slide_image_edit);
		EditImageActivity edit = host.waitFor(EditImageActivity.class, 5000);
		host.click(edit, R.id.edit_image_rotate);
		host.click(edit, R.id.edit_image_crop);
		host.click(host.waitFor(CropImageActivity.class, 5000), R.id.crop_image_done);
		host.click(host.waitFor(EditImageActivity.class, 5000), R.id.edit_image_done);
		host.click(host.waitFor(EditSlideImageActivity.class, 5000), R.id.edit_slide_image_done);
		host.until(() -> photos(host).size() == 3, 10000);
		Bitmap edited = served(host, 2);
		// Both the width and height stored in the message and the decoded bytes the server holds
		// must be landscape.
		assertTrue(photos(host).get(2).getWidth() > photos(host).get(2).getHeight() && edited.getWidth() > edited.getHeight());

		// A camera shot: the camera app writes the picture where the app asked.
		host.respond(MediaStore.ACTION_IMAGE_CAPTURE, intent -> {
			try {
				// EXTRA_OUTPUT is a URI that PhoneMedia.insert gave a DCIM/Camera/IMG_<id>.jpg
				// path, and media.file reads that path back, so the camera reply writes the
				// 640x480 shot where the app will look.
				PhoneMedia.draw(media.file((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 640, 480, Color.YELLOW);
			} catch (java.io.IOException e) {
				// The reply lambda cannot throw the checked exception, so a failed write fails the
				// test this way.
				throw new AssertionError(e);
			}
			return new Intent();
		});
		Steps.tab(host, chat, 1);
		host.until(() -> photos(host).size() == 4, 10000);
		// The stored record holds a width of 230, not the shot's 640.
		assertEquals(230, photos(host).get(3).getWidth());

		// A tap on a photo in the chat opens it full size.
		Message photo = Steps.waitShown(host, chat, Message.Type.PHOTO, true);
		Steps.onScreen(host, chat, photo).findViewById(R.id.me_bubble_frame).performClick();
		ViewPhotoActivity view = host.waitFor(ViewPhotoActivity.class, 5000);
		assertEquals(photo.getId(), view.getIntent().getStringExtra("id"));
		WalaImageView image = view.findViewById(R.id.image);
		// The full-size image's controller must be loading the photo's own URL.
		assertTrue(String.valueOf(image.getController()).contains("uri=" + ((PhotoMessage) photo.getData()).getUrl()));
		host.stop();
	}

	private static RecyclerView gallery(Host host, ChatActivity chat) {
		Steps.tab(host, chat, 2);
		RecyclerView grid = host.waitFor(GalleryChatActivity.class, 5000).findViewById(R.id.gallery_grid);
		// Waits until all three pictures put into PhoneMedia are in the grid.
		host.until(() -> grid.getChildCount() == 3, 5000);
		return grid;
	}

	private static EditSlideImageActivity send(Host host) {
		// The send action is in the options menu of whatever screen is on top, here the gallery.
		shadowOf(host.top()).clickMenuItem(R.id.action_send);
		return host.waitFor(EditSlideImageActivity.class, 5000);
	}

	/**
	 * Photos in FRIEND's view of the first chat: messages of wire type 1, parsed as PhotoMessage.
	 */
	private static List<CommModel.PhotoMessage> photos(Host host) {
		return Steps.stored(host, 1, CommModel.PhotoMessage.parser());
	}

	private static Bitmap served(Host host, int index) {
		byte[] data = Steps.served(host, photos(host).get(index).getUrl());
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The colour in the middle of the stored photo, as the stand-in serves it. */
	private static int color(Host host, int index) {
		Bitmap bitmap = served(host, index);
		int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// JPEG compression shifts each channel a little, so each is snapped to 0 or 255: for
		// example (254, 1, 0) rounds to (255, 0, 0), which equals Color.RED.
		return Color.rgb(Math.round(Color.red(c) / 255f) * 255, Math.round(Color.green(c) / 255f) * 255, Math.round(Color.blue(c) / 255f) * 255);
	}
}
