/*
 * JUnit rule and static helpers for tests that talk to a local HTTP server run by node. before
 * starts the server and points the JVM's http proxy properties at the port it prints, so plain
 * http requests from the app reach it; after clears those properties and stops the process. Test
 * bodies call the static helpers between before and after. device prepares the service binding,
 * permission and location, idleUntil waits for answers from background threads, and texts reads
 * back what a screen shows.
 */
package com.vellavo.skyevents;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.UncachedSpiceService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Test helper doing the host's part: runs the astronomy service stand-in (node) behind the JVM
 * proxy settings, binds the request service, and gives the device a location and its permission.
 */
public class AstronomyHost extends ExternalResource {
    /**
     * Set by before and destroyed by after; a failed start destroys it inside before, since
     * ExternalResource does not call after when before throws.
     */
    private Process server;

    @Override
    public void before() throws IOException {
        // Stderr is merged into stdout, so a startup error becomes the first line and ends up in
        // the exception message.
        server = new ProcessBuilder("node", "stubs/astronomy-server/server.js", "0").redirectErrorStream(true).start();
        // Blocks until the first line arrives; null means the process ended without printing
        // anything.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening ")) {
            server.destroy();
            throw new IOException("astronomy server did not start: " + line);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is the text after the last colon, e.g. a line ending in ":8123" gives "8123";
        // these properties steer plain http connections, not https ones.
        System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(':') + 1));
    }

    @Override
    public void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.destroy();
    }

    /** The device: binds UncachedSpiceService, sets the GPS location and grants its permission if allowed. */
    public static void device(double latitude, double longitude, boolean locationAllowed) {
        Application app = RuntimeEnvironment.getApplication();
        // bindService calls for UncachedSpiceService get the binder of a service instance built by
        // Robolectric, since the shadow application does not start services on its own.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UncachedSpiceService.class),
                Robolectric.setupService(UncachedSpiceService.class).onBind(null));
        if (locationAllowed) {
            // Without the grant the permission stays denied, so passing false exercises the
            // refused path.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled and given a last known location, so a lookup returns these
        // coordinates without waiting for a fix.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Idles the main looper until done holds: the requests run on RoboSpice's threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // A 30-second wall-clock limit; the condition is checked after each idle, so an answer
        // that arrives in the last round still counts.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling runs callbacks that background threads posted to the main looper, which is
            // how their results reach the screens.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the visible text views under view, one a line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Views that are not VISIBLE, whether GONE or INVISIBLE, are skipped together with all
        // their children.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append(((TextView) view).getText()).append('\n');
            }
            // Depth-first in child order, so the lines follow layout order; TextViews with empty
            // text add nothing.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
