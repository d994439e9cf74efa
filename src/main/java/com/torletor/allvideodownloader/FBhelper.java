/*
 * Readies the platform cookie store for a web login and checks a cookie string for a whole
 * Instagram session, leaving the parsing of each cookie to InstaProcess.cookieValue.
 */
package com.torletor.allvideodownloader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Cookie side of the web login: readies the WebView's cookie store and tells whether a cookie
 * string holds an Instagram session.
 */
public class FBhelper {
    public FBhelper(Context context) {
    }

    public void createCookieManager(Activity activity) {
        // CookieSyncManager must be created before it can be used on older Android releases;
        // setAcceptCookie lets the WebView keep the cookies the login page sets.
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * True only when sessionid, ds_user_id and csrftoken are all present and non-empty.
     */
    public boolean validateCookies(String cookies) {
        // A null string, a missing name and an empty value such as "ds_user_id=" each fail the
        // check, so "csrftoken=a; ds_user_id=1" is rejected for lacking sessionid.
        return !TextUtils.isEmpty(InstaProcess.cookieValue(cookies, "sessionid"))
                && !TextUtils.isEmpty(InstaProcess.cookieValue(cookies, "ds_user_id"))
                && !TextUtils.isEmpty(InstaProcess.cookieValue(cookies, "csrftoken"));
    }
}
