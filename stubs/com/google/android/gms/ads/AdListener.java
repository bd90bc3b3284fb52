// Stand-in for Google Mobile Ads' AdListener. The stand-in's AdView never calls onAdLoaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }
}
