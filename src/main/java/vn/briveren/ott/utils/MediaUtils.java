/*
 * Brings a document picked from a content provider into the chat. attemptSendFile runs copyToCache
 * on a pool thread, then on the main thread hands the copy's path, name, size and the type from
 * getFileType to PushFileOperation. A failed copy is logged and ends in a toast instead of a send.
 */
package vn.briveren.ott.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.model.messsage.FileMessage;
import vn.briveren.ott.operation.message.PushFileOperation;
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class MediaUtils {

    /**
     * Sends the picked document to the open chat: it is copied out of its provider into the
     * app's cache, then PushFileOperation stores and uploads it.
     */
    public static void attemptSendFile(final Activity activity, final Uri uri) {
        if (uri == null) {
            return;
        }
        new InAppTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                try {
                    return copyToCache(activity, uri);
                } catch (Exception e) {
                    // Any exception from the query, the open or the copy becomes a null result,
                    // which onPostExecute turns into the error toast.
                    AppLog.tagApp().detailError("read picked file " + uri, e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) {
                    ToastUtils.showShortToast(activity, R.string.system_error);
                    return;
                }
                // The type comes from the copy's name, which the provider's display name gave, so
                // a name without a known extension is sent as DEFAULT.
                new PushFileOperation(activity, file.getAbsolutePath(), file.getName(), getFileType(file.getName()), file.length()).fire();
            }
        }.executeOnExecutor(InAppTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies a provider's document into a new folder of the app's cache, under the name the
     * provider gives (else the URI's last segment, else "file_" and the time), and returns the copy.
     */
    public static File copyToCache(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        // try-with-resources closes the cursor; a null cursor or an empty result leaves name null
        // for the fallbacks below.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            name = "file_" + System.currentTimeMillis();
        }
        // A new folder per call keeps two documents with the same display name from overwriting
        // each other's copies, unless both calls fall in the same millisecond.
        File dir = new File(context.getCacheDir(), "share_" + System.currentTimeMillis());
        // new File(name).getName() keeps only the last path part, so a name such as "a/b.pdf" is
        // written as "b.pdf" inside the folder.
        File file = new File(dir, new File(name).getName());
        // The folder must exist before FileOutputStream opens the file, or the open fails.
        dir.mkdirs();
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            ByteStreams.copy(in, out);
        }
        return file;
    }

    /**
     * The kind of a file by its extension.
     */
    public static FileMessage.Type getFileType(String name) {
        String lower = name == null ? "" : name.toLowerCase(Locale.US);
        // With no dot, lastIndexOf gives -1 and the whole lower-cased name becomes the extension,
        // so "zip" alone gives ZIP; "photo.JPG" gives "jpg" and so IMAGE.
        String extension = lower.substring(lower.lastIndexOf('.') + 1);
        switch (extension) {
            case "zip":
            case "rar":
            case "7z":
            case "gz":
            case "tar":
                return FileMessage.Type.ZIP;
            case "pdf":
                return FileMessage.Type.PDF;
            case "doc":
            case "docx":
            case "odt":
            case "rtf":
                return FileMessage.Type.WORD;
            case "xls":
            case "xlsx":
            case "ods":
            case "csv":
                return FileMessage.Type.EXCEL;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return FileMessage.Type.IMAGE;
            default:
                return FileMessage.Type.DEFAULT;
        }
    }
}
