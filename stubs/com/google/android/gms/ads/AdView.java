/*
 * Stand-in for the banner view of Google's mobile ads SDK, which no registry here serves.
 * An empty frame that serves no ad: it takes the request and the listener and calls no listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
    }
}
