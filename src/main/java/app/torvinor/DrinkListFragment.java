/*
 * Shows the first levels of the add-drink picker: a list of drink types, or the beer or wine
 * drill-down list, each loaded from an XML source through DrinkListParser. newInstance decides
 * whether a category gets this list or goes straight to DrinkSubListFragment. The chosen category
 * and serving size travel in the arguments bundle that onCreateView reads back. A row click hands
 * a drink type and serving size to TorviNorActivity.showFragment, and onViewCreated logs a visit
 * event to Flurry.
 */
package app.torvinor;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.TorviNorActivity;
import com.flurry.android.FlurryAgent;

import app.drink.DrinkListParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrinkListFragment extends Fragment {

    /**
     * Replaced in onCreateView by the category from the arguments; the row click checks it to
     * detect the beer list.
     */
    public String category = "Unknown";
    /**
     * Rows parsed from XML, each a map read by key (drink_type, serving_size); stays null for
     * categories that load no list.
     */
    public List<HashMap<String, String>> drinks;

    /**
     * Cocktail, martini, shot and both wines always open the sub list directly. Beer does so only
     * once a serving size is known. Everything else gets this list. The category is compared with
     * the titles, so a null category throws.
     */
    public static Fragment newInstance(String drinkCategory, String servingSize, HashMap<String, String> titles) {
        // The same argument keys that onCreateView reads and that DrinkSubListFragment.newInstance
        // writes.
        Bundle args = new Bundle();
        args.putSerializable("default.DRINK_CATEGORY", drinkCategory);
        args.putSerializable("default.DRINK_SERVING_SIZE", servingSize);

        Fragment fragment;
        if (drinkCategory.equals(titles.get("cocktail")) ||
                drinkCategory.equals(titles.get("martini")) ||
                drinkCategory.equals(titles.get("shot")) ||
                drinkCategory.equals(titles.get("red_wine")) ||
                drinkCategory.equals(titles.get("white_wine"))) {
            fragment = DrinkSubListFragment.newInstance(drinkCategory, servingSize);
        } else if (drinkCategory.equals(titles.get("beer")) && !servingSize.equals("Unknown")) {
            fragment = DrinkSubListFragment.newInstance(drinkCategory, servingSize);
        } else {
            fragment = new DrinkListFragment();
            fragment.setArguments(args);
        }

        return fragment;

    }

    public DrinkListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        TorviNorActivity torviNorActivity = (TorviNorActivity)getActivity();
        // getArguments() must be set, as newInstance does; a fragment built with the bare
        // constructor throws here.
        this.category = (String)getArguments().getSerializable("default.DRINK_CATEGORY");
        String serving_size = (String)getArguments().getSerializable("default.DRINK_SERVING_SIZE");
        final ActionBar actionBar = getActivity().getActionBar();

        // The category "none" is the top level: every drink type, shown with mode 0. The beer and
        // wine branches use the _nowarning layout and mode 1.
        if (category.equals("none")) {
            view = inflater.inflate(R.layout.fragment_tag_drink_list, container, false);
            actionBar.setTitle(R.string.add_drink_back);
            DrinkListParser drinkListParser = new DrinkListParser();
            this.drinks = drinkListParser.parseXml(getActivity(), getString(R.string.drinktype_source));
            torviNorActivity.setMode(0, "none");

        } else if (category.equals(getString(R.string.beer_title))) {
            view = inflater.inflate(R.layout.fragment_tag_drink_list_nowarning, container, false);
            actionBar.setTitle(R.string.add_drink_back);
            DrinkListParser drinkListParser = new DrinkListParser();
            this.drinks = drinkListParser.parseXml(getActivity(), getString(R.string.beer_drill_down_source));
            torviNorActivity.setMode(1, "none");

        } else if (category.equals(getString(R.string.wine_title))) {
            view = inflater.inflate(R.layout.fragment_tag_drink_list_nowarning, container, false);
            actionBar.setTitle(R.string.add_drink_back);
            DrinkListParser drinkListParser = new DrinkListParser();
            this.drinks = drinkListParser.parseXml(getActivity(), getString(R.string.wine_drill_down_source));
            torviNorActivity.setMode(1, "none");

        }

        // A category matching none of the three branches still gets the default layout, but drinks
        // stays null, so no adapter or click listener is attached and the list stays empty.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_tag_drink_list, container, false);
        }

        this.setHasOptionsMenu(true);

        if (drinks != null) {

            // Get listview...
            ListView list = (ListView) view.findViewById(R.id.fragment_tag_drink_list_id);
            list.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    // Only called once drinks is known to be non-null, since the adapter is set
                    // inside that check.
                    return drinks.size();

                }

                @Override
                public Object getItem(int position) {
                    // Rows are bound straight from drinks in getView, so no item object is
                    // exposed.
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

                    DrinkListRowHolder holder = null;

                    // A recycled row already holds its holder in its tag, which skips the inflate
                    // and the lookup.
                    if (convertView == null) {
                        holder = new DrinkListRowHolder();
                        convertView = mInflater.inflate(R.layout.drink_list_row, null);
                        holder.titleView = (TextView)convertView.findViewById(R.id.drink_list_title_id);
                        ImageView imageView = (ImageView)convertView.findViewById(R.id.drink_right_list_image_id);
                        convertView.setTag(holder);
                    } else {
                        holder = (DrinkListRowHolder) convertView.getTag();
                    }

                    HashMap<String, String> drinkData = (HashMap<String, String>) drinks.get(position);
                    // Rows show the drink_type value, the same key passed on when a row is clicked
                    // outside the beer list.
                    holder.titleView.setText(drinkData.get("drink_type"));

                    return convertView;
                }
            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // ListView Clicked item position
                    HashMap<String, String> item = drinks.get(position);

                    TorviNorActivity torviNorActivity = (TorviNorActivity)getActivity();

                    // Inside the beer list the beer title is passed rather than the row's drink
                    // type, together with the row's serving size. newInstance sends beer to the
                    // sub list only when that size is not "Unknown": for example "12" does and
                    // "Unknown" does not.
                    String drinkType = category.equals(getString(R.string.beer_title)) ? getString(R.string.beer_title) : item.get("drink_type");
                    torviNorActivity.showFragment("down", drinkType, item.get("serving_size"));

                }
            });

        }

        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logs a Flurry "visit" event whose parameter is the view's toString(), once per created
        // view.
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("fragment", view.toString());
        FlurryAgent.logEvent("visit", articleParams);
    }


    /**
     * Caches the row's title view in the row's tag, so recycled rows need no findViewById.
     */
    public static class DrinkListRowHolder {
        public TextView titleView;
    }
}
