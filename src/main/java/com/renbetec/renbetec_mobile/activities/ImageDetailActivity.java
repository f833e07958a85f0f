/*
 * Shows a list of photo file paths as swipeable full-screen pages, and lets the user rotate the
 * shown photo or delete its path. onCreate reads the paths from the starting intent, builds one
 * ImageLoader sized to half the larger screen side, and passes the path count to
 * PhotoPagerAdapter. For each page, the adapter's getItem makes an ImageDetailFragment holding one
 * path. The activity and the adapter read the same mPhotoPaths list. The loader follows the
 * activity lifecycle: its tasks exit early while paused, run normally again on resume, and it is
 * closed on destroy.
 */
package com.renbetec.renbetec_mobile.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.bitmap.ImageLoader;
import app.bitmap.ImageCache;
import app.torvinor.ImageDetailFragment;

import com.renbetec.renbetec_mobile.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Full-screen pager over the photo files passed in "extra_photos", one page per path. Tapping
 * toggles low-profile system UI. Delete returns the shortened list to the caller.
 */
public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener {
    
    /**
     * Pager created in onCreate; its current item index is the position that rotate and delete act
     * on.
     */
    public ViewPager mPager;
    /**
     * Built once in onCreate with the path count at that moment.
     */
    public PhotoPagerAdapter mAdapter;
    
    public ImageLoader mImageLoader;
    /**
     * Paths read from "extra_photos"; getItem reads pages from this list and onDeleteClicked
     * removes an entry from it.
     */
    public ArrayList<String> mPhotoPaths;
    
    @Override @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        
        // Use half of the larger screen dimension as the image size, as this
        // activity runs full screen.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For a 1080 x 1920 display the larger side is 1920, so imageSize is 960 pixels; integer
        // division rounds an odd side down.
        final int imageSize = (displayMetrics.widthPixels > displayMetrics.heightPixels ?
                displayMetrics.widthPixels : displayMetrics.heightPixels) / 2;
        
        // The image loader takes care of loading images into our ImageView children asynchronously
        mImageLoader = new ImageLoader(this, imageSize);
        // initialize receives these cache parameters along with the support fragment manager, so
        // they are set up first.
        ImageCache.Builder cacheParams = new ImageCache.Builder(this, "images");
        cacheParams.setMemoryCacheFraction(.25f);
        mImageLoader.initialize(getSupportFragmentManager(), cacheParams);
        mImageLoader.cacheEnabled = false;
        
        // Requires the starting intent to carry extras with an "extra_photos" string list; without
        // them this line or the size call below fails.
        mPhotoPaths = getIntent().getExtras().getStringArrayList("extra_photos");
        // The page count stays at this size; getItem looks up each position in the same
        // mPhotoPaths list.
        mAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), mPhotoPaths.size());
        
        mPager= (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin((int)getResources().getDimension(R.dimen.image_detail_pager_margin));
        // Keeps up to two pages on each side of the current one alive, so neighbouring photos stay
        // loaded while swiping.
        mPager.setOffscreenPageLimit(2);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // -1 is the default when the caller gives no start index, and the pager then stays on its
        // first page; extra_image 3 opens the fourth photo.
        final int extraImage = getIntent().getIntExtra("extra_image", -1);
        if (extraImage != -1) {
            mPager.setCurrentItem(extraImage);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

	/**
	 * Toggles the low profile system UI mode of the pager.
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View view) {
        // Only the low-profile bit decides the branch: if it is set, SYSTEM_UI_FLAG_VISIBLE clears
        // every flag; if not, low profile replaces whatever flags the pager had.
        final int vis = mPager.getSystemUiVisibility();
        if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
        	mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
        	mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.main_menu, menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		// Up finishes without setting a result, so the caller receives RESULT_CANCELED.
    		case android.R.id.home:
    			finish();
    			return true;
    		default:
    			return super.onOptionsItemSelected(item);
    	}
    }
    
    public void onRotateLeftClicked(View view) {
        // Negative degrees turn the photo counter-clockwise on screen; onRotateRightClicked passes
        // 90 for clockwise.
        rotateShownPhoto(-90);
    }
    
    public void onRotateRightClicked(View view) {
        rotateShownPhoto(90);
    }
    
    /**
     * Turns the photo on the current page by degrees, as TakePhotoActivity turns its photo: a new
     * bitmap with width and height swapped. Does nothing until the photo has loaded.
     */
    public void rotateShownPhoto(float degrees) {
        // instantiateItem returns the fragment already held for the current position, or builds
        // one through getItem if none is held; its imageView field is then read directly.
        ImageView imageView = ((ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem())).imageView;
        // Until loading finishes the drawable is not a BitmapDrawable (a null drawable also fails
        // instanceof), and the call returns with nothing changed.
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap photo = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The new bitmap is made from what is shown now, so turns add up: two right turns give
            // 180 degrees. Only the ImageView changes; the file at the page's path is not written
            // here. The filter flag smooths the rotated pixels.
            imageView.setImageBitmap(Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true));
        }
    }
    
    public void onDeleteClicked(View view) {
        Intent intent = new Intent();
        final int page = mPager.getCurrentItem();
        // Removes the shown page's path; with paths [a, b, c] on page 1 the returned list is [a,
        // c].
        mPhotoPaths.remove(page);
        intent.putExtra("extra_photos", mPhotoPaths);
        // The removed index goes back too; in the example above it is 1.
        intent.putExtra("extra_selected_photo", page);
        
        setResult(RESULT_OK, intent);
        finish();
    }

	@Override
    public void onPause() {
        super.onPause();
        // Early exit stays on while paused and onResume turns it off again; onDestroy then closes
        // the loader.
        mImageLoader.setExitTasksEarly(true);
        mImageLoader.flush();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageLoader.setExitTasksEarly(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageLoader.close();
    }
    
    /**
     * Gives other code the loader built in onCreate; it is null before onCreate has run.
     */
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
    
    /**
     * An inner, not static, class so that getItem can read the enclosing activity's mPhotoPaths.
     * As a FragmentStatePagerAdapter it keeps saved state rather than live fragments for pages far
     * from the current one.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Taken at construction; later changes to mPhotoPaths do not alter it.
         */
        public final int mSize;
        
        public PhotoPagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
        	// Position runs from 0 to mSize - 1 and indexes straight into mPhotoPaths.
        	final String photoPath = mPhotoPaths.get(position);
            final Fragment fragment = new ImageDetailFragment();
            final Bundle args = new Bundle();
            // The fragment receives only the path, under the "extra_image_data" argument.
            args.putString("extra_image_data", photoPath);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
