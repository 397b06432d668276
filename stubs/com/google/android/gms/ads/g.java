// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the interstitial ad.
// A load answers its listener "no fill" (3); nothing is ever loaded and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class g {
    /** Load state: a.a() tells whether an ad is loaded. */
    public final State a = new State();
    private a_2 listener;

    public g(Context context) {
    }

    public final void setAdUnitId(String adUnitId) {
    }

    public final void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad: answered at once with "no fill". */
    public final void a(c_2 request) {
        if (listener != null) {
            listener.a(AdView.NO_FILL);
        }
    }

    /** Shows the loaded ad; none ever is. */
    public final void a() {
    }

    public static final class State {
        public final boolean a() {
            return false;
        }
    }
}
