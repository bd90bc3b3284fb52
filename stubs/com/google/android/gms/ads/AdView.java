// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads), which no registry
// here serves. An ad service is not rebuilt: this is a plain View that never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) { }
    public void setAdListener(AdListener listener) { }
}
