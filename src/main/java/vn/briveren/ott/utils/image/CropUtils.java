package vn.briveren.ott.utils.image;

import android.content.Context;

import java.io.File;

/**
 * The folder cropped and edited images are written to, in the app's cache.
 */
public class CropUtils {

    private final File dir;

    private CropUtils(Context context) {
        File base = context.getExternalCacheDir();
        dir = new File(base != null ? base : context.getCacheDir(), "Crop");
    }

    public static CropUtils getCropUtils(Context context) {
        return new CropUtils(context);
    }

    public String getCropImageDir() {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
