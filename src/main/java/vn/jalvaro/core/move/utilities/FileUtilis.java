/*
 * Static file helpers: a readable size string, a stream copy, a recursive delete, and saving a
 * message's attachment to the public Downloads folder by download manager or local copy.
 */
package vn.jalvaro.core.move.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import vn.briveren.ott.model.messsage.FileMessage;
import vn.briveren.ott.model.messsage.Message;

public class FileUtilis {

    /**
     * A byte count for people: "512 B", "1.5 kB" (si, powers of 1000) or "1.5 KiB" (powers of
     * 1024).
     */
    public static String fileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the largest power of unit not above bytes, and it picks the prefix letter.
        // Example: 1536 bytes in binary gives exp 1, Ki, and 1536/1024, so 1.5 KiB; with si it
        // gives k and 1.5 kB. The six letters run up to E, which covers Long.MAX_VALUE.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    public static void copyFiles(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        // Missing parent folders are created first; the FileOutputStream then creates or truncates
        // dst.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            // The nested finally blocks close the output and then the input, even when a read or
            // write throws.
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Deletes a folder with everything in it (or a single file).
     */
    public static void deleteDir(File dir) {
        if (dir == null) {
            return;
        }
        // listFiles() gives null for a plain file, so a file is simply deleted; folders are
        // emptied depth first because delete() fails on a folder that is not empty.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /**
     * Saves the file of a file message into the public Downloads folder: a file on the server is
     * fetched by the system download manager, a file on the device is copied.
     */
    public static void downloadFile(Context context, Message message) throws IOException {
        FileMessage file = (FileMessage) message.getData();
        // Only the last path part of the message's file name is kept, so the file lands directly
        // in Downloads.
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                new File(file.getName()).getName());
        String url = file.getUrl();
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(file.getName());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(target));
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        } else {
            // The local path is preferred; when none is set, a non-http url is taken as a path.
            copyFiles(new File(file.getLocalPath() != null ? file.getLocalPath() : url), target);
        }
    }
}
