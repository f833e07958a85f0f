/*
 * Pager page that inflates the regular mode layout and attaches the shared clickListener to its
 * root view, in the same way as the friend mode page.
 */
package app.home.onboarding;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.renbetec_mobile.R;

public class RegularModeFragment extends Fragment {

    public View.OnClickListener clickListener;
    public View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_regular_mode, container, false);
        // The listener is applied when the view is inflated, so it has to be set on the fragment
        // before onCreateView runs.
        view.setOnClickListener(clickListener);
        return view;
    }
}
