/*
 * Shows a colored placeholder page labelled with its position argument, and logs a Flurry visit
 * event once its view exists.
 */
package app.results.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PlaceholderFragment extends Fragment {

	public int backgroundColor;

    {
    	backgroundColor = Color.WHITE;
    }

	@Override
	public
	View onCreateView(LayoutInflater inflater, ViewGroup container,
	                  Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_placeholder, container, false);

		// White counts as unset: the first view picks a random opaque color, kept in the field so
		// later views of this instance reuse it.
		if(backgroundColor == Color.WHITE){
			Random random = new Random();

			int r, g, b;
			r = random.nextInt(256);
			g = random.nextInt(256);
			b = random.nextInt(256);

			backgroundColor = Color.argb(255, r, g, b);
		}

		result.setBackgroundColor(backgroundColor);

		TextView label = (TextView) result.findViewById(R.id.placeholder_position_id);
		if(label != null) {
			// Requires the fragment's arguments to be set; a missing position shows 0.
			label.setText(getArguments().getInt("position", 0) + "");
		}

		return result;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The event records the view's toString as the fragment parameter.
		Map<String, String> params = new HashMap();
		params.put("fragment", view.toString());
		FlurryAgent.logEvent("visit", params);
	}

}
