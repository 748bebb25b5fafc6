package vn.jalvaro.core.move.cache.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded bitmaps by path, shared by all instances and bounded to an eighth of the heap.
 */
public class MemoryCache {

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public Bitmap get(String path) {
        return CACHE.get(path);
    }

    public void put(String path, Bitmap bitmap) {
        CACHE.put(path, bitmap);
    }
}
