package vn.briveren.ott.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageResizer {

    /**
     * Decodes the file in ARGB_8888, sampled down by a power of two so that it is not much larger
     * than width x height. Null when the file cannot be decoded.
     */
    public static Bitmap decodeSampleBitmapFromFileARGB(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }
}
