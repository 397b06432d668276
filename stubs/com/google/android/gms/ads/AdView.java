// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the banner view.
// There is no ad network here, so every request answers its listener "no fill" (3) and nothing
// is ever shown but the view's own background.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    public static final int NO_FILL = 3;
    private a_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public final void setAdUnitId(String adUnitId) {
    }

    public final void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad: answered at once with "no fill". */
    public final void a(c_2 request) {
        if (listener != null) {
            listener.a(NO_FILL);
        }
    }

    public final void pause() {
    }

    public final void resume() {
    }

    /** Destroys the view's ad. */
    public final void c() {
        listener = null;
    }
}
