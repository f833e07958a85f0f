/*
 * Pager adapter that alternates regular and friend mode pages over a fixed number of positions,
 * giving each new page the shared click listener.
 */
package app.home.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.View;

import app.home.onboarding.FriendModeFragment;
import app.home.onboarding.RegularModeFragment;

public class ModePagerAdapter extends FragmentStatePagerAdapter {

    public View.OnClickListener clickListener;

    public ModePagerAdapter(FragmentManager fm, View.OnClickListener clickListener) {
        super(fm);
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // The count is fixed at 1000 and does not depend on any data, so the user can swipe
        // through many alternating pages.
        return 1000;
    }

    @Override
    public Fragment getItem(int i) {


        // Even positions give a regular mode page and odd ones a friend mode page, so position 4
        // is regular and position 7 is friend.
        if(i % 2 == 0) {
            RegularModeFragment f = new RegularModeFragment();
            f.clickListener = clickListener;
            // A freshly built fragment has no view yet, so the listener reaches the view through
            // the fragment's onCreateView.
            if(f.view != null){
                f.view.setOnClickListener(f.clickListener);
            }
            return f;
        }else{
            FriendModeFragment f = new FriendModeFragment();
            f.clickListener = clickListener;
            if(f.view != null){
                f.view.setOnClickListener(f.clickListener);
            }
            return f;
        }
    }

}
