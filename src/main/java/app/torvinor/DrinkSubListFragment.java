/*
 * Shows the drinks of one category, loaded by DrinkListParser.loadPlistDrinks from a category key
 * and a serving size, and lets the user select one and confirm it from the options menu.
 * onCreateView turns the category title from the arguments into that key, fixes the serving size
 * for cocktails, martinis and shots, and tells TorviNorActivity which mode to show. A row click
 * only stores selectedPosition and rebinds the rows. The done item then builds a Drink from the
 * selected row and returns it to the activity, or returns null when nothing is selected.
 */
package app.torvinor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.TorviNorActivity;
import com.renbetec.renbetec_mobile.models.Drink;
import com.flurry.android.FlurryAgent;

import app.drink.DrinkListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DrinkSubListFragment extends Fragment {

    /**
     * Keys used by onCreateView: index 0 for beer, 1 for cocktails, 2 and 3 for red and white
     * wine, and 4 for martinis and shots.
     */
    public static final String[] categoryKeys = {"beer-abv","mixed","red_wine","white_wine","shots-martinis"};

    /**
     * Index into drinks of the highlighted row, or -1 when none is chosen.
     */
    public int selectedPosition = -1;
    public String category = "Unknown";
    /**
     * Taken from the arguments, then overwritten for cocktails, martinis and shots before the
     * drinks are loaded.
     */
    public String servingSize = "Unknown";

    /**
     * Stays null if the category is unknown, because onCreateView returns before loading.
     */
    public ArrayList<HashMap<String, String>> drinks = null;

    public static Fragment newInstance(String drinkCategory, String servingSize) {

        Bundle args = new Bundle();
        args.putSerializable("default.DRINK_CATEGORY", drinkCategory);
        args.putSerializable("default.DRINK_SERVING_SIZE", servingSize);
        Fragment fragment = new DrinkSubListFragment();
        fragment.setArguments(args);
        return fragment;

    }

    public DrinkSubListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TorviNorActivity torviNorActivity = (TorviNorActivity)getActivity();
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_done:

                if (selectedPosition == -1) {
                    torviNorActivity.returnDrink(null);
                } else {
                    // The row's own serving_size is used below, read into a local that hides the
                    // servingSize field.
                    String drinkName = this.drinks.get(selectedPosition).get("name");
                    float fAbv = (float)0.0;
                    String abv = this.drinks.get(selectedPosition).get("abv").trim().replace("%","");
                    if ( !abv.equals("") ) {
                        fAbv = Float.parseFloat(abv)/100;
                    }
                    float serving_size = (float)0.0;
                    String servingSize = this.drinks.get(selectedPosition).get("serving_size");
                    if ( !servingSize.equals("") ) {
                        serving_size = Float.parseFloat(servingSize);
                    }
                    // "5%" and "12" give 0.05 × 12 = 0.6. An empty abv or serving_size yields 0,
                    // and a missing key or non-numeric text throws.
                    float ounces = fAbv * serving_size;
                    int calories = 0;
                    String cals = this.drinks.get(selectedPosition).get("calories");
                    if ( !cals.equals("") ) {
                        calories = Integer.parseInt(cals);
                    }
                    torviNorActivity.returnDrink(new Drink(drinkName, ounces, serving_size, calories));
                }

                // The done item is handled here whether or not a row was selected, and the
                // selection is kept.
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only because onCreateView calls setHasOptionsMenu(true); this is the same menu
        // ActionModeCallback uses.
        inflater.inflate( R.menu.tag_drink_list, menu );
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tag_drink_sub_list, container, false);
        this.setHasOptionsMenu(true);
        TorviNorActivity torviNorActivity = (TorviNorActivity)getActivity();
        this.category = (String)getArguments().getSerializable("default.DRINK_CATEGORY");
        this.servingSize = (String)getArguments().getSerializable("default.DRINK_SERVING_SIZE");

        // The category title is replaced by its key in the drink list
        if (category.equals(getString(R.string.beer_title))) {
            // Beer and both wines keep the serving size passed in; the other recognised categories
            // replace it.
            category = categoryKeys[0];
            torviNorActivity.setMode(2, getString(R.string.beer_title));
        } else if (category.equals(getString(R.string.cocktail_title))) {
            servingSize = "6";
            category = categoryKeys[1];
            torviNorActivity.setMode(1, "none");
        } else if (category.equals(getString(R.string.martini_title))) {
            // Martinis and shots share key 4 and differ only by the serving size handed to the
            // parser, 3 against 1.5.
            servingSize = "3";
            category = categoryKeys[4];
            torviNorActivity.setMode(1, "none");
        } else if (category.equals(getString(R.string.shot_title))) {
            servingSize = "1.5";
            category = categoryKeys[4];
            torviNorActivity.setMode(1, "none");
        } else if (category.equals(getString(R.string.red_wine_title))) {
            category = categoryKeys[2];
            torviNorActivity.setMode(2, getString(R.string.wine_title));
        } else if (category.equals(getString(R.string.white_wine_title))) {
            category = categoryKeys[3];
            torviNorActivity.setMode(2, getString(R.string.wine_title));
        } else {

            // An unrecognised title asks the activity for the "none" category with an "Unknown"
            // size and returns the bare view; drinks stays null and no adapter is attached.
            torviNorActivity.setMode(1, "none");
            torviNorActivity.showFragment(null, "none", "Unknown");
            return view;
        }

        DrinkListParser parser = new DrinkListParser();
        // The parser gets the key and the serving size as strings, for example "mixed" and "6" for
        // a cocktail.
        drinks = parser.loadPlistDrinks(getActivity(), category, servingSize);

        getActivity().getActionBar().setTitle(R.string.add_drink_back);
        

        // Get listview...
        ListView list = (ListView)view.findViewById(R.id.fragment_tag_drink_sub_list_id);
        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return drinks.size();

            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater mInflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                DrinkSubListRowHolder holder = null;

                if (convertView == null) {
                    holder = new DrinkSubListRowHolder();
                    convertView = mInflater.inflate(R.layout.drink_list_row, null);
                    holder.titleView = (TextView)convertView.findViewById(R.id.drink_list_title_id);
                    convertView.setTag(holder);
                } else {
                    holder = (DrinkSubListRowHolder)convertView.getTag();
                }

                HashMap<String, String> drinkType = drinks.get(position);
                holder.titleView.setText(drinkType.get("name"));

                // The stored row gets the selected colour; every other row is reset because
                // recycled rows keep their last background.
                if ( selectedPosition == position) {
                    convertView.setBackgroundResource(android.R.color.holo_blue_dark);
                } else {
                    convertView.setBackgroundResource(R.drawable.drink_list_selector);
                }

                return convertView;
            }
        };
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if( selectedPosition == -1 )
                {
                    // Both branches store the new position.
                    selectedPosition = position;
                } else
                {
                    selectedPosition = position;
                }
                // Rebinds every visible row so the highlight moves to the clicked one.
                adapter.notifyDataSetChanged();
            }
        });

        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Map<String, String> articleParams = new HashMap<String, String>();
        // Logs a Flurry "visit" event carrying the view's toString(), as DrinkListFragment does.
        articleParams.put("fragment", view.toString());
        FlurryAgent.logEvent("visit", articleParams);
    }


    /**
     * Caches the row's title view in the row's tag for recycled rows.
     */
    public static class DrinkSubListRowHolder {
        public TextView titleView;
    }
}
