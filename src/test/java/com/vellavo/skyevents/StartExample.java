package com.vellavo.skyevents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.design.widget.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric is the host. It starts the astronomy service stand-in behind the proxy
 * settings, gives the device a location (Paris) and the location permission, creates the application
 * from the manifest, starts the launcher activity through its MAIN/LAUNCHER intent, prints its texts
 * and writes a screenshot to target/start.png; then opens daily data and solar eclipses through the
 * drawer and prints their cards. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Rule public AstronomyHost host = new AstronomyHost();

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AstronomyHost.device(48.85, 2.35, true);
        Application application = RuntimeEnvironment.getApplication();

        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getSimpleName() + " \"" + activity.getTitle() + "\"");
        printTexts(root);

        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File screenshot = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());

        // The user opens daily data, then solar eclipses, through the drawer.
        for (int item : new int[] { R.id.drawer_dailyDataItem, R.id.drawer_solarEclipsesItem }) {
            ((NavigationView) activity.findViewById(R.id.aafActivity_navigationView)).getMenu().performIdentifierAction(item, 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            View loading = activity.findViewById(R.id.recyclerViewActivity_loadingLayout);
            AstronomyHost.idleUntil(() -> loading.getVisibility() != View.VISIBLE);
            System.out.println("Opened " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
            System.out.print(AstronomyHost.texts(activity.findViewById(R.id.recyclerViewActivity_recyclerView)));
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
