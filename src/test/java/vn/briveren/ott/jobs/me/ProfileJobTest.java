/*
 * Drives one signed-in session through the profile screen reached from the side menu. First, four
 * fields are changed through dialogs and saved with one edit tap. Next, an avatar goes through the
 * camera and crop screens, and a cover is picked from a fake media store and cropped. The nested
 * Phone provider feeds the gallery a fixed cursor, photo writes the image files that cursor points
 * at, and tap sends a raw touch to the gallery grid. At the end the contact is read back from the
 * server, as another device of the same user, to check what was saved.
 */
package vn.briveren.ott.jobs.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.ProfileActivity;
import vn.briveren.ott.view.activity.setting.CameraActivity;
import vn.briveren.ott.view.activity.setting.CropImageActivity;
import vn.briveren.ott.view.activity.setting.GalleryActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/**
 * The profile from the side menu's header: name, mood, address and gender edited and sent
 * together; a new avatar from the camera and a new cover from the gallery (two photos on the phone),
 * each cropped and uploaded to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

	@Test
	public void editProfileAvatarAndCover() throws Exception {
		Host host = Steps.signedIn();
		ProfileActivity profile = Steps.menu(host, SlideMenuFragment.MENU_HEADER, ProfileActivity.class);
		// The header opens the profile of the signed-in number, shown in its international form.
		Steps.sees(host, "84912345678");
		host.click(profile, R.id.profile_name);
		// The extra spaces are deliberate: the final assertion expects "Lan Nguyen", so the saved
		// name must be trimmed and inner runs of spaces reduced to one.
		Steps.edit(host, "  Lan   Nguyen ");
		host.click(profile, R.id.profile_mood);
		Steps.edit(host, "Happy today");
		host.click(profile, R.id.profile_address);
		Steps.edit(host, "Hanoi");
		host.click(profile, R.id.profile_gender);
		Steps.pick(host, 1); // female
		// This tap saves the four edits; waiting for the confirmation keeps the avatar steps from
		// overlapping the save.
		host.click(profile, R.id.profile_edit);
		Steps.sees(host, "Profile updated.");

		host.click(profile, R.id.profile_avatar_edit);
		Steps.pick(host, 0); // camera
		// Each screen of the avatar flow is waited for, up to 20 seconds, before its button is
		// tapped.
		CameraActivity camera = host.waitFor(CameraActivity.class, 20000);
		host.click(camera, R.id.capture_image);
		host.click(host.waitFor(CropImageActivity.class, 20000), R.id.crop_image_done);
		host.waitFor(ProfileActivity.class, 20000);
		Steps.sees(host, "Profile picture changed.");

		// Both files must exist before the cursor is built, because each row takes the file's path
		// and its last-modified time as DATE_TAKEN.
		File[] photos = {photo(profile, "beach.jpg", Color.BLUE), photo(profile, "hill.jpg", Color.GREEN)};
		MatrixCursor gallery = new MatrixCursor(new String[]{MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_TAKEN});
		for (File f : photos) {
			gallery.addRow(new Object[]{f.getAbsolutePath(), f.getName(), f.lastModified()});
		}
		// The static field is set before the provider is registered, because Robolectric creates
		// the Phone instance itself and query reads the field.
		Phone.photos = gallery;
		Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
		Steps.menuItem(host, profile, R.id.action_settings);
		Steps.pick(host, 1); // gallery
		GalleryActivity pictures = host.waitFor(GalleryActivity.class, 20000);
		RecyclerView grid = pictures.findViewById(R.id.gallery_grid);
		// Both counts are needed: the adapter can report two items before the grid has laid out
		// two child views, and tap needs a laid-out child with real bounds.
		host.until(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2, 20000);
		tap(grid, grid.getChildAt(1));
		host.click(host.waitFor(CropImageActivity.class, 20000), R.id.crop_image_done);
		host.waitFor(ProfileActivity.class, 20000);
		Steps.sees(host, "Cover photo changed.");

		// The contact is fetched from the server as another device of the same number, so the
		// checks see what was stored, not what the screen shows.
		CommModel.Contact stored = Steps.call(host, Steps.TEL, 201,
				CommContact.GetContact.Request.newBuilder().setTel(Steps.TEL).build(), CommContact.GetContact.iD).getContact();
		assertEquals("Lan Nguyen", stored.getName());
		assertEquals("Happy today", stored.getMood());
		assertEquals("Hanoi", stored.getAddress());
		assertEquals(1, stored.getGender());
		// The message argument is the stored path, so a failure prints it.
		assertTrue(stored.getAvatar(), stored.getAvatar().endsWith(".jpg"));
		assertTrue(stored.getCover(), stored.getCover().endsWith(".jpg"));
		host.stop();
	}

	/** The phone's media store, holding the photos. */
	public static class Phone extends ContentProvider {
		/**
		 * Static because Robolectric instantiates the provider from its class; every query returns
		 * this same cursor whatever the URI, projection, selection or order.
		 */
		static MatrixCursor photos;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return photos;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A photo on the phone. */
	private static File photo(Activity activity, String name, int color) throws Exception {
		File file = new File(activity.getExternalFilesDir(null), name);
		// A 64 by 48 bitmap filled with one colour is written as a JPEG at quality 90, so each
		// file is a real image the app can decode.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** A finger's tap on the view inside the list. */
	private static void tap(RecyclerView list, View child) {
		// getLeft and getTop are relative to the list, the frame dispatchTouchEvent uses; a child
		// at left 100 with width 50 gets its tap at x 125.
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down, well inside the long-press timeout, so the grid
		// sees a plain tap.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
