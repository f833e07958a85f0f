/*
 * Shows readings in a list grouped by day, one section per day, under three tabs: all of the
 * user's readings, the user's verified readings and friends' readings. onStart calls reload, which
 * empties the day maps and has loadMore fetch page 0. Each loaded page goes through groupReadings,
 * which merges its readings into the three day maps, rebuilds the sorted day keys and notifies the
 * adapter. The anonymous adapter reads the map and key list chosen by the current tab index, so a
 * tab switch only has to notify it, which AllResultsTabChangeListener does. Further pages are
 * requested through the adapter's loadMore as the list asks for them.
 */
package app.results.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.drink.Reading;
import app.drink.ReadingApi;
import app.results.adapter.GroupedListAdapter;
import app.results.list.DrinkGraphClickListener;
import app.results.list.ResultsFooterView;
import app.results.list.ResultsItemView;
import app.results.list.ResultsSectionView;
import app.ui.callbacks.Callback;
import app.ui.callbacks.CallbackHolder;
import app.ui.sorting.IntPair;
import app.ui.sorting.ReadingComparator;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.resultsProvider.activities.ResultsProviderActivity;
import com.renbetec.renbetec_mobile.resultsProvider.views.AllResultsListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AllResultsFragment extends BaseFragment {

	public static
	String TAG = AllResultsFragment.class.getSimpleName();

	public AllResultsListView resultsListView;
	public ResultsFooterView footerView;
	public TabHost tabHost;
	/**
	 * Day ids in display order; a section index is a position in the key list of the current tab.
	 * groupReadings rebuilds them.
	 */
	public ArrayList<String> mineDateKeys, friendDateKeys, mineVerifiedDateKeys;
	/**
	 * Day id to that day's readings. The verified map holds the user's verified readings, the same
	 * objects as in mineByDate, and friendsByDate holds every reading not marked mine.
	 */
	public final HashMap<String, ArrayList<Reading>> mineByDate = new HashMap<>(),
			mineVerifiedByDate = new HashMap<>(), friendsByDate = new HashMap<>();

	public View rootView;

	/**
	 * Forwards the list's refresh callback to this fragment's onDataRefresh.
	 */
	public CallbackHolder readingCallback = new CallbackHolder(new Callback(){
		public void onDataRefresh(){ AllResultsFragment.this.onDataRefresh(); }
	});

	@Override
	public
	View onCreateView(LayoutInflater inflater, ViewGroup container,
	                  Bundle savedInstanceState) {

		// Inflated without attaching to the container; the fragment returns it as its view.
		rootView = inflater.inflate(R.layout.resultsprovider_fragment_all_results, container, false);

		resultsListView = (AllResultsListView) rootView.findViewById(R.id.all_results_listview_id);
		resultsListView.setAllResultsCallback(readingCallback);

		// The footer starts in its loading state, is added with no data and not selectable, and
		// also serves as the list's loader.
		footerView = new ResultsFooterView(getActivity());
		footerView.setItemData(true);
		resultsListView.addFooterView(footerView, null, false);
		resultsListView.loader = footerView;

		// tabHost is assigned only after this adapter is set on the list, so until then
		// getCurrentTab throws NullPointerException, which each method catches and treats as no
		// data. The switch cases 0, 1 and 2 follow the order in which the tabs are added below.
		adapter = new AllResultsAdapter(){

			@Override
			public
			int computeSectionCount(){
				try {
					switch (tabHost.getCurrentTab()) {
						case 0:
							return mineByDate.size();
						case 1:
							return mineVerifiedByDate.size();
						case 2:
							return friendsByDate.size();
					}
				} catch (NullPointerException e) { }

				return 0;
			}



			@Override
			public
			Object getItemAt (final IntPair pos) {
				// pos.second picks the day key and pos.first the reading within that day; a
				// missing day list gives null.
				try {

					switch (tabHost.getCurrentTab()) {
						case 0: {
							String key = mineDateKeys.get(pos.second);
							ArrayList<Reading> dateList = mineByDate.get(key);
							if (dateList != null) return dateList.get(pos.first);

							break;
						}
						case 1: {
							String key = mineVerifiedDateKeys.get(pos.second);
							ArrayList<Reading> dateList = mineVerifiedByDate.get(key);
							if (dateList != null) return dateList.get(pos.first);

							break;
						}
						case 2: {
							String key = friendDateKeys.get(pos.second);
							ArrayList<Reading> dateList = friendsByDate.get(key);
							if (dateList != null) return dateList.get(pos.first);

							break;
						}
						default:
							return 0;
					}

				} catch (NullPointerException e) { }

				return null;
			}

			@Override
			public
			int getSectionItemCount(int sectionId){
				// Counts are memoized per section in sizeCache until the next notify call, so a
				// tab change must notify or counts from the previous tab are reused. A missing
				// list stores 0.
				Integer cached = sizeCache.get(sectionId);
				if(cached != null) return cached;

				int result = 0;
				try {
					switch (tabHost.getCurrentTab()) {
						case 0: {
							String key = mineDateKeys.get(sectionId);
							ArrayList<Reading> dateList = mineByDate.get(key);
							if (dateList != null) result = dateList.size();

							break;
						}
						case 1: {
							String key = mineVerifiedDateKeys.get(sectionId);
							ArrayList<Reading> dateList = mineVerifiedByDate.get(key);
							if (dateList != null) result = dateList.size();

							break;
						}
						case 2: {
							String key = friendDateKeys.get(sectionId);
							ArrayList<Reading> dateList = friendsByDate.get(key);
							if (dateList != null) result = dateList.size();
						}
					}

				} catch (NullPointerException e) { }

				sizeCache.put(sectionId, result);
				return result;
			}

			@Override
			public
			View getGroupedView
					(int      itemIndex,
					 int      sectionIndex,
					 View     convertView )
			{
				IntPair pos = new IntPair(itemIndex, sectionIndex);
				// The cast relies on the list recycling rows by view type, so an item row only
				// gets back an item view. With a null reading the view keeps its old contents.
				ResultsItemView result = (ResultsItemView) convertView;

				Reading reading = (Reading) getItemAt(pos);

				if (result == null){
					result = new ResultsItemView(getActivity());
				}

				if (reading != null) {
					result.setItemData(reading);
				}

				return result;
			}

			public
			View getHeaderView
					(int      sectionIndex,
					 View     convertView,
					 ViewGroup parent      )
			{
				ResultsSectionView   result = (ResultsSectionView  ) convertView;

				// The section's first reading supplies the day shown in the header.
				Reading reading = (Reading) getItemAt(new IntPair(0, sectionIndex));

				if (result == null){
					result = new ResultsSectionView(getActivity());
				}

				if(reading != null) {
					int currentTab = tabHost.getCurrentTab();
					Date datasetItemDate = reading.date;
					// Full weekday name, then month and day, with the year added only when it
					// differs from the current year, all in the default locale.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
					result.dayOfWeekView.setText(simpleDateFormat.format(reading.date));

					SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
					if (yearFormat.format(new Date()).equals(yearFormat.format(reading.date)))
						simpleDateFormat = new SimpleDateFormat("MMMM d");
					else
						simpleDateFormat = new SimpleDateFormat("MMMM d, yyyy");

					result.dateView.setText(simpleDateFormat.format(datasetItemDate));

					// start of the reading's day and the start of the next day
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy D");
					Date sectionDate = new Date();
					// Formatting to year and day-of-year and parsing back drops the time, giving
					// midnight of that day in the default time zone; if parsing fails sectionDate
					// stays at the current time.
					try { sectionDate = sdf.parse(sdf.format(datasetItemDate)); }
					catch (ParseException e) { e.printStackTrace(); }

					Calendar calendar = Calendar.getInstance();
					calendar.setTime(sectionDate);
					// nextDate is one calendar day later, so the graph listener gets the day's
					// range together with the tab it belongs to.
					calendar.add(Calendar.DAY_OF_YEAR, 1);
					Date nextDate = calendar.getTime();

					result.graphImageView.setOnClickListener
							(new DrinkGraphClickListener
									(result, sectionDate, nextDate, currentTab));
				}

				return result;
			}

			@Override
			public void loadMore(int page, int totalItemsCount){
				// The list's total counts one header row per section; subtracting the section
				// count leaves only reading rows.
				AllResultsFragment.this.loadMore(page, totalItemsCount - computeSectionCount());
			}

		};

		resultsListView.setAdapter(adapter);
		resultsListView.setPinHeaders(false);
		// This listener lets row taps reach the fragment through AllResultsOwner.
		resultsListView.setOnItemClickListener(new OwnerItemClickListener(){

		});

		tabHost = (TabHost) rootView.findViewById(R.id.all_results_tabhost_id);

		// A TabHost found by id needs setup() before tabs are added.
		tabHost.setup();

		// Tab order fixes the indices used by the adapter switches. AllResultsTabChangeListener matches
		// these tab ids.
		TabHost.TabSpec minetab = tabHost.newTabSpec("mine_selected_a");
        minetab.setContent(R.id.tab1);
		minetab.setIndicator(getString(R.string.drink_graph_mine_all));

        tabHost.addTab(minetab);

		TabHost.TabSpec minetabVerified = tabHost.newTabSpec("mine_selected_v");
		minetabVerified.setContent(R.id.tab2);
		minetabVerified.setIndicator(getString(R.string.drink_graph_mine_verified));

		tabHost.addTab(minetabVerified);

        TabHost.TabSpec friendtab = tabHost.newTabSpec("friends_selected");
        friendtab.setContent(R.id.tab3);
        friendtab.setIndicator(getString(R.string.drink_graph_friends));

        tabHost.addTab(friendtab);


		tabHost.setCurrentTab(0);

		// change font size

		TextView tv1 = null;
		TextView tv2 = null;
		TextView tv3 = null;
		if (tabHost != null) {
			// Reaches the tab labels through the TabHost's view tree: its first child must be a
			// LinearLayout whose first child is the TabWidget, and each indicator a LinearLayout
			// with the label TextView as its second child; otherwise these casts throw.
			LinearLayout linearLayout = (LinearLayout) tabHost.getChildAt(0);
			if (linearLayout != null) {
				TabWidget tabWidget = (TabWidget) linearLayout.getChildAt(0);
				if (tabWidget != null) {
					tv1 = (TextView) ((LinearLayout) tabWidget.getChildAt(0)).getChildAt(1);
					tv2 = (TextView) ((LinearLayout) tabWidget.getChildAt(1)).getChildAt(1);
					tv3 = (TextView) ((LinearLayout) tabWidget.getChildAt(2)).getChildAt(1);
				}
			}
		}

		if (tv1 != null) {
			tv1.setTextSize(11);
			tv1.setGravity(Gravity.CENTER);
		}

		if (tv2 != null) {
			// The second tab's label is 10 sp, or 8 sp when the locale language is Russian; the
			// other two are 11 sp.
			String language = getResources().getConfiguration().locale.getLanguage();
			boolean isRU = language != null && language.equals("ru");
			tv2.setTextSize(isRU ? 8 : 10);
			tv2.setGravity(Gravity.CENTER);
		}

		if (tv3 != null) {
			tv3.setTextSize(11);
			tv3.setGravity(Gravity.CENTER);
		}

		if (tabHost != null) {
			// Registered after setCurrentTab(0), so the initial selection does not fire it.
			tabHost.setOnTabChangedListener(new AllResultsTabChangeListener(this));
		}



		return rootView;
	}

	public GroupedListAdapter adapter;

	public void onDataRefresh(){ }

	/**
	 * Requests 50 readings at offset page * 50, so page 2 starts at reading 100, with the footer
	 * shown as loading. On success the page is merged by groupReadings; on failure the connection
	 * error dialog appears only when the host is a ResultsProviderActivity.
	 */
	public void loadMore(int page, int totalItemsCount){
		footerView.setItemData(true);
		ReadingApi.getInstance().getReadingsPage(50, page * 50, new CheckIn(new CheckInListener() {
					@Override
					public void onCheckInLoaded(CheckIn checkin) {
						List<Reading> readings =
								(List<Reading>) checkin.getData().get("readings");
						groupReadings(readings);
					}

					@Override
					public void onCheckInFailed(CheckIn checkIn) {
						FragmentActivity activity = (FragmentActivity) getActivity();
						if (activity instanceof ResultsProviderActivity) {
							ResultsProviderActivity resultsActivity = (ResultsProviderActivity) activity;
							resultsActivity.showConnectionErrorDialog();
						}
					}
				}));
	}

	/**
	 * Merges a page into the maps without clearing them, so pages accumulate until reload.
	 */
	public void groupReadings(List<Reading> readings) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyDD");

		for (int i = 0; i < readings.size(); i++) {

			Reading current = readings.get(i);

			// truncate the reading's date to its day

			Date readingDate = current.date;

			// Truncates to midnight by formatting as year plus day-of-year and parsing back; the
			// day id is that instant in milliseconds as a string, and on a parse failure the
			// untruncated time is used.
			try { readingDate = simpleDateFormat.parse(simpleDateFormat.format(readingDate)); }
			catch (ParseException e) { e.printStackTrace(); }

			String dateId = "" + readingDate.getTime();

			// Readings not marked mine go to the friends tab; the user's go to mineByDate and,
			// when verified, also to mineVerifiedByDate.
			if (current.mine == false) {
				ArrayList<Reading> friendsCurrentDateList = friendsByDate.get(dateId);
				if (friendsCurrentDateList == null) {
					friendsCurrentDateList = new ArrayList<>();
					friendsCurrentDateList.add(current);
					friendsByDate.put(dateId, friendsCurrentDateList);
				} else {
					friendsCurrentDateList.add(current);
				}
			} else {
				ArrayList<Reading> currentDateList = mineByDate.get(dateId);
				if (currentDateList == null) {
					currentDateList = new ArrayList<>();
					currentDateList.add(current);
					mineByDate.put(dateId, currentDateList);

				} else {
					currentDateList.add(current);


				}

				if (current.verified) {
					ArrayList<Reading> currentVerifiedDateList = mineVerifiedByDate.get(dateId);
					if (currentVerifiedDateList == null) {
						currentVerifiedDateList = new ArrayList<>();
						currentVerifiedDateList.add(current);
						mineVerifiedByDate.put(dateId, currentVerifiedDateList);
					} else {
						currentVerifiedDateList.add(current);
					}
				}

			}

		}

		// Keys are sorted as strings and reversed, so for timestamps of equal digit length the
		// latest day becomes section 0.
		mineDateKeys = new ArrayList<String>(mineByDate.keySet());
		Collections.sort(mineDateKeys);
		Collections.reverse(mineDateKeys);

		// Each day's list is re-sorted with ReadingComparator, since a new page may add readings
		// to days already present.
		ReadingComparator comparator = new ReadingComparator();

		for (int i = 0; i < mineDateKeys.size(); i++) {
			String key = mineDateKeys.get(i);
			ArrayList<Reading> dayReadings = mineByDate.get(key);
			if (dayReadings != null) {
				Collections.sort(dayReadings, comparator); } }

		mineVerifiedDateKeys = new ArrayList<String>(mineVerifiedByDate.keySet());
		Collections.sort(mineVerifiedDateKeys);
		Collections.reverse(mineVerifiedDateKeys);

		for (int i = 0; i < mineVerifiedDateKeys.size(); i++) {
			String key = mineVerifiedDateKeys.get(i);
			ArrayList<Reading> dayReadings = mineVerifiedByDate.get(key);
			if (dayReadings != null) { Collections.sort(dayReadings, comparator); } }

		friendDateKeys = new ArrayList<String>(friendsByDate.keySet());
		Collections.sort(friendDateKeys);
		Collections.reverse(friendDateKeys);

		for (int i = 0; i < friendDateKeys.size(); i++) {
			String key = friendDateKeys.get(i);
			ArrayList<Reading> dayReadings = friendsByDate.get(key);
			if (dayReadings != null) { Collections.sort(dayReadings, comparator); } }


		// Only a full page of 50 readings (the size loadMore asks for) advances the list's page and
		// keeps the loading footer; any other count hides the footer.
		if (readings.size() == 50) {
			resultsListView.advancePage();
			footerView.setItemData(true);
		} else {
			footerView.setItemData(false);
		}



		// Clears the adapter's caches so sections and counts are recomputed from the rebuilt keys.
		adapter.notifyDataSetChanged();

	}

	/**
	 * Clears all three maps and key lists, resets the list view, invalidates the adapter, then
	 * loads page 0. Because onStart calls it, every return to the screen starts again from the
	 * first page.
	 */
	public void reload(){
		mineByDate.clear();
		if(mineDateKeys != null) mineDateKeys.clear();
		mineVerifiedByDate.clear();
		if(mineVerifiedDateKeys != null) mineVerifiedDateKeys.clear();
		friendsByDate.clear();
		if(friendDateKeys != null) friendDateKeys.clear();

		this.resultsListView.reset();

		adapter.notifyDataSetInvalidated();
		loadMore(0, 0);
	}

	@Override
	public
	void onPause ( ) {
		super.onPause();
	}

	@Override
	public
	void onStart ( ) {
		super.onStart();

		reload();
	}

	@Override
	public
	void onStop ( ) {
		super.onStop();
	}

	/**
	 * Implemented by OwnerItemClickListener; DismissDialogListener and ReadingDownloadCallback
	 * take an owner of this type.
	 */
	public interface AllResultsOwner{
		AllResultsFragment getAllResultsFragment();
	}

	/**
	 * The list's row-tap listener; it reaches this fragment as its AllResultsOwner.
	 */
	public class OwnerItemClickListener extends AllResultsListView.ItemClickListener
			implements AllResultsOwner {
		@Override
		public AllResultsFragment getAllResultsFragment() {
			return AllResultsFragment.this;
		}
	}

	/**
	 * The grouped adapter of the list, which also loads further pages as the list scrolls.
	 */
	public abstract static class AllResultsAdapter extends GroupedListAdapter {
		public abstract void loadMore(int page, int totalItemsCount);

		/**
		 * Called by the list when it nears its end; page is the index of the page to load.
		 */
		public void fetchMore(int page, int totalItemCount) {
			loadMore(page, totalItemCount);
		}
	}

	/**
	 * Returns the fragment's adapter, which is null until onCreateView has run.
	 */
	public static GroupedListAdapter getAdapter(AllResultsFragment fragment) {
		return fragment.adapter;
	}
}
