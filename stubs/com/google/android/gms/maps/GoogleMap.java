// Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps): only its click listener,
// which the stand-in MapView calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private GoogleMap() { }
}
