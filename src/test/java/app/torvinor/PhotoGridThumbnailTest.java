/*
 * Writes an 800×600 JPEG, hands its path to ImageGridFragment, polls the first grid cell until it
 * shows a real bitmap, and checks that the bitmap's size follows from the cell height. Loading
 * runs partly off the main looper, so the poll combines looper time with real sleeps. The
 * fragment's view is then detached and attached again to check that the fetcher picks up the cell
 * size on the second pass too.
 */
package app.torvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * The photo grid of a reading shows each photo file decoded down to its cell size, not at full
 * size.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoGridThumbnailTest {

    @Test
    public void photoFileIsShownDecodedForTheCellSize() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        // ImageIO writes the test photo on the host JVM; its 800×600 size fixes the 4:3 ratio
        // checked later.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        ImageGridFragment grid = new ImageGridFragment();
        // The path list is filled before the fragment is added, so the grid has its one photo when
        // its view is created.
        grid.imagePaths = new ArrayList<String>();
        grid.imagePaths.add(photo.getAbsolutePath());
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, grid).commitNow();

        Bitmap shown = null;
        // Tries up to 100 times; each pass runs 50 ms of main-looper time, then sleeps 20 ms of
        // real time if no thumbnail is ready yet. A bitmap at most one pixel high is not counted
        // as the thumbnail.
        for (int i = 0; i < 100 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            int cell = grid.adapter.itemHeight;
            ImageView first = (ImageView) grid.gridView.getChildAt(0);
            Drawable drawable = first != null ? first.getDrawable() : null;
            if (cell > 0 && drawable instanceof BitmapDrawable
                    && ((BitmapDrawable) drawable).getBitmap().getHeight() > 1) {
                shown = ((BitmapDrawable) drawable).getBitmap();
            } else {
                Thread.sleep(20);
            }
        }

        // Reads the cell height again after the loop; it is the size the assertions below compare
        // against.
        int cell = grid.adapter.itemHeight;
        assertTrue("no thumbnail shown", shown != null);
        // Read at a power-of-two reduction: at least the cell on both sides, no more than twice it.
        assertEquals(800 * shown.getHeight(), 600 * shown.getWidth());
        // With a 150 px cell, for example, a height of 150 passes (150 ≥ 150 and 75 ≤ 150), while
        // a full-size 600 would fail the upper bound.
        assertTrue(shown.getHeight() >= cell && shown.getHeight() / 2 <= cell);
        // The width must divide 800 with a power-of-two quotient: 200 gives 4, which has one bit
        // set.
        assertTrue(800 % shown.getWidth() == 0 && Integer.bitCount(800 / shown.getWidth()) == 1);

        // Its view made again, as back from the back stack, loads for the cell size as well.
        activity.getSupportFragmentManager().beginTransaction().detach(grid).commitNow();
        // Detaching and attaching again rebuilds the fragment's view, as happens when it returns
        // from the back stack.
        activity.getSupportFragmentManager().beginTransaction().attach(grid).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(cell, grid.imageFetcher.imageWidth);
    }
}
