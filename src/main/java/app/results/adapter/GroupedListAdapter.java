/*
 * Lays sections out over a flat adapter list, each section taking one header position followed by
 * its items, and turns every position back into a section index and an item index. Subclasses
 * supply the section count, the per-section item counts, item lookup and the header and item
 * views. The final methods derive the list count, view types, header test and item lookup from
 * these by walking the sections in order. Results are memoized in the sparse arrays and the two
 * counters, so both notify methods clear them before notifying observers, and a subclass must call
 * them whenever its data changes.
 */
package app.results.adapter;

import android.support.annotation.CallSuper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.ui.sorting.IntPair;

import com.renbetec.renbetec_mobile.resultsProvider.views.AllResultsListView;

abstract
public class GroupedListAdapter extends BaseAdapter
		implements AllResultsListView.SectionAdapter {
	/**
	 * Memoized maps from position to section and from position to item within the section; a
	 * header position is stored with item index -1.
	 */
	public SparseArray<Integer> sectionIndexCache = new SparseArray<>();
	public SparseArray<Integer> itemIndexCache = new SparseArray<>();
	/**
	 * Not filled here, but cleared with the other caches so a subclass can memoize per-section
	 * item counts in it. The counters use -1 for not yet computed, so a computed 0 is still
	 * cached.
	 */
	public SparseArray<Integer> sizeCache = new SparseArray<>();
	public int cachedCount = -1, cachedSectionCount = -1;

	abstract
	public int    computeSectionCount();

	abstract
	public int    getSectionItemCount (int sectionIndex);

	/**
	 * With this default and the fixed view type count of 2, item rows get type 0 and headers type
	 * 1.
	 */
	public int getSectionViewType (int sectionIndex) { return 0; }

	abstract
	public View
	getHeaderView
		(int      sectionIndex,
		 View     convertView,
		 ViewGroup parent      )
	;

	abstract
	public View
	getGroupedView
		(int      itemIndex,
		 int      sectionIndex,
		 View     convertView )
	;

	/**
	 * pos.first is the item index and pos.second the section index, as getItem builds it.
	 */
	abstract
	public Object   // Item object
	getItemAt (final IntPair pos)
	;

	public final
	int getSectionCount() {
		if(cachedSectionCount >= 0) return cachedSectionCount;

		return cachedSectionCount = computeSectionCount();
	}

	public final
	int getSectionIndex(final int position){
		final Integer cached = sectionIndexCache.get(position);
		if(cached != null) return cached;

		// Each section spans 1 + its item count positions. With sections of 2 and 3 items,
		// positions 0-2 fall in section 0 and 3-6 in section 1, so position 4 gives section 1. A
		// position past the end returns 0 and is not cached.
		int sectionStart = 0;
		for(int i = 0; i < getSectionCount(); i++){
			int sectionCount = 1 + getSectionItemCount(i); // one extra position for the section header
			if(position >= sectionStart && position < sectionStart + sectionCount) {
				sectionIndexCache.put(position, i);
				return i;
			}else sectionStart += sectionCount;
		}

		return 0;
	}

	public
	int getItemIndex(final int position){
		final Integer cached = itemIndexCache.get(position);
		if(cached != null) return cached;

		int sectionStart = 0;
		for(int i = 0; i < getSectionCount(); i++){
			int sectionCount = 1 + getSectionItemCount(i); // one extra position for the section header
			if(position >= sectionStart && position < sectionStart + sectionCount){
				// Subtracting the header slot: position 4 in the example above gives 4 - 3 - 1 =
				// 0, and a header position gives -1.
				int index = position - sectionStart - 1;
				itemIndexCache.put(position, index);
				return index;
			}else sectionStart += sectionCount;
		}

		return 0;
	}

	public final
	boolean isHeaderPosition(final int position){
		// Uncached walk that stops early once the position lies before a section start; positions
		// past the end are not headers.
		int sectionStart = 0;
		for(int i = 0; i < getSectionCount(); i++){
			int sectionCount = 1 + getSectionItemCount(i); // one extra position for the section header
			if(position == sectionStart) return true;
			else if(position < sectionStart) return false;
			else sectionStart += sectionCount;
		}
		return false;
	}

	@Override
	public final
	int getCount() {
		if(cachedCount >= 0) return cachedCount;

		// With sections of 2 and 3 items the count is 3 + 4 = 7.
		int result = 0;
		for(int i = 0; i < getSectionCount(); i++){
			result += 1 + getSectionItemCount(i);
		}
		return cachedCount = result;
	}

	@Override
	public final
	int getViewTypeCount(){ return 2; }

	@Override
	public final
		int getItemViewType(int position)
	{
		if(isHeaderPosition(position)){
			return 1 + getSectionViewType(getSectionIndex(position));
		}else{
			final int sectionIndex = getSectionIndex(position);

			return getSectionViewType(sectionIndex);
		}
	}

	@Override
	public final
	Object getItem(int position) {
		final int itemIndex = getItemIndex(position),
		          sectionIndex = getSectionIndex(position);

		return getItemAt
				(new IntPair(itemIndex, sectionIndex));
	}

	@Override
	public final
	long getItemId(int position) {
		return 0;
	}

	@Override
	public
	boolean isEnabled(int position) {
		// Headers cannot be clicked or selected.
		return !isHeaderPosition(position);
	}

	@Override
	public final
	View getView(int position, View convertView, ViewGroup viewParent) {
		// Headers also receive the parent view group; item views do not.
		if(isHeaderPosition(position)){
			int sectionIndex = getSectionIndex(position);
			return getHeaderView(sectionIndex, convertView, viewParent);
		}else{
			final int itemIndex    = getItemIndex(position),
			          sectionIndex = getSectionIndex(position);
			return getGroupedView(itemIndex, sectionIndex, convertView);
		}
	}

	@Override
	@CallSuper
	public void notifyDataSetChanged(){
		// Caches are cleared before super, because observers notified by super may query counts
		// and positions again.
		sectionIndexCache.clear();
		itemIndexCache.clear();
		sizeCache.clear();
		cachedCount = -1;
		cachedSectionCount = -1;

		super.notifyDataSetChanged();
	}

	@Override
	@CallSuper
	public void notifyDataSetInvalidated(){
		sectionIndexCache.clear();
		itemIndexCache.clear();
		sizeCache.clear();
		cachedCount = -1;
		cachedSectionCount = -1;

		super.notifyDataSetInvalidated();
	}
}
