package com.renbetec.renbetec_mobile.resultsProvider.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.bitmap.SpinnerUtil;
import app.drink.CheckIn;
import app.drink.Reading;
import app.drink.ReadingApi;
import app.results.adapter.GroupedListAdapter;
import app.ui.callbacks.CallbackHolder;
import app.results.fragments.AllResultsFragment;
import app.results.fragments.AllResultsFragment.AllResultsAdapter;
import app.results.fragments.AllResultsFragment.AllResultsOwner;
import app.results.fragments.DismissDialogListener;
import app.results.fragments.ReadingDownloadCallback;
import app.results.list.ResultsFooterView;
import app.ui.sorting.IntPair;

import com.renbetec.renbetec_mobile.resultsProvider.activities.ResultsProviderActivity;

/**
 * A ListView that requests the next page when the user scrolls near the end, and draws the current
 * section's header pinned over the top rows. The view is always its own scroll listener; a
 * listener set from outside only receives forwarded events.
 */
public class AllResultsListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * The next page is fetched once the rows below the visible ones number no more than this.
	 */
	public int loadThreshold = 5;
	/**
	 * The value stays -2 until reset(), which sets it to -1. The first arrival of data then raises
	 * it to 0, and fetchMore always asks for pageIndex + 1.
	 */
	public int pageIndex = -2;
	/**
	 * This holds the total item count seen when the last page was requested, or when it arrived.
	 * A count above it means a requested page has been added.
	 */
	public int previousTotalItemCount = 1;
	public boolean loading = false;
    public View stickyHeaderView;
    public float stickyHeaderOffset;
    public int stickyHeaderState = 0;
	public ResultsFooterView loader;

	public AbsListView.OnScrollListener listener;
    public SectionAdapter resultsAdapter;
    public boolean pinHeaders = true;

    public int lastSection = 0;

	public AllResultsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// super is called because this class's own setOnScrollListener only stores a listener to
		// forward to.
		super.setOnScrollListener(this);
	}

	public AllResultsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public AllResultsListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

    public interface SectionAdapter  {
    }

	@Override
	public void addFooterView(View v) {
		// Footers are counted too, because they add to totalItemCount in onScroll.
		previousTotalItemCount++;
		super.addFooterView(v);
	}

	@Override
	public void addHeaderView(View v) {
		previousTotalItemCount++;
		super.addHeaderView(v);
	}

	public void reset() {
		// While loading is true no fetch starts. The next onScroll that sees more items than
		// previousTotalItemCount clears it and moves pageIndex to 0.
		loading = true;
		pageIndex = -1;
		previousTotalItemCount = 1;
	}

	public void advancePage() {
		loading = false;
		pageIndex++;
	}

    /**
     * Measures and lays out the sticky header view at the full width of the list
     */
    public final void layoutStickyHeader(View view) {
        if (view.isLayoutRequested()) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int heightSpec;
            // A positive fixed height is measured exactly. Otherwise the height is unspecified and
            // the view gets wrap-content params for later passes.
            if (layoutParams != null && layoutParams.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, getWidth(), view.getMeasuredHeight());
        }
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if(listener != null) {
			listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		// The list shrank, remember the new count
		if(totalItemCount < previousTotalItemCount) {
			previousTotalItemCount = totalItemCount;
			// Empty list: wait until data arrives
			if(previousTotalItemCount == 0)
			{
				loading = true;
			}
		}
		
		// User just finished loading data
		if(loading && totalItemCount > previousTotalItemCount)  {
			loading = false;
			previousTotalItemCount = totalItemCount;
			pageIndex++;
		}

		// Starts dynamically loading an additional page
		if(!loading && totalItemCount - visibleItemCount <= firstVisibleItem + loadThreshold) {
			((AllResultsAdapter) resultsAdapter).fetchMore(pageIndex + 1, totalItemCount);
			// The fetch fires once the remaining rows are within loadThreshold. For example, with
			// 40 items, 10 visible and the first visible at 25: 40 - 10 = 30 <= 25 + 5. Setting
			// loading blocks repeat requests for the same page until more items arrive than now.
			loading = true;
			previousTotalItemCount = totalItemCount;
		}

        // First check if we are using sticky/pinned headers
        if (resultsAdapter == null || ((GroupedListAdapter) resultsAdapter).getCount() == 0 || !pinHeaders || firstVisibleItem < getHeaderViewsCount()) {
            // A null sticky view stops dispatchDraw from drawing a pinned header.
            stickyHeaderView = null;
            stickyHeaderOffset = 0.0f;

            // No pinned header, so make the visible rows visible again
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                View child = getChildAt(i - firstVisibleItem);
                if (child != null) {
                    // Rows hidden because they sat under the pinned header are shown again.
                    child.setVisibility(View.VISIBLE);
                }
            }

            return;
        }

        // Find the section of the first visible item, not counting the list's header views
        firstVisibleItem = firstVisibleItem - getHeaderViewsCount();
        int section = ((GroupedListAdapter) resultsAdapter).getSectionIndex(firstVisibleItem);
        View previousHeaderView = stickyHeaderView;
        if (stickyHeaderState != 0) previousHeaderView = null;
        boolean sectionChanged = section != lastSection || previousHeaderView == null;
        // The previous header is passed so the adapter can reuse it instead of building a new
        // view.
        View nextSectionHeaderView = ((AllResultsAdapter) resultsAdapter).getHeaderView(section, previousHeaderView, this);

        // A new section or no header to reuse
        if (sectionChanged) {
            // Layout the new header view right away (so that it knows how big it needs be vertically to calculate things later
            layoutStickyHeader(nextSectionHeaderView);
            lastSection = section;
        }
        stickyHeaderView = nextSectionHeaderView;

        layoutStickyHeader(stickyHeaderView);
        stickyHeaderState = 0;
        // The offset starts at 0 on every scroll. Only a following header near the top pulls it
        // upward.
        stickyHeaderOffset = 0.0f;

        for (int idx = firstVisibleItem; idx < firstVisibleItem + visibleItemCount; idx++) {

            if (((GroupedListAdapter) resultsAdapter).isHeaderPosition(idx)) {

                // Both values have had the header views subtracted, so their difference is still
                // the child index on screen.
                View headerView = getChildAt(idx - firstVisibleItem);
                float headerTop = headerView.getTop();
                float headerBottom = stickyHeaderView.getMeasuredHeight();

                headerView.setVisibility(View.VISIBLE);

                // The header is pushing up the sticky header view
                // so it needs to be hidden for a moment
                if (headerBottom >= headerTop && headerTop > 0) {
                    // For example, with a 60px pinned header, an incoming header whose top is at
                    // 40 and whose height is 60 gives an offset of 40 - 60 = -20. The pinned
                    // header is then drawn 20px higher, so it looks pushed up.
                    stickyHeaderOffset = headerTop - headerView.getHeight();
                }

                // The header is beneath a previous header so
                // the sticky header doesn't need to be shown
                else if (headerTop <= 0) {
                    // A header at or above the top is hidden so it doesn't show beneath the pinned
                    // copy.
                    headerView.setVisibility(View.INVISIBLE);
                }
            }
        }
        // This forces dispatchDraw to run, so the pinned header follows the new offset.
        invalidate();
	}

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // draw the pinned header on top of the list
        if (resultsAdapter != null && pinHeaders && stickyHeaderView != null) {
            // Saving and restoring keeps the translation and clip from affecting any drawing after
            // this.
            int saveCount = canvas.save();
            canvas.translate(0.0f, stickyHeaderOffset);
            canvas.clipRect(0, 0, getWidth(), stickyHeaderView.getMeasuredHeight());
            stickyHeaderView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(listener != null)
		{
			listener.onScrollStateChanged(view, scrollState);
		}
	};
	
	public abstract static class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // With header or footer views, ListView wraps the adapter in HeaderViewListAdapter.
            // The exact class check decides whether to unwrap it to reach the GroupedListAdapter;
            // the list's header views come before the adapter's rows, so they are taken off the
            // position.
            boolean isWrapped = parent.getAdapter().getClass().equals(HeaderViewListAdapter.class);

            GroupedListAdapter adapter = (GroupedListAdapter) (isWrapped ?
                    ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter() :
                    parent.getAdapter());
            if (isWrapped) position -= ((HeaderViewListAdapter) parent.getAdapter()).getHeadersCount();

            int section = adapter.getSectionIndex(position);
            int item = adapter.getItemIndex(position);

			// Only positions with a valid item index open a reading; all other taps are ignored.
			if(item != ListView.INVALID_POSITION)
            {
                // Subclasses must also implement AllResultsOwner, otherwise this cast throws.
                final Context ctx =
                        ((AllResultsOwner) ItemClickListener.this).getAllResultsFragment().getActivity();

                final AlertDialog errorDialog = new AlertDialog.Builder(ctx).create();
                errorDialog.setTitle("Server Error");
                errorDialog.setMessage("Unable to retrieve images.");

                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DismissDialogListener((AllResultsOwner) ItemClickListener.this, errorDialog));

                final Reading reading = (Reading) AllResultsFragment.getAdapter(((AllResultsOwner) ItemClickListener.this).getAllResultsFragment()).getItemAt(new IntPair(item, section));

                // create a check in and callback so we can pause the fragment display until the
                // photo data gets here
                CheckIn checkIn = new CheckIn(new ReadingDownloadCallback((AllResultsOwner) ItemClickListener.this, reading, errorDialog));

                // check to make sure we have images to download
                if (reading.photos == null || reading.photos.size() == 0) {
                    // With no photos, the callback completes at once with null, skipping both the
                    // spinner and the download.
                    checkIn.listener.onCheckInLoaded(null);
                } else {

                    // show a spinner because we need to wait for the photo download.
                    RelativeLayout parentLayout = ((ResultsProviderActivity)((AllResultsOwner) ItemClickListener.this).getAllResultsFragment().getActivity()).parentLayout;
                    // The cast above means this listener works only inside
                    // ResultsProviderActivity.
                    if (parentLayout != null) {
                        SpinnerUtil.showSpinner(parentLayout);
                    }

                    ReadingApi.getInstance().queuePhotoDownloads(checkIn, reading);
                }
            }
        }
	}

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter must implement SectionAdapter here. onScroll also casts it to
        // GroupedListAdapter and AllResultsAdapter.
        resultsAdapter = (SectionAdapter) adapter;

        super.setAdapter(adapter);
        setVerticalFadingEdgeEnabled(false);
    }

	public void setAllResultsCallback(CallbackHolder resultsCallback) {
	}
	
	public void setOnItemClickListener(ItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// The listener is stored rather than registered, so this view stays the real scroll
		// listener and forwards each event.
		listener = l;
	}

    public void setPinHeaders(boolean newPinHeaders) {
        this.pinHeaders = newPinHeaders;
    }
}
