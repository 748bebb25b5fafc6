package vn.briveren.ott.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vn.jalvaro.core.move.constants.Constants;

/**
 * Where chat media is kept: folders under the app's files directory (external when there is
 * one), created on first use.
 */
public class ChatUtils {

    private static final String WALLPAPERS = "Wallpapers";
    private static final String RECORDS = "Records";

    private final File root;

    private ChatUtils(Context context) {
        File base = context.getExternalFilesDir(null);
        root = base != null ? base : context.getFilesDir();
    }

    public static ChatUtils getChatUtils(Context context) {
        return new ChatUtils(context);
    }

    private static long lastPhotoTime;

    /**
     * A file name for a new photo, e.g. "IMG_20240131_235959_123.jpg"; photos named within the same
     * millisecond take the next ones, so that each name is new.
     */
    public static synchronized String createPhotoNameCapture() {
        lastPhotoTime = Math.max(lastPhotoTime + 1, System.currentTimeMillis());
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(lastPhotoTime)) + ".jpg";
    }

    public String getFileDir() {
        return dir(Constants.FILES);
    }

    public String getPhotoDir() {
        return dir(Constants.PHOTOS);
    }

    public String getWallpaperDir() {
        return dir(WALLPAPERS);
    }

    /**
     * A new file path in the records folder with the given extension (".m4a").
     */
    public String getPathToRecordFile(String extension) {
        return new File(dir(RECORDS), "REC_" + System.currentTimeMillis() + extension).getAbsolutePath();
    }

    private String dir(String name) {
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
