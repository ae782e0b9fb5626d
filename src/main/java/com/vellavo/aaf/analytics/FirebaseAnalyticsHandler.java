/*
 * Sends analytics events to Firebase Analytics only when debug mode is off, and otherwise writes
 * the call to the Logger obtained from the application's bean repository. The constructor fetches
 * the Firebase instance only outside debug mode, and logEvent checks both the mode and that
 * instance again, so events are logged rather than sent whenever the instance was never created.
 * The nested Event and Param classes hold the string constants callers pass as event names and
 * parameter keys.
 */
package com.vellavo.aaf.analytics;

import android.os.Bundle;

import com.vellavo.aaf.application.AAFApplication;
import com.vellavo.aaf.util.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseAnalyticsHandler {
    private AAFApplication application;
    private FirebaseAnalytics firebaseAnalytics;
    private Logger logger;

    public FirebaseAnalyticsHandler(AAFApplication application) {
        this.application = application;
        logger = application.getBeanRepository().getBean(Logger.class);
        // Debug mode is read once here; if it is on at construction, firebaseAnalytics stays null
        // for this object's life.
        if(!application.isDebugModeEnabled()) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        } else {
            logger.logMethodInvocation(getClass(), "FirebaseAnalyticsHandler");
        }
    }

    // params are key/value pairs; a trailing unpaired key is ignored
    public void logEvent(String eventName, String...params){
        if(!application.isDebugModeEnabled() && firebaseAnalytics != null){
            Bundle bundle = new Bundle();
            // Stepping by two up to length minus one pairs keys with values: with three params,
            // only i = 0 runs and the third is dropped; with none, the bound is -1 and an empty
            // bundle is sent.
            for(int i = 0; i < params.length - 1; i+=2){
                // A repeated key overwrites its earlier value in the bundle.
                bundle.putString(params[i], params[i + 1]);
            }
            firebaseAnalytics.logEvent(eventName, bundle);
        } else {
            // Only the event name is logged here, not the parameters.
            logger.logMethodInvocation(getClass(), "logEvent", eventName);
        }
    }

    public static class Event{
        public Event(){

        }

        public static final String IAB_INIT_ERROR = "Iab init error";
        public static final String IAB_QUERY_INVENTORY_ERROR = "Iab query inventory error";
        public static final String IAB_QUERY_INVENTORY_SUCCESS = "Iab query inventory success";
        public static final String IAB_PURCHASE_ERROR = "Iab purchase error";
        public static final String SHARE_APP = "Share app";
        public static final String VIEW_WEBSITE = "View website";
        public static final String CONTACT_SUPPORT = "Contact support";
        public static final String FOLLOW_US = "Follow us";
        public static final String SET_SECURITY = "Set security";
        public static final String CATALOG = "Our catalog";
    }

    public static class Param{
        public Param(){

        }

        public static final String URL = "URL";
        public static final String ERROR_MESSAGE = "Error message";
        public static final String STATUS = "Status";
        public static final String TYPE = "Type";
    }
}
