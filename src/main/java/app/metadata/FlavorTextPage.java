/*
 * Shows a local HTML page chosen by the current reading's BAC. When the view is created, the code
 * finds the first entry of BacLevels.BAC_LEVELS that the reading's bac does not exceed and loads
 * the asset file for that index into the inflated WebView. Because refresh does nothing, the page
 * stays fixed from creation onward. Once the view exists, a visit event is logged to Flurry.
 */
package app.metadata;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.drink.BacLevels;
import app.drink.ConnectionState;
import app.drink.Reading;

import com.renbetec.renbetec_mobile.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlavorTextPage extends Fragment implements Refreshable {

    public WebView mWebView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mWebView = (WebView) inflater.inflate(R.layout.fragment_flavor_text_page, container, false);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        if(mWebView != null) {
            // The reading is read once, here, from the shared ConnectionState singleton. Later
            // changes to the reading are not shown until the view is created again.
            Reading reading = ConnectionState.getInstance().reading;
            // If bac is above every threshold, the loop ends without calling loadUrl and the
            // WebView stays blank.
            for (int i = 0; i < BacLevels.BAC_LEVELS.length; i++) {
                // The first index whose threshold is at or above bac wins. For example, if entry 0
                // is below bac and entry 1 is not, i becomes 1 and the flavor_html_01_03 asset is
                // loaded.
                if (reading.bac <= BacLevels.BAC_LEVELS[i]) {
                    if (i == 0)
                        mWebView.loadUrl("file:///android_asset/" + getString(R.string.flavor_html_00_01));
                    else if (i == 1)
                        mWebView.loadUrl("file:///android_asset/" + getString(R.string.flavor_html_01_03));
                    else if (i == 2)
                        mWebView.loadUrl("file:///android_asset/" + getString(R.string.flavor_html_03_06));
                    else if (i == 3)
                        mWebView.loadUrl("file:///android_asset/" + getString(R.string.flavor_html_06_09));
                    else if (i == 4)
                        mWebView.loadUrl("file:///android_asset/" + getString(R.string.flavor_html_09_12));
                    else if (i == 5)
                        mWebView.loadUrl("file:///android_asset/" + getString(R.string.flavor_html_12_15));
                    else if (i == 6)
                        mWebView.loadUrl("file:///android_asset/" + getString(R.string.flavor_html_15_20));
                    else if (i == 7)
                        mWebView.loadUrl("file:///android_asset/" + getString(R.string.flavor_html_20_29));
                    else if (i == 8)
                        mWebView.loadUrl("file:///android_asset/" + getString(R.string.flavor_html_29_39));
                    else if (i == 9)
                        mWebView.loadUrl("file:///android_asset/" + getString(R.string.flavor_html_39_99));
                    // Stopping at the first match keeps later, higher entries from overriding it.
                    // A match at an index above 9 loads nothing but still stops the loop.
                    break;
                }
            }
        }

        return mWebView;
    }

    @Override
    public void refresh() { }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedState) {
        super.onViewCreated(view, savedState);
        {
            /**
             * Flurry Analytics
             */

            Map<String, String> fragmentParams;
            fragmentParams = new HashMap <String, String>();
            // The event parameters identify the visited screen by the view's toString.
            fragmentParams.put("fragment", view.toString());
            FlurryAgent.logEvent("visit", fragmentParams);
        }
    }

}
