package app.bitmap;

import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers which request is loading into which ImageView, so a view that is reused or destroyed
 * can have its pending request found and cancelled. Used from the main thread only.
 */
public final class ImageRequestRegistry {

    private static final Map<ImageView, ImageRequest> requests = new WeakHashMap<ImageView, ImageRequest>();

    private ImageRequestRegistry() {
    }

    /**
     * The request loading into imageView, or null when none is pending.
     */
    public static ImageRequest getRequest(ImageView imageView) {
        return requests.get(imageView);
    }

    public static void register(ImageView imageView, ImageRequest request) {
        requests.put(imageView, request);
    }

    /**
     * Forgets the view's request, but only if it is still the given one.
     */
    public static void unregister(ImageView imageView, ImageRequest request) {
        if (requests.get(imageView) == request) {
            requests.remove(imageView);
        }
    }
}
