/*
 * Hosts one axis of the zooming grid, either horizontal or vertical. Orientation is fixed by
 * newInstance and read back from the arguments in onCreate. It picks which layout is inflated and
 * which axis view type gets the scale and label calls. updateAxis and setLabels cast axisView to
 * the matching view type, so they must only run after onCreateView has created it.
 */
package app.torvinor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.ZoomingGrid.XAxisView;
import com.renbetec.renbetec_mobile.views.ZoomingGrid.YAxisView;

import app.bitmap.Orientation;
import app.graph.zoom.LabelAdapter;

public class GridAxisFragment extends Fragment {

    /**
     * Holds the inflated XAxisView or YAxisView, whichever orientation selected in onCreateView.
     */
    public RelativeLayout axisView;
    public Orientation orientation;

    /**
     * Orientation is kept in the arguments too, so a fragment the system recreates after the
     * process was killed reads it back in onCreate. Retaining the instance keeps it across
     * configuration changes.
     */
    public static GridAxisFragment newInstance(Orientation orientation) {
        GridAxisFragment f = new GridAxisFragment();
        Bundle args = new Bundle();
        args.putSerializable("orientation", orientation);
        f.setArguments(args);
        f.orientation = orientation;
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // HORIZONTAL gives the x axis. Any other value, null included, gives the y axis.
        if(orientation == Orientation.HORIZONTAL) {
            axisView =
                    (XAxisView) inflater.inflate(R.layout.fragment_grid_x_axis, container, false);
        }
        else {
            axisView =
                    (YAxisView) inflater.inflate(R.layout.fragment_grid_y_axis, container, false);
        }
        return axisView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring from the arguments on every create keeps orientation correct when the system
        // rebuilds the fragment.
        orientation = (Orientation) getArguments().getSerializable("orientation");
    }

    /**
     * The x axis takes the scale with the horizontal offset dx, and the y axis takes it with the
     * vertical offset dy. The offset for the other direction is not used.
     */
    public void updateAxis(float scale, float dx, float dy) {
        if(orientation == Orientation.HORIZONTAL) {
            ((XAxisView)axisView).setScale(scale, dx);
        }
        else {
            ((YAxisView)axisView).setScale(scale, dy);
        }
    }

    /**
     * Passes the labels and label limit to whichever axis view orientation selected.
     */
    public void setLabels(LabelAdapter labelAdapter, int maxLabels) {
        if(orientation == Orientation.HORIZONTAL) {
            ((XAxisView)axisView).setLabels(labelAdapter, maxLabels);
        }
        else {
            ((YAxisView)axisView).setLabels(labelAdapter, maxLabels);
        }
    }
}
