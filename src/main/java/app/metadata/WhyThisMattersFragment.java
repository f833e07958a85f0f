/*
 * Shows a static explanation screen from a layout resource and logs a visit event once its view
 * exists; ReadingDetailFragment adds it over the reading screen on the back stack.
 */
package app.metadata;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.renbetec_mobile.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class WhyThisMattersFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The layout is inflated unattached because the fragment manager adds the view to its
    // container.
    return inflater.inflate(R.layout.fragment_why_this_matters, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Same visit event as the reading screen, keyed by the view's toString.
    Map<String,String> flurryEvent = new HashMap<>();
    flurryEvent.put("fragment", view.toString());
    FlurryAgent.logEvent("visit", flurryEvent);
  }
}
