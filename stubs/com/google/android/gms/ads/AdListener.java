/*
 * Stand-in for Google Mobile Ads' ad listener: an ad service is not rebuilt here, so no ad ever
 * loads and neither callback is called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
