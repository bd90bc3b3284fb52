// Stand-in for Google Mobile Ads' AdError: the reason an ad did not load or show.
package com.google.android.gms.ads;

public class AdError {
    public final String message;

    public AdError(String message) {
        this.message = message;
    }
}
