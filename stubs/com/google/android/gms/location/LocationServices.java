// Stand-in for Google Play services' LocationServices (com.google.android.gms:play-services-location).
package com.google.android.gms.location;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
