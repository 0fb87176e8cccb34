/*
 * Robolectric tests that drive the screens through their real listeners: the splash delay, the
 * navigation drawer's targets, the quit dialog from both the login and main screens, the help list
 * and the login button. Each test builds an activity with setupActivity and acts on a view. It
 * then runs pending main-looper work with idle and reads either the next started intent or the
 * finishing flag.
 */
package com.app.dominhni.videodownloaderforfacebook;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    @Test
    public void splashOpensMainActivityAfterFourSeconds() throws Exception {
        // setupActivity takes the activity through create, start and resume before returning.
        ActivitySplash splash = Robolectric.setupActivity(ActivitySplash.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Running all due looper work right after start must not yet start any activity, which
        // shows that the switch is delayed.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Waits 4.3 seconds, just past the four seconds in the test's name, before running the
        // looper again.
        Thread.sleep(4300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Besides starting MainActivity, the splash must finish, so back does not return to it.
        assertTrue(splash.isFinishing());
    }

    /**
     * Triggers the drawer entry with the given menu id and returns the intent it started, or null
     * when it started none.
     */
    private Intent selectDrawerItem(MainActivity main, int id) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(id, 0);
        // getNextStartedActivity removes the intent it returns, so each call reports only what the
        // latest selection started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(DownloadedVideo.class.getName(), selectDrawerItem(main, R.id.download_video).getComponent().getClassName());
        assertEquals(FavouriteVideo.class.getName(), selectDrawerItem(main, R.id.favourite_video).getComponent().getClassName());
        assertEquals(Help.class.getName(), selectDrawerItem(main, R.id.help).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), selectDrawerItem(main, R.id.home).getComponent().getClassName());
        // While activity checks are off, any intent counts as startable, so the update entry opens
        // the market: link.
        assertEquals("market://details?id=" + main.getPackageName(), selectDrawerItem(main, R.id.check_update).getDataString());

        // checkActivities(true) makes startActivity throw for an intent that no known activity can
        // handle. With only an http browser registered, the update entry must fall back to the
        // store's web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A made-up component; only the http intent filter attached to it below matters.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertEquals("http://play.google.com/store/apps/details?id=" + main.getPackageName(),
                selectDrawerItem(main, R.id.check_update).getDataString());

        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        // 4242 is an id no real drawer entry uses, so the selection handler takes its other-id
        // case, which must show the toast checked next.
        navigation.getMenu().add(0, 4242, 0, "Unknown");
        navigation.getMenu().performIdentifierAction(4242, 0);
        assertEquals("Somethings Wrong", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes the dialog shown last and checks, by its two button labels, that it is the quit
     * dialog, so each caller presses a button on the right dialog.
     */
    private AlertDialog latestQuitDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("QUIT", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("RATE APP", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    @Test
    public void quitDialogQuitsOrOpensTheStorePage() {
        DangNhap login = Robolectric.setupActivity(DangNhap.class);
        login.onBackPressed();
        // The negative button, RATE APP, must open the store page. idle runs any work the click
        // left on the main looper before the intent is read.
        latestQuitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + login.getPackageName(), shadowOf(login).getNextStartedActivity().getDataString());
        // Back is pressed again because the first dialog closed on the click. This time QUIT must
        // finish the login screen.
        login.onBackPressed();
        latestQuitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // On the main screen, back arrives as a key event. The browser has no history yet, so
        // BrowserFragment.handleBackPress returns true and the quit dialog appears at once.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        latestQuitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void helpShowsUpArrowAndFiveIconRows() {
        Help help = Robolectric.setupActivity(Help.class);
        // DISPLAY_HOME_AS_UP is one bit of the action bar's display options; masking it shows
        // whether the up arrow is on.
        assertTrue((help.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        RecyclerView list = (RecyclerView) help.findViewById(R.id.help_recyclerview);
        // Five rows. The first row's text is the download description and its icon is a drawable,
        // one IntPair of ids per row.
        assertEquals(5, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals(help.getString(R.string.download_desc), ((TextView) row.itemView.findViewById(R.id.rowText)).getText().toString());
        assertNotNull(((ImageView) row.itemView.findViewById(R.id.rowIcon)).getDrawable());
        // android.R.id.home is the up arrow's menu id; selecting it must finish Help.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    @Test
    public void loginButtonOpensMainActivity() {
        Activity login = Robolectric.setupActivity(DangNhap.class);
        // The click must start MainActivity; the looper is idled before the started intent is
        // read.
        login.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
