// Plain stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), which is not served here.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
