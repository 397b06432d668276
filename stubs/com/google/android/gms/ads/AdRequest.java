// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): an ad request and
// its builder.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public final AdRequest build() {
            return new AdRequest();
        }
    }
}
