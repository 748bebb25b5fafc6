/*
 * Loads a picture from a content uri as an upright bitmap that is small enough to hold in memory.
 * The uri is opened three times in order: first to read only the image size, then to decode it
 * with a power-of-two sample size, and last to read the EXIF orientation. When that orientation
 * calls for a turn, rotate replaces the decoded bitmap.
 */
package vn.briveren.ott.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 1024;

    /**
     * Decodes the image at the uri sampled down to about 1024 x 1024 and turned upright by its
     * EXIF orientation. Null when it cannot be decoded.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        int sample = 1;
        // Doubles the sample while halving once more would still leave a side at 1024 or more;
        // e.g. for 4000 x 3000, 4000/2 = 2000 gives sample 2, then 4000/4 = 1000 and 3000/4 = 750
        // stop the loop, decoding about 2000 x 1500.
        while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        // Turned off so the second decode returns pixels instead of only filling outWidth and
        // outHeight.
        options.inJustDecodeBounds = false;

        Bitmap bitmap;
        in = context.getContentResolver().openInputStream(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // A failed decode returns before the uri is opened a third time for EXIF.
        if (bitmap == null) {
            return null;
        }

        int orientation;
        in = context.getContentResolver().openInputStream(uri);
        try {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } finally {
            in.close();
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            // Every other tag, including mirrored ones and the normal default, leaves the bitmap
            // as decoded.
            default:
                return bitmap;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled only when createBitmap made a new bitmap; when it returns the
        // same object, recycling it would destroy the result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
