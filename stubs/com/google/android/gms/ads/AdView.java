// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the banner view.
// There is no ad network here, so every request answers its listener "no fill" and nothing is
// ever shown but the view's own background.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public final void setAdUnitId(String adUnitId) {
    }

    public final void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: answered at once with "no fill". */
    public final void loadAd(AdRequest request) {
        // The listener is called at once, unlike the SDK, which answers asynchronously.
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public final void pause() {
    }

    public final void resume() {
    }

    public final void destroy() {
        listener = null;
    }
}
