/*
 * Robolectric tests that LunarPhasesActivity lists only the four principal phases, upcoming ones
 * by default and newest first in history. They use the static helpers of WorldAlmanacActivityTest
 * to settle the screen, to read event minutes from the adapter and to compute the expected minutes
 * from the asset CSVs. Both sides are UTC epoch minutes, and the expected list is cut to the
 * length shown.
 */
package com.vellavo.skyevents.lunarphases;

import static com.vellavo.skyevents.worldalmanac.WorldAlmanacActivityTest.csvEvents;
import static com.vellavo.skyevents.worldalmanac.WorldAlmanacActivityTest.eventMinutes;
import static com.vellavo.skyevents.worldalmanac.WorldAlmanacActivityTest.prefix;
import static com.vellavo.skyevents.worldalmanac.WorldAlmanacActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellavo.skyevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LunarPhasesActivityTest {

    /**
     * Alternation for String.matches, which needs the whole label to equal one of the four names.
     */
    private static final String PHASES = "New Moon|First Quarter|Full Moon|Last Quarter";

    /**
     * Epoch minutes, the same unit as the keys of csvEvents.
     */
    private final long now = System.currentTimeMillis() / 60000;

    @Test
    public void showsOnlyThePrincipalPhasesFromNowOn() throws Exception {
        LunarPhasesActivity activity = Robolectric.buildActivity(LunarPhasesActivity.class).setup().get();
        List<Long> shown = eventMinutes(settle(activity));
        assertEquals("Lunar Phases", activity.getSupportActionBar().getTitle().toString());
        // More than four rows means at least one full cycle of phases is shown.
        assertTrue(shown.size() > 4);
        // tailMap(now, false) keeps only events strictly after now.
        assertEquals(prefix(csvEvents().tailMap(now, false), PHASES, shown.size()), shown);
    }

    @Test
    public void historyListsPastPhasesNewestFirstUntilTheBannerIsClosed() throws Exception {
        LunarPhasesActivity activity = Robolectric.buildActivity(LunarPhasesActivity.class).setup().get();
        settle(activity);
        shadowOf(activity).clickMenuItem(R.id.worldAlmanacActivityMenu_history);
        RecyclerView list = settle(activity);
        View banner = activity.findViewById(R.id.recyclerViewActivity_pastEventsLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        List<Long> shown = eventMinutes(list);
        assertTrue(shown.size() > 4);
        // headMap(now, true) includes the current minute, and descendingMap puts the newest first.
        assertEquals(prefix(csvEvents().headMap(now, true).descendingMap(), PHASES, shown.size()), shown);

        activity.findViewById(R.id.lunarPhasesActivity_pastEventsCloseButton).performClick();
        settle(activity);
        assertEquals(View.GONE, banner.getVisibility());
        // Closing the banner returns to upcoming phases, so the first row must be the next phase
        // after now.
        assertEquals(prefix(csvEvents().tailMap(now, false), PHASES, 1), eventMinutes(list).subList(0, 1));
    }
}
