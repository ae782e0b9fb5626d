// Stand-in for Google Maps' MapView (com.google.android.gms:play-services-maps): a plain whole-world map in an
// equirectangular projection (no tiles), with the equator and prime meridian, a marker for the current choice,
// and a tap turned into a LatLng (longitude = x/width*360-180, latitude = 90-y/height*180).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

/**
 * Unlike Google Maps, where the click listener and markers are set on a GoogleMap, this view takes
 * both itself and keeps one marker; a release is clamped to the view, so lifting past the right
 * edge gives longitude 180.
 */
public class MapView extends View {
    private final Paint linePaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap.OnMapClickListener onMapClickListener;
    private LatLng marker;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(170, 211, 223));
        linePaint.setColor(Color.rgb(90, 120, 140));
        markerPaint.setColor(Color.RED);
    }

    public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setMarker(LatLng position) {
        marker = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawLine(0, height / 2f, width, height / 2f, linePaint);
        canvas.drawLine(width / 2f, 0, width / 2f, height, linePaint);
        if (marker != null) {
            float x = (float) ((marker.longitude + 180) / 360 * width);
            float y = (float) ((90 - marker.latitude) / 180 * height);
            canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            performClick();
            float x = Math.max(0, Math.min(event.getX(), getWidth()));
            float y = Math.max(0, Math.min(event.getY(), getHeight()));
            LatLng point = new LatLng(90 - y / getHeight() * 180.0, x / getWidth() * 360.0 - 180);
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(point);
            }
        }
        return true;
    }
}
