/*
 * Keeps server base addresses and login-option flags in a private SharedPreferences file and
 * builds request URLs from them. It is a lazily created singleton, and init must run before any
 * other method, because every getter and setter uses the preferences that init opens. init also
 * picks the built-in master URL from the public-cloud setting in Params. A stored master URI
 * overrides that built-in URL, and the URI setters strip one trailing slash so that appending a
 * path or "/v2" gives a single separator.
 */
package com.zalsatec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.HTTP_REQUEST_CHOICE;
import com.zalsatec.util.tools.Params;
import com.torlazo.zalsatec.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynamicURI {

    private static final String VERSION = "/v2";
    private static final String PREFERENCES_NAME = "dynamic_url";
    private static final String KEY_MASTER_BASE_URI = "master_base_uri";
    private static final String KEY_CONTENT_BASE_URI = "content_base_uri";

    private static final String KEY_ENABLE_ENTERPRISE_AUTH = "enable_enterprise_auth";
    private static final String KEY_ENABLE_DEFAULT_BOX_AUTH = "enable_default_box_auth";
    private static final String KEY_ENTERPRISE_AUTH_URI = "enterprise_auth_uri";
    /**
     * Fallback master URL, set by init and used only when no master URI is stored.
     */
    private static String MASTER_BASE_URL = "";

    private SharedPreferences mPrefes;

    private DynamicURI() {
    }

    public static DynamicURI getInstance() {
        return Holder.instance;
    }

    public void init(Context context) {
        mPrefes = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (Params.getInstance().isLoginPublicCloud()) {
            MASTER_BASE_URL = "https://box.example";
        } else {
            MASTER_BASE_URL = AppContext.getInstance().getResources().getString(R.string.app_custom_url);
        }
    }

    public boolean enableDefaultBoxAuth() {
        // Defaults to true when never set or after clear, while the enterprise flag defaults to
        // false.
        return mPrefes.getBoolean(KEY_ENABLE_DEFAULT_BOX_AUTH, true);
    }

    public void setEnableDefaultBoxAuth(boolean enable) {
        SharedPreferences.Editor edit = mPrefes.edit();
        edit.putBoolean(KEY_ENABLE_DEFAULT_BOX_AUTH, enable);
        // commit writes synchronously on the calling thread.
        edit.commit();
    }

    public boolean enableEnterpriseAuth() {
        return mPrefes.getBoolean(KEY_ENABLE_ENTERPRISE_AUTH, false);
    }

    public void setEnableEnterpriseAuth(boolean enable) {
        SharedPreferences.Editor edit = mPrefes.edit();
        edit.putBoolean(KEY_ENABLE_ENTERPRISE_AUTH, enable);
        edit.commit();
    }

    public String getUpgradeURI() {
        return getMasterURI().concat("/client/android/bin/LenovoBox.xml");
    }

    public String getEnterpriseAuthURI() {
        return mPrefes.getString(KEY_ENTERPRISE_AUTH_URI, "");
    }

    public String getEnterpriseAuthURIFull() {
        String authURI = mPrefes.getString(KEY_ENTERPRISE_AUTH_URI, "");
        // With no stored address, the result starts directly with the request key and the query
        // string.
        return authURI.concat(HTTP_REQUEST_CHOICE.ENTAUTH.getRequestKey() + "?source=android&language=zh");
    }

    public void setEnterpriseAuthURI(String uri) {
        if (uri.endsWith("/"))
            uri = uri.substring(0, uri.length() - 1);

        SharedPreferences.Editor edit = mPrefes.edit();
        edit.putString(KEY_ENTERPRISE_AUTH_URI, uri);
        edit.commit();
    }

    public String getMasterURI() {
        return mPrefes.getString(KEY_MASTER_BASE_URI, MASTER_BASE_URL);
    }


    /**
     * 包含当前版本号
     */
    public String getMasterURIForVersion() {
        return mPrefes.getString(KEY_MASTER_BASE_URI, MASTER_BASE_URL).concat(VERSION);
    }

    public void setMasterURI(String uri) {
        if (uri.endsWith("/"))
            uri = uri.substring(0, uri.length() - 1);

        SharedPreferences.Editor edit = mPrefes.edit();
        edit.putString(KEY_MASTER_BASE_URI, uri);
        edit.commit();
    }

    public void setContentURI(String isSsl, String serverHost) {
        if (TextUtils.isEmpty(isSsl) || TextUtils.isEmpty(serverHost))
            return;

        SharedPreferences.Editor edit = mPrefes.edit();
        // Both parts are joined exactly as given, so isSsl must carry the scheme text and
        // serverHost the host; an empty or null part leaves the stored value unchanged.
        edit.putString(KEY_CONTENT_BASE_URI, isSsl + serverHost);
        edit.commit();
    }

    public String getContentURI() {
        return mPrefes.getString(KEY_CONTENT_BASE_URI, "");
    }

    public String getContentURIForVersion() {
        return mPrefes.getString(KEY_CONTENT_BASE_URI, "").concat(VERSION);
    }

    /**
     * Matches only a scheme, a host, an optional port and an optional final slash; any path makes
     * the match fail.
     */
    final static Pattern sDomainPattern = Pattern.compile("^https?://([0-9a-zA-Z_\\.~\\-]+)(:\\d+)?/?$");

    public String getMasterDomain() {
        String url = getMasterURI();
        Matcher matcher = sDomainPattern.matcher(url);
        if (matcher.matches()) {
            return matcher.group(1);
        }

        return "";
    }

    public void clear() {
        SharedPreferences.Editor edit = mPrefes.edit();
        // Removes every key, so the auth flags fall back to their defaults and the master URI
        // falls back to MASTER_BASE_URL.
        edit.clear();
        edit.commit();
    }

    /**
     * The instance is created when getInstance first touches Holder, with the thread safety of
     * class initialization.
     */
    private static class Holder {
        private static DynamicURI instance = new DynamicURI();
    }
}
