/*
 * Builds on AAFActivity, which inflates the map layout before this onCreate touches the action bar
 * and the map view. The extras that onCreate reads and onMapClick writes share the same names, so
 * a caller can pass a returned result back in to show it again.
 */
package com.vellavo.aaf.maps;

import android.content.Intent;
import android.os.Bundle;

import com.vellavo.aaf.R;
import com.vellavo.aaf.application.AAFActivity;
import com.vellavo.aaf.security.SecuredActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

/**
 * Lets the user pick a location on a map. The optional "latitude"/"longitude" extras mark the
 * current choice; a tap returns RESULT_OK with the tapped "latitude"/"longitude" and finishes.
 */
public class MapsActivity extends AAFActivity implements SecuredActivity, GoogleMap.OnMapClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // actionBar is set by super.onCreate, so the title must come after that call.
        actionBar.setTitle(R.string.maps_actionBarTitle);

        MapView mapView = (MapView) findViewById(R.id.mapsActivity_mapView);
        mapView.setOnMapClickListener(this);

        Intent intent = getIntent();
        // Both extras must be present; with only one of them, no marker is placed.
        if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
            mapView.setMarker(new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0)));
        }
    }

    @Override
    public int getContentViewResourceId() {
        return R.layout.activity_maps;
    }

    @Override
    public void onMapClick(LatLng point) {
        // The coordinates are logged as decimal strings before the result is set.
        logger.logMethodInvocation(getClass(), "onMapClick", Double.toString(point.latitude), Double.toString(point.longitude));

        Intent data = new Intent();
        data.putExtra("latitude", point.latitude);
        data.putExtra("longitude", point.longitude);
        setResult(RESULT_OK, data);
        finish();
    }
}
