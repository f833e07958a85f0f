/*
 * Fetches histogram data from the app server into a CheckIn and reports the outcome through that
 * CheckIn's listener. Each fetch method builds its own URL, signs an HttpGet through
 * AccountService, adds a JSON Accept header, and sends an asynchronous GET carrying that request's
 * headers. A successful response is loaded into the CheckIn with loadFromJson and then passed to
 * onHistogramLoaded, while an HTTP failure goes straight to onHistogramFailed. The HttpGet is
 * never executed itself; it only carries the signed headers that AsyncHttpClient sends.
 */
package app.api.histogram;

import app.drink.AccountService;
import app.drink.CheckIn;
import app.drink.ConnectionState;
import app.drink.Preferences;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import util.text.AppLog;

import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class HistogramRepository {
    /**
     * Shared instance, created on the first getInstance call and returned on each later call.
     */
    public static HistogramRepository instance;

    public static HistogramRepository getInstance(){
        if(instance == null){
            instance = new HistogramRepository();
        }
        return instance;
    }

    /**
     * Copies the "bins" list into "histogram" in the same map, then reports success. If "bins" is
     * missing or not a List, the trace is printed and the failure is reported.
     */
    public void onHistogramLoaded(CheckIn checkIn){
        // Any exception here ends in onHistogramFailed, including one thrown by the listener's own
        // onCheckInLoaded, so a listener can get both a loaded and a failed call for the same
        // CheckIn.
        try {
            List bins = (List) checkIn.getData().get("bins");

            checkIn.getData().put("histogram", bins);

            // The copy runs before the listener is notified, so the listener already sees the
            // "histogram" entry.
            checkIn.listener.onCheckInLoaded(checkIn);
        }catch (Exception e){
            e.printStackTrace();
            onHistogramFailed(checkIn);
        }
    }

    public void onHistogramFailed(CheckIn checkIn){
        checkIn.listener.onCheckInFailed(checkIn);
    }

    public void fetchHistogram(final CheckIn checkIn){

        String url = Preferences.getInstance().getServerUrl() + "/internal_v1/users/histogram/?format=json";
        // Built only to be signed and to collect headers; the URL is passed to the client
        // separately.
        HttpGet get = new HttpGet(url);

        AccountService.signPreAuthRequest(get, false);
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                checkIn.loadFromJson(obj);

                onHistogramLoaded(checkIn);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onHistogramFailed(checkIn);
            }
        };

        get.addHeader(new BasicHeader("Accept", "application/json"));

        AsyncHttpClient client = new AsyncHttpClient();

        // Headers come from the signed HttpGet, and RequestParams is empty because the query is
        // already part of the URL.
        client.get(ConnectionState.getInstance().context, url, get.getAllHeaders(), new RequestParams(), handler);
    }

    public void fetchHistogramForDay(int day, final CheckIn checkIn){
        // For day 3 the query part is "?day=3"; unlike fetchHistogram, no format parameter is
        // added here.
        String url = AppLog.join(Preferences.getInstance().getServerUrl() + "/internal_v1/users/histogram/", String.format("?day=%d", (day)));
        HttpGet get = new HttpGet(url);

        AccountService.signPreAuthRequest(get, false);
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                checkIn.loadFromJson(obj);

                onHistogramLoaded(checkIn);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onHistogramFailed(checkIn);
            }
        };

        get.addHeader(new BasicHeader("Accept", "application/json"));

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(ConnectionState.getInstance().context, url, get.getAllHeaders(), new RequestParams(), handler);
    }

    public void fetchUserHistogram(boolean isOthers, final CheckIn checkIn){
        String isMine = "";
        // isOthers true sends is_mine=false, and isOthers false sends is_mine=true.
        if (isOthers) {
            isMine = "?is_mine=false";
        } else {
            isMine = "?is_mine=true";
        }

        String apiUrl = Preferences.getInstance().getServerUrl() + "/internal_v1/users/";
        // The path uses the account id stored under the ACCOUNT_ID preference, giving
        // ".../internal_v1/users/<id>/histogram".
        String url = AppLog.builder(apiUrl).append(Preferences.getInstance().getString("ACCOUNT_ID")).append("/histogram").toString();
        url = AppLog.builder(url).append(isMine).toString();

        // format=json is joined with "&" because the is_mine part has already opened the query
        // string.
        String format = AppLog.join(url, "&format=json");

        HttpGet get = new HttpGet(format);

        AccountService.signPreAuthRequest(get, false);
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                checkIn.loadFromJson(obj);

                onHistogramLoaded(checkIn);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onHistogramFailed(checkIn);
            }
        };

        get.addHeader(new BasicHeader("Accept", "application/json"));

        AsyncHttpClient client = new AsyncHttpClient();

        // The request goes to the full URL that includes format, not the shorter url built above.
        client.get(ConnectionState.getInstance().context, format, get.getAllHeaders(), new RequestParams(), handler);
    }

}
