// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the ad listener.
// a() loaded, a(int) failed with an error code, b() closed, c() opened, d() clicked.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
