package com.app.dominhni.videodownloaderforfacebook;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run by the README's start command: Robolectric stands in for Android's
 * launcher. It starts the manifest's launcher activity, lets the splash's 4 s pass, starts the
 * activity that the splash hands on to, and prints each activity and the page the browser loads.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent start = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        ActivityController<?> splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(android.app.Activity.class), start).setup();
        System.out.println("Started " + splash.get().getClass().getName());
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<?> home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup();
        System.out.println("Started " + home.get().getClass().getName());
        WebView browser = (WebView) home.get().findViewById(R.id.webview);
        System.out.println("Browser loads " + shadowOf(browser).getLastLoadedUrl());
    }
}
