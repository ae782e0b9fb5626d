/*
 * Prompts the user to rate the app in the store with a snackbar, at most once a week and first a
 * week after the first check. handleAppRating keeps a next-allowed timestamp and a disabled flag
 * in private shared preferences. The flag is set only after the store link opens, and it stops
 * every later prompt.
 */
package com.vellavo.aaf.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.vellavo.aaf.R;
import com.vellavo.aaf.application.AAFActivity;

public class ApplicationRater {

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms.
     */
    private static final int MILLIS_IN_ONE_DAY = 1000 * 60 * 60 * 24;
    /**
     * MILLIS_IN_ONE_DAY * 7 = 604,800,000 ms, which still fits in an int.
     */
    private static final int MILLIS_BEFORE_FIRST_SNACKBAR_DISPLAY = MILLIS_IN_ONE_DAY * 7; // Ask for rating a week after installation.
    private static final int MILLIS_BETWEEN_SNACKBAR_DISPLAYS = MILLIS_IN_ONE_DAY * 7; // Ask for rating once a week.

    private static final String SHARED_PREFERENCES_NAME = "apprater.sp";
    private static final String DONT_DISPLAY_SNACKBAR_BEFORE_PREFSKEY = "snackbar.display.minimum.timestamp";
    private static final String DISABLED_SNACKBAR_DISPLAY_PREFSKEY = "snackbar.display.disabled";

    public static void handleAppRating(final AAFActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(DISABLED_SNACKBAR_DISPLAY_PREFSKEY, false)) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // With no stored value the default is now plus a week, and the put below stores it, so
            // the wait counts from the first call instead of restarting on each call.
            long dontDisplaySnackbarBefore = prefs.getLong(DONT_DISPLAY_SNACKBAR_BEFORE_PREFSKEY, System.currentTimeMillis() + MILLIS_BEFORE_FIRST_SNACKBAR_DISPLAY);
            prefsEditor.putLong(DONT_DISPLAY_SNACKBAR_BEFORE_PREFSKEY, dontDisplaySnackbarBefore);
            if (System.currentTimeMillis() >= dontDisplaySnackbarBefore) {
                // Once a prompt is due, the next allowed time moves a week ahead of now before the
                // prompt is shown, so an ignored prompt comes back only after another week.
                prefsEditor.putLong(DONT_DISPLAY_SNACKBAR_BEFORE_PREFSKEY, System.currentTimeMillis() + MILLIS_BETWEEN_SNACKBAR_DISPLAYS);

                activity.scheduleSnackbar(R.string.applicationRater_message, Snackbar.LENGTH_INDEFINITE, R.string.applicationRater_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // No app store handles the link, so the prompt is not disabled.
                            return;
                        }
                        // Preferences are fetched again here because the click happens later,
                        // after the outer editor has already been committed.
                        SharedPreferences prefs = activity.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putBoolean(DISABLED_SNACKBAR_DISPLAY_PREFSKEY, true);
                        prefsEditor.commit();
                        Toast.makeText(activity, R.string.applicationRater_toast, Toast.LENGTH_LONG).show();
                    }
                }, 5000);
            }

            // Committing after the branch saves both the first-time default and any rescheduled
            // time; the later put to the same key wins.
            prefsEditor.commit();
        }
    }
}
