/*
 * Queries the external media-store files table and turns its rows into MediaItem lists or a list
 * of FolderItems with no repeated bucket. Every query filters with mediaTypes() and sorts with
 * order(), and both read Setting.INSTANCE at call time, so a changed setting applies from the next
 * query on. The two item lookups share query(), which can add a filter for a single bucket. Each
 * cursor is closed in a finally block, and a null cursor gives an empty list.
 */
package vn.briveren.ott.utils.gallery.loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import vn.briveren.ott.utils.gallery.Setting;
import vn.briveren.ott.utils.gallery.data.FolderItem;
import vn.briveren.ott.utils.gallery.data.MediaItem;

/**
 * Reads pictures (and videos when Setting says so) from the media store, in the order Setting
 * asks for.
 */
public class MediaLoader {

    private static final String BUCKET_ID = "bucket_id";
    private static final String BUCKET_NAME = "bucket_display_name";

    public static ArrayList<MediaItem> getAllImageItems(ContentResolver resolver) {
        return query(resolver, null, null);
    }

    public static ArrayList<MediaItem> getMediaItems(String folderId, ContentResolver resolver) {
        return query(resolver, BUCKET_ID + " = ?", folderId);
    }

    public static ArrayList<FolderItem> getFolderItems(ContentResolver resolver) {
        // LinkedHashMap keeps buckets in the order of their first row, so under the date order the
        // folder with the newest item comes first.
        Map<String, FolderItem> folders = new LinkedHashMap<>();
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{BUCKET_ID, BUCKET_NAME}, mediaTypes(), null, order());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    // Rows with a null bucket id are dropped, and later rows of a bucket already
                    // seen are skipped.
                    if (id != null && !folders.containsKey(id)) {
                        folders.put(id, new FolderItem(id, cursor.getString(1)));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<>(folders.values());
    }

    private static ArrayList<MediaItem> query(ContentResolver resolver, String selection, String argument) {
        ArrayList<MediaItem> items = new ArrayList<>();
        // The type clause is put in parentheses because with video it contains OR, which binds
        // looser than AND; without them, "image OR video AND bucket_id = ?" would let images from
        // every folder through.
        String where = selection == null ? mediaTypes() : "(" + mediaTypes() + ") AND " + selection;
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_TAKEN},
                where, argument == null ? null : new String[]{argument}, order());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Columns are read by position, so the indexes follow the projection order: 0
                    // path, 1 name, 2 date taken.
                    items.add(new MediaItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    private static String mediaTypes() {
        String type = MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (Setting.INSTANCE.isIncludeVideo()) {
            type += " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return type;
    }

    private static String order() {
        if (Setting.INSTANCE.getCompareMode() == Setting.COMPARE_DATE) {
            return MediaStore.MediaColumns.DATE_TAKEN + " DESC, " + MediaStore.Files.FileColumns.DISPLAY_NAME + " DESC";
        }
        // Any mode other than COMPARE_DATE sorts by name, ascending.
        return MediaStore.Files.FileColumns.DISPLAY_NAME + " ASC";
    }
}
