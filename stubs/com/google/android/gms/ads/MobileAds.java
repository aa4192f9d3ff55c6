// Stand-in for Google Mobile Ads' MobileAds (an ad service, not rebuilt here): no network, no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialized (stand-in, no ads are fetched)");
    }
}
