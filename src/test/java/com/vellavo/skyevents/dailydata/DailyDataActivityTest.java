/*
 * Robolectric tests for DailyDataActivity that open it through an ActivityController, wait for its
 * loading layout to disappear, then compare the day label and the list's text with expected sun
 * and moon values. JUnit builds a new instance for each test, and the zone field captures the
 * JVM's default zone at that point. utc() switches the default to UTC before each test, and
 * restoreZone() puts the captured zone back, so every expected clock time below is read in UTC.
 * The helpers share the controller and activity fields: open() must run first, and shown() and
 * pickDay() work on the activity it created.
 */
package com.vellavo.skyevents.dailydata;

import static com.vellavo.skyevents.AstronomyHost.idleUntil;
import static com.vellavo.skyevents.AstronomyHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;

import com.vellavo.skyevents.AstronomyHost;
import com.vellavo.skyevents.R;
import com.vellavo.skyevents.maps.SkyEventsMapsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DailyDataActivityTest {
    @Rule public AstronomyHost host = new AstronomyHost();
    /**
     * Captured when JUnit builds the instance, which happens before utc() changes the default, so
     * it holds the zone to restore.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<DailyDataActivity> controller;
    private DailyDataActivity activity;

    @Before
    public void utc() {
        // Expected times such as sunrise at 5:53:00 AM for latitude 48.85, longitude 2.35 are UTC
        // clock times; under another default zone they would shift.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Opens daily data on a device at latitude, longitude. */
    private View open(double latitude, double longitude, boolean locationAllowed) {
        AstronomyHost.device(latitude, longitude, locationAllowed);
        // setup() drives create, start, postCreate, resume and visible, so the activity starts
        // loading at once.
        controller = Robolectric.buildActivity(DailyDataActivity.class).setup();
        activity = controller.get();
        // The list is returned so tests can check whether it is hidden.
        return activity.findViewById(R.id.recyclerViewActivity_recyclerView);
    }

    /** Waits for the cards, and returns the day shown and the texts of the list. */
    private String shown() throws InterruptedException {
        View loading = activity.findViewById(R.id.recyclerViewActivity_loadingLayout);
        // The loading layout turning GONE is taken as the sign that the answer has been rendered;
        // the view is looked up once so the lambda can poll it.
        idleUntil(() -> loading.getVisibility() == View.GONE);
        // The day label comes first in the result, which is why callers can check the heading with
        // startsWith.
        return texts(activity.findViewById(R.id.recyclerViewActivity_dayTextView))
                + texts(activity.findViewById(R.id.recyclerViewActivity_recyclerView));
    }

    /** Picks 20 March 2025 in the date picker. */
    private void pickDay() throws InterruptedException {
        // Waits for the first load to finish so the click on the day label reaches a settled
        // screen.
        shown();
        activity.findViewById(R.id.recyclerViewActivity_dayTextView).performClick();
        // Runs pending main-thread work so the date dialog is showing before it is fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The picker is then set to 2025, month 2, day 20; DatePicker months start at 0, so 2 is
        // March.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2025, 2, 20);
        // Confirming with the positive button makes the activity load the chosen day.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsTheSunAndMoonTimesComputedForTheDay() throws Exception {
        open(48.85, 2.35, true);
        pickDay();
        String shown = shown();
        assertTrue(shown, shown.startsWith("Thursday, March 20, 2025\nSun\n"));
        assertTrue(shown, shown.contains("Sunrise\n5:53:00 AM\nSun transit\n11:58:00 AM\nSunset\n6:04:00 PM\n"));
        assertTrue(shown, shown.contains("Moon\nCurrent phase: Waning Gibbous\nIllumination: 69%\nMoonrise\n12:06:00 AM\n"));
    }

    @Test
    public void nextAndPreviousDayReload() throws Exception {
        open(48.85, 2.35, true);
        pickDay();
        shown();
        // One day forward; the expected sunrise is two minutes earlier, 5:51:00 AM instead of
        // 5:53:00 AM.
        activity.findViewById(R.id.dailyDataActivity_dayNextButton).performClick();
        String shown = shown();
        assertTrue(shown, shown.startsWith("Friday, March 21, 2025\n") && shown.contains("Sunrise\n5:51:00 AM\n"));
        // Going back must bring the first day's values again, not keep the newer ones.
        activity.findViewById(R.id.dailyDataActivity_dayPreviousButton).performClick();
        shown = shown();
        assertTrue(shown, shown.startsWith("Thursday, March 20, 2025\n") && shown.contains("Sunrise\n5:53:00 AM\n"));
    }

    @Test
    public void comingBackWhileTheAnswerWasOnTheWayShowsTheCards() throws Exception {
        // Saved so the proxy port can be put back once the silent socket is closed.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket silent = new ServerSocket(0)) {
            // Pointing the HTTP proxy port at a socket that accepts but never answers leaves the
            // activity's request hanging.
            System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
            // accept() gives up with a SocketTimeoutException after 30 seconds if no request
            // arrives.
            silent.setSoTimeout(30000);
            open(48.85, 2.35, true);
            // Blocks until the activity's request connects, so the pause below happens while the
            // answer is still on the way.
            Socket request = silent.accept();
            controller.pause().stop();
            // Closing the connection ends that request without any answer.
            request.close();
        }
        System.setProperty("http.proxyPort", port);
        // On return the activity must load again and show the cards, which the Sunrise text
        // proves.
        controller.restart().resume();
        assertTrue(shown().contains("Sunrise"));
    }

    @Test
    public void aServiceAnsweringWithItsErrorFlagIsAskedOnceAndShowsTheNoResultsCard() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port; the handler counts requests and
        // answers status 200 with a body whose error flag is true.
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] answer = "{\"error\":true}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        service.start();
        try {
            System.setProperty("http.proxyPort", Integer.toString(service.getAddress().getPort()));
            open(48.85, 2.35, true);
            View card = activity.findViewById(R.id.recyclerViewActivity_noResultsCard);
            idleUntil(() -> card.getVisibility() == View.VISIBLE);
            // The pause and the extra idle give any repeated request time to reach the server, so
            // the count of 1 shows that no second request was made.
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(1, asked.get());
            assertEquals(View.VISIBLE, card.getVisibility());
        } finally {
            service.stop(0);
        }
    }

    @Test
    public void withoutNetworkTheNoConnectionCardShows() throws Exception {
        // A null active network makes ConnectivityManager report no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View list = open(48.85, 2.35, true);
        View card = activity.findViewById(R.id.solarEclipsesActivity_noInternetConnectionCard);
        idleUntil(() -> card.getVisibility() == View.VISIBLE);
        // Neither the list nor the loading layout may stay on screen beside the no-connection
        // card.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewActivity_loadingLayout).getVisibility());
    }

    @Test
    public void withoutPermissionTheExplanationShowsUntilGranted() throws Exception {
        // Location permission is withheld, so the activity must ask for it and show the
        // explanation instead of the list.
        View list = open(48.85, 2.35, false);
        View explanation = activity.findViewById(R.id.recyclerViewActivity_locationExplanationLayout);
        idleUntil(() -> explanation.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // Robolectric records the activity's permission request; the test grants it and then calls
        // onRequestPermissionsResult itself with the same code and permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(shown().contains("Sunrise"));
        assertEquals(View.GONE, explanation.getVisibility());
    }

    @Test
    public void aPlaceChosenOnTheMapReloadsAndShowsItsCoordinates() throws Exception {
        open(48.85, 2.35, true);
        pickDay();
        shown();
        // The map menu item must start SkyEventsMapsActivity for a result, passing the current
        // latitude.
        shadowOf(activity).clickMenuItem(R.id.solarEclipsesActivityMenu_mapMenuItem);
        Intent map = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SkyEventsMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(48.85, map.getDoubleExtra("latitude", 0), 0);
        // pause, stop and restart stand for leaving to the map and coming back; the result is
        // delivered before resume, as Android delivers results before onResume.
        controller.pause().stop().restart();
        shadowOf(activity).receiveResult(map, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 32.78).putExtra("longitude", -96.8));
        controller.resume();
        String shown = shown();
        // For latitude 32.78, longitude -96.8 the expected sunrise is 12:30:00 PM in UTC.
        assertTrue(shown, shown.contains("Sunrise\n12:30:00 PM\n"));
        // The content root covers the whole screen, so the chosen location label is found wherever
        // it sits.
        assertTrue(texts(activity.findViewById(android.R.id.content)).contains("Chosen location: 32.78, -96.8\n"));
    }
}
