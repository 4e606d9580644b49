/*
 * Stand-in for the ad SDK's banner view, which no package registry serves. It is no ad service: it
 * shows a plain grey box where the banner sits and keeps the last request as its tag.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setTag(request);
        setBackgroundColor(Color.LTGRAY);
    }
}
