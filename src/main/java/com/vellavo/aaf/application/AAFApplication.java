/*
 * Application base class that builds the shared services at process start, registers them in a
 * bean repository for activities and fragments to fetch, and tracks live activities on a stack
 * through lifecycle callbacks. Billing setup runs only when a subclass supplies a public key.
 * Setup finishes asynchronously and then queries the inventory. A successful query stores the
 * inventory in the field and in the repository, then calls the onQueryInventoryFinished hook.
 * Subclasses customise behaviour through the overridable getters and the create factories, which
 * onCreate calls in a fixed order.
 */
package com.vellavo.aaf.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vellavo.aaf.R;
import com.vellavo.aaf.analytics.FirebaseAnalyticsHandler;
import com.vellavo.aaf.billing.internal.IabHelper;
import com.vellavo.aaf.billing.internal.IabResult;
import com.vellavo.aaf.billing.internal.Inventory;
import com.vellavo.aaf.billing.internal.Purchase;
import com.vellavo.aaf.introduction.IntroductionHandler;
import com.vellavo.aaf.security.SecurityHandler;
import com.vellavo.aaf.settings.SettingsHandler;
import com.vellavo.aaf.util.Logger;
import com.google.android.gms.ads.MobileAds;

import java.util.List;
import java.util.Stack;

public class AAFApplication extends Application {
    // beans
    public AAFBeanRepository beanRepository;
    public Logger logger;
    public IabHelper billingHelper;
    public Inventory inventory;
    public FirebaseAnalyticsHandler firebaseAnalyticsHandler;
    public SecurityHandler securityHandler;
    public SettingsHandler settingsHandler;
    public IntroductionHandler introductionHandler;

    /**
     * Activities in creation order: pushed in onActivityCreated and removed on destroy, so it
     * holds activities the callbacks saw created but not yet destroyed.
     */
    public Stack<Activity> activityStack;
    /**
     * Starts false in onCreate; change it through setPremium so that open activities are upgraded
     * too.
     */
    public boolean isPremium;

