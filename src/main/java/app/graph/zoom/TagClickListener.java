/*
 * Forwards a click to the grid's item listener together with the Reading stored in the clicked
 * view's tag.
 */
package app.graph.zoom;

import android.view.View;

import app.bitmap.ReadingClickListener;
import app.drink.Reading;

import com.renbetec.renbetec_mobile.ZoomingCharts.ZoominGrid;

public class TagClickListener implements View.OnClickListener {

    public final ZoominGrid grid;

    public TagClickListener(ZoominGrid grid) {
        this.grid = grid;
    }

    @Override
    public void onClick(View view) {

        // The listener is read at click time, so one assigned after this object was built still
        // receives the click.
        ReadingClickListener listener = grid.itemClickListener;
        Reading entry = (Reading) view.getTag();

        listener.onItemClick(view, entry);
    }
}
