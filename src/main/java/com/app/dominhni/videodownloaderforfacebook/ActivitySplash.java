/*
 * Shows a splash layout while an interstitial ad load races a 4000 ms timer, then moves on to
 * MainActivity. Whichever finishes first wins. If onAdLoaded runs first, it sets timerExpired,
 * cancels the timer and shows the ad. If the timer's task runs first, it sets timerExpired and
 * opens MainActivity on the UI thread. The timerExpired flag is the state shared by the ad
 * listener, the timer and the lifecycle methods, and is only read and set on the UI thread.
 * onPause forces it true, so a later resume goes straight on.
 */
package com.app.dominhni.videodownloaderforfacebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySplash extends Activity{
    TextView messageView;
    LinearLayout loadingLayout;
    public InterstitialAd interstitialAd;
    private Timer waitTimer;
    /**
     * Set true by the timer task, by a shown ad or by onPause; once it is true, an ad that loads
     * late is not shown, nor is MainActivity opened by a late timer task.
     */
    private boolean timerExpired;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        messageView = (TextView) findViewById(R.id.tv_message);
        loadingLayout = (LinearLayout) findViewById(R.id.lyt_progress);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (!timerExpired) {
                    timerExpired = true;
                    Log.e("LoadingActivty","onAdLoaded() duoc goi");
                    waitTimer.cancel();
                    interstitialAd.show();
                }
            }

            public void onAdFailedToLoad(int errorCode) {
                Log.e("LoadingActivty","onAdFaildToLoad() duoc goi");
            }
        });
        waitTimer = new Timer();
        waitTimer.schedule(new TimerTask() {
            // Runs on the Timer's own thread, so the switch to MainActivity is posted to the UI
            // thread.
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (timerExpired)
                            return;
                        timerExpired = true;
                        Log.e("LoadingActivty","run waitTimer() duoc goi");
                        openMainActivity();
                    }
                });
            }
        }, 4000);
    }
    @Override
    public void onPause() {
        waitTimer.cancel();
        timerExpired = true;
        super.onPause();

    }
    /**
     * After a pause, shows the ad if isLoaded reports true. Otherwise it opens MainActivity,
     * because onPause has already set timerExpired.
     */
    public void onResume() {
        super.onResume();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            if (timerExpired) {
                openMainActivity();
            }

        }
    }
     public void openMainActivity(){
        Intent intentStart = new Intent(this,MainActivity.class);
         Log.e("H5View01","intent = " + intentStart);
         Log.e("H5View02","intent = " + intentStart);
        startActivity(intentStart);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // come back here.
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
