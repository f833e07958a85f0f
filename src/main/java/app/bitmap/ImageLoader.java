package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads images into ImageViews off the main thread: a local file path, decoded no larger than
 * imageWidth x imageHeight needs, and kept in the memory cache while cacheEnabled.
 */
public class ImageLoader {

    public final Context context;
    public int imageWidth;
    public int imageHeight;
    public boolean cacheEnabled = true;
    public ImageCache imageCache;

    /**
     * While paused, loads wait before decoding; while exiting early, they stop without a result.
     */
    public boolean paused;
    public volatile boolean exitTasksEarly;
    public final Object pauseLock = new Object();

    public ImageLoader(Context context, int imageSize) {
        this.context = context;
        this.imageWidth = imageSize;
        this.imageHeight = imageSize;
    }

    /**
     * Puts the loader in its running state: not paused, not exiting early.
     */
    public void initialize() {
        exitTasksEarly = false;
        setPaused(false);
    }

    public void initialize(FragmentManager fragmentManager, ImageCache.Builder builder) {
        initialize();
        addImageCache(fragmentManager, builder);
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.Builder builder) {
        imageCache = ImageCache.getInstance(fragmentManager, builder);
    }

    public void setPaused(boolean paused) {
        synchronized (pauseLock) {
            this.paused = paused;
            if (!paused) {
                pauseLock.notifyAll();
            }
        }
    }

    /**
     * Set while the screen is stopped: pending loads end without touching their views.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPaused(false);
    }

    /**
     * The cache is held in memory only, so no write is ever pending.
     */
    public void flush() {
    }

    /**
     * Stops using the cache. The cache itself stays with its retained fragment.
     */
    public void close() {
        imageCache = null;
    }

    /**
     * Shows the image of data (a file path) in imageView: at once when it is in the cache,
     * otherwise when a background load has decoded it. A load still pending for the view is
     * cancelled first, unless it is for the same image. A null data does nothing.
     */
    public void loadImage(String data, ImageView imageView) {
        if (data == null) {
            return;
        }

        ImageRequest pending = ImageRequestRegistry.getRequest(imageView);
        if (pending != null) {
            if (pending instanceof LoadRequest && ((LoadRequest) pending).isFor(data, imageWidth, imageHeight)) {
                return;
            }
            pending.cancel(true);
            ImageRequestRegistry.unregister(imageView, pending);
        }

        ImageCache cache = cacheEnabled ? imageCache : null;
        Bitmap cached = cache != null ? cache.get(data, imageWidth, imageHeight) : null;
        if (cached != null) {
            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), cached));
            return;
        }

        imageView.setImageDrawable(null);
        LoadRequest request = new LoadRequest(data, imageView, imageWidth, imageHeight, cache);
        ImageRequestRegistry.register(imageView, request);
        request.executeOn(ImageRequest.PARALLEL_EXECUTOR, data);
    }

    /**
     * One load into one view. The view is held weakly, so a discarded view is not kept alive.
     */
    public class LoadRequest extends ImageRequest {
        public final String data;
        public final WeakReference<ImageView> imageViewReference;
        public final int width;
        public final int height;
        public final ImageCache cache;

        public LoadRequest(String data, ImageView imageView, int width, int height, ImageCache cache) {
            this.data = data;
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.width = width;
            this.height = height;
            this.cache = cache;
        }

        public boolean isFor(String data, int width, int height) {
            return this.data.equals(data) && this.width == width && this.height == height;
        }

        @Override
        public Object runInBackground(Object[] params) {
            synchronized (pauseLock) {
                while (paused && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        // cancel(true) interrupts the wait; the loop then sees the cancellation
                    }
                }
            }
            if (isCancelled() || exitTasksEarly) {
                return null;
            }
            return BitmapDecoder.decodeSampledBitmap(data, width, height, cache);
        }

        @Override
        public void onResult(Object result) {
            ImageView imageView = imageViewReference.get();
            if (imageView == null || ImageRequestRegistry.getRequest(imageView) != this) {
                return;
            }
            ImageRequestRegistry.unregister(imageView, this);
            if (result != null && !exitTasksEarly) {
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), (Bitmap) result));
            }
        }

        @Override
        protected void onCancelled(Object result) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                ImageRequestRegistry.unregister(imageView, this);
            }
        }
    }
}
