/*
 * Loads a bitmap from the app's packaged assets, logging the error and returning null when the
 * asset cannot be opened or read.
 */
package vn.briveren.ott.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import vn.briveren.ott.AppLog;

public class BitmapUtils {

    /**
     * Decodes an image from the app's assets; null when it is missing or unreadable.
     */
    public static Bitmap getBitmapFromAssets(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            // decodeStream returns null for data it cannot decode, so a null result can also come
            // back without a log entry.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            AppLog.tagApp().detailError("asset " + path, e.toString());
            return null;
        } finally {
            // The stream is closed on every path, and an error while closing is ignored so that it
            // cannot replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
