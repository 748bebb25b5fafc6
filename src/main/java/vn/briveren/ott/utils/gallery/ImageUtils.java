package vn.briveren.ott.utils.gallery;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.model.messsage.PhotoMessage;
import vn.jalvaro.core.move.component.ContextManager;

public class ImageUtils {

    /**
     * An upright copy of a chosen picture, at most about 1024 px a side, as a local photo. A
     * camera picture (the app's own file) is rewritten in place; a gallery picture is copied to
     * the cache, so the user's file stays as it is. When it cannot be decoded the original is
     * returned as is.
     */
    public static PhotoMessage createImageCache(String path, boolean isCamera) {
        PhotoMessage photo = new PhotoMessage();
        File source = new File(path);
        photo.setName(source.getName());
        photo.setLocalPath(path);
        photo.setLocal(true);
        try {
            Bitmap bitmap = vn.briveren.ott.utils.ImageUtils.handleSamplingAndRotationBitmap(
                    ContextManager.getInstance().getContext(), Uri.fromFile(source));
            if (bitmap == null) {
                return photo;
            }
            File target = isCamera ? source
                    : File.createTempFile("cache_", ".jpg", ContextManager.getInstance().getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(target);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            photo.setLocalPath(target.getAbsolutePath());
            photo.setName(target.getName());
            photo.setSize(target.length());
            photo.setWidth(bitmap.getWidth());
            photo.setHeight(bitmap.getHeight());
        } catch (IOException e) {
            AppLog.tagApp().detailError("image cache " + path, e.toString());
        }
        return photo;
    }

    /**
     * The thumbnail address of an image address: it is kept when it already names a thumbnail,
     * otherwise "_thumb.png" is appended, as the server names avatar thumbnails.
     */
    public static String getThumble(String url) {
        if (url == null || url.contains("_thumb")) {
            return url;
        }
        return url + "_thumb.png";
    }
}
