/*
 * Switches the drink graph between three reading filters when a tab changes. Each known tab id
 * sets the activity's verifiedOnly, showAll and friendsOnly flags so that exactly one of them is
 * true. If no load is in progress, it then filters the activity's full reading list and draws the
 * result.
 */
package app.torvinor;

import android.widget.TabHost;

import com.renbetec.renbetec_mobile.activities.DrinkGraphActivity;

import app.drink.Reading;

import java.util.List;

public class DrinkGraphTabChangeListener implements TabHost.OnTabChangeListener {

    public DrinkGraphTabChangeListener(DrinkGraphActivity activity) {
        this.activity = activity;
    }

    public void onTabChanged(String tabId) {
        // The progress indicator is shown before anything else, even for an unknown tab id or
        // while a load is running.
        this.activity.showProgress();

        List<Reading> readings;
        if (tabId.equals("mine_selected_a")) {
            // The flags are set before the loading check, so they are already in place even when
            // no redraw happens now.
            this.activity.verifiedOnly = false; this.activity.showAll = true; this.activity.friendsOnly = false;
            if (this.activity.loading) return;
            // Filtering always starts from the complete readings list, so switching tabs never
            // filters an already filtered list.
            readings = this.activity.filterReadings(this.activity.readings);
            this.activity.showReadingsOnGraph(readings);
        }
        else if (tabId.equals("mine_selected_v")) {
            this.activity.verifiedOnly = true; this.activity.showAll = false; this.activity.friendsOnly = false;
            if (this.activity.loading) return;
            readings = this.activity.filterReadings(this.activity.readings);
            this.activity.showReadingsOnGraph(readings);
        }
        else if (tabId.equals("friends_selected")) {
            this.activity.verifiedOnly = false; this.activity.showAll = false; this.activity.friendsOnly = true;
            if (this.activity.loading) return;
            readings = this.activity.filterReadings(this.activity.readings);
            this.activity.showReadingsOnGraph(readings);
        }
    }

    public final DrinkGraphActivity activity;
}
