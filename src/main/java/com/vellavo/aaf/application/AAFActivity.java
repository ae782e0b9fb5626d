/*
 * Base activity for the app's screens. onCreate first takes the shared beans from the
 * application's repository, then inflates the layout a subclass names, wires the optional drawer
 * and creates a SpiceManager only when a subclass asks for one. That manager is started in onStart
 * and stopped in onStop, so performRequest belongs between those calls, and cancelAllRequests
 * cancels what performRequest has recorded. Purchases go through the application's billing helper
 * and end in the onIabPurchaseFinished hook. Delayed snackbars wait on a main-thread handler whose
 * pending posts onDestroy drops. Subclasses steer all of this through the overridable methods at
 * the end.
 */
package com.vellavo.aaf.application;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vellavo.aaf.R;
import com.vellavo.aaf.about.AboutActivity;
import com.vellavo.aaf.analytics.FirebaseAnalyticsHandler;
import com.vellavo.aaf.billing.internal.IabHelper;
import com.vellavo.aaf.billing.internal.IabResult;
import com.vellavo.aaf.billing.internal.Inventory;
import com.vellavo.aaf.billing.internal.Purchase;
import com.vellavo.aaf.introduction.IntroductionHandler;
import com.vellavo.aaf.settings.SettingsHandler;
import com.vellavo.aaf.util.Logger;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the beans, the optional navigation drawer, JSON requests on a
 * SpiceManager, in-app purchases, snackbars and fade animations.
 */
