// Stand-in for the async-http library's cookie store: cookies are held in memory and kept in
// SharedPreferences, so they outlive the process until they expire or are cleared.
package com.loopj.android.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

public class PersistentCookieStore implements CookieStore {
    private static final String PREFS_NAME = "CookiePrefsFile";
    private static final String KEY_COOKIES = "cookies";

    private final BasicCookieStore store = new BasicCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            JSONArray saved = new JSONArray(prefs.getString(KEY_COOKIES, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject o = saved.getJSONObject(i);
                BasicClientCookie cookie = new BasicClientCookie(o.getString("name"), o.optString("value", null));
                cookie.setDomain(o.optString("domain", null));
                cookie.setPath(o.optString("path", null));
                cookie.setVersion(o.optInt("version"));
                cookie.setSecure(o.optBoolean("secure"));
                if (o.has("expiry")) {
                    cookie.setExpiryDate(new Date(o.getLong("expiry")));
                }
                // BasicCookieStore drops a cookie that has expired meanwhile.
                store.addCookie(cookie);
            }
        } catch (JSONException e) {
            // An unreadable saved set starts empty.
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        store.addCookie(cookie);
        save();
    }

    @Override
    public List<Cookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = store.clearExpired(date);
        if (removed) {
            save();
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        store.clear();
        save();
    }

    private void save() {
        JSONArray cookies = new JSONArray();
        try {
            for (Cookie c : store.getCookies()) {
                // This stub keeps no cookie comment, unlike the library's serialized form.
                JSONObject o = new JSONObject().put("name", c.getName()).put("value", c.getValue())
                        .put("domain", c.getDomain()).put("path", c.getPath())
                        .put("version", c.getVersion()).put("secure", c.isSecure());
                if (c.getExpiryDate() != null) {
                    o.put("expiry", c.getExpiryDate().getTime());
                }
                cookies.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // This stub stores one JSON array under one key, while the library stores each cookie
        // serialized under its own key, so neither can read the other's saved data.
        prefs.edit().putString(KEY_COOKIES, cookies.toString()).apply();
    }
}
