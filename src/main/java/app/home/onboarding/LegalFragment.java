/*
 * Legal acceptance screen: accepting records a true preference and removes the fragment from its
 * activity, while declining exits the process. A Flurry "visit" event is logged once the view
 * exists.
 */
package app.home.onboarding;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.drink.Preferences;

import com.renbetec.renbetec_mobile.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class LegalFragment extends Fragment implements View.OnClickListener {

    public Button acceptButton;
    public Button declineButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_legal_fragment, container, false);

        acceptButton = (Button) v.findViewById(R.id.accept_button_id);
        declineButton = (Button) v.findViewById(R.id.decline_button_id);

        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {
        if(view == acceptButton){
            // The key is the resource id turned to text with String.valueOf, so any code reading
            // this flag has to build the key the same way.
            Preferences.getInstance().setBoolean(String.valueOf(R.string.legal_shared_preferences_key), true);
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        }
        if(view == declineButton){
            // System.exit(0) ends the whole process, not just this screen.
            System.exit(0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Flurry
        Map<String, String> articleParams = new HashMap<String, String>();
        // The view's toString text identifies the screen in the Flurry event.
        articleParams.put("fragment", view.toString());
        FlurryAgent.logEvent("visit", articleParams);
    }
}
