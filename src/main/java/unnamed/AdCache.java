/*
 * Keeps two lists of main-page ads as JSON strings in the app's default SharedPreferences, one
 * under "ad_cache" and one under "ad_cache_read", with a matching get/save pair for each key.
 * getInstance creates the single object lazily, and its constructor reads preferences through
 * MyApplication.getInstance(), so the application object must already exist on first use. Save
 * methods serialise with Gson; get methods rebuild the list and return null when nothing has been
 * stored under that key.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.MainPageAd;

import java.util.List;

public class AdCache {
    private static AdCache instance;
    private SharedPreferences prefs;
    private Gson gson;

    private AdCache() {
        prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        gson = new Gson();
    }

    public static AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    public List<MainPageAd> getCachedAds() {
        String json = prefs.getString("ad_cache", null);
        if (json != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // MainPageAd objects rather than generic maps.
            return gson.fromJson(json, new TypeToken<List<MainPageAd>>(){}.getType());
        }
        return null;
    }

    public void saveCachedAds(List<MainPageAd> ads) {
        String json = gson.toJson(ads);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getCachedAds already sees the new list.
        prefs.edit().putString("ad_cache", json).apply();
    }

    public List<MainPageAd> getCachedReadAds() {
        String json = prefs.getString("ad_cache_read", null);
        if (json != null) {
            return gson.fromJson(json, new TypeToken<List<MainPageAd>>(){}.getType());
        }
        return null;
    }

    public void saveCachedReadAds(List<MainPageAd> ads) {
        String json = gson.toJson(ads);
        prefs.edit().putString("ad_cache_read", json).apply();
    }
}
