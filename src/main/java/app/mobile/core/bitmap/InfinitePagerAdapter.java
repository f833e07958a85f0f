package app.mobile.core.bitmap;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a pager adapter so the pager can scroll without end: position p shows the wrapped
 * adapter's page p % getRealCount().
 */
public class InfinitePagerAdapter extends PagerAdapter {

    public final PagerAdapter adapter;
    /**
     * The page objects the wrapped adapter has instantiated and not yet destroyed, by real
     * position.
     */
    public final SparseArray<Object> pages = new SparseArray<Object>();

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    /**
     * The fragment the pager holds for a (virtual) position, or null while that page is not
     * instantiated.
     */
    public Fragment getFragment(int position) {
        return (Fragment) pages.get(position % getRealCount());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = position % getRealCount();
        Object page = adapter.instantiateItem(container, realPosition);
        pages.put(realPosition, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int realPosition = position % getRealCount();
        adapter.destroyItem(container, realPosition, object);
        if (pages.get(realPosition) == object) {
            pages.remove(realPosition);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, position % getRealCount(), object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}
