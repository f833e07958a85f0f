/*
 * Shared base for adapters over a list of Reading entries: a null list counts as empty, and each
 * item's id is its position.
 */
package app.graph.zoom;

import android.widget.BaseAdapter;

import app.drink.Reading;

import java.util.ArrayList;

public abstract class EntryAdapter extends BaseAdapter{

    public ArrayList<Reading> entries;

    @Override
    public Object getItem(int i) {
        return entries.get(i);
    }

    @Override
    public int getCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
