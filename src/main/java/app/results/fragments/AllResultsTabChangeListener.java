/*
 * On any tab change, notifies the fragment's adapter, clearing its caches so the list re-reads the
 * day map of the newly selected tab.
 */
package app.results.fragments;

import android.widget.TabHost;

public class AllResultsTabChangeListener implements TabHost.OnTabChangeListener {

	public final AllResultsFragment fragment;

	@Override
	public
	void onTabChanged(String tabId) {

		fragment.adapter.notifyDataSetChanged();

		if(tabId.equals("mine_selected_a") ||
				tabId.equals("mine_selected_v") ||
				tabId.equals("friends_selected")){
		}

	}

	public AllResultsTabChangeListener(final AllResultsFragment parentFragment) {
		super();
		this.fragment = parentFragment;
	}
}
