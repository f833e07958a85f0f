package com.renbetec.renbetec_mobile.resultsProvider.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.metadata.ReadingDetailFragment;
import app.metadata.WhyThisMattersFragment;
import app.results.fragments.ResultsParentFragment;

import com.renbetec.renbetec_mobile.R;
import com.flurry.android.FlurryAgent;

/**
 * Activity hosting the results fragments
 */
public class ResultsProviderActivity extends FragmentActivity {

    /**
     * The tag below is the fragment's simple class name. The retry dialog, onBackPressed and
     * onSaveInstanceState all look the parent fragment up by that same tag, so any new tag must be
     * used in all of them.
     */
    public final static String TAG = ResultsProviderActivity.class.getSimpleName();
    public int currentPage = 0;
    public AlertDialog dialog;
    public RelativeLayout parentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultsprovider_activity);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout_id);

        /**
         * Get the current position from savedInstanceState
         */
        if(savedInstanceState != null) {
            // Only the page index is restored here. On recreation the fragment manager brings back
            // the results fragment itself, so adding it again would stack a second copy.
            currentPage = savedInstanceState.getInt("currentPage", 0);
        } else {

            /**
             * This is the first start. Add the results parent fragment and pass it the
             * current page.
             */
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment fragment = new ResultsParentFragment();
            Bundle args = new Bundle();
            // On a first start currentPage is still its initial 0.
            args.putInt(ResultsParentFragment.STARTING_PAGE_KEY, currentPage);
            fragment.setArguments(args);
            transaction.add(R.id.results_provider_container, fragment, ResultsParentFragment.class.getSimpleName());
            transaction.addToBackStack(ResultsParentFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    /**
     * This displays a dialog to allow the user to retry after a connection issue has occurred
     * it only displays one dialog at a time
     */
    public void showConnectionErrorDialog() {

        // The dialog is built once and kept in the field. Later calls only show the same instance
        // again.
        if (dialog == null) {
            // if the dialog is null, we haven't created one already and we should build it
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // retry button
            builder.setMessage(R.string.internet_connection_issue_message)
                    .setTitle(R.string.internet_connection_issue_title)
                    .setPositiveButton(R.string.internet_connection_issue_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // reload the pages of the results parent fragment
                            ResultsParentFragment parentFragment =
                                    (ResultsParentFragment) getFragmentManager()
                                            .findFragmentByTag(ResultsParentFragment.class.getSimpleName());

                            // The retry does nothing when the parent fragment is not found. Each
                            // page is checked on its own because any of them may not have been
                            // created yet.
                            if (parentFragment != null) {
                                if (parentFragment.predictionFragment != null) {
                                    parentFragment.predictionFragment.refresh();
                                }

                                if (parentFragment.allResultsFragment != null) {
                                    parentFragment.allResultsFragment.reload();
                                }

                                if (parentFragment.verifiedFragment != null) {
                                    parentFragment.verifiedFragment.refreshHistogram();
                                }
                            }
                        }
                    })
                    // cancel button
                    .setNegativeButton(R.string.internet_connection_issue_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel goes through onBackPressed, so an open reading detail is
                            // saved first. With no detail open, the activity finishes.
                            onBackPressed();
                        }
                    });

            dialog = builder.create();

        } else {

            // not a new dialog, but if it is displaying, we shouldn't open a second dialog
            if (dialog.isShowing()) {
                // A dialog that is already on screen is left alone rather than shown a second
                // time.
                return;
            }
        }

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back never calls super. With a reading detail open it saves the reading and stays on
        // this screen; otherwise it finishes. The back stack entry added in onCreate is therefore
        // never popped by the back key. "Why this matters", opened over the detail, closes first.
        if (getFragmentManager().findFragmentByTag(WhyThisMattersFragment.class.getSimpleName()) != null) {
            getFragmentManager().popBackStack();
            return;
        }
        ReadingDetailFragment fragment = (ReadingDetailFragment) getFragmentManager()
                .findFragmentByTag(ReadingDetailFragment.class.getSimpleName());

        if (fragment != null) {
            fragment.saveReading(new CheckIn(new CheckInListener() {
                @Override
                public void onCheckInLoaded(CheckIn checkin) {
                    ResultsParentFragment parentFragment;

                    try {

                        /**
                         * run code for updating UI's after saving
                         */

                        // title
                        parentFragment = (ResultsParentFragment) getFragmentManager()
                                .findFragmentByTag(ResultsParentFragment.class.getSimpleName());
                        parentFragment.updateTitle(parentFragment.currentPage);

                        // subtitle
                        ActionBar actionBar = getActionBar();
                        if (actionBar != null) {
                            actionBar.setSubtitle(null);
                        }

                        // list refresh
                        if (parentFragment.allResultsFragment != null) {
                            parentFragment.allResultsFragment.reload();
                        }

                        // histogram update
                        if (parentFragment.verifiedFragment != null) {
                            parentFragment.verifiedFragment.loadHistogramData();
                        }

                        // prediction data refresh
                        if (parentFragment.predictionFragment != null) {
                            // A requestedCount of -1 skips the re-fetch. Any other value repeats
                            // the fetch with the same count.
                            if (parentFragment.predictionFragment.requestedCount != -1) {
                                parentFragment.predictionFragment.fetchReadings(parentFragment.predictionFragment.requestedCount);
                            }
                        }

                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCheckInFailed(CheckIn checkin) {
                }
            }), true);
        } else {
            // no reading detail is open, so leave the results
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The page is read from the fragment because the fragment holds the live value, and the
        // field is synced with it. If the fragment is missing, no key is written and onCreate
        // falls back to page 0.
        ResultsParentFragment parentFragment = (ResultsParentFragment) getFragmentManager()
                .findFragmentByTag(ResultsParentFragment.class.getSimpleName());

        if (parentFragment != null) {
            outState.putInt("currentPage", parentFragment.currentPage);
            currentPage = parentFragment.currentPage;
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The analytics session is opened in onStart and closed in onStop, so each visible period
        // counts as one session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
