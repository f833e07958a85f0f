/*
 * Reads and writes app settings in the default SharedPreferences of the context held by
 * ConnectionState, which must be set before any method here runs. Writes go through an editor and
 * commit, so a later read sees the new value. Reads go through getAll, so a missing key yields
 * false or null rather than an error.
 */
package app.drink;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renbetec.renbetec_mobile.R;

import java.util.Map;

public class Preferences
{
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    public static Preferences instance;


    public boolean hasKey(String key)
    {
        // The preferences are looked up again on every call rather than cached, so each method
        // depends only on ConnectionState's current context.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ConnectionState.getInstance().context);
        return prefs.contains(key);
    }


    public void removeKey(String key)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ConnectionState.getInstance().context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        // commit writes synchronously before returning, so hasKey and the getters see the removal
        // right away.
        editor.commit();
    }


    public boolean getBoolean(String key)
    {
        boolean b = false;
        try
        {
            Map<String, ?> allEntries = PreferenceManager.getDefaultSharedPreferences(ConnectionState.getInstance().context).getAll();
            // A missing key gives null, and unboxing it throws the NullPointerException caught
            // below, so the result stays false. A stored value that is not a Boolean throws
            // ClassCastException, which is not caught.
            b = (Boolean) allEntries.get(key);
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        return b;
    }

    public String getString(String key)
    {
        String s = null;
        try
        {
            Map<String, ?> allEntries = PreferenceManager.getDefaultSharedPreferences(ConnectionState.getInstance().context).getAll();
            // A missing key gives null. A stored non-String value throws ClassCastException, which
            // propagates to the caller.
            s = (String) allEntries.get(key);
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        return s;
    }

    public void setBoolean(String key, boolean val)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ConnectionState.getInstance().context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public void setString(String key, String val)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ConnectionState.getInstance().context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.commit();
    }


    /**
     * The base URL of the app's server, e.g. "http://127.0.0.1:8765": the SERVER_URL preference
     * when it is set, else the string resource server_url.
     */
    public String getServerUrl()
    {
        String url = getString("SERVER_URL");
        return url != null ? url : ConnectionState.getInstance().context.getString(R.string.server_url);
    }


    public static Preferences getInstance()
    {
        // No lock guards this check, so it relies on being called from one thread at a time.
        if(instance == null)
        {
            instance = new Preferences();
        }
        return instance;
    }
}
