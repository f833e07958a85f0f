/*
 * Exercises the take-photo screen without a real camera. Buttons are found by their label in the
 * screen's photo view. Take Photo's capture intent carries a FileProvider content Uri, and the
 * test writes a JPEG there through the content resolver as a camera would. It then delivers
 * RESULT_OK and checks that the image view shows the screen's photoBitmap, decoded from that Uri.
 * Rotate must build a new bitmap from the shown one with a quarter-turn matrix. The second test
 * rebuilds the screen between starting the camera and getting its result. Both tests clear
 * FileProvider's root cache before any Uri is handed out.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.renbetec.renbetec_mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * The take-photo screen, which Android starts from its manifest entry: Take Photo hands the camera
 * app a place to write the photo, the photo is shown when the camera returns, and Rotate turns it
 * by 90 degrees.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinksTakePhotoTest {

    @Test
    public void snappedPhotoIsShownAndRotated() throws Exception {
        // Must come before the screen hands out its first FileProvider Uri.
        DrinksTestSupport.forgetFileProviderRoots();
        // The screen is started by explicit class name, as from its manifest entry, rather than
        // from another screen of the app.
        Intent launch = new Intent().setClassName("com.renbetec.renbetec_mobile",
                "com.renbetec.renbetec_mobile.activities.TakePhotoActivity");
        TakePhotoActivity screen = Robolectric.buildActivity(TakePhotoActivity.class, launch).setup().get();

        // Rotate before any photo is taken does nothing.
        button(screen, "Rotate").performClick();
        // Without a photo there is nothing to rotate, and no bitmap is made.
        assertNull(screen.photoBitmap);

        button(screen, "Take Photo").performClick();
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The Uri is a content Uri of the app's own provider, which the camera app can write to.
        assertEquals("content", output.getScheme());
        assertEquals("com.renbetec.renbetec_mobile.provider", output.getAuthority());
        // The camera app writes a 640x480 photo there.
        OutputStream out = screen.getContentResolver().openOutputStream(output);
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
        out.close();
        // The result data intent is empty, so the screen has to load the photo from the Uri it
        // handed out, not from the result.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        // The photo is read back from the file the camera wrote (Robolectric reads any photo as a
        // 100x100 stand-in named after its Uri).
        assertTrue(new File(screen.photoUri.getPath()).length() > 0);
        // The image view must show exactly the screen's photoBitmap object.
        Bitmap shown = shownBitmap(screen);
        assertSame(screen.photoBitmap, shown);
        // The bitmap's description holds the Uri, which ties it to the photo that Uri points at.
        assertTrue(shadowOf(shown).getDescription().contains(screen.photoUri.toString()));

        button(screen, "Rotate").performClick();
        Bitmap rotated = shownBitmap(screen);
        // Rotation makes a new bitmap from the one shown, rather than changing it in place.
        assertSame(shown, shadowOf(rotated).getCreatedFromBitmap());
        float[] right = {1, 0};
        // mapVectors ignores any translation in the matrix, so only its rotation acts on the unit
        // x vector.
        shadowOf(rotated).getCreatedFromMatrix().mapVectors(right);
        assertEquals(0f, right[0], 1e-6f);
        // (1, 0) maps to (0, 1): the x axis turns onto the y axis, which with y pointing down on
        // screen is a quarter-turn clockwise.
        assertEquals(1f, right[1], 1e-6f);
    }

    @Test
    public void photoTakenWhileTheScreenWasMadeAgainIsShown() throws Exception {
        DrinksTestSupport.forgetFileProviderRoots();
        ActivityController<TakePhotoActivity> controller = Robolectric.buildActivity(TakePhotoActivity.class,
                new Intent().setClassName("com.renbetec.renbetec_mobile", TakePhotoActivity.class.getName())).setup();
        button(controller.get(), "Take Photo").performClick();
        IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The camera's result reaches a new instance, so the screen must still know where the
        // photo goes after being rebuilt.
        TakePhotoActivity screen = controller.recreate().get();
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(screen.photoBitmap, shownBitmap(screen));
    }

    private static Bitmap shownBitmap(TakePhotoActivity screen) {
        // Fails with a cast error if the image view holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    private static Button button(TakePhotoActivity screen, String text) {
        // Button labels are matched exactly, starting from the screen's photo view.
        return find(screen.photoView, text);
    }

    /**
     * Depth-first search that returns the first Button whose text equals the given text exactly,
     * or null when none does.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
