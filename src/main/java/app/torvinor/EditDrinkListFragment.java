/*
 * Lists the drinks of the shared current reading and lets the user edit them. onCreate copies the
 * drinks from ConnectionState's reading into a local list. Every change to that local list is then
 * written back by assigning it to the reading's drinks field. An empty list shows one placeholder
 * row, and tapping it starts TorviNorActivity for a result that adds the returned drink. Tapping a
 * real row asks EditDrinkActivity to show that drink. A multi-choice action mode deletes the
 * checked rows.
 */
package app.torvinor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.EditDrinkActivity;
import com.renbetec.renbetec_mobile.activities.TorviNorActivity;
import com.renbetec.renbetec_mobile.models.Drink;
import com.flurry.android.FlurryAgent;

import app.drink.ConnectionState;
import app.drink.Reading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditDrinkListFragment extends ListFragment {

    /**
     * Null when onCreate found no reading. In that case the adapter reports zero rows.
     */
    public ArrayList<Drink> drinks;
    public ListView listView;
    public Reading reading;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // This request code matches the one used in onListItemClick to start TorviNorActivity.
            case 3892:
                // Only a successful result that carries data is used. Any other result is simply
                // passed on to super.
                if(resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    Drink d = extras.getParcelable("TorviNorActivity.returnDrink");
                    if(d != null) {
                        drinks.add(d);
                        // The local list object itself is assigned to the shared reading, so the
                        // reading sees later edits to it as well.
                        ConnectionState.getInstance().reading.drinks = drinks;
                        ((BaseAdapter)(listView.getAdapter())).notifyDataSetChanged();
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.edit_drinks_title);

        reading = ConnectionState.getInstance().reading;
        if(reading != null) {
            // A copy is made, so the reading's list is untouched until one of the write-backs
            // assigns the local list to it.
            drinks = new ArrayList<Drink>(reading.drinks);
        }
        else {
            Log.e("ResultLifecycle", "init: couldn't get Reading");
        }

        setListAdapter(new DrinkListAdapter());
        // Retaining the instance keeps drinks and reading across configuration changes instead of
        // copying them again.
        setRetainInstance(true);
    }

    /**
     * Looks up the row under the context menu. For the delete item it refreshes the list and
     * reports the event as handled, and any other item goes to super.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int position = info.position;
        DrinkListAdapter adapter = (DrinkListAdapter)getListAdapter();
        Drink drink = (Drink)adapter.getItem(position);

        switch (item.getItemId()) {
            case R.id.menu_item_delete_drink:
                adapter.notifyDataSetChanged();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.edit_dkink_list_item_context, menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);
        // The ListView comes from the view that ListFragment creates, under the standard
        // android.R.id.list id.
        listView = (ListView)v.findViewById(android.R.id.list);
        ((EditDrinkActivity)getActivity()).setNavigationState(0, "");
        // Modal multiple choice starts the action mode below once a row is checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch(item.getItemId()) {
                    case R.id.menu_item_delete_drink:
                        DrinkListAdapter adapter = (DrinkListAdapter)getListAdapter();
                        // Rows are walked from last to first, so removing a drink never shifts the
                        // positions still to be checked. For example, with 3 drinks and rows 0 and
                        // 2 checked, i=2 removes the third drink, i=1 is skipped, and i=0 removes
                        // the first, which leaves one drink.
                        for(int i = adapter.getCount() - 1; i >= 0; i--) {
                            if(getListView().isItemChecked(i)) {
                                drinks.remove(adapter.getItem(i));
                                ConnectionState.getInstance().reading.drinks = drinks;
                            }
                        }
                        // The action mode is finished before the adapter is notified, so the list
                        // redraws without the removed rows.
                        mode.finish();
                        adapter.notifyDataSetChanged();
                        return true;
                    default:
                        return false;
                }
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.edit_dkink_list_item_context, menu);
                return true;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            }

            // Returning false tells the framework that the menu was not changed.
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
        return v;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // An empty list shows one placeholder row. Tapping it opens TorviNorActivity, and the
        // result comes back under 3892. Otherwise the row position indexes drinks directly.
        if(listView.getAdapter().getCount() == 1 && drinks.size() == 0) {
            // The result comes back to onActivityResult under request code 3892.
            Intent intent = new Intent(getActivity(), TorviNorActivity.class);
            startActivityForResult(intent, 3892);
        }
        else {
            ((EditDrinkActivity)getActivity()).showFragment("down", drinks.get(position));
        }
    }

    /**
     * Logs a "visit" event for this fragment, using the fragment's toString and not the view's.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Map<String, String> localFlurryEventMap = new HashMap<String, String>();
        localFlurryEventMap.put("fragment", this.toString());
        FlurryAgent.logEvent("visit", localFlurryEventMap);
    }

    /**
     * Reads the enclosing fragment's drinks directly, so there are no rows until onCreate has run.
     */
    public class DrinkListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if(drinks == null) {
                return 0;
            }
            else {
                if(drinks.size() > 0) {
                    return drinks.size();
                }
                else {
                    // An empty but non-null list reports one row, which is the placeholder.
                    return 1;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            // The placeholder row of an empty list has no drink.
            if(drinks != null && position < drinks.size()) {
                return drinks.get(position);
            }
            else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The placeholder row shows the no-drinks text. A recycled convertView is reused when
            // one is given.
            if(getCount() == 1 && drinks.size() == 0) {
                if(convertView == null) {
                    convertView = getActivity().getLayoutInflater()
                            .inflate(R.layout.list_item_drink, null);
                }
                TextView drinkTextView =
                        (TextView) convertView.findViewById(R.id.drink_list_item_textview);
                drinkTextView.setText(R.string.no_drinks_added);
            }
            else {
                if(convertView == null) {
                    convertView = getActivity().getLayoutInflater()
                            .inflate(R.layout.list_item_drink, null);
                }
                Drink drink = (Drink) getItem(position);
                TextView drinkTextView =
                        (TextView) convertView.findViewById(R.id.drink_list_item_textview);
                // getItem returns a real drink here, because this branch only runs when the list
                // has drinks.
                drinkTextView.setText(drink.name);
            }
            return convertView;
        }
    }
}
