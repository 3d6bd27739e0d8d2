// Stand-in for the ad service's AdListener: callbacks with empty bodies. Never called, as no ad ever loads.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
