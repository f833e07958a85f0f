/*
 * Handles the server's reply to a reading update: on success it copies the returned fields into
 * the check-in, then hands off to the photo upload, and on failure it reports through
 * ReadingApi.fail.
 */
package app.drink;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback to handle the case of a successful reading update
 */
public class ReadingUpdateCallback extends JsonHttpResponseHandler
{
    public final ReadingApi readingApi;
    public final CheckIn checkIn;


    public ReadingUpdateCallback( ReadingApi readingApi, CheckIn checkIn)
    {
        this.readingApi = readingApi;
        this.checkIn = checkIn;
    }


    @Override
    public void onSuccess(JSONObject obj)
    {
        try 
        {
            // A JSON null bac_guess is replaced with 0 before putSupportedFields copies the
            // fields. If the key is absent, get throws a JSONException, which is caught and leaves
            // obj unchanged.
            if(obj.get("bac_guess") == JSONObject.NULL)
            {
                try 
                {
                    obj.remove("bac_guess");
                    obj.put("bac_guess", 0);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        checkIn.putSupportedFields(obj);
        readingApi.uploadPhotosOrProceed(checkIn);
    }


    @Override
    public void onFailure(Throwable throwable, String s)
    {
        readingApi.fail(checkIn);
    }
}
