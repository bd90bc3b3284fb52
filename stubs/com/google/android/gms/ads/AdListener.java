// Stand-in for Google Mobile Ads' AdListener; k() is the loaded callback under the name the
// callers override. The stand-in's AdView never calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void k() { }
}
