/*
 * Stand-in for Google Mobile Ads' ad sizes: an ad service is not rebuilt here.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
