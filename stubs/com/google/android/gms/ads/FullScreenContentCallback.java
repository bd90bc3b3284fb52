// Stand-in for Google Mobile Ads' FullScreenContentCallback; b() (dismissed) and e() (shown) are
// kept under the names the callers override.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void b() { }
    public void e() { }
    public void onAdFailedToShowFullScreenContent(AdError adError) { }
}
