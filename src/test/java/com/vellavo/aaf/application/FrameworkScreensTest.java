/*
 * Robolectric tests that drive the launcher, about and introduction screens and a test adapter.
 * They check results through shared preferences, shadow activities, the analytics log tag and the
 * main looper. The helpers open the launcher and advance the paused main looper, so delayed posts
 * such as scheduled snackbars fire at known times. Preference files are written directly to set up
 * a state, such as a rating time in the past or an older introduction version.
 */
package com.vellavo.aaf.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellavo.aaf.about.AboutActivity;
import com.vellavo.aaf.introduction.IntroductionHandler;
import com.vellavo.aaf.templates.RecyclerViewAdapter;
import com.vellavo.skyevents.R;
import com.vellavo.skyevents.introduction.SkyEventsIntroductionActivity;
import com.vellavo.skyevents.worldalmanac.WorldAlmanacActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

/** About links, rating prompt, introduction and item collapse state, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkScreensTest {
    /**
     * The application instance for the current test; used to reach its preferences and its
     * introduction handler.
     */
    final AAFApplication app = (AAFApplication) RuntimeEnvironment.getApplication();

    static WorldAlmanacActivity openLauncher() {
        // setup runs create, start and resume; idling the looper then runs the posts due now, but
        // not the delayed ones.
        WorldAlmanacActivity activity = Robolectric.buildActivity(WorldAlmanacActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Advances the looper clock, so posts due within the given number of seconds run.
     */
    static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aboutLinksStartTheirIntentsAndAreLogged() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Parallel arrays matched by index: the link to click, and its expected data string,
        // action and analytics log message.
        int[] links = {R.id.aboutActivity_siteTextView, R.id.aboutActivity_supportTextView, R.id.aboutActivity_twitterTextView};
        String[] uris = {activity.getString(R.string.aboutActivity_websiteUrl), "mailto:support@company.example",
                activity.getString(R.string.aboutActivity_twitterFollowUsUrl)};
        // The support link is a mailto URI and uses SENDTO, while the two web links use VIEW.
        String[] actions = {Intent.ACTION_VIEW, Intent.ACTION_SENDTO, Intent.ACTION_VIEW};
        String[] events = {"View website URL=" + uris[0], "Contact support", "Follow us URL=" + uris[2]};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            // getNextStartedActivity also consumes the intent, so each loop step sees only its own
            // click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(actions[i], intent.getAction());
            assertEquals(uris[i], intent.getDataString());
            final String event = events[i];
            // Analytics events are checked through log lines under the FirebaseAnalytics tag.
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals(event)));
        }
    }

    @Test
    public void ratingPromptAWeekAfterFirstStartOpensTheStoreAndStopsForGood() {
        SharedPreferences prefs = app.getSharedPreferences("apprater.sp", 0);
        String notBefore = "snackbar.display.minimum.timestamp";
        WorldAlmanacActivity activity = openLauncher();
        // On the first start no prompt appears within six seconds; instead the earliest prompt
        // time is pushed more than six days ahead.
        idleFor(6);
        assertNull(activity.displayedSnackBar);
        assertTrue(prefs.getLong(notBefore, 0) > System.currentTimeMillis() + Duration.ofDays(6).toMillis());

        prefs.edit().putLong(notBefore, System.currentTimeMillis() - 1).commit(); // a week has passed
        activity = openLauncher();
        // Nothing is shown after 4 seconds and the snackbar is up by 6, so the prompt comes
        // between 4 and 6 seconds after launch.
        idleFor(4);
        assertNull(activity.displayedSnackBar);
        idleFor(2);
        assertTrue(activity.displayedSnackBar.isShownOrQueued());
        assertTrue(prefs.getLong(notBefore, 0) > System.currentTimeMillis() + Duration.ofDays(6).toMillis()); // weekly
        // Clears earlier intents, such as the introduction started on launch, so the next one read
        // is the store intent.
        shadowOf(activity).clearNextStartedActivities();
        // Tapping the snackbar action opens this app's store page.
        activity.displayedSnackBar.getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals("market://details?id=com.vellavo.skyevents", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the store has been opened, a past prompt time no longer brings the snackbar back.
        prefs.edit().putLong(notBefore, System.currentTimeMillis() - 1).commit();
        activity = openLauncher();
        idleFor(6);
        assertNull(activity.displayedSnackBar);
    }

    @Test
    public void introductionOnFirstStartPagesWithDotsAndIsSeenOnce() {
        WorldAlmanacActivity launcher = openLauncher();
        // On a fresh install the launcher starts the introduction for a result, using the
        // handler's request code.
        IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(IntroductionHandler.INTRODUCTION_REQUEST_CODE, started.requestCode);
        // Building the intro from the launcher's own intent runs it the way the launcher would.
        SkyEventsIntroductionActivity intro = Robolectric.buildActivity(SkyEventsIntroductionActivity.class, started.intent).setup().get();
        ViewPager pager = intro.findViewById(R.id.introductionActivity_pager);
        ViewGroup dots = intro.findViewById(R.id.introductionActivity_pagerIndicatorLayout);
        // Five pages, with one dot for each.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());

        intro.onNextButtonClick(null);
        intro.onNextButtonClick(null);
        assertEquals(2, pager.getCurrentItem());
        // Back from page 2 goes to page 1 and does not finish the activity.
        intro.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(intro.isFinishing());
        // The current page's dot uses the filled icon, and the other dots use the outline icon.
        assertEquals(R.drawable.ic_lens_black_24dp, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_panorama_fish_eye_black_24dp, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        // Tapping a dot jumps straight to that page.
        dots.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());

        // Skip finishes with RESULT_OK and records introduction version 4 as seen.
        intro.onSkipButtonClick(null);
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertEquals(4, app.introductionHandler.getLastSeenIntroductionVersion());
        shadowOf(intro).clearNextStartedActivities();
        // With version 4 seen, the next launch starts no activity.
        assertNull(shadowOf(openLauncher()).getNextStartedActivity());
    }

    @Test
    public void whatsNewPagesForLastSeenVersionsOneToThreeThenDone() {
        // For last-seen versions 1, 2 and 3: the expected first page title and the number of
        // what's-new pages.
        String[] firstTitles = {"New: solar eclipses", "New: solar eclipses", "New: pick a place"};
        int[] counts = {4, 4, 2};
        for (int version = 1; version <= 3; version++) {
            app.getSharedPreferences("introduction.sp", 0).edit().putInt("lastSeenIntroductionVersion", version).commit();
            ActivityController<SkyEventsIntroductionActivity> controller = Robolectric.buildActivity(SkyEventsIntroductionActivity.class).setup();
            SkyEventsIntroductionActivity intro = controller.get();
            ViewPager pager = intro.findViewById(R.id.introductionActivity_pager);
            assertEquals(counts[version - 1], pager.getAdapter().getCount());
            assertEquals(firstTitles[version - 1], pager.getAdapter().getPageTitle(0));
            // Pressing next once per page reaches the last page and then passes it.
            for (int page = 0; page < counts[version - 1]; page++) {
                intro.onNextButtonClick(null); // done on the last page
            }
            assertTrue(intro.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
            assertEquals(4, app.introductionHandler.getLastSeenIntroductionVersion());
            // Destroys this intro before the run for the next version.
            controller.close();
        }
    }

    /** An adapter class with three items of stable ids 0 to 2 (the almanac's event ids change per load). */
    static class CardsAdapter extends RecyclerViewAdapter<RecyclerView.ViewHolder> {
        /**
         * Stable ids are turned on, with each position used as its id, so items 0 to 2 keep the
         * same ids in every instance.
         */
        CardsAdapter(AAFApplication application) { super(application); setHasStableIds(true); }
        @Override public int getItemCount() { return 3; }
        @Override public long getItemId(int position) { return position; }
        /**
         * Never asked to create views; the test only calls the collapse methods.
         */
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return null; }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    }

    /**
     * A separate subclass, used to show that collapse state is kept per class.
     */
    static class OtherCardsAdapter extends CardsAdapter {
        OtherCardsAdapter(AAFApplication application) { super(application); }
    }

    @Test
    public void collapseAllExpandAllAndToggleArePersistedPerAdapterClass() {
        // Each step uses a new instance, so the state checked must come from storage shared
        // through the application, not from the instance itself.
        new CardsAdapter(app).collapseAllItems();
        new CardsAdapter(app).toggleItemCollapsed(1);
        CardsAdapter adapter = new CardsAdapter(app);
        assertTrue(adapter.isItemCollapsed(0));
        assertFalse(adapter.isItemCollapsed(1));
        assertTrue(adapter.isItemCollapsed(2));
        // CardsAdapter's state does not carry over into its subclass.
        assertFalse(new OtherCardsAdapter(app).isItemCollapsed(0));

        // collapseAllItems and expandAllItems are persisted too, and each overrides the earlier
        // toggle of item 1.
        adapter.collapseAllItems();
        assertTrue(new CardsAdapter(app).isItemCollapsed(1));
        adapter.expandAllItems();
        assertFalse(new CardsAdapter(app).isItemCollapsed(0));
        assertFalse(new CardsAdapter(app).isItemCollapsed(1));
    }
}