public class AAFActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Fade length used by the two-argument setVisibilityWithAnimation.
     */
    private static final long DEFAULT_ANIMATION_DURATION_MILLIS = 300;
    /**
     * Length of one half of a blink, from full opacity to 0.2 or back, since the animation repeats
     * in reverse.
     */
    private static final long BLINK_ANIMATION_DURATION_MILLIS = 600;

    // beans
    protected AAFApplication application;
    /**
     * These fields are filled in onCreate from the application's bean repository, so they are null
     * until super.onCreate has run.
     */
    protected AAFBeanRepository beanRepository;
    public Logger logger;
    protected FirebaseAnalyticsHandler firebaseAnalyticsHandler;
    protected SettingsHandler settingsHandler;
    protected IntroductionHandler introductionHandler;
    protected Inventory inventory;

    // views
    protected ActionBar actionBar;
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    /**
     * The last snackbar that displaySnackbarNow showed; null until the first one, and it still
     * points at that snackbar after it is dismissed.
     */
    protected Snackbar displayedSnackBar;

    /**
     * Null unless shouldInitializeSpiceManager returned true during onCreate; the lifecycle
     * methods check it for null.
     */
    private SpiceManager spiceManager;
    /**
     * Requests handed to the SpiceManager since the last cancelAllRequests; finished requests are
     * not removed, and only cancelAllRequests empties the list.
     */
    private final List<SpiceRequest<?>> performedRequests = new ArrayList<>();
    /**
     * Posts to the main thread, so delayed snackbars are built on the UI thread; onDestroy removes
     * its pending posts.
     */
    private Handler snackbarHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bean lookups come first because the logger and handlers are used from here on, and
        // by subclasses right after super.onCreate.
        application = (AAFApplication) getApplication();
        beanRepository = application.getBeanRepository();
        logger = beanRepository.getBean(Logger.class);
        firebaseAnalyticsHandler = beanRepository.getBean(FirebaseAnalyticsHandler.class);
        settingsHandler = beanRepository.getBean(SettingsHandler.class);
        introductionHandler = beanRepository.getBean(IntroductionHandler.class);
        inventory = beanRepository.getBean(Inventory.class);

        logger.logMethodInvocation(getClass(), "onCreate");

        // A return of 0 skips setContentView, so a subclass can set its layout after
        // super.onCreate; the findViewById calls below then return null, and the drawer wiring is
        // skipped.
        if (getContentViewResourceId() != 0) {
            setContentView(getContentViewResourceId());
        }

        actionBar = getSupportActionBar();
        drawerLayout = (DrawerLayout) findViewById(R.id.aafActivity_drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.aafActivity_navigationView);
        // Where the layout has a drawer, the home button opens it.
        if (drawerLayout != null && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }
        // Called even when the layout has no navigation view, so overrides must allow a null
        // navigationView.
        refreshNavigationView();

        // The manager is created only here, so a subclass's answer to shouldInitializeSpiceManager
        // counts only at onCreate time.
        if (shouldInitializeSpiceManager()) {
            spiceManager = new SpiceManager(UncachedSpiceService.class);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (spiceManager != null) {
            // Started each time the activity becomes visible, and paired with the shouldStop call
            // in onStop.
            spiceManager.start(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the default of true, refresh runs on every resume, including the first one that
        // follows onCreate and onStart.
        if (shouldRefreshOnResume()) {
            refresh();
        }
    }

    @Override
    protected void onStop() {
        // isStarted keeps shouldStop from running on a manager that was never started; the stop
        // happens before super.onStop.
        if (spiceManager != null && spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops snackbars posted by scheduleSnackbar that have not fired yet, so none is built for
        // a destroyed activity.
        snackbarHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the drawer only when the layout has one; otherwise the default
        // handling runs.
        if (item.getItemId() == android.R.id.home && drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The Twitter item logs FOLLOW_US with its URL before opening that URL in a viewer
        // activity.
        if (menuItem.getItemId() == R.id.drawer_twitterItem) {
            String url = getString(R.string.aboutActivity_twitterFollowUsUrl);
            firebaseAnalyticsHandler.logEvent(FirebaseAnalyticsHandler.Event.FOLLOW_US, FirebaseAnalyticsHandler.Param.URL, url);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } else if (menuItem.getItemId() == R.id.drawer_aboutItem) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        // Any other item returns false, so the navigation view does not show it as selected.
        return false;
    }

    // network requests

    /**
     * GETs the URL on the SpiceManager (shouldInitializeSpiceManager() must return true) and parses
     * the JSON answer into type; the listener hears the result or the failure on the main thread.
     */
    public synchronized <T> void performRequest(String url, Class<T> type, RequestListener<T> listener) {
        logger.logMethodInvocation(getClass(), "performRequest", url);
        JsonGetRequest<T> request = new JsonGetRequest<>(type, url);
        // Recorded so that cancelAllRequests can cancel it later.
        performedRequests.add(request);
        spiceManager.execute(request, listener);
    }

    /**
     * Cancels the requests performed so far at once (SpiceManager.cancelAllRequests would run
     * later and could also cancel the requests performed after this call).
     */
    public synchronized void cancelAllRequests() {
        // Each recorded request is cancelled and the list is then emptied, so a later call cancels
        // only requests made after this one.
        for (SpiceRequest<?> request : performedRequests) {
            request.cancel();
        }
        performedRequests.clear();
    }

    private static class JsonGetRequest<T> extends SpiceRequest<T> {
        /**
         * Shared by all requests. Unknown JSON properties are ignored rather than treated as
         * errors, so an answer may carry fields the target class lacks.
         */
        private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
                .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        private final String url;

        JsonGetRequest(Class<T> type, String url) {
            super(type);
            this.url = url;
            // A null retry policy means a failed request is not retried, and the failure goes
            // straight to the listener.
            setRetryPolicy(null);
        }

        @Override
        public T loadDataFromNetwork() throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // getResponseCode sends the request. Any code other than 200 is treated as a
                // failure, including other 2xx codes such as 204.
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + responseCode + " for " + url);
                }
                InputStream inputStream = connection.getInputStream();
                try {
                    // getResultType is the class passed to the constructor, so the body is parsed
                    // straight into T.
                    return OBJECT_MAPPER.readValue(inputStream, getResultType());
                } finally {
                    inputStream.close();
                }
            } finally {
                // Runs on every path, including the non-200 throw and a parse failure, so the
                // connection is always released.
                connection.disconnect();
            }
        }
    }

    // in-app billing

    public void buyItem(String sku) {
        logger.logMethodInvocation(getClass(), "buyItem", sku);
        // The helper is kept on the application and is null when billing was not set up; that case
        // is only logged to analytics, and no callback runs.
        IabHelper billingHelper = application.billingHelper;
        if (billingHelper == null) {
            firebaseAnalyticsHandler.logEvent(FirebaseAnalyticsHandler.Event.IAB_PURCHASE_ERROR,
                    FirebaseAnalyticsHandler.Param.ERROR_MESSAGE, "Billing is not set up.");
            return;
        }
        billingHelper.launchPurchaseFlow(sku, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // Success means response code 0; only then is purchase non-null and passed to the
                // subclass hook.
                if (result.isSuccess()) {
                    logger.logMessage(AAFActivity.this.getClass(), "onIabPurchaseFinished::SUCCESS::" + purchase.getSku());
                    AAFActivity.this.onIabPurchaseFinished(purchase);
                } else {
                    // Failures, including a helper with no service, are logged and sent to
                    // analytics but are not shown to the user.
                    logger.logMessage(AAFActivity.this.getClass(), "onIabPurchaseFinished::FAILURE::" + result.getMessage());
                    firebaseAnalyticsHandler.logEvent(FirebaseAnalyticsHandler.Event.IAB_PURCHASE_ERROR,
                            FirebaseAnalyticsHandler.Param.ERROR_MESSAGE, result.getMessage());
                }
            }
        });
    }

    // snackbars

    public void displaySnackbarNow(int messageResourceId, int duration, int actionTextResourceId, View.OnClickListener actionListener) {
        // Resolves the message text now, then shows it through the String overload.
        displaySnackbarNow(getString(messageResourceId), duration, actionTextResourceId, actionListener);
    }

    public void displaySnackbarNow(String message, int duration, int actionTextResourceId, View.OnClickListener actionListener) {
        // Attached to the content root; the action label is a resource id, and actionListener runs
        // when the action is tapped.
        displayedSnackBar = Snackbar.make(findViewById(android.R.id.content), message, duration)
                .setAction(actionTextResourceId, actionListener);
        displayedSnackBar.show();
    }

    public void scheduleSnackbar(final int messageResourceId, final int duration, final int actionTextResourceId,
                                 final View.OnClickListener actionListener, long delayMillis) {
        // The strings are resolved only when the post runs, and onDestroy removes the post if the
        // activity is destroyed first.
        snackbarHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                displaySnackbarNow(messageResourceId, duration, actionTextResourceId, actionListener);
            }
        }, delayMillis);
    }

    // animations

    public void setVisibilityWithAnimation(View view, int visibility) {
        setVisibilityWithAnimation(view, visibility, DEFAULT_ANIMATION_DURATION_MILLIS);
    }

    /**
     * Sets the visibility at once and fades the view in or out; a view already at that visibility
     * is left alone.
     */
    public void setVisibilityWithAnimation(View view, int visibility, long durationMillis) {
        // Null views are ignored. An unchanged visibility returns early, so a repeated call does
        // not restart the fade.
        if (view == null || view.getVisibility() == visibility) {
            return;
        }
        // VISIBLE fades from 0 to 1; INVISIBLE and GONE both fade from 1 to 0.
        AlphaAnimation animation = visibility == View.VISIBLE ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(durationMillis);
        // Set before the fade starts, so getVisibility reports the new value at once.
        view.setVisibility(visibility);
        view.startAnimation(animation);
    }

    public void startBlinkAnimation(View view) {
        if (view == null) {
            return;
        }
        // Fades to 20% opacity and back, over and over, until clearAnimation stops it.
        AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(BLINK_ANIMATION_DURATION_MILLIS);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    /**
     * Null-tolerant way to stop a blink or a fade.
     */
    public void clearAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    // overridables

    public void refresh() {}

    /**
     * Called at the end of onCreate and by upgradeActivityToPremium; overrides may see a null
     * navigationView.
     */
    public void refreshNavigationView() {}

    /**
     * Redraws the drawer once the premium state changes; subclasses can extend this.
     */
    public void upgradeActivityToPremium() {
        refreshNavigationView();
    }

    /**
     * Called only for a successful purchase, always with a non-null Purchase.
     */
    public void onIabPurchaseFinished(Purchase purchase) {}

    public boolean shouldRefreshOnResume() {
        return true;
    }

    /**
     * Override to return true on screens that call performRequest; only then is the SpiceManager
     * created.
     */
    public boolean shouldInitializeSpiceManager() {
        return false;
    }

    /**
     * Zero means onCreate inflates no layout.
     */
    public int getContentViewResourceId() {
        return 0;
    }
}
