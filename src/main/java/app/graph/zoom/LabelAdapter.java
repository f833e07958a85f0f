/*
 * Turns an array of LabelItem into single-line, centered TextViews, each showing the item's text
 * in the item's own color; a null array gives no rows.
 */
package app.graph.zoom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;

public class LabelAdapter extends BaseAdapter
{
    public Context context;
    public LabelItem[] items;

    public LabelAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    public LabelItem getLabel(int index) {
        return items[index];
    }

    @Override
    public Object getItem(int i) {
        return getLabel(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TextView view = (TextView) convertView;
        if (view == null)
            view = new TextView(context);

        LabelItem label = getLabel(position);

        view.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_END);
        view.setGravity(Gravity.CENTER);
        // Padding is given in raw pixels, not dp.
        view.setPadding(8, 0, 8, 0);
        view.setText(label.text);

        // The style is applied before the color, so the item's color overrides any color the style
        // sets.
        view.setTextAppearance(context, R.style.level4FontNormal);
        view.setTextColor(label.color);
        view.setSingleLine(true);

        return view;
    }
}
