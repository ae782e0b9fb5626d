/*
 * Robolectric tests for SolarEclipsesActivity that place the device through the AstronomyHost
 * rule, wait for the loading layout to go and read the list's text. Expected dates and times are
 * in the zone a test sets as its default. restoreZone() puts back the zone captured when the
 * instance was built. The last test sets no zone and checks only which views are visible.
 */
package com.vellavo.skyevents.solareclipses;

import static com.vellavo.skyevents.AstronomyHost.idleUntil;
import static com.vellavo.skyevents.AstronomyHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellavo.skyevents.AstronomyHost;
import com.vellavo.skyevents.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SolarEclipsesActivityTest {
    @Rule public AstronomyHost host = new AstronomyHost();
    /**
     * Taken at construction, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private SolarEclipsesActivity activity;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Opens solar eclipses on a device at latitude, longitude and waits for every date's answer. */
    private RecyclerView open(double latitude, double longitude) throws InterruptedException {
        AstronomyHost.device(latitude, longitude, true);
        // setup() runs the whole start-up lifecycle, so loading begins at once.
        activity = Robolectric.buildActivity(SolarEclipsesActivity.class).setup().get();
        View loading = activity.findViewById(R.id.recyclerViewActivity_loadingLayout);
        idleUntil(() -> loading.getVisibility() == View.GONE);
        RecyclerView list = activity.findViewById(R.id.recyclerViewActivity_recyclerView);
        // Answers inserted above the first row leave the list scrolled: read it from the top.
        list.scrollToPosition(0);
        // Lets the scroll take effect so the first rows are laid out as children.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void listsTheEclipsesVisibleFromDallasInLocalTimeUnderMonthHeaders() throws Exception {
        // With Chicago as the default zone, the eclipse times show as local times such as 11:40
        // AM.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        RecyclerView list = open(32.78, -96.80);
        // Each month header and its eclipse are separate rows, giving six children in this order.
        assertEquals("August 2017\nSun in Partial Eclipse\nMonday, August 21, 2017, 11:40 AM\n"
                + "October 2023\nSun in Partial Eclipse\nSaturday, October 14, 2023, 10:23 AM\n"
                + "April 2024\nSun in Total Eclipse\nMonday, April 8, 2024, 12:23 PM\n", texts(list));

        // Child 5 is the April 8, 2024 eclipse row (0 and 1 are August 2017, 2 and 3 October 2023,
        // 4 the April 2024 header); tapping its card expands its detailed times.
        list.getChildAt(5).findViewById(R.id.cardView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list.getChildAt(5)).contains("Totality Begins\n1:40:39 PM\nMaximum Eclipse\n1:42:37 PM\n"));
    }

    @Test
    public void myLocationWhileTheClientConnectsListsTheEclipsesOnceConnected() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        AstronomyHost.device(32.78, -96.80, true);
        // Only create() runs here, so the click can be queued before the rest of the lifecycle.
        ActivityController<SolarEclipsesActivity> controller = Robolectric.buildActivity(SolarEclipsesActivity.class).create();
        activity = controller.get();
        // Posted to the main looper, the my-location click runs when the looper idles during the
        // lifecycle calls below, rather than right after create.
        new Handler(Looper.getMainLooper()).post(() -> activity.onMyLocationButtonClick(null));
        controller.start().postCreate(null).resume().visible();
        View loading = activity.findViewById(R.id.recyclerViewActivity_loadingLayout);
        idleUntil(() -> loading.getVisibility() == View.GONE);
        // The list must still be filled once the location is ready.
        assertTrue(texts(activity.findViewById(R.id.recyclerViewActivity_recyclerView)).contains("April 2024\nSun in Total Eclipse\n"));
    }

    @Test
    public void aPlaceWithoutVisibleEclipsesShowsTheNoResultsCard() throws Exception {
        // Latitude -20, longitude 50 is expected to have no visible eclipse, so the no-results
        // card replaces the list.
        RecyclerView list = open(-20, 50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerViewActivity_noResultsCard).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