    /**
     * Logs each lifecycle event, keeps activityStack in step with created and destroyed
     * activities, and forwards resume and pause to the security handler.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            logger.logMethodInvocation(AAFApplication.this.getClass(), "onActivityCreated", activity.getClass().getSimpleName());
            activityStack.push(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            logger.logMethodInvocation(AAFApplication.this.getClass(), "onActivityStarted", activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            logger.logMethodInvocation(AAFApplication.this.getClass(), "onActivityResumed", activity.getClass().getSimpleName());
            securityHandler.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            logger.logMethodInvocation(AAFApplication.this.getClass(), "onActivityPaused", activity.getClass().getSimpleName());
            securityHandler.onActivityPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            logger.logMethodInvocation(AAFApplication.this.getClass(), "onActivityStopped", activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            logger.logMethodInvocation(AAFApplication.this.getClass(), "onActivityDestroyed", activity.getClass().getSimpleName());
            // indexOf gives -1 for an activity no longer on the stack, such as one already popped
            // by finishApplication, so the bounds check skips removal then; removal is by
            // position, so an activity below the top is removed as well.
            int activityIndex = activityStack.indexOf(activity);
            if(activityIndex >= 0 && activityIndex < activityStack.size()) {
                activityStack.removeElementAt(activityIndex);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            logger.logMethodInvocation(AAFApplication.this.getClass(), "onActivitySaveInstanceState", activity.getClass().getSimpleName());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The repository and logger come first because every later step and every lifecycle
        // callback logs through logger.
        beanRepository = new AAFBeanRepository();
        logger = new Logger(this);
        beanRepository.putBean(logger);

        // Registered under the base class key rather than the runtime class, so a subclass
        // returned by the factory is still found by getBean(SecurityHandler.class); the same holds
        // for the settings and introduction handlers.
        securityHandler = createSecurityHandler();
        beanRepository.putBean(SecurityHandler.class, securityHandler);

        settingsHandler = createSettingsHandler();
        beanRepository.putBean(SettingsHandler.class, settingsHandler);

        introductionHandler = createIntroductionHandler();
        beanRepository.putBean(IntroductionHandler.class, introductionHandler);

        firebaseAnalyticsHandler = new FirebaseAnalyticsHandler(this);
        beanRepository.putBean(firebaseAnalyticsHandler);

        // Created before the callbacks are registered because onActivityCreated pushes onto it.
        activityStack = new Stack<>();
        isPremium = false;

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_unit_id));
        // The default key is null, so billing is skipped entirely unless a subclass overrides
        // getBillingBase64PublicKey, and billingHelper then stays null.
        if(getBillingBase64PublicKey() != null) {
            billingHelper = new IabHelper(this, getBillingBase64PublicKey());
            beanRepository.putBean(billingHelper);
            billingHelper.enableDebugLogging(isDebugModeEnabled());
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // billingHelper is null if onTerminate disposed of it before setup finished;
                    // on failure the error is logged and sent to analytics, and no inventory is
                    // queried.
                    if (!result.isSuccess() || billingHelper == null) {
                        logger.logMessage(getClass(), "onIabSetupFinished::FAILURE");
                        firebaseAnalyticsHandler.logEvent("Iab init error",
                                "Error message", result.getMessage());
                        return;
                    }

                    logger.logMessage(getClass(), "onIabSetupFinished::SUCCESS");
                    // The SKU list comes from getAllSkus, which is null unless a subclass
                    // overrides it.
                    billingHelper.queryInventoryAsync(true, getAllSkus(),
                            new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                    if (billingHelper == null || result.isFailure()) {
                                        logger.logMessage(getClass(), "onQueryInventoryFinished::FAILURE" +
                                                "::" + result.getResponse() + "::" + result.getMessage());
                                        firebaseAnalyticsHandler.logEvent("Iab query inventory error",
                                                "Error message", result.getMessage());
                                        return;
                                    }

                                    logger.logMessage(getClass(), "onQueryInventoryFinished::SUCCESS" +
                                            "::" + result.getResponse() + "::" + result.getMessage());
                                    firebaseAnalyticsHandler.logEvent("Iab query inventory success");

                                    // Stored in the field and in the repository, keyed by its
                                    // runtime class, before the hook runs, so an override of
                                    // onQueryInventoryFinished can already read either.
                                    AAFApplication.this.inventory = inventory;
                                    beanRepository.putBean(inventory);

                                    AAFApplication.this.onQueryInventoryFinished(inventory);
                                }
                    });
                }
            });
        }
    }

    @Override
    public void onTerminate() {
        // Disposal errors are swallowed so that super.onTerminate still runs; nulling
        // billingHelper makes any setup or inventory callback that arrives later take its failure
        // branch.
        unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);

        try {
            if (billingHelper != null) {
                billingHelper.dispose();
                billingHelper = null;
            }
        } catch (RuntimeException ignored) { }

        super.onTerminate();
    }

    public AAFBeanRepository getBeanRepository() {
        return beanRepository;
    }

    public boolean isPremium() {
        return isPremium;
    }

    /**
     * Only a change to true touches open activities: each AAFActivity on the stack is upgraded in
     * stack order, while setting false just updates the flag.
     */
    public void setPremium(boolean isPremium) {
        logger.logMethodInvocation(getClass(), "setPremium", Boolean.toString(isPremium));

        this.isPremium = isPremium;
        if(isPremium) {
            for(Activity activity:activityStack) {
                if(activity instanceof AAFActivity) {
                    ((AAFActivity)activity).upgradeActivityToPremium();
                }
            }
        }
    }

    /**
     * Hook called after a successful inventory query, with the same Inventory already stored;
     * empty by default.
     */
    public void onQueryInventoryFinished(Inventory inventory) {}

    /**
     * Pops and finishes every activity from the top down, so each destroy callback later finds
     * nothing to remove; the security handler is told afterwards.
     */
    public void finishApplication() {
        while(!activityStack.empty()) {
            activityStack.pop().finish();
        }

        securityHandler.onApplicationFinished();
    }

    // overridables
    public boolean isDebugModeEnabled() {
        return getResources().getBoolean(R.bool.DEBUG_MODE);
    }

    /**
     * Accepts every purchase unless overridden.
     */
    public boolean verifyDeveloperPayload(Purchase purchase) {
        return true;
    }

    public List<String> getAllSkus() {
        return null;
    }

    /**
     * Asset path for a title font; null keeps the default typeface, which PurchaseActivity checks
     * for.
     */
    public String getActivitiesTitleCustomFont() {
        return null;
    }

    public String getBillingBase64PublicKey() {
        return null;
    }

    // overridable factories
    protected SecurityHandler createSecurityHandler() {
        return new SecurityHandler(this);
    }

    protected SettingsHandler createSettingsHandler() {
        return new SettingsHandler(this);
    }

    protected IntroductionHandler createIntroductionHandler() {
        return new IntroductionHandler(this);
    }
}
