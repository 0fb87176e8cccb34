/*
 * Stand-in for the Facebook SDK's start-up call: a sign-in SDK is not rebuilt here. The app signs
 * in on Facebook's own mobile site in its browser, so this does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
