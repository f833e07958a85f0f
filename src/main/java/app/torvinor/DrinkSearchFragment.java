/*
 * Lists the drinks from TorviNorActivity whose name contains the search query, ignoring case, and
 * lets the user pick one. A row click records selectedPosition, rebinds the rows to move the
 * highlight and starts a contextual action mode whose ActionModeCallback turns the pick into a
 * Drink. The callback reads and resets this fragment's public selectedPosition, adapter, drinks
 * and actionMode fields, so these fields form the state the two classes share.
 */
package app.torvinor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.TorviNorActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DrinkSearchFragment extends ListFragment {

    private static final String[] categoryKeys = {"beer-abv","mixed","red_wine","white_wine","shots-martinis"};

    public String query;
    public ArrayList<HashMap<String, String>> drinks = null;
    public SearchAdapter adapter = null;
    /**
     * -1 means no row is selected; ActionModeCallback sets it back to -1 when its mode ends.
     */
    public int selectedPosition = -1;
    public ActionMode.Callback actionModeCallback;
    /**
     * Non-null while the contextual bar is showing; ActionModeCallback clears it in
     * onDestroyActionMode.
     */
    public ActionMode actionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // query must be in the arguments. Names and query are both lower-cased before matching.
        query = bundle.getString("query").toLowerCase();

        TorviNorActivity torviNorActivity = (TorviNorActivity)getActivity();
        // The list is copied so that removing non-matches below leaves the activity's list intact;
        // the maps inside are shared.
        drinks = new ArrayList<HashMap<String, String>>(torviNorActivity.getDrinks());

        if( this.drinks != null ) {

            int i = drinks.size();
            // Walking from the end keeps the indices still to be visited valid after each remove.
            // For example, the query "ale" keeps "Pale Ale" and drops "Stout".
            while (--i >= 0) {

                HashMap<String, String> drinkType = drinks.get(i);
                // Every drink must have a name; a missing one throws.
                String name = drinkType.get("name").toLowerCase();
                if (!name.contains(query)) {
                    drinks.remove(i);
                }
            }

            adapter = new SearchAdapter(drinks);
            setListAdapter(adapter);

        }

        actionModeCallback = new ActionModeCallback(this);
    }

    public DrinkSearchFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tag_drink_search, container, false);
        return view;

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        selectedPosition = position;

        adapter.notifyDataSetChanged();

        // Only one mode is started; later clicks just move the selection within it.
        if (actionMode == null) {
            actionMode = this.getActivity().startActionMode(actionModeCallback);
        }

        v.setSelected(true);
    }

    public class SearchAdapter extends ArrayAdapter<HashMap<String, String>> {

        public SearchAdapter(ArrayList<HashMap<String, String>> drinks) {
            super(getActivity(), 0, drinks);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater mInflater = (LayoutInflater)getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            HashMap<String, String> drinkType = getItem(position);
            SearchRowHolder holder = null;

            if (convertView == null) {
                holder = new SearchRowHolder();
                convertView = mInflater.inflate(R.layout.drink_list_row, null);
                holder.titleView = (TextView)convertView.findViewById(R.id.drink_list_title_id);
                convertView.setTag(holder);
            } else {
                holder = (SearchRowHolder)convertView.getTag();
            }

            holder.titleView.setText(drinkType.get("name"));

            // Both branches set a background because recycled rows keep the one from their last
            // position.
            if (selectedPosition == position) {
                convertView.setBackgroundResource(android.R.color.holo_blue_dark);
            } else {
                convertView.setBackgroundResource(R.drawable.drink_list_selector);
            }

            return convertView;
        }
    }

    public static class SearchRowHolder {

        public TextView titleView;
    }
}
