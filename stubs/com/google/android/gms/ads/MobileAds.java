// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): the app shows no ads,
// so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) { }
}
