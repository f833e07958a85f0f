/*
 * Hosts a three-page swipeable pager of result screens, with a dot indicator and an action-bar
 * title that follows the selected page. The pager adapter creates each child page once and keeps
 * it in a public field, so the page-change listener can reach those same instances and refresh all
 * of them whenever any page is selected. The first page shown comes from an optional argument
 * under STARTING_PAGE_KEY and defaults to 0. A visit event is logged through Flurry once the view
 * exists.
 */
package app.results.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.renbetec_mobile.R;
import com.flurry.android.FlurryAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.Map;

public class ResultsParentFragment extends Fragment {

    /**
     * Child pages are set lazily by the adapter and stay null until the pager first asks for that
     * position, so every use below null-checks them.
     */
    public PredictionResultsFragment predictionFragment;
    public AllResultsFragment allResultsFragment;
    public VerifiedResultsFragment verifiedFragment;
    public CirclePageIndicator pageIndicator;
    /**
     * Written only in onPageSelected, so it stays 0 until a selection is reported, even when the
     * starting argument names another page.
     */
    public int currentPage = 0;

    public static String TAG = ResultsParentFragment.class.getSimpleName();
    public static String STARTING_PAGE_KEY = "startingPage";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.resultsprovider_fragment_results_parent, container, false);

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.results_parent_view_pager_id);
        // Uses the child fragment manager so the pages belong to this fragment.
        // FragmentPagerAdapter calls getItem only for a page its manager does not already hold,
        // and the null checks return the cached instance if it is asked again.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(this.getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                // Positions 0, 1 and 2 map to all results, predictions and verified results; any
                // other position gets a new PlaceholderFragment carrying that position in its
                // arguments.
                switch (position) {

                    case 0:
                        if (allResultsFragment == null)
                            allResultsFragment = new AllResultsFragment();
                        return allResultsFragment;
                    case 1:
                        if (predictionFragment == null)
                            predictionFragment = new PredictionResultsFragment();
                        return predictionFragment;
                    case 2:
                        if (verifiedFragment == null)
                            verifiedFragment = new VerifiedResultsFragment();
                        return verifiedFragment;
                    default:
                        fragment = new PlaceholderFragment();
                        Bundle args = new Bundle();
                        args.putInt("position", position);
                        fragment.setArguments(args);
                        return fragment;
                }
            }
        };

        viewPager.setAdapter(fragmentPagerAdapter);

        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.page_indicator_id);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                currentPage = index;

                // Every case refreshes all three existing pages, not just the selected one, so
                // selecting any page reloads each page's data; a page not created yet is skipped.
                switch (index) {
                    case 0:
                        // All Results Page
                        if (predictionFragment != null) {
                            predictionFragment.onRefresh();
                        }
                        if (allResultsFragment != null) {
                            allResultsFragment.onDataRefresh();
                        }
                        if (verifiedFragment != null) {
                            verifiedFragment.histogram.refresh();
                        }
                        break;
                    case 1:
                        // Prediction Page
                        if (predictionFragment != null) {
                            predictionFragment.onRefresh();
                        }
                        if (allResultsFragment != null) {
                            allResultsFragment.onDataRefresh();
                        }
                        if (verifiedFragment != null) {
                            verifiedFragment.histogram.refresh();
                        }
                        break;
                    case 2:
                        // Verified Page
                        if (predictionFragment != null) {
                            predictionFragment.onRefresh();
                        }
                        if (allResultsFragment != null) {
                            allResultsFragment.onDataRefresh();
                        }
                        if (verifiedFragment != null) {
                            verifiedFragment.histogram.refresh();
                        }
                        break;
                }

                updateTitle(index);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Set starting page
        int startingPage = 0;
        // Missing arguments or a missing key both give page 0.
        Bundle args = getArguments();
        if(args != null) {
            startingPage = args.getInt(STARTING_PAGE_KEY, 0);
        }
        viewPager.setCurrentItem(startingPage);
        // Called directly because selecting the page that is already current, such as 0 on a new
        // pager, reports no page change, so the listener would not set the title.
        updateTitle(startingPage);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logs one visit event per view creation, with the view's toString as the fragment
        // parameter.
        Map<String, String> flurryRequiredParams = new HashMap<String, String>();
        flurryRequiredParams.put("fragment", view.toString());
        FlurryAgent.logEvent("visit", flurryRequiredParams);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * getActivity() is dereferenced, so this needs an attached activity; a missing action bar or a
     * position outside 0 to 2 leaves the title unchanged.
     */
    public void updateTitle(int position){
        ActionBar actionBar = getActivity().getActionBar();

        switch (position){
            case 0:
                if(actionBar != null)
                    actionBar.setTitle(getString(R.string.all_bac_results_title));
                break;
            case 1:
                if(actionBar != null)
                    actionBar.setTitle(getString(R.string.prediction_results_title));
                break;
            case 2:
                if(actionBar != null)
                    actionBar.setTitle(getString(R.string.verified_results_title));
                break;
            default:
                // do nothing
        }
    }
}
