/*
 * Checks BrowserFragment as hosted in MainActivity. It covers the first page loaded and the
 * JavaScript setting, which links are handed to PlayerActivity, and what logout does with and
 * without a network. It also covers how the back key walks history before asking to quit. Each
 * test starts a fresh MainActivity and inspects the fragment's WebView through its Robolectric
 * shadow.
 */
package com.app.dominhni.videodownloaderforfacebook;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
    /**
     * Must equal BrowserFragment.homeUrl. That field is package-private in another package, so
     * this test keeps its own copy.
     */
    private static final String home = "https://m.facebook.com/";
    private MainActivity main;
    private WebView browser;

    @Before
    public void startMainActivity() {
        main = Robolectric.setupActivity(MainActivity.class);
        // The fragment's layout root is the WebView itself, found here by its id.
        browser = (WebView) main.findViewById(R.id.webview);
    }

    @Test
    public void homeLoadsTheMobileSiteWithJavaScript() {
        // reloadIfOnline runs in onCreateView, and the test environment reports a connected
        // network, so home is already loaded.
        assertEquals(home, shadowOf(browser).getLastLoadedUrl());
        assertTrue(browser.getSettings().getJavaScriptEnabled());
    }

    /**
     * Calls the installed client's shouldOverrideUrlLoading directly. It checks that the return
     * value matches whether an activity was started: true with an intent, false with none. It
     * returns that intent or null.
     */
    private Intent follow(String url) {
        boolean handled = shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, url);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(started != null, handled);
        return started;
    }

    @Test
    public void videoLinksOpenThePlayerAndOtherLinksStay() {
        // A direct link: .mp4 appears in the URL, and the whole URL, query included, becomes the
        // url extra.
        Intent direct = follow("https://video.example.com/v/clip.mp4?token=1");
        assertEquals(PlayerActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals(1, direct.getIntExtra("Fragment_name", 0));
        assertEquals("https://video.example.com/v/clip.mp4?token=1", direct.getStringExtra("url"));

        Intent redirect = follow("https://m.facebook.com/video_redirect/?src=https%3A%2F%2Fvideo.example.com%2Fother.mp4%3Fa%3D1");
        assertEquals(1, redirect.getIntExtra("Fragment_name", 0));
        assertEquals("https://video.example.com/other.mp4?a=1", redirect.getStringExtra("url"));

        // No .mp4 and no src parameter, so the WebView keeps the link.
        assertNull(follow("https://m.facebook.com/home.php"));
        // A mailto: Uri is opaque, so videoUrl skips the src lookup. With no .mp4 in the text, the
        // link stays in the WebView.
        assertNull(follow("mailto:someone@example.com"));
    }

    @Test
    public void logoutClearsTheSessionAndReloadsHome() {
        // Sets a cookie and moves off the home page, so the effects of logout can be seen.
        CookieManager.getInstance().setCookie(home, "c_user=1");
        browser.loadUrl("https://m.facebook.com/profile.php");
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        // Logout must remove the cookie, clear both cache and history, and then load home again.
        assertNull(CookieManager.getInstance().getCookie(home));
        ShadowWebView shadow = shadowOf(browser);
        assertTrue(shadow.wasClearCacheCalled() && shadow.wasClearHistoryCalled());
        assertEquals(home, shadow.getLastLoadedUrl());

        // With no active network, reloadIfOnline shows the no-connection toast and loads nothing,
        // so the profile page stays the last loaded URL.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        browser.loadUrl("https://m.facebook.com/profile.php");
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("https://m.facebook.com/profile.php", shadow.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackThenAsksToQuit() {
        // Two history entries make canGoBack true, so the first back press calls goBack once and
        // shows no dialog.
        shadowOf(browser).pushEntryToHistory(home);
        shadowOf(browser).pushEntryToHistory("https://m.facebook.com/profile.php");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();

        // After the one step back there is no earlier page. This press opens the quit dialog, and
        // the activity keeps running until the dialog is answered.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
    }
}
