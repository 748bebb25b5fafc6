package vn.briveren.ott.jobs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * The phone's media store (authority "media"), which Robolectric lacks: one table of the pictures
 * (and shared documents) on the phone with the MediaStore columns that the app reads; an insert (a
 * camera shot to come) gets a file path under DCIM. Opening an entry's URI reads its file.
 */
public class PhoneMedia extends ContentProvider {

	private SQLiteDatabase db;

	/** Installs the media store on the test phone. */
	static PhoneMedia install() {
		return Robolectric.buildContentProvider(PhoneMedia.class).create("media").get();
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
				+ " datetaken INTEGER, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT, title TEXT,"
				+ " description TEXT)");
		return true;
	}

	/** A picture the phone has (a plain coloured JPEG in DCIM/Camera); returns its path. */
	String picture(String name, int width, int height, int color) throws IOException {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
		draw(file, width, height, color);
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("_display_name", name);
		values.put("datetaken", System.currentTimeMillis());
		values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
		values.put("bucket_id", "camera");
		values.put("bucket_display_name", "Camera");
		db.insert("files", null, values);
		return file.getPath();
	}

	/** A document the phone has (in Documents, outside the app's data); returns its file URI, as file pickers give. */
	static Uri document(String name, byte[] content) throws IOException {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return Uri.fromFile(file);
	}

	/** A document the media store serves, as apps share files; returns its content URI. */
	Uri shared(String name, byte[] content) throws IOException {
		ContentValues values = new ContentValues();
		values.put("_data", document(name, content).getPath());
		values.put("_display_name", name);
		return ContentUris.withAppendedId(Uri.parse("content://media/external/file"), db.insert("files", null, values));
	}

	/** The file of an entry. */
	File file(Uri uri) {
		try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
			c.moveToFirst();
			return new File(c.getString(0));
		}
	}

	static void draw(File file, int width, int height, int color) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (isItem(uri)) {
			selection = "_id = ?";
			selectionArgs = new String[]{uri.getLastPathSegment()};
		}
		return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
		long id = db.insert("files", null, row);
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_" + id + ".jpg");
		row.put("_data", file.getPath());
		row.put("_display_name", file.getName());
		db.update("files", row, "_id = ?", new String[]{String.valueOf(id)});
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	private static boolean isItem(Uri uri) {
		return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
	}
}
