// Stand-in for the banner ad of the com.aloha.business ad SDK, which no registry serves. It shows
// no ad: it only logs what it was asked to load.
package com.aloha.business.ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

public class BannerAd {
    private final Activity activity;

    public BannerAd(Activity activity, ViewGroup container) {
        this.activity = activity;
    }

    public void load(String appId, String posId) {
        Log.i("BannerAd", "load appId=" + appId + " posId=" + posId + " for "
                + activity.getLocalClassName());
    }

    public void destroy() {
        Log.i("BannerAd", "destroy");
    }
}
