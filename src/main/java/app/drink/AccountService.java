package app.drink;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The account calls on the app's server (log in, retrieve by email, create or update, cloud storage
 * on and off) and the auth header that every server call carries.
 *
 * Each call answers through checkIn.listener. On success the JSON reply is merged into the check-in
 * data, keeping the keys the caller put there (CLOUD_STORAGE, API), then onCheckInLoaded runs. On
 * failure the HTTP status goes into the data as an Integer under "http_status_code" (404 when no
 * answer came), then onCheckInFailed runs.
 *
 * The server answers log-in and account creation with an "api_key". It is kept in the preference
 * API_KEY and sent as "Authorization: ApiKey <key>"; turning cloud storage off drops it.
 */
public class AccountService {
    public static AccountService instance;

    public static AccountService getInstance() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    /**
     * Adds the auth header of the stored account. The flag is false at every call and is not read.
     */
    public static void signPreAuthRequest(HttpRequestBase request, boolean flag) {
        String apiKey = Preferences.getInstance().getString("API_KEY");
        if (apiKey != null) {
            request.addHeader("Authorization", "ApiKey " + apiKey);
        }
    }

    /**
     * The reply lists the account under "objects", as LoginActivity reads it.
     */
    public void login(String username, String password, CheckIn checkIn) {
        JSONObject body = new JSONObject();
        put(body, "username", username);
        put(body, "password", password);
        send("POST", "/internal_v1/login/", body, checkIn, false);
    }

    public void retrieveAccount(String email, CheckIn checkIn) {
        JSONObject body = new JSONObject();
        put(body, "email", email);
        send("POST", "/internal_v1/users/retrieve/", body, checkIn, false);
    }

    /**
     * Updates the stored account, or creates one when there is none yet. Null arguments are left
     * out of the request, so the server keeps those fields. A taken username answers 409.
     */
    public void updateAccount(String username, String password, String email, boolean allowsCloud,
                              boolean allowsApi, CheckIn checkIn) {
        JSONObject body = new JSONObject();
        put(body, "username", username);
        put(body, "password", password);
        put(body, "email", email);
        put(body, "allows_cloud", allowsCloud);
        put(body, "allows_api", allowsApi);
        sendToAccount(body, checkIn, false);
    }

    /**
     * Turns cloud storage on: for the stored account, or for a new anonymous one when there is none.
     * The reply carries the account's "username" and "resource_uri".
     */
    public void requestStorage(boolean allowsApi, CheckIn checkIn) {
        JSONObject body = new JSONObject();
        put(body, "allows_cloud", true);
        put(body, "allows_api", allowsApi);
        sendToAccount(body, checkIn, false);
    }

    /**
     * Turns cloud storage off for the stored account (the caller sets CLOUD_STORAGE false). On
     * success the key is dropped, as the caller drops the account's preferences.
     */
    public void turnOffStorage(CheckIn checkIn) {
        JSONObject body = new JSONObject();
        put(body, "allows_cloud", false);
        sendToAccount(body, checkIn, true);
    }

    private void sendToAccount(JSONObject body, CheckIn checkIn, boolean signsOut) {
        String accountId = Preferences.getInstance().getString("ACCOUNT_ID");
        if (accountId == null) {
            send("POST", "/internal_v1/users/", body, checkIn, signsOut);
        } else {
            send("PUT", "/internal_v1/users/" + accountId + "/", body, checkIn, signsOut);
        }
    }

    private static void put(JSONObject body, String key, Object value) {
        try {
            body.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void send(String method, String path, JSONObject body, final CheckIn checkIn, final boolean signsOut) {
        String url = Preferences.getInstance().getServerUrl() + path;

        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                checkIn.loadFromJson(obj);
                if (signsOut) {
                    Preferences.getInstance().removeKey("API_KEY");
                } else {
                    keepApiKey(obj);
                }
                checkIn.listener.onCheckInLoaded(checkIn);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                failed(checkIn, error);
            }

            @Override
            public void onFailure(Throwable error, JSONObject obj) {
                failed(checkIn, error);
            }

            @Override
            public void onFailure(Throwable error, JSONArray array) {
                failed(checkIn, error);
            }
        };

        ByteArrayEntity entity = new ByteArrayEntity(body.toString().getBytes(StandardCharsets.UTF_8));

        // The request only collects the headers; loopj sends its own.
        HttpRequestBase request = new HttpPost(url);
        signPreAuthRequest(request, false);

        AsyncHttpClient client = new AsyncHttpClient();
        if (method.equals("PUT")) {
            client.put(ConnectionState.getInstance().context, url, request.getAllHeaders(), entity, "application/json", handler);
        } else {
            client.post(ConnectionState.getInstance().context, url, request.getAllHeaders(), entity, "application/json", handler);
        }
    }

    /**
     * The key sits in the account object: at the top of the reply, or first under "objects".
     */
    private static void keepApiKey(JSONObject obj) {
        JSONArray objects = obj.optJSONArray("objects");
        JSONObject account = objects != null ? objects.optJSONObject(0) : obj;
        String apiKey = account != null ? account.optString("api_key", null) : null;
        if (apiKey != null) {
            Preferences.getInstance().setString("API_KEY", apiKey);
        }
    }

    /**
     * A reply with a status carries it; anything else (no connection, an unreadable reply) counts
     * as 404, which the screens show as a network failure.
     */
    private static void failed(CheckIn checkIn, Throwable error) {
        int status = 404;
        if (error instanceof HttpResponseException) {
            status = ((HttpResponseException) error).getStatusCode();
        }
        checkIn.getData().put("http_status_code", status);
        checkIn.listener.onCheckInFailed(checkIn);
    }
}
