/*
 * Stand-in for the start-up of Google's mobile ads SDK, which no registry here serves.
 * There is nothing to start, and the listener is not called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public interface OnInitializationCompleteListener {
        /**
         * Object here; the SDK passes an InitializationStatus.
         */
        void onInitializationComplete(Object initializationStatus);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
