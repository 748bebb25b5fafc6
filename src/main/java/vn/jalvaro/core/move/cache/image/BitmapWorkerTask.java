/*
 * Loads a bitmap from a file path on the AsyncTask background thread. Back on the UI thread, it
 * shows the bitmap in an ImageView that is held only weakly. If decoding fails or the task was
 * cancelled, it falls back to the default avatar drawable. The view is updated only while
 * ImageLoader still links that view to this very task.
 */
package vn.jalvaro.core.move.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import vn.briveren.ott.R;

/**
 * Bitmap worker
 */

public class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewWeakReference;

    private int distanceFromPositionToEnd = -7505;

    private Context context;

    public BitmapWorkerTask(ImageView imageView, Context context) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        this.context = context;
        imageViewWeakReference = new WeakReference<ImageView>(imageView);
    }

    public int getDistanceFromPostionToEnd() {
        return distanceFromPositionToEnd;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Object... params) {
        String path = (String) params[0];
        // Expects the params as a path String followed by an int; a missing or differently typed
        // second argument throws here. getDistanceFromPostionToEnd returns the field's initial
        // value until this line runs.
        distanceFromPositionToEnd = (int) params[1];

        MemoryCache memoryCache = new MemoryCache();
        Bitmap bmp = memoryCache.get(path);
        if(bmp == null) {
            bmp = BitmapFactory.decodeFile(path);
            if(bmp != null)
                memoryCache.put(path, bmp);
        }

        return bmp;
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewWeakReference != null) {
            ImageView imageView = imageViewWeakReference.get();
            // If ImageLoader reports another task for this view, or the view has been collected,
            // the result is dropped and the view is left as it is.
            if (imageView != null && this == ImageLoader.getBitmapWorkerTask(imageView)) {
                if(bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.ic_avatar_default);
                }
            }
        }
    }
}
