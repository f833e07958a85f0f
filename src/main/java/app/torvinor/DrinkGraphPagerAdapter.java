/*
 * Supplies the drink graph pager with its chart pages. Every page is a new ChartFragment that
 * shares the same zoom listener and reading click listener. The page's position is stored in the
 * fragment's arguments so the page can tell which one it is.
 */
package app.torvinor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renbetec.renbetec_mobile.activities.DrinkGraphActivity;

import app.bitmap.GridZoomListener;
import app.bitmap.ReadingClickListener;

public class DrinkGraphPagerAdapter extends FragmentPagerAdapter {

    public final GridZoomListener zoomListener;
    public final ReadingClickListener itemClickListener;

    public DrinkGraphPagerAdapter(DrinkGraphActivity activity,
                                  FragmentManager fragmentManager,
                                  GridZoomListener zoomListener,
                                  ReadingClickListener itemClickListener) {
        super(fragmentManager);
        this.zoomListener = zoomListener;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // The pager always has exactly 10 pages, numbered 0 to 9.
        return 10;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = ChartFragment.newInstance(zoomListener, itemClickListener);
        Bundle args = new Bundle();
        // A new Bundle replaces any arguments newInstance may have set. The page index goes in
        // under "identifier".
        args.putInt("identifier", position);
        fragment.setArguments(args);
        return fragment;
    }
}
