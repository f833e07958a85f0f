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
        View v = inflater.inflate(R.layout.fragment_web_view, container, false);

        // url must be set before the view is created. When it is null the WebView stays blank, but
        // the action bar is still shown.
        if(url != null) {
            WebView view = (WebView) v.findViewById(R.id.webView);
            view.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            view.setWebViewClient(new WebViewClient());

            view.loadUrl(url);
        }
        getActivity().getActionBar().show();
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        return v;
    }

}
