/*
 * Shows url in a WebView with JavaScript turned on, and shows the activity's action bar with the
 * up arrow.
 */
package app.torvinor;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbetec.renbetec_mobile.R;

public class WebViewFragment extends Fragment {

    public String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        // url is read only here, so it must be set before the view is created; when it is null the
        // WebView loads nothing, but the action bar is still shown.
        if(url != null) {
            WebView webView = (WebView) rootView.findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());

            webView.loadUrl(url);
        }
        getActivity().getActionBar().show();
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        return rootView;
    }

}
