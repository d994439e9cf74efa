/*
 * Robolectric tests of the login path: LoginActivity's buttons, the URL handling of the
 * LoginWithFB web view, and the cookie rule in FBhelper. Session cookies are planted in the
 * platform CookieManager for the Instagram origin before LoginWithFB starts, and a page load is
 * then simulated by calling its WebViewClient directly. Results are read back through Helper's
 * preferences and the next started activity. The session test then clears InstaProcess's memory to
 * show that a new LoginActivity resumes from preferences alone and that UserList can load the
 * tray.
 */
package com.torletor.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.InstagramStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String INSTAGRAM = "https://www.instagram.com";

    @Before
    public void startStandIn() throws Exception {
        // Called before each test so that requests made during the test, such as UserList's tray
        // load, get answers.
        InstagramStandIn.startOnce();
    }

    private static String opened(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous call.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void freshInstallShowsButtonsThatOpenWebLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh install has no stored session, so LoginActivity stays on screen and starts
        // nothing.
        assertNull(opened(login));
        login.txtLogin.performClick();
        assertEquals(LoginWithFB.class.getName(), opened(login));

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.txtLoginFb.performClick();
        assertEquals(LoginWithFB.class.getName(), opened(login));
    }

    @Test
    public void webLoginKeepsSessionAndNextStartGoesToStories() throws Exception {
        // Each setCookie call adds one cookie, so the cookie string for the origin ends up holding
        // all three session values.
        CookieManager.getInstance().setCookie(INSTAGRAM, "csrftoken=token1");
        CookieManager.getInstance().setCookie(INSTAGRAM, "ds_user_id=42");
        CookieManager.getInstance().setCookie(INSTAGRAM, "sessionid=session1");
        LoginWithFB web = Robolectric.buildActivity(LoginWithFB.class).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        // Loading the site root while a whole session is present is what makes LoginWithFB store
        // the session and open UserList.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, INSTAGRAM + "/");

        assertEquals(UserList.class.getName(), opened(web));
        // "value" set to "true" is the stored logged-in flag; the other keys are the ones setCsrf
        // and extractAndSetCookies write.
        assertEquals("true", Helper.getStringPreference(web, "value"));
        assertEquals("token1", Helper.getStringPreference(web, "csrf"));
        assertEquals("42", Helper.getStringPreference(web, "userid"));
        assertEquals("session1", Helper.getStringPreference(web, "sessionid"));

        // a new start, the session only in the preferences
        InstaProcess.setCookies(null);
        InstaProcess.setSessionId(null);
        InstaProcess.setDs_user_id(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserList.class.getName(), next.getComponent().getClassName());
        // LoginActivity finishes itself after routing, so going back does not return to the login
        // screen.
        assertTrue(login.isFinishing());

        UserList stories = Robolectric.buildActivity(UserList.class, next).setup().get();
        // The tray arrives asynchronously, so the test waits for the adapter; the names must keep
        // the tray's order.
        Host.until(() -> stories.listUsers.getAdapter() != null);
        assertEquals("alice", stories.listUsers.getAdapter().getItem(0));
        assertEquals("bob", stories.listUsers.getAdapter().getItem(1));
    }

    @Test
    public void webLoginStaysWithoutAWholeSessionAndRoutesStoreAndFacebookLinks() {
        CookieManager.getInstance().setCookie(INSTAGRAM, "csrftoken=token1");
        ActivityController<LoginWithFB> controller = Robolectric.buildActivity(LoginWithFB.class).setup();
        LoginWithFB web = controller.get();
        WebView webView = web.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // With only csrftoken set, the session check fails, so an in-site page just loads in
        // place: nothing starts, the activity stays, and no logged-in flag is stored.
        client.shouldOverrideUrlLoading(webView, INSTAGRAM + "/accounts/login/");
        assertNull(opened(web));
        assertFalse(web.isFinishing());
        assertEquals("", Helper.getStringPreference(web, "value"));

        client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.instagram.android&hl=en");
        Intent market = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.instagram.android", market.getDataString());

        // Returning true means the web view does not load the Facebook page itself; the Instagram
        // login page is loaded in its place.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.facebook.com/v2.2/dialog/oauth?channel=x"));
        assertEquals(INSTAGRAM + "/accounts/login/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void sessionCookieRuleNeedsAllThreeValues() {
        FBhelper helper = App.getApp().getHelper();
        assertFalse(helper.validateCookies(null));
        assertFalse(helper.validateCookies("csrftoken=a; ds_user_id=1"));
        // An empty ds_user_id fails just as a missing one does, and extra cookies such as mid do
        // not matter.
        assertFalse(helper.validateCookies("csrftoken=a; ds_user_id=; sessionid=s"));
        assertTrue(helper.validateCookies("mid=x; csrftoken=a; ds_user_id=1; sessionid=s"));
    }
}
