/*
 * Robolectric tests for WorldAlmanacActivity, which lists almanac events under month headers,
 * loads more years as the list is scrolled, shows past events, filters by search and sends
 * calendar inserts. Expected events are computed here from the asset CSVs with csvEvents() and
 * trimmed with prefix(). They are then compared, as UTC epoch minutes, with what eventMinutes()
 * reads from the adapter ids, and settle() waits for loading between steps. These four static
 * helpers are also used by LunarPhasesActivityTest. start() must run before the private helpers,
 * since it fills controller and list.
 */
package com.vellavo.skyevents.worldalmanac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vellavo.skyevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class WorldAlmanacActivityTest {

    /**
     * Epoch minutes at construction; events count as past or upcoming relative to this minute.
     */
    private final long now = System.currentTimeMillis() / 60000;
    private ActivityController<WorldAlmanacActivity> controller;
    private RecyclerView list;

    @Test
    public void launcherShowsTitleDrawerAndUpcomingEvents() {
        Application application = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent must resolve to this activity.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(WorldAlmanacActivity.class.getName(), launch.getComponent().getClassName());

        WorldAlmanacActivity activity = Robolectric.buildActivity(WorldAlmanacActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("World Almanac", activity.getSupportActionBar().getTitle().toString());
        NavigationView navigationView = activity.findViewById(R.id.aafActivity_navigationView);
        assertNotNull(navigationView.getMenu().findItem(R.id.drawer_lunarPhasesItem));
        assertNotNull(navigationView.getMenu().findItem(R.id.drawer_premiumUpgradeItem));
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerViewActivity_recyclerView);
        // More than one item means at least a header and an event were loaded.
        assertTrue(recyclerView.getAdapter().getItemCount() > 1);
    }

    @Test
    public void listsUpcomingEventsUnderMonthHeaders() throws Exception {
        start();
        List<Long> shown = eventMinutes(list);
        assertTrue(shown.size() > 1);
        // A null regex keeps every upcoming event, so the list must be the first N CSV events
        // after now, in order.
        assertEquals(prefix(csvEvents().tailMap(now, false), null, shown.size()), shown);
        // Position 0 is the month header of the first event, formatted in the default locale and
        // zone; multiplying minutes by 60000 gives back milliseconds.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(new Date(shown.get(0) * 60000)), header(0));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextYear() throws Exception {
        start();
        int count = list.getAdapter().getItemCount();
        Calendar last = Calendar.getInstance();
        // The last item's id is taken as an event time in milliseconds.
        last.setTimeInMillis(list.getAdapter().getItemId(count - 1));
        // Reaching the end must load the following year.
        list.scrollToPosition(count - 1);
        settle(controller.get());
        // The new item at the old count must be the January header of the next year, since header
        // ids are year * 100 plus a zero-based month; a last event in 2026 gives 202700.
        assertEquals((last.get(Calendar.YEAR) + 1) * 100L, list.getAdapter().getItemId(count));
        List<Long> shown = eventMinutes(list);
        assertEquals(prefix(csvEvents().tailMap(now, false), null, shown.size()), shown);
    }

    @Test
    public void historyListsPastEventsNewestFirstUntilTheBannerIsClosed() throws Exception {
        start();
        View banner = controller.get().findViewById(R.id.recyclerViewActivity_pastEventsLayout);
        // The history menu item switches to past events with a banner.
        shadowOf(controller.get()).clickMenuItem(R.id.worldAlmanacActivityMenu_history);
        settle(controller.get());
        assertEquals(View.VISIBLE, banner.getVisibility());
        List<Long> shown = eventMinutes(list);
        assertTrue(shown.size() > 1);
        // Past events come newest first, starting at or before now.
        assertEquals(prefix(csvEvents().headMap(now, true).descendingMap(), null, shown.size()), shown);

        controller.get().findViewById(R.id.worldAlmanacActivity_pastEventsCloseButton).performClick();
        settle(controller.get());
        assertEquals(View.GONE, banner.getVisibility());
        // higherKey(now) is the first event strictly after now.
        assertEquals(csvEvents().higherKey(now), eventMinutes(list).get(0));
    }

    @Test
    public void searchKeepsMatchingEventsAndAnEmptyQueryShowsAllAgain() throws Exception {
        start();
        // Spaces and mixed case in the query must still match the labels that are exactly Full
        // Moon.
        search(" full MOON ");
        List<Long> shown = eventMinutes(list);
        assertTrue(shown.size() > 1);
        assertEquals(prefix(csvEvents().tailMap(now, false), "Full Moon", shown.size()), shown);

        // An empty query must bring back the unfiltered upcoming list.
        search("");
        assertEquals(csvEvents().higherKey(now), eventMinutes(list).get(0));
    }

    @Test
    public void searchMatchingNothingShowsTheNoResultsCardUpToEitherYearBound() throws Exception {
        start();
        View noResults = controller.get().findViewById(R.id.recyclerViewActivity_noResultsCard);
        // No label matches zzz, so the no-results card must replace the list.
        search("zzz");
        assertEquals(View.VISIBLE, noResults.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // History with the same query must also end on the no-results card.
        shadowOf(controller.get()).clickMenuItem(R.id.worldAlmanacActivityMenu_history);
        settle(controller.get());
        assertEquals(View.VISIBLE, noResults.getVisibility());
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchSearchIgnoresAccentsAndHeadersAreCapitalised() throws Exception {
        start();
        String month = new SimpleDateFormat("MMMM yyyy", Locale.FRENCH).format(new Date(eventMinutes(list).get(0) * 60000));
        // SimpleDateFormat gives French month names in lower case while the header starts with a
        // capital, so mars 2026 would show as Mars 2026.
        assertEquals(month.substring(0, 1).toUpperCase() + month.substring(1), header(0));

        search("lune au perigee"); // the title is "Lune au périgée"
        List<Long> shown = eventMinutes(list);
        assertTrue(shown.size() > 0);
        // CSV labels are English, so the French title must map back to the Moon Perigee rows.
        assertEquals(prefix(csvEvents().tailMap(now, false), "Moon Perigee", shown.size()), shown);
    }

    @Test
    public void tappingACardTogglesItsDescription() throws Exception {
        start();
        // Position 1 is the first event, just under the header at position 0; a tap opens its
        // details.
        card(1).findViewById(R.id.cardView).performClick();
        settle(controller.get());
        assertEquals(View.VISIBLE, card(1).findViewById(R.id.worldAlmanacCard_detailsLayout).getVisibility());
        String description = ((TextView) card(1).findViewById(R.id.worldAlmanacCard_descriptionTextView)).getText().toString();
        // A description longer than 20 characters shows that real text was bound.
        assertTrue(description.length() > 20);

        // A second tap must hide the details again.
        card(1).findViewById(R.id.cardView).performClick();
        settle(controller.get());
        assertEquals(View.GONE, card(1).findViewById(R.id.worldAlmanacCard_detailsLayout).getVisibility());
    }

    @Test
    public void addToCalendarSendsAnInsertIntentWithTimeAndTitle() throws Exception {
        start();
        while (shadowOf(controller.get()).getNextStartedActivity() != null) { } // the introduction
        card(1).findViewById(R.id.worldAlmanacCard_addToCalendarButton).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        long begin = intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        // The begin time in milliseconds divided by 60000 must be the first upcoming event's
        // minute.
        assertEquals(csvEvents().higherKey(now).longValue(), begin / 60000);
        assertEquals(((TextView) card(1).findViewById(R.id.worldAlmanacCard_eventTextView)).getText().toString(),
                intent.getStringExtra(CalendarContract.Events.TITLE));
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(WorldAlmanacActivity.class).setup();
        // list is kept for the private helpers that read adapter positions.
        list = settle(controller.get());
    }

    private void search(String query) throws Exception {
        // The search arrives as a new ACTION_SEARCH intent, as a search widget would send it.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        settle(controller.get());
    }

    private View card(int position) {
        // Works only for positions that are currently laid out; otherwise the view holder is null
        // and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String header(int position) {
        return ((TextView) card(position).findViewById(R.id.headerView)).getText().toString();
    }

    /** Lets the AsyncTasks and the layout passes they trigger run until no year is loading. */
    public static RecyclerView settle(Activity activity) throws InterruptedException {
        View loading = activity.findViewById(R.id.recyclerViewActivity_loadingLayout);
        // Each round advances the main looper's clock by 20 ms and sleeps 5 ms of real time so
        // background threads can finish. Five quiet rounds in a row end the wait, and 3000 rounds
        // cap it; the list is returned whether or not loading has ended.
        for (int quiet = 0, i = 0; quiet < 5 && i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
            quiet = loading.getVisibility() == View.GONE ? quiet + 1 : 0;
        }
        return activity.findViewById(R.id.recyclerViewActivity_recyclerView);
    }

    /** Event minutes (UTC epoch minutes) in list order; checks each event sits under its month header. */
    public static List<Long> eventMinutes(RecyclerView list) {
        List<Long> minutes = new ArrayList<>();
        // -1 matches no header, so an event before any header fails the check.
        long header = -1;
        Calendar local = Calendar.getInstance();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            long id = list.getAdapter().getItemId(i); // event: its time in ms; header: year * 100 + month
            // Header ids such as 202502 are far below 10,000,000, while event times in
            // milliseconds since 1970 are far above it.
            if (id < 10_000_000L) {
                header = id;
            } else {
                local.setTimeInMillis(id);
                // The header is compared in the default zone with Calendar's zero-based month, so
                // an event in March 2025 must sit under 202502.
                assertEquals(local.get(Calendar.YEAR) * 100L + local.get(Calendar.MONTH), header);
                // Integer division drops the seconds so the value matches the csvEvents keys.
                minutes.add(id / 60000);
            }
        }
        return minutes;
    }

    /** The events of assets/data/2025..2030.csv by UTC epoch minute, computed here from the raw columns. */
    public static TreeMap<Long, String> csvEvents() throws Exception {
        // Keyed by minute, so two rows in the same minute keep only the later label.
        TreeMap<Long, String> events = new TreeMap<>();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Six files, 2025 to 2030 inclusive.
        for (int year = 2025; year <= 2030; year++) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    RuntimeEnvironment.getApplication().getAssets().open("data/" + year + ".csv")));
            for (String line; (line = reader.readLine()) != null; ) {
                // Only columns 1, 3, 4, 6 and 7 are read: day, time, label, month and year.
                String[] c = line.split(",");
                // clear() zeroes seconds and milliseconds so each key is an exact minute.
                utc.clear();
                // Calendar months start at 0, so the month column is reduced by 1; the time is
                // split at fixed positions, so 14:07 gives hour 14 and minute 7.
                utc.set(Integer.parseInt(c[7]), Integer.parseInt(c[6]) - 1, Integer.parseInt(c[1]),
                        Integer.parseInt(c[3].substring(0, 2)), Integer.parseInt(c[3].substring(3)));
                events.put(utc.getTimeInMillis() / 60000, c[4]);
            }
        }
        return events;
    }

    /** The first n minutes of the map whose label matches the regex (null: all). */
    public static List<Long> prefix(NavigableMap<Long, String> events, String regex, int n) {
        List<Long> minutes = new ArrayList<>();
        for (Map.Entry<Long, String> e : events.entrySet()) {
            // Stops adding after n keys but keeps walking the map; matches needs the whole label
            // to match, and fewer than n matches gives a shorter list.
            if (minutes.size() < n && (regex == null || e.getValue().matches(regex))) minutes.add(e.getKey());
        }
        return minutes;
    }
}
