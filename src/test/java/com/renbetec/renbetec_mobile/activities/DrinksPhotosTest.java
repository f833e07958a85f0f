/*
 * Before the page opens, creates a server account with one reading and two uploaded photos, then
 * puts both photos on the reading with local bitmaps. The first bitmap carries a white corner. The
 * test drives the photo grid, whose last tile is the camera: a cancelled capture adds nothing,
 * while a written capture adds an unsaved photo backed by a file. In the full-size pager it checks
 * rotation by where the white corner lands. It then deletes a saved photo, which the server
 * afterwards answers with 404, and the taken photo, whose file goes. Helpers tap tiles, find the
 * shown bitmap, press labelled buttons and make raw HTTP calls.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;

import app.drink.PhotoItem;
import app.drink.Preferences;
import app.torvinor.ImageDetailFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * The photos of a reading on its metadata page: the photo grid with its camera tile, a photo taken
 * through the camera app added to the reading, and photos turned and deleted in the full-size pager,
 * a saved one deleted on the server too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrinksPhotosTest extends DrinksTestSupport {

    /**
     * Started in beforePageOpens and stopped after each test; its url is both SERVER_URL and the
     * prefix of the saved photo urls.
     */
    private StubServer server;
    /**
     * Full urls of the two uploaded photos in upload order; the first is the one deleted on the
     * server later.
     */
    private String savedA;
    private String savedB;

    /**
     * Sets up everything the page reads here: the server url, the account keys and the reading
     * with its two photos.
     */
    @Override
    protected void beforePageOpens() throws Exception {
        // As on a device, the public picture folders lie inside external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        forgetFileProviderRoots();
        // Port 0 lets the server pick a free port, and url() reports the address chosen.
        server = StubServer.start(0);
        Preferences.getInstance().setString("SERVER_URL", server.url());
        // An empty JSON body is enough to create an account; the answer carries the id and api_key
        // used for every later request.
        JSONObject account = call("POST", "/internal_v1/users/", null, "application/json", "{}".getBytes());
        String key = account.getString("api_key");
        Preferences.getInstance().setString("ACCOUNT_ID", account.getString("id"));
        Preferences.getInstance().setString("API_KEY", key);
        // The new reading's resource_uri is the base path for the photo upload below.
        JSONObject saved = call("POST", "/internal_v1/users/" + account.getString("id") + "/readings/", key,
                "application/json", "{\"timestamp\": \"2024-03-01 21:30Z\", \"location\": [0, 0], \"bac_level\": 0.05}".getBytes());
        String boundary = "drinksphotos";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Builds a two-part multipart body by hand, with fields file_1 and file_2, each a blank
        // 300x200 JPEG. The headers are encoded as ISO-8859-1, so each character is one byte.
        for (int i = 1; i <= 2; i++) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file_" + i
                    + "\"; filename=\"file.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", body);
            body.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        // The closing boundary ends with two extra dashes, which ends the multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        // The upload answers with a JSON array of relative paths, which call wraps under answer;
        // the server url is put before each path.
        JSONArray paths = new JSONArray(new String(call("POST", saved.getString("resource_uri") + "photos/", key,
                "multipart/form-data; boundary=" + boundary, body.toByteArray()).getString("answer")));
        savedA = server.url() + paths.getString(0);
        savedB = server.url() + paths.getString(1);
        reading.skipLocation = true;
        Bitmap cornered = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cornered); // a white top-left corner shows a rotation
        // Clipping to the 40x40 top-left square before drawColor whitens only that corner. The
        // rest of the new bitmap stays all zero, so a red value above 128 marks the corner.
        canvas.clipRect(0, 0, 40, 40);
        canvas.drawColor(Color.WHITE);
        reading.photos.add(new PhotoItem(savedA, cornered));
        // The second bitmap stays all zero; only the first is used for the rotation checks.
        reading.photos.add(new PhotoItem(savedB, Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void photoTakenAndPhotosDeletedFromTheReading() throws Exception {
        final GridView grid = page.photoGridFragment.gridView;
        // Two photos plus the camera tile make three grid cells.
        assertEquals(3, grid.getAdapter().getCount());
        // Waits until the first cell shows a bitmap, so the later taps act on a loaded grid.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ImageView first = (ImageView) grid.getChildAt(0);
                return first != null && first.getDrawable() instanceof BitmapDrawable;
            }
        });

        // The camera tile asks the camera app for a photo; backing out of the camera adds nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 2 is the camera tile, after the two photos.
        IntentForResult camera = tapPhoto(2);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // receiveResult hands the capture result straight to the host activity, as the camera app
        // would on return.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, reading.photos.size());

        camera = tapPhoto(2);
        // The capture intent carries a content uri from the app's file provider, and the test
        // writes an 800x600 JPEG through it.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.renbetec.renbetec_mobile.provider", output.getAuthority());
        OutputStream out = host.getContentResolver().openOutputStream(output);
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", out);
        out.close();
        // An empty result intent is enough, because the test has already written the photo to the
        // output uri.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(3, reading.photos.size());
        PhotoItem taken = reading.photos.get(2);
        // A null url marks a photo that is not on the server yet, which is why deleting it later
        // only removes its file.
        assertNull(taken.url);
        assertEquals(800, taken.image.getWidth());
        assertEquals(600, taken.image.getHeight());
        assertEquals(savedA, reading.photos.get(0).url);
        assertEquals(4, grid.getAdapter().getCount());
        // photoPaths lines up with reading.photos, so index 2 is the taken photo's local file.
        File takenFile = new File(page.photoPaths.get(2));
        assertTrue(takenFile.exists());

        // The first photo, full size: looked at and left with Up, nothing changes.
        IntentForResult detail = tapPhoto(0);
        // The full-size pager is started for a result, and this IntentForResult later carries its
        // answer back to the page.
        assertEquals(7315, detail.requestCode);
        ImageDetailActivity pager = open(ImageDetailActivity.class, detail);
        idle();
        // The pager holds the two saved photos and the taken one, three in all, and leaves out the
        // camera tile.
        assertEquals(3, pager.mPager.getAdapter().getCount());
        shadowOf(pager).clickMenuItem(android.R.id.home);
        returnToPage(detail, pager);
        assertEquals(3, reading.photos.size());

        // Deleted there: the saved photo is deleted on the server, then leaves the reading.
        detail = tapPhoto(0);
        pager = open(ImageDetailActivity.class, detail);
        idle();
        final ImageDetailActivity shown = pager;
        // Waits until the pager's fragment for the first photo has its bitmap, because the
        // rotation checks read that bitmap.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownPhoto(shown) != null;
            }
        });
        // Rotate Right turns the 300x200 photo clockwise (its white corner to the top right),
        // Rotate Left anticlockwise (twice from there: to the bottom left).
        click(pager, "Rotate Right");
        Bitmap turned = shownPhoto(pager);
        assertEquals(200, turned.getWidth());
        assertEquals(300, turned.getHeight());
        // A clockwise turn makes the 300x200 image 200x300 and moves the 40x40 corner to x 160 to
        // 200, y 0 to 40, which holds (180, 20).
        assertTrue(Color.red(turned.getPixel(180, 20)) > 128);
        click(pager, "Rotate Left");
        click(pager, "Rotate Left");
        turned = shownPhoto(pager);
        assertEquals(300, turned.getHeight());
        // Net one anticlockwise turn from the original puts the corner at x 0 to 40, y 260 to 300,
        // which holds (20, 280).
        assertTrue(Color.red(turned.getPixel(20, 280)) > 128);
        click(pager, "Delete");
        returnToPage(detail, pager);
        // Polled, because the photo leaves the reading only after an asynchronous server call.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reading.photos.size() == 2;
            }
        });
        assertEquals(savedB, reading.photos.get(0).url);
        // status makes a plain GET: the deleted photo's url now answers 404, while the other still
        // answers 200.
        assertEquals(404, status(savedA));
        assertEquals(200, status(savedB));
        // One saved photo, the taken photo and the camera tile make three cells.
        assertEquals(3, grid.getAdapter().getCount());

        // The photo just taken, not saved yet: its file goes at once.
        detail = tapPhoto(1);
        pager = open(ImageDetailActivity.class, detail);
        idle();
        // Tapping cell 1 opens the pager at page 1, which is the taken photo now that the first
        // saved photo is gone.
        assertEquals(1, pager.mPager.getCurrentItem());
        click(pager, "Delete");
        returnToPage(detail, pager);
        assertEquals(1, reading.photos.size());
        assertEquals(savedB, reading.photos.get(0).url);
        assertFalse(takenFile.exists());
        assertEquals(2, grid.getAdapter().getCount());
    }

    private IntentForResult tapPhoto(int position) {
        GridView grid = page.photoGridFragment.gridView;
        // performItemClick needs a view, so getView builds one for the position without a recycled
        // view; the position also serves as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
        // Depending on the tile, the next activity started for a result is either the camera or
        // the pager.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private Bitmap shownPhoto(ImageDetailActivity pager) {
        for (Fragment photo : pager.getSupportFragmentManager().getFragments()) {
            // Only the fragment whose imageData equals the first photo path counts, because the
            // pager can hold fragments for neighbouring pages too.
            ImageView view = photo instanceof ImageDetailFragment && page.photoPaths.get(0).equals(((ImageDetailFragment) photo).imageData)
                    ? ((ImageDetailFragment) photo).imageView : null;
            if (view != null && view.getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) view.getDrawable()).getBitmap();
            }
        }
        return null;
    }

    private static void click(ImageDetailActivity pager, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
        // Buttons are found by their visible text and the first match is clicked; a missing label
        // makes get(0) throw.
        pager.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    /** A request to the server stand-in; a JSON array answer comes back under "answer". */
    private JSONObject call(String method, String path, String key, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", type);
        // Only requests made after the account exists carry the key; the account creation passes
        // null.
        if (key != null) {
            connection.setRequestProperty("Authorization", "ApiKey " + key);
        }
        connection.setDoOutput(true);
        connection.getOutputStream().write(body);
        // getInputStream throws on an error status, so a failed request fails the test here.
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        connection.disconnect();
        // A leading bracket is the only test for an array answer, which JSONObject itself would
        // reject.
        return answer.startsWith("[") ? new JSONObject().put("answer", answer) : new JSONObject(answer);
    }
}
