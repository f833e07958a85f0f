package com.renbetec.renbetec_mobile.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.mobile.core.bitmap.InfinitePagerAdapter;

public class InfiniteViewPager extends ViewPager {

    public boolean pagingEnabled;

    public InfiniteViewPager(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public InfiniteViewPager(Context context){
        super(context);
    }

    /**
     * Starts 100 real-length cycles in: a real count of 5 gives an offset of 500. Other adapters
     * get no offset.
     */
    private int getOffsetAmount(){
        if(getAdapter() instanceof InfinitePagerAdapter){
            InfinitePagerAdapter adapter = (InfinitePagerAdapter)getAdapter();
            int realCount = adapter.getRealCount();

            return realCount*100;
        }else{
            return 0;
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, touches are never intercepted. pagingEnabled starts false.
        return (pagingEnabled) ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Goes through the override below, so the first item shown is at the offset position.
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        int offsetCount = getOffsetAmount();
        // Without an adapter or pages there is nothing to wrap or offset, and ViewPager ignores
        // the item. For example, item 7 becomes 2 with a plain adapter of 5 pages, and 507 with an
        // InfinitePagerAdapter over 5 (its count is Integer.MAX_VALUE, its offset 500).
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        super.setCurrentItem(count == 0 ? item : item%count + offsetCount);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
