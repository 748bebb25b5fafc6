/*
 * Decodes bitmaps from resources, files and streams while keeping memory in check, and shrinks
 * oversized downloaded images in place. The sampled decoders use two passes. A bounds-only decode
 * fills outWidth and outHeight, CalculateInSampleSize turns them into a power-of-two subsampling
 * factor, and a second decode produces the reduced bitmap. Caught failures, including
 * OutOfMemoryError, are logged and reported as a null bitmap.
 */
package vn.jalvaro.core.move.cache.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.InputStream;

import vn.briveren.ott.AppLog;
import vn.jalvaro.core.move.constants.Constants;
import vn.jalvaro.core.move.utilities.ImageUtilities;

public class ImageResize {

    /**
     * Only OutOfMemoryError is caught in this variant, so other decoding exceptions reach the
     * caller.
     */
    public static Bitmap DecodeFromResource(Resources res, int resId, int maxWidth, int maxHeight) {

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass allocates no pixels; it fills in only outWidth and outHeight
            // for the sample-size calculation.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);


            options.inSampleSize = CalculateInSampleSize(options, maxWidth, maxHeight);
            // Must be set back to false, or the second decode would again return no bitmap.
            options.inJustDecodeBounds = false;

            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            AppLog.tagApp().detailError( e.getMessage());
            return null;
        }
    }

    /**
     * Decodes at full size with no sampling, in RGB_565, which uses two bytes per pixel and drops
     * alpha, compared with four bytes for ARGB_8888.
     */
    public static Bitmap DecodeFromResource(Resources res, int resId) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            AppLog.tagApp().detailError(e.getMessage());
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.getMessage());
        }
        return null;
    }

    public static Bitmap DecodeSampleBitmapFromFile(String fn, int maxWidth, int maxHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fn, options);

            options.inSampleSize = CalculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;

            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeFile(fn, options);
        } catch (OutOfMemoryError e) {
            AppLog.tagApp().detailError(e.getMessage());
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.getMessage());
        }

        return null;
    }

    /**
     * Same two passes as DecodeSampleBitmapFromFile, but keeps an alpha channel with ARGB_8888 at
     * four bytes per pixel.
     */
    public static Bitmap DecodeSampleBitmapFromFileARGB(String fn, int maxWidth, int maxHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fn, options);

            options.inSampleSize = CalculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;

            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(fn, options);
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.getMessage());
        } catch (OutOfMemoryError e) {
            AppLog.tagApp().detailError(e.getMessage());
        }

        return null;
    }

    public static Bitmap DecodeSampleBitmapFromFileARGB(InputStream fn, int maxWidth, int maxHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fn,  new Rect(0, 0, 0, 0), options);

            // The bounds pass reads from the stream, so reset must move it back to a point marked
            // earlier on a stream that supports marking. When reset throws, the error is logged
            // and null is returned.
            fn.reset();
            options.inSampleSize = CalculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;

            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            return BitmapFactory.decodeStream(fn,  new Rect(0, 0, 0, 0), options);
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.getMessage());
        } catch (OutOfMemoryError e) {
            AppLog.tagApp().detailError(e.getMessage());
        }

        return null;
    }

    /**
     * Calculate the sample size
     * The sample size is used when loading large images. Sometimes the original decoded bitmap will be much larger
     * than what is needed and in such cases, we'll want to resize it as required, in order to save some of the
     * available memory for other uses. Setting inSampleSize to a value greater than 1, forces the decoder
     * to subsample the original image, returning a smaller image to save memory.
     */
    public static int CalculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A value of 1 means no subsampling and is returned unchanged when the image fits within
        // both limits.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Example: a 4000x3000 image against 1024x1024 gives halves of 2000 and 1500. At a
            // factor of 1 both exceed 1024, so the factor becomes 2. At 2 the height half, 750, no
            // longer exceeds 1024, so the loop stops at 2.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // sample size is a power of 2
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width
            while ( (halfHeight / inSampleSize) > reqHeight &&
                    (halfWidth / inSampleSize) > reqWidth ) {
                inSampleSize *= 2;
            }

            // Make sure the sample size is good
            long totalPixels = width * height / inSampleSize;
            // A second cap limits the total pixels to twice the requested area, and each doubling
            // of the factor halves the estimate. Continuing the example, 12,000,000/2 = 6,000,000
            // is above the cap of 2,097,152, so the factor doubles to 4 (3,000,000) and then to 8
            // (1,500,000), and 8 is returned.
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * If the downloaded image is larger than the max size then we resize it to the max size
     * @return new smaller bitmap
     */
    public static Bitmap ResizeIfNeedForDownload(String file){
        try {
            final int MAX_SIZE = 1024;
            BitmapFactory.Options opt = new BitmapFactory.Options();

            opt.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(file, opt);

            // Both sides must exceed 1024, so a 3000x800 image is not resized and is decoded at
            // full size below.
            if (opt.outHeight > MAX_SIZE && opt.outWidth > MAX_SIZE) {

                // With the earlier example, a 4000x3000 file decodes at sample size 8, giving
                // 500x375.
                Bitmap resized = DecodeSampleBitmapFromFileARGB(file, MAX_SIZE, MAX_SIZE);

                if( resized == null ) {
                    return null;
                }

                boolean isPNG = ImageUtilities.isPNGFile(file);

                FileOutputStream fos = null;

                // Overwrites the downloaded file with the smaller bitmap. It is re-encoded as PNG
                // when ImageUtilities reports a PNG file and as JPEG otherwise, using the quality
                // values from Constants.
                fos = new FileOutputStream(file);

                try {
                    if (isPNG) {
                        resized.compress(Bitmap.CompressFormat.PNG, Constants.DEFAULT_COMPRESS_QUALITY_FOR_PNG, fos);
                    } else {
                        resized.compress(Bitmap.CompressFormat.JPEG, Constants.DEFAULT_COMPRESS_QUALITY_FOR_JPEG, fos);
                    }
                } finally {
                    // Closing in finally releases the file handle even if compress throws; that
                    // exception is then logged by the outer catch and null is returned.
                    fos.close();
                }

                return resized;
            }

            // Images within the limit, and files whose bounds could not be read, are decoded at
            // full size; a file that cannot be decoded yields null.
            return BitmapFactory.decodeFile(file);
        } catch (OutOfMemoryError e) {
            AppLog.tagApp().detailError("Image resize ResizeIfNeedForDownload out of mem " + e.getMessage() );
        } catch (Exception e) {
            AppLog.tagApp().detailError("Image resize ResizeIfNeedForDownload exception " + e.getMessage() );
        }

        return null;
    }

}
