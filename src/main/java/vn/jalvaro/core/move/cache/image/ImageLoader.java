package vn.jalvaro.core.move.cache.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads images into views with BitmapWorkerTask. A view being loaded shows an AsyncDrawable that
 * names its task, so a finished task draws only into a view that is still its own.
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * The task bound to the view's drawable, or null.
     */
    public static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        AsyncDrawable(Resources res, Bitmap placeholder, BitmapWorkerTask task) {
            super(res, placeholder);
            taskReference = new WeakReference<>(task);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }
}
