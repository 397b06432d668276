// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the interstitial ad.
// A load answers its listener "no fill"; nothing is ever loaded and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public final void setAdUnitId(String adUnitId) {
    }

    public final void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: answered at once with "no fill". */
    public final void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public final boolean isLoaded() {
        // Fixed false, unlike the SDK, which gives true after a load.
        return false;
    }

    /** Shows the loaded ad; none ever is. */
    public final void show() {
    }
}
