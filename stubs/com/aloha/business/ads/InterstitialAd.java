// Stand-in for the interstitial ad of the com.aloha.business ad SDK, which no registry serves. It
// shows no ad: it only logs what it was asked to load.
package com.aloha.business.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd {
    private final Activity activity;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void load(String appId, String posId, boolean show) {
        Log.i("InterstitialAd", "load appId=" + appId + " posId=" + posId + " show=" + show
                + " for " + activity.getLocalClassName());
    }

    public void destroy() {
        Log.i("InterstitialAd", "destroy");
    }
}
