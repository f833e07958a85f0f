/*
 * Redraws the owning fragment's histogram on every tab change, so its adapter re-reads the counts
 * for the newly selected tab.
 */
package app.results.fragments;

import android.widget.TabHost;

public class VerifiedTabChangeListener implements TabHost.OnTabChangeListener
{
    public final VerifiedResultsFragment owner;

    public VerifiedTabChangeListener(VerifiedResultsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTabChanged(String tabId) {
        owner.histogram.refresh();

        if (tabId.equals("my_results")) {
        }

        if (tabId.equals("friends_results")) {
        }
    }
}
