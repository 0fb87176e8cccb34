/*
 * Runs the app's main screen: it loads a banner ad, resolves the favourites database path, wires
 * the toolbar and navigation drawer, builds an exit dialog holding a second ad, and puts a
 * BrowserFragment into the container under the tag menuTitles[0]. Drawer selections open other
 * activities, open the store page, or reset that fragment's browser. Back presses go first to the
 * fragment, found again by the same tag, and the quit dialog appears only when its handleBackPress
 * returns true. The inner listener classes read the exitDialog and overlayLayout fields, so
 * onCreate must set those before any dialog click.
 */
package com.app.dominhni.videodownloaderforfacebook;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.dominhni.videodownloaderforfacebook.c.BrowserFragment;
import com.app.dominhni.videodownloaderforfacebook.provider.FavouriteDbHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;
    private AlertDialog.Builder alertBuilder;
    private final int permissionRequestCode = 112;

    /**
     * Element 0 is both the tag used to commit the home fragment and the tag used later to find
     * it, so both stay consistent only while they read the same index.
     */
    String[] menuTitles = {"Home", "Downloaded Videos", "Favourite Videos", "Help", "Like App", "Logout"};
    int[] menuIcons = {R.drawable.ic_home_black_24dp, R.drawable.ic_file_download_black_24dp,
            R.drawable.ic_favorite_black_24dp, R.drawable.ic_help_black_24dp,
            R.drawable.ic_thumb_up_black_24dp, R.drawable.ic_power_settings_new_black_24dp};
    String appName = "Video Downloader For Facebook";
    String permissionMessage = "Write permission";

    int selectedPosition = 0;

    FrameLayout container;

    BrowserFragment homeFragment;
    private Toolbar toolbar;
    private NavigationView navigationView;

    File databaseFile;
    FrameLayout overlayLayout;
    Dialog exitDialog;

    public MainActivity() {
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);


        // The helper instance is created and then dropped; only its static databaseName is used
        // next, and getDatabasePath returns a File path whether or not that file exists yet.
        new FavouriteDbHelper(this);
        databaseFile = getApplicationContext().getDatabasePath(FavouriteDbHelper.databaseName);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
        container = (FrameLayout) findViewById(R.id.container);
        homeFragment = new BrowserFragment();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        setSupportActionBar(toolbar);

        overlayLayout = (FrameLayout) findViewById(R.id.layout_black);


        // This ad is built in code rather than found by id because it is inserted into the
        // inflated exit-dialog layout below.
        AdView adView2 = new AdView(this);
        adView2.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView2.setAdUnitId(getString(R.string.us_citizen_banner_square));
        AdRequest request2 = new AdRequest.Builder().build();
        adView2.loadAd(request2);

        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        RelativeLayout noLayout = (RelativeLayout) layout.findViewById(R.id.layout_no);
        RelativeLayout yesLayout = (RelativeLayout) layout.findViewById(R.id.layout_yes);
        LinearLayout adsLayout = (LinearLayout) layout.findViewById(R.id.layout_ads);
        adsLayout.addView(adView2);
        exitDialog.setContentView(layout);
        // Cancelling the dialog, for example with back or an outside touch, only hides the overlay
        // and leaves the activity running.
        exitDialog.setOnCancelListener(new DialogCancelListener());

        noLayout.setOnClickListener(new ExitCancelListener());
        yesLayout.setOnClickListener(new ExitConfirmListener());

        // Registering the toggle as a drawer listener lets the toolbar icon follow the drawer, and
        // syncState sets the icon to the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Bringing the navigation view to the front and then requesting a layout makes it draw,
        // and take touches, above the container.
        navigationView.bringToFront();
        drawerLayout.requestLayout();


        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Checking the item makes the drawer menu highlight the chosen entry.
                item.setChecked(true);
                drawerLayout.closeDrawers();
                drawerLayout.closeDrawers();
                switch (item.getItemId()) {
                    case R.id.home:
                        drawerLayout.closeDrawers();
                        openMain();
                        break;
                    case R.id.download_video:
                        drawerLayout.closeDrawers();
                        openDownloadedVideos();
                        break;
                    case R.id.favourite_video:
                        drawerLayout.closeDrawers();
                        openFavouriteVideos();
                        break;
                    case R.id.help:
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, Help.class));
                        break;
                    // The check_update entry opens the store page through rateApp rather than
                    // doing an update check.
                    case R.id.check_update:
                        drawerLayout.closeDrawers();
                        rateApp();
                        break;
                    case R.id.logout:
                        drawerLayout.closeDrawers();
                        // homeFragment is the same instance committed at the end of onCreate, so
                        // this resets the browser that is on screen.
                        homeFragment.resetBrowser();
                        homeFragment.reloadIfOnline();
                        break;
                    default:
                        // Any menu id not matched above reaches this toast.
                        Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
                }
                // Returning true tells NavigationView the selection was handled and should be
                // shown as selected.
                return true;
            }
        });

        // The commit runs asynchronously, so the fragment is not yet attached when onCreate
        // returns, and a tag lookup made before then returns null.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment, menuTitles[0]).commit();
    }

    /**
     * No flags are set, so this starts a fresh MainActivity on top of the current one instead of
     * returning to it.
     */
    public void openMain() {
        startActivity(new Intent(this, MainActivity.class));
    }

    public void openDownloadedVideos() {
        Intent downloadIntent = new Intent(this, DownloadedVideo.class);
        downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(downloadIntent);
    }

    public void openFavouriteVideos() {
        Intent favIntent = new Intent(this, FavouriteVideo.class);
        favIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(favIntent);
    }


    /**
     * Tries the store app's market URI first; if no activity can handle it, the
     * ActivityNotFoundException switches to the web store URL with the same package id, such as
     * details?id= followed by getPackageName().
     */
    public void rateApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Only the back key is handled here, and it is consumed (returns true) whether or not the quit
     * dialog is shown, so the superclass never sees it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The lookup returns null if the fragment transaction has not run yet, and then no
            // dialog appears.
            BrowserFragment myFragment = (BrowserFragment) getSupportFragmentManager().findFragmentByTag(menuTitles[0]);
            if (myFragment != null && myFragment.handleBackPress()) {
                // Below API 11 the builder uses the default theme; from Honeycomb on it uses
                // MyAlertDialogStyle.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    // A new builder, and so a new dialog, is made on every qualifying back press.
                    alertBuilder = new AlertDialog.Builder(this);
                } else {
                    alertBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                }
                alertBuilder.setTitle(getString(R.string.app_name));
                alertBuilder.setMessage("Do you want to quit app ?");
                alertBuilder.setPositiveButton("QUIT", new QuitListener());
                alertBuilder.setNegativeButton("RATE APP", new RateAppListener());
                alertBuilder.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // Finds the home fragment by the same tag used in onCreate.
        BrowserFragment myFragment = (BrowserFragment) getSupportFragmentManager().findFragmentByTag(menuTitles[0]);
        // super.onBackPressed runs only when the fragment reports true; otherwise the back press
        // is dropped here.
        if (myFragment != null && myFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }


    //For navigation  drawer
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            // android.R.id.home is the action bar's home button; selecting it opens the drawer
            // from the start edge.
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(menuitem);
        }

    }

    /**
     * Handles the quit dialog's positive button by finishing this activity.
     */
    class QuitListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            finish();
        }
    }

    /**
     * Repeats rateApp's logic: market URI first, then the web store URL if no app handles it.
     */
    class RateAppListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
    }

    /**
     * Handles the exit dialog's "no" area: it dismisses the dialog and hides overlayLayout,
     * keeping the activity open.
     */
    class ExitCancelListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            exitDialog.dismiss();
            overlayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the exit dialog's "yes" area: it dismisses the dialog and hides the overlay before
     * finish(), so the dialog is not left attached to a finishing activity.
     */
    class ExitConfirmListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            exitDialog.dismiss();
            overlayLayout.setVisibility(View.GONE);
            finish();
        }
    }

    /**
     * Runs when the exit dialog is cancelled without either button; it only hides the overlay,
     * since a cancelled dialog is already dismissed.
     */
    class DialogCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            overlayLayout.setVisibility(View.GONE);
        }
    }
}
