/*
 * Robolectric tests for SkyEventsMapsActivity. One test taps the map and checks the coordinates
 * returned through the activity's result. The other checks that the snackbar hint stays until its
 * action is tapped and is not shown again, even by a new instance.
 */
package com.vellavo.skyevents.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.vellavo.skyevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SkyEventsMapsActivityTest {

    @Test
    public void aTapReturnsItsLatitudeAndLongitude() {
        Intent intent = new Intent().putExtra("latitude", 48.85).putExtra("longitude", 2.35);
        SkyEventsMapsActivity activity = Robolectric.buildActivity(SkyEventsMapsActivity.class, intent).setup().get();
        View map = activity.findViewById(R.id.mapsActivity_mapView);
        // Three quarters across and a quarter down; the assertions expect this point to read as
        // latitude 45, longitude 90.
        float x = map.getWidth() * 0.75f;
        float y = map.getHeight() * 0.25f;
        // A down and an up at the same point and time form a tap with no drag.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));

        // The tap alone must end the activity with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(45, shadowOf(activity).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(90, shadowOf(activity).getResultIntent().getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void theHintStaysUntilOkIsTappedAndThenNoLongerShows() {
        SkyEventsMapsActivity activity = Robolectric.buildActivity(SkyEventsMapsActivity.class).setup().get();
        // A full simulated minute passes, so a hint that closed itself on a timeout would already
        // be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        View hint = activity.findViewById(R.id.snackbar_text);
        assertNotNull(hint);
        assertTrue(hint.isShown());

        // snackbar_action is the hint's button; after it is tapped the hint must leave the view
        // tree.
        activity.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(activity.findViewById(R.id.snackbar_text));
        // A second activity must not show the hint either, so the dismissal outlives the first
        // instance.
        activity = Robolectric.buildActivity(SkyEventsMapsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(activity.findViewById(R.id.snackbar_text));
    }
}
