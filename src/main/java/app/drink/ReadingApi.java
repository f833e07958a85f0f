/*
 * Talks to the server's readings endpoints for the account in the ACCOUNT_ID preference: it posts,
 * updates, deletes and lists readings, uploads reading photos in batches, and downloads photo
 * bitmaps. Every operation carries a CheckIn whose data map holds the state passed between steps,
 * and each one ends by calling checkIn.listener's onCheckInLoaded or onCheckInFailed. A new
 * reading goes postReading, then afterSave, then uploadPhotos, which repeats through
 * resolveImageUrls until "reading_images" is empty. Downloads share photoQueue and
 * pendingDownloads on the single instance, and onPhotoLoaded keeps refilling them until both
 * drain.
 */
package app.drink;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.widget.Toast;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.models.Drink;

import app.bitmap.ImageRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadingApi implements app.drink.ImageLoadListener
{
    /**
     * The one shared instance, made by getInstance. photoQueue and pendingDownloads live on it, so
     * all downloads share one limit.
     */
    public static ReadingApi instance;


    /**
     * Posts a reading.
     */
    public void postReading( final Reading reading, final CheckIn checkIn, Activity activity)
    {
        String url = Preferences.getInstance().getServerUrl() + "/internal_v1/users/" + Preferences.getInstance().getString("ACCOUNT_ID") + "/readings/";
        // The request object only gathers the JSON body and the signed headers. AsyncHttpClient
        // sends them to the same URL at the end of the method.
        HttpPost post = new HttpPost(url);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Timestamps are formatted in GMT to the minute, and a literal "Z" is appended when the
        // value is added.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        try
        {
            JSONObject obj = new JSONObject();

            JSONArray location = new JSONArray();
            if(reading.location != null)
            {
                location.put(reading.location.getLatitude());
                location.put(reading.location.getLongitude());
            }
            else
            {
                // With no location fix, the user is told, and coordinates 0, 0 are sent so the
                // location array still has two entries.
                Toast.makeText(activity, R.string.location_services_not_found_toast, Toast.LENGTH_LONG).show();
                location.put(0);
                location.put(0);
            }
            // The device's zone ID is sent alongside the GMT timestamp, so the server also knows
            // local time.
            obj.put("timezone", TimeZone.getDefault().getID());
            obj.put("timestamp", sdf.format(reading.date) + "Z");
            obj.put("location", location);
            obj.put("bac_level_verified", reading.verified);
            obj.put("note", reading.note);
            obj.put("bac_level", reading.bac);
            obj.put("bac_guess", reading.bacGuess);
            obj.put("is_mine", reading.mine);

            JSONArray drinks = new JSONArray();
            for(Drink drink : reading.drinks)
            {
                JSONObject drinkObj = new JSONObject();
                drinkObj.put("name", drink.name);
                drinkObj.put("calories", drink.calories);
                drinkObj.put("serving_size", drink.servingSize);
                drinks.put(drinkObj);
            }

            obj.put("drinks", drinks);

            StringEntity entity = new StringEntity(obj.toString(), "application/json", "UTF-8");
            post.setEntity(entity);

            Map<String, Object> data = checkIn.getData();
            // The photos are kept in the check-in's data, so afterSave can upload them once the
            // server has answered.
            data.put("reading_images", reading.photos);
        }
        catch (JSONException e)
        {
        }
        catch (UnsupportedEncodingException e)
        {
        }

        // Signing must come before getAllHeaders is read for the request below, or the headers it
        // adds would not be sent.
        AccountService.signPreAuthRequest(post, false);

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject obj)
            {
                // The server's reply is copied into the check-in data, and afterSave then checks
                // that data for a "slug".
                checkIn.putSupportedFields(obj);

                afterSave(checkIn);
            }

            @Override
            public void onFailure(Throwable throwable, String s)
            {
                fail(checkIn);
            }
        };

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ConnectionState.getInstance().context, url, post.getAllHeaders(), post.getEntity(), "application/json; charset=UTF-8", responseHandler);
    }


    /**
     * Reports success to the check-in's listener. Several response handlers use it to end a
     * request chain.
     */
    public final void proceed(final CheckIn checkIn)
    {
        checkIn.listener.onCheckInLoaded(checkIn);
    }


    /**
     * Resolves the image URLs against the server address.
     */
    public void resolveImageUrls( final CheckIn checkIn )
    {
        Map<String, Object> data = checkIn.getData();
        List<String> imageUrlStrings = (List<String>) data.get("image_urls");

        // resolve image urls
        for(int i = 0; i < imageUrlStrings.size(); i++)
        {
            imageUrlStrings.set(i, Preferences.getInstance().getServerUrl() + imageUrlStrings.get(i));
        }

        // uploadPhotos has already cut this list down to the photos left for later batches, so
        // this loop of upload and resolve ends only when it is empty.
        List<PhotoItem> images = (List<PhotoItem>) checkIn.getData().get("reading_images");

        // upload the photos if image items are specified in the data
        if(images != null && images.size() > 0)
        {
            uploadPhotos(checkIn);
            return;
        }

        // nothing left to upload
        checkIn.listener.onCheckInLoaded(checkIn);
    }


    /**
     * Uploads photos. Does not upload more than 5 photos at a time
     */
    public void uploadPhotos(final CheckIn checkIn)
    {
        Map<String, Object> data = checkIn.getData();
        // "resource_uri" comes from the save response copied into the data. Photos are posted to
        // that reading's "photos/" path.
        String url = Preferences.getInstance().getServerUrl() + checkIn.getData().get("resource_uri") + "photos/";
        HttpPost post = new HttpPost(url);

        List<PhotoItem> remainingImages = new ArrayList<PhotoItem>();
        List<PhotoItem> images = (List<PhotoItem>) data.get("reading_images");

        RequestParams params = new RequestParams();

        // At most five photos without a URL go into one request. Later photos are kept for the next
        // call, e.g. seven such photos send five now and leave two. A photo with a URL met before
        // the limit is reached is skipped and not kept; one met after it is kept.
        for(int i = 0, numPhotos = 0; i < images.size(); i++)
        {
            if(numPhotos >= 5)
            {
                remainingImages.add(images.get(i));
                continue;
            }

            PhotoItem photo = images.get(i);
            if(photo.url != null)
            {
                continue;
            }

            numPhotos++;

            // Each bitmap is compressed in memory to JPEG at quality 70 and sent from a byte
            // stream.
            Bitmap photoBitmap = photo.image;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            byte[] buffer = out.toByteArray();

            // Parts are named file_1 up to file_5 in the order they were taken in this batch.
            String fileKey = String.format("file_%d", numPhotos);
            ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            if(fileKey != null)
            {
                params.put(fileKey, in, "file.jpg", "image/jpg");
            }
        }

        // The list is replaced before the request goes out, so the next round of resolveImageUrls
        // sees only what is left.
        data.put("reading_images", remainingImages);

        AccountService.signPreAuthRequest(post, false);

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONArray array)
            {
                List<String> imageUrls = null;

                try
                {
                    imageUrls =  (List<String>) ParseUtils.toList(array);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // "image_urls" is overwritten on each batch, so it holds only the latest batch's
                // paths when resolveImageUrls prefixes them.
                checkIn.getData().put("image_urls", imageUrls);
                resolveImageUrls(checkIn);

                super.onSuccess(array);
            }

            @Override
            public void onFailure(Throwable throwable, String s)
            {
                fail(checkIn);
            }
        };

        AsyncHttpClient client = new AsyncHttpClient();
        HttpParams httpParams = client.getHttpClient().getParams();
        // Photo uploads get 60-second connection-pool, socket and connect timeouts.
        ConnManagerParams.setTimeout(httpParams, 60000);
        HttpConnectionParams.setSoTimeout(httpParams, 60000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
        Context context = ConnectionState.getInstance().context;
        Header[] headers = post.getAllHeaders();
        // RequestParams builds the body: multipart when files are present, the plain parameters
        // URL-encoded otherwise (e.g. every photo had a URL). The headers AccountService.signPreAuthRequest
        // set on post go with it.
        client.post(context, url, headers, params, null, responseHandler);
    }


    /**
     * Reports failure to the check-in's listener. Each failure handler here routes through it.
     */
    public void fail(final CheckIn checkIn)
    {
        checkIn.listener.onCheckInFailed(checkIn);
    }


    /**
     * Called after an update succeeds: uploads the photos stashed by updateReading, or reports
     * success at once if there are none.
     */
    public void uploadPhotosOrProceed(CheckIn checkIn)
    {
        List<PhotoItem> images = (List<PhotoItem>) checkIn.getData().get("reading_images");

        if(images != null && images.size() > 0)
        {
            uploadPhotos(checkIn);
            return;
        }

        // nothing to upload
        checkIn.listener.onCheckInLoaded(checkIn);
    }


    public void afterSave( CheckIn checkIn )
    {
        // A save reply without a "slug" counts as a failed save, and the photos are not uploaded.
        String slug = (String) checkIn.getData().get("slug");
        if(slug == null)
        {
            checkIn.listener.onCheckInFailed(checkIn);
            return;
        }

        List<PhotoItem> photos = (List<PhotoItem>) checkIn.getData().get("reading_images");
        if(photos != null && photos.size() > 0)
        {
            uploadPhotos(checkIn);
            return;
        }

        checkIn.listener.onCheckInLoaded(checkIn);
    }


    /**
     * Photos waiting to be fetched. The list is filled by queuePhotoDownloads and drained by
     * downloadPhotos.
     */
    public LinkedList<PhotoItem> photoQueue = new LinkedList<PhotoItem>();
    /**
     * Counts download tasks that have started but not yet reported back through onPhotoLoaded.
     */
    public int pendingDownloads = 0;


    /**
     * Drops every photo's bitmap on the reading. A null checkIn skips the listener callback.
     */
    public void clearPhotoBitmaps(CheckIn checkIn, Reading reading)
    {
        Iterator<PhotoItem> itr = reading.photos.iterator();
        while(itr.hasNext())
        {
            itr.next().image = null;
        }

        if(checkIn != null)
        {
            checkIn.listener.onCheckInLoaded(checkIn);
        }
    }


    public void deleteReading(String url, final CheckIn checkIn)
    {
        // url is the reading's full address, supplied by the caller. The reply body is not read;
        // any success calls proceed.
        HttpDelete delete = new HttpDelete(url);
        AccountService.signPreAuthRequest(delete, false);

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                proceed(checkIn);
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable throwable, String s)
            {
                fail(checkIn);
            }
        };

        AsyncHttpClient client = new AsyncHttpClient();
        client.delete(ConnectionState.getInstance().context, url, delete.getAllHeaders(), responseHandler);
    }


    public void downloadPhotos(CheckIn checkIn)
    {
        // Starting at pendingDownloads keeps at most four tasks in flight. With one already
        // pending, for example, at most three more start.
        for(int i = pendingDownloads; i < 4; i++)
        {
            if(photoQueue.size() == 0)
            {
                return;
            }

            PhotoItem item = photoQueue.remove();
            if(item != null)
            {
                // The task is given this object as its listener, so finished downloads come back
                // to onPhotoLoaded.
                ImageDownloadTask task = new ImageDownloadTask(this, checkIn, item);
                // The photo's URL is the address to fetch.
                task.executeOn(ImageRequest.PARALLEL_EXECUTOR, item.url);
            }

            pendingDownloads++;
        }
    }


    public void queuePhotoDownloads(final CheckIn checkIn, final Reading reading)
    {
        // With no photos there is nothing to download, so the check-in is reported loaded right
        // away.
        if(reading.photos == null || reading.photos.size() == 0)
        {
            checkIn.listener.onCheckInLoaded(checkIn);
            return;
        }

        // queue the photos whose bitmaps are not loaded yet
        boolean queued = false;
        for(PhotoItem photo : reading.photos)
        {
            // Only photos without a bitmap are queued, and parseReadings creates every photo
            // without one.
            if(photo.image == null)
            {
                photoQueue.add(photo);
                queued = true;
            }
        }

        // Nor would any follow when every photo already holds its bitmap.
        if(!queued)
        {
            proceed(checkIn);
            return;
        }

        // Starts the first batch. onPhotoLoaded starts the rest and calls proceed once, when the
        // last download ends.
        downloadPhotos(checkIn);
    }


    public void getReadingsBetween(Date start, Date end, final CheckIn checkIn)
    {
        // The "+" stands for a space in the query string, so the server gets the same "date
        // hour:minute" form that postReading sends.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd+HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String from = sdf.format(start);
        String to = sdf.format(end);

        String url = Preferences.getInstance().getServerUrl() + "/internal_v1/users/" + Preferences.getInstance().getString("ACCOUNT_ID") + "/readings/";
        // Both bounds are inclusive, given as GMT with a "Z" suffix.
        url += "?timestamp__gte=" + from + "Z";
        url += "&timestamp__lte=" + to + "Z";

        HttpGet get = new HttpGet(url);
        AccountService.signPreAuthRequest(get, false);

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject obj)
            {
                // After loading the JSON, the data map's "objects" holds one map per reading.
                // Those maps are parsed into Reading objects and stored under "readings".
                checkIn.loadFromJson(obj);

                Map<String, Object> data = checkIn.getData();
                List<HashMap<String, Object>> objects = (List<HashMap<String, Object>>) data.get("objects");
                List<Reading> readings = parseReadings(objects);
                data.put("readings", readings);
                proceed(checkIn);
            }

            @Override
            public void onFailure(Throwable throwable, String s)
            {
                fail(checkIn);
            }
        };

        // The header is added after signing but before getAllHeaders is read, so it is still sent.
        get.addHeader(new BasicHeader("Accept", "application/json"));

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(ConnectionState.getInstance().context, url, get.getAllHeaders(), new RequestParams(), responseHandler);
    }

    /**
     * limit is the number of readings to return, and offset the number to skip.
     * Example: limit 20 with offset 40 asks for 20 readings after skipping 40.
     */
    public void getReadingsPage(int limit, int offset, final CheckIn checkIn)
    {
        String url = Preferences.getInstance().getServerUrl() + "/internal_v1/users/" + Preferences.getInstance().getString("ACCOUNT_ID") + "/readings/";
        url += "?limit=" + limit;
        url += "&offset=" + offset;

        HttpGet get = new HttpGet(url);
        AccountService.signPreAuthRequest(get, false);

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject obj)
            {
                checkIn.loadFromJson(obj);

                Map<String, Object> data = checkIn.getData();
                List<HashMap<String, Object>> objects = (List<HashMap<String, Object>>) data.get("objects");
                List<Reading> readings = parseReadings(objects);
                data.put("readings", readings);
                proceed(checkIn);
            }

            @Override
            public void onFailure(Throwable throwable, String s)
            {
                fail(checkIn);
            }
        };

        get.addHeader(new BasicHeader("Accept", "application/json"));

        AsyncHttpClient client = new AsyncHttpClient();
        HttpParams httpParams = client.getHttpClient().getParams();
        // Pages get 120-second timeouts, twice the photo upload limit.
        ConnManagerParams.setTimeout(httpParams, 120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
        client.get(ConnectionState.getInstance().context, url, get.getAllHeaders(), new RequestParams(), responseHandler);
    }


    @Override
    public void onPhotoLoaded(ImageDownloadTask task, String url, Bitmap bitmap, CheckIn checkIn, PhotoItem photo)
    {
        // The bitmap is stored on the PhotoItem itself, so the Reading that holds that item sees
        // it.
        photo.image = bitmap;

        pendingDownloads--;

        // Any queued photo triggers a refill. Only when the queue is empty and this was the last
        // pending task does proceed run, so it fires once per batch: six photos start four, refill
        // two, and finish after the sixth.
        if(photoQueue.size() > 0)
        {
            downloadPhotos(checkIn);
        }
        else if(pendingDownloads == 0)
        {
            proceed(checkIn);
        }
    }


    public void updateReading(final Reading reading, final CheckIn checkIn)
    {
        // The reading is addressed by its id, and the URL ends with "/".
        String url = Preferences.getInstance().getServerUrl() + "/internal_v1/users/" + Preferences.getInstance().getString("ACCOUNT_ID") + "/readings/" + reading.id + "/";
        HttpPut put = new HttpPut(url);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        try
        {
            // Only the timestamp, verified flag, owner flag, note and drinks are sent. Location,
            // bac_level and bac_guess stay as they are on the server.
            JSONObject obj = new JSONObject();
            obj.put("timestamp", sdf.format(reading.date) + "Z");
            obj.put("bac_level_verified", reading.verified);
            obj.put("is_mine", reading.mine);
            obj.put("note", reading.note);

            JSONArray drinks = new JSONArray();
            for(Drink drink : reading.drinks)
            {
                JSONObject drinkObj = new JSONObject();
                drinkObj.put("name", drink.name);
                drinkObj.put("calories", drink.calories);
                drinkObj.put("serving_size", drink.servingSize);
                drinks.put(drinkObj);
            }

            obj.put("drinks", drinks);

            StringEntity entity = new StringEntity(obj.toString(), "application/json", "UTF-8");
            put.setEntity(entity);

            Map<String, Object> data = checkIn.getData();
            // Photos are kept in the check-in data for uploadPhotosOrProceed, which
            // ReadingUpdateCallback calls after a successful update.
            data.put("reading_images", reading.photos);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        AccountService.signPreAuthRequest(put, false);

        ReadingUpdateCallback responseHandler = new ReadingUpdateCallback(this, checkIn);


        AsyncHttpClient client = new AsyncHttpClient();
        client.put(ConnectionState.getInstance().context, url, put.getAllHeaders(), put.getEntity(), "application/json; charset=UTF-8", responseHandler);
    }


    public static ReadingApi getInstance()
    {
        // Created on first use. There is no lock, so the first call is expected to come from one
        // thread.
        if(instance == null)
        {
            instance = new ReadingApi();
        }

        return instance;
    }


    public final List<Reading> parseReadings(List<HashMap<String, Object>> readingHashMaps)
    {
        List<Reading> readings = new ArrayList<Reading>();
        // Timestamps are parsed as GMT at second precision, after reshaping below.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        for(HashMap<String, Object> hash : readingHashMaps)
        {
            Reading reading = new Reading();

            reading.id = Integer.parseInt(hash.get("id").toString());
            reading.verified = (Boolean) hash.get("bac_level_verified");
            String s = (String) hash.get("timestamp");
            s = s.replace("T", " ");
            // A value ending "T12:30:00+00:00" becomes " 12:30:00". The "T" turns into a space and
            // the offset after "+" is dropped. A parse failure leaves date unset.
            s = s.split("\\+")[0];

            try
            {
                reading.date = inputFormat.parse(s);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            reading.bac = ((Double)hash.get("bac_level")).floatValue();
            try
            {
                // A missing "bac_guess" gives null, and unboxing it throws the caught
                // NullPointerException, so the guess becomes 0.
                reading.bacGuess = ((Double) hash.get("bac_guess")).floatValue();
            }
            catch(NullPointerException e)
            {
                reading.bacGuess = 0f;
            }
            reading.mine = (Boolean) hash.get("is_mine");

            // "location" is a [latitude, longitude] pair of doubles, narrowed here to float.
            float lat = ((Double) ((List) hash.get("location")).get(0)).floatValue();
            float lng = ((Double) ((List) hash.get("location")).get(1)).floatValue();
            reading.location = new Location("BreathApp");
            reading.location.setLatitude(lat);
            reading.location.setLongitude(lng);

            reading.note = (String) hash.get("note");
            reading.slug = (String) hash.get("slug");

            // specify that this reading is saved since it was downloaded from the server
            reading.saved = true;

            List<Drink> drinks = new ArrayList<Drink>();
            for(HashMap<String, Object> hash2 : (List<HashMap<String, Object>>) hash.get("drinks"))
            {
                String name = (String) hash2.get("name");
                int calories = (Integer) hash2.get("calories");
                float servingSize = ((Double)hash2.get("serving_size")).floatValue();
                drinks.add(new Drink(name, 0, servingSize, calories));
            }

            reading.drinks = drinks;

            ArrayList<PhotoItem> photoItems = null;
            List<String> photoUrls = (List<String>) hash.get("photos");
            // Server photo paths get the server URL prefixed and no bitmap, so queuePhotoDownloads
            // fetches them. With no photos, reading.photos keeps whatever Reading gives it.
            if(photoUrls != null && photoUrls.size() > 0)
            {
                reading.photos = photoItems = new ArrayList<PhotoItem>();
                for(String urlString : photoUrls)
                {
                    urlString = Preferences.getInstance().getServerUrl() + urlString;
                    photoItems.add(new PhotoItem(urlString, null));
                }
            }

            readings.add(reading);
        }

        return readings;
    }
}
