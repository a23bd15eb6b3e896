// Stand-in for the Google Mobile Ads SDK's MobileAds: it serves no ads and contacts no server.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
