/*
 * Shows a three-column grid of images read from file paths, plus a final camera tile, and loads
 * each image through an ImageLoader backed by an ImageCache named "thumbs". Cells start at full
 * height. Once the grid is laid out, a global layout listener sizes the cells to a third of its
 * width, gives the same size to the loader and sets the fragment view's height to fit every row.
 * Loading pauses during a fling; on pause, tasks are told to exit early and the cache is flushed,
 * and on destroy the loader is closed. Clicks go to the listener the caller supplied.
 */
package app.torvinor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.RecyclingImageView;
import com.flurry.android.FlurryAgent;

import app.bitmap.ImageLoader;
import app.bitmap.ImageCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of image thumbnails followed by one camera tile. The caller sets imagePaths and
 * itemClickListener before the fragment is created. A null list becomes empty in onCreate.
 */
public class ImageGridFragment extends Fragment {

    /**
     * Made again in each onCreateView and closed in onDestroy.
     */
    public ImageLoader imageFetcher;
    public ArrayList<String> imagePaths;
    public int thumbSize;
    public GridView gridView;
    public ImageGridAdapter adapter;
    /**
     * Subtracted from a third of the grid width to get the cell size; reset to 0 in each
     * onCreateView.
     */
    public int widthOffset;
    public AdapterView.OnItemClickListener itemClickListener;

    public ImageGridFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        adapter = new ImageGridAdapter(getActivity());
        if (imagePaths == null) {
            imagePaths = new ArrayList<String>();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
        gridView = (GridView) v.findViewById(R.id.gridView);
        // Without a listener, clicks on the cells and on the camera tile do nothing.
        if (itemClickListener != null) {
            gridView.setOnItemClickListener(itemClickListener);
        }

        // The grid is not laid out yet, so getWidth() is 0 and so is this size; the layout
        // listener sets the real size later.
        thumbSize = gridView.getWidth() / 3;
        widthOffset = 0;
        // The adapter outlives a view made again (back from the back stack); clearing its item
        // height lets the layout listener below size the new grid and loader too.
        adapter.itemHeight = 0;
        // The loader fills the grid's ImageView children with images, backed by a "thumbs" cache
        ImageCache.Builder builder = new ImageCache.Builder(getActivity(), "thumbs");
        builder.setMemoryCacheFraction(0.25f);
        imageFetcher = new ImageLoader(getActivity(), thumbSize);
        imageFetcher.initialize();
        imageFetcher.addImageCache(getActivity().getSupportFragmentManager(), builder);

        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause loading while the grid is flinging
                if (scrollState == SCROLL_STATE_FLING) {
                    imageFetcher.setPaused(true);
                } else {
                    // Any other state, idle or touch scroll, resumes loading.
                    imageFetcher.setPaused(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener fires on every layout pass; the zero check makes it size the grid
                // once per view.
                if (adapter.itemHeight == 0) {
                    // Calculated the item height from the width of the gridView
                    int calculatedItemWidth = gridView.getWidth() / 3;
                    calculatedItemWidth -= widthOffset;
                    // Set the loader to scale images to this size.
                    if (calculatedItemWidth != adapter.itemHeight) {
                        // Reached only when the size changed. A grid still 0 wide gives 0, so
                        // nothing is set and itemHeight stays 0 for the next pass to retry. For
                        // example, a 720 px grid gives 240 px cells, sent to the loader as both
                        // width and height.
                        adapter.itemHeight = calculatedItemWidth;
                        adapter.layoutParams =
                                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, adapter.itemHeight);
                        imageFetcher.imageWidth = calculatedItemWidth;
                        imageFetcher.imageHeight = calculatedItemWidth;
                        adapter.notifyDataSetChanged();
                    }

                    gridView.setColumnWidth(calculatedItemWidth);
                    // One row per three cells, counting the extra camera tile. For example, 5 paths
                    // give 6 cells, which is 2 rows, or 480 px at 240 px cells.
                    int imageSetHeight = (int)Math.ceil((imagePaths.size() + 1) / (double)3) * calculatedItemWidth;
                    // The fragment's root view, not the grid, gets the height of all the rows.
                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                    layoutParams.height = imageSetHeight;
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageFetcher.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause left by a fling is cleared, pending tasks are told to exit early, and the cache
        // is flushed before the fragment leaves view.
        imageFetcher.setPaused(false);
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flush();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
        // Rebinds the cells so their images are requested again now that tasks may run to the end.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("fragment", view.toString());
        FlurryAgent.logEvent("visit", articleParams);
    }


    /**
     * Positions 0 to size-1 are image cells (view type 0). The position equal to imagePaths.size()
     * is the camera tile (view type 1).
     */
    public class ImageGridAdapter extends BaseAdapter {

        public final Context context;
        /**
         * 0 until the layout listener has measured the grid; getView compares each cell's height
         * to it.
         */
        public int itemHeight = 0;
        /**
         * Shared by every cell; full height until the layout listener swaps in one with the
         * measured cell height.
         */
        public AbsListView.LayoutParams layoutParams;

        public ImageGridAdapter(Context context) {
            this.context = context;
            this.layoutParams =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, so a position keeps the same id while the list is unchanged.
            return true;
        }

        @Override
        public int getViewTypeCount() {
            // Two types make the framework hand the camera tile's recycled view back only to the
            // camera tile, and image views only to image cells.
            return 2;
        }

        @Override
        public int getCount() {

            if (imagePaths != null) {
                // One cell per path plus the camera tile, so an empty list still shows one tile.
                return imagePaths.size() + 1;
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (position < imagePaths.size()) {
                return imagePaths.get(position);
            }

            // The camera tile has no path.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < imagePaths.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ImageView imageView = (ImageView)convertView;
            if (getItemViewType(position) == 1) {

                if (imageView == null) {
                    imageView = new ImageView(context);
                }

                imageView.setBackgroundColor(getResources().getColor(R.color.BACNavy));
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_camera));
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                // Layout parameters are set on every bind, so recycled cells pick up a cell size
                // measured after they were made.
                imageView.setLayoutParams(layoutParams);

            } else {

                if (imageView == null) {
                    imageView = new RecyclingImageView(context);
                }

                imageView.setBackgroundColor(getResources().getColor(R.color.BACNavy));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(layoutParams);
                imageView.setCropToPadding(true);

                if (imageView.getLayoutParams().height != itemHeight) {
                    imageView.setLayoutParams(layoutParams);
                }

                // The loader is handed the path and the view, and fills the view using the size
                // the layout listener gave it.
                imageFetcher.loadImage(imagePaths.get(position), imageView);

            }

            return imageView;
        }

    }
}
