// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): an ad request and
// its builder.
package com.google.android.gms.ads;

public final class c_2 {
    public static final class a_2 {
        public final c_2 a() {
            return new c_2();
        }
    }
}
