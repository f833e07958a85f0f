/*
 * Shows one drink's name, serving size and calories inside the edit drink screen. newInstance
 * stores the drink in the fragment's arguments. onStart reads the drink back from those arguments
 * and fills three text views that it finds in the host activity's layout. Each created view is
 * also logged as a visit event with the analytics agent.
 */
package app.torvinor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.EditDrinkActivity;
import com.renbetec.renbetec_mobile.models.Drink;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class DrinkDetailFragment extends Fragment {

    /**
     * Set by newInstance, then replaced in onStart by the copy read from the arguments.
     */
    public Drink drink;
    public TextView nameText;
    public TextView servingsText;
    public TextView caloriesText;

    /**
     * The drink goes into the arguments too, so a fragment the system recreates reads it back in
     * onStart.
     */
    public static DrinkDetailFragment newInstance(Drink d) {

        Bundle args = new Bundle();
        args.putParcelable("drink", d);

        DrinkDetailFragment fragment = new DrinkDetailFragment();
        fragment.setArguments(args);
        fragment.drink = d;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
        ((EditDrinkActivity) getActivity()).setNavigationState(1, "");
        return inflater.inflate(R.layout.activity_edit_drink_detail, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The text views are looked up through the activity, not the fragment's own view, so they
        // must be in the activity's layout by the time onStart runs.
        nameText = (TextView) getActivity().findViewById(R.id.editDetailNameText);
        servingsText = (TextView) getActivity().findViewById(R.id.editDetailServingsText);
        caloriesText = (TextView) getActivity().findViewById(R.id.editDetailCaloriesText);

        // Reading from the arguments on each start means a recreated fragment, whose field would
        // be null, still has its drink.
        this.drink = getArguments().getParcelable("drink");
        nameText.setText(this.drink.name);
        // Serving size is shown with an "oz" suffix, so 12 becomes "12oz".
        servingsText.setText(this.drink.servingSize + "oz");
        caloriesText.setText(String.valueOf(this.drink.calories));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view creation logs a "visit" event whose fragment value is the view's toString.
        Map<String, String> localFlurryEventMap = new HashMap<String, String>();
        localFlurryEventMap.put("fragment", view.toString());
        FlurryAgent.logEvent("visit", localFlurryEventMap);
    }
}
