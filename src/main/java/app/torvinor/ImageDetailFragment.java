/*
 * Shows one image, full size, in a detail screen. The image key comes from the fragment's
 * arguments. Once the activity exists, it is loaded into the ImageView through the host's
 * ImageLoader, and the host receives taps on the image if it listens for clicks. On destroy, any
 * pending request for that view is cancelled and the image is cleared.
 */
package app.torvinor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.ImageDetailActivity;
import com.flurry.android.FlurryAgent;

import app.bitmap.ImageLoader;
import app.bitmap.ImageRequest;
import app.bitmap.ImageRequestRegistry;

import java.util.HashMap;
import java.util.Map;

public class ImageDetailFragment extends Fragment {

    /**
     * The arguments key under which the image data string is read in onCreate.
     */
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    public String imageData;
    public ImageView imageView;
    public ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, imageData stays null and is passed to the loader as it is.
        imageData = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading happens only when the host is an ImageDetailActivity. Any other host shows no
        // image.
        if (ImageDetailActivity.class.isInstance(getActivity())) {
            imageLoader = ((ImageDetailActivity) getActivity()).getImageLoader();
            imageLoader.loadImage(imageData, imageView);
        }

        // Tap handling is handed to the activity only if it implements View.OnClickListener.
        if (View.OnClickListener.class.isInstance(getActivity())) {
            imageView.setOnClickListener((View.OnClickListener)getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // imageView is null if no view was ever created. Otherwise the request registered for this
        // view is cancelled, so it no longer sets the image, and the drawable is released.
        if (imageView != null) {
            ImageRequest imageRequest = ImageRequestRegistry.getRequest(imageView);
            if(imageRequest != null) {
                imageRequest.cancel(true);
            }
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logs a "visit" event with the created view's toString as the fragment value.
        Map<String, String> flurryEvent = new HashMap<String, String>();
        flurryEvent.put("fragment", view.toString());
        FlurryAgent.logEvent("visit", flurryEvent);
    }
}
