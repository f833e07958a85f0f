package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

/**
 * A memory cache of decoded bitmaps, keyed by the image's path or URL and the size it was decoded
 * for. It is held by a retained fragment, so it outlives the activity's recreation.
 */
public class ImageCache {

    /**
     * The settings of a cache: its name (one cache per name and activity) and the share of the
     * app's maximum heap it may fill.
     */
    public static class Builder {
        public final Context context;
        public final String uniqueName;
        public float memoryCacheFraction = 0.1f;

        public Builder(Context context, String uniqueName) {
            this.context = context;
            this.uniqueName = uniqueName;
        }

        /**
         * fraction is of Runtime.maxMemory(), e.g. 0.25f for a quarter of it.
         */
        public void setMemoryCacheFraction(float fraction) {
            memoryCacheFraction = fraction;
        }
    }

    public final LruCache<String, Bitmap> memoryCache;

    public ImageCache(Builder builder) {
        int maxKilobytes = Math.round(builder.memoryCacheFraction * Runtime.getRuntime().maxMemory() / 1024);
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, maxKilobytes)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * The cache named by builder, kept in a retained fragment of fm; made on first use.
     */
    public static ImageCache getInstance(FragmentManager fm, Builder builder) {
        String tag = "ImageCache." + builder.uniqueName;
        RetainFragment retainFragment = (RetainFragment) fm.findFragmentByTag(tag);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fm.beginTransaction().add(retainFragment, tag).commitAllowingStateLoss();
        }
        if (retainFragment.cache == null) {
            retainFragment.cache = new ImageCache(builder);
        }
        return retainFragment.cache;
    }

    public Bitmap get(String data, int width, int height) {
        return memoryCache.get(key(data, width, height));
    }

    public void put(String data, int width, int height, Bitmap bitmap) {
        memoryCache.put(key(data, width, height), bitmap);
    }

    public static String key(String data, int width, int height) {
        return data + "@" + width + "x" + height;
    }

    /**
     * Holds the cache across configuration changes.
     */
    public static class RetainFragment extends Fragment {
        public ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
