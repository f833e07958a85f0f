package com.renbetec.renbetec_mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import app.mobile.core.bitmap.InfinitePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The drink graph's pager starts 100 cycles into its pages (DrinkGraphActivity counts its date
 * steps from that offset) and hands back the page fragment it actually shows; an adapter with no
 * pages, or none, is taken without a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class InfinitePagerStartTest {

    @Test
    public void startsAtOffsetAndGivesTheShownPage() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        InfiniteViewPager pager = new InfiniteViewPager(activity);
        pager.setId(android.R.id.list);
        activity.setContentView(pager);

        final Fragment[] made = new Fragment[10];
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(
                new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        made[position] = new Fragment();
                        return made[position];
                    }

                    @Override
                    public int getCount() {
                        return 10;
                    }
                });
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1000, pager.getCurrentItem());
        Fragment shown = adapter.getFragment(pager.getCurrentItem());
        assertSame(made[0], shown);
        assertTrue(shown.isAdded());
        assertSame(made[9], adapter.getFragment(999));

        // an adapter with no pages yet, and none at all
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return 0;
            }
        });
        pager.setAdapter(null);
        assertEquals(null, pager.getAdapter());
    }
}
