/*
 * Wraps the in-app billing service. startSetup binds the service, and it is kept in the service
 * field only when it reports billing as supported; the query and purchase methods read that field.
 * queryInventoryAsync works on a background thread and hands its Inventory back through a
 * main-thread handler. launchPurchaseFlow calls the service and its listener on the calling
 * thread. dispose unbinds the service, clears the field and sets a flag that stops pending setup
 * and query callbacks.
 */
package com.vellavo.aaf.billing.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;
import java.util.Map;

/**
 * Talks to the in-app billing service: setup, inventory query and purchase. The public key is only
 * kept; nothing here makes or checks one.
 */
public class IabHelper {
    /**
     * Only 0 counts as success in IabResult. Code 3 is also used here when the helper has no
     * service.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String TAG = "IabHelper";
    /**
     * Binding is limited to this package by setPackage, so a service in another app with the same
     * action is not bound.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String BILLING_PACKAGE = "com.android.vending";

    private Context context;
    private String base64PublicKey;
    private boolean debugLogging;
    private boolean disposed;
    /**
     * Volatile because the query thread reads it while service callbacks and dispose write it.
     */
    private volatile IInAppBillingService service;
    /**
     * Kept so dispose can unbind; null when bindService failed or after dispose.
     */
    private ServiceConnection serviceConnection;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
        // Only the application context is held, so the helper does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds the billing service; the listener hears whether billing is supported. When the service
     * cannot be bound, the device's stand-in answers at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // A new connection is made on each call. onServiceConnected finishes setup asynchronously,
        // after bindService has returned.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                finishSetup(IInAppBillingService.Stub.asInterface(binder), listener);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Clearing the field makes later queries and purchases report billing as
                // unavailable until setup runs again.
                service = null;
            }
        };

        Intent intent = new Intent(BIND_ACTION).setPackage(BILLING_PACKAGE);
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not unbind a connection that was never bound.
            serviceConnection = null;
            finishSetup(IInAppBillingService.Stub.asInterface(null), listener);
        }
    }

    private void finishSetup(IInAppBillingService billingService, OnIabSetupFinishedListener listener) {
        // After dispose, setup reports nothing to the listener.
        if (disposed) {
            return;
        }
        int response = billingService.isBillingSupported();
        // Only a supported service is stored; for any other code, the listener receives that code
        // and the field keeps its earlier value.
        if (response == BILLING_RESPONSE_RESULT_OK) {
            service = billingService;
            logDebug("In-app billing setup successful.");
            listener.onIabSetupFinished(new IabResult(response, "Setup successful."));
        } else {
            logDebug("In-app billing not supported: " + response);
            listener.onIabSetupFinished(new IabResult(response, "Billing not supported (response " + response + ")."));
        }
    }

    /**
     * Asks the service off the main thread for the owned SKUs and, when querySkuDetails, the
     * details of skus; the listener is called on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
                                    final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each query gets a fresh Inventory, so nothing carries over from earlier queries.
                final Inventory inventory = new Inventory();
                final IabResult result;
                // Read once into a local, so a disconnect or dispose during the query cannot swap
                // it midway.
                IInAppBillingService billingService = service;
                if (billingService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up.");
                } else {
                    for (String sku : billingService.getPurchasedSkus()) {
                        inventory.addPurchase(new Purchase(sku));
                    }
                    // Prices are requested only when querySkuDetails is set and a list is given;
                    // otherwise the inventory holds no details.
                    if (querySkuDetails && skus != null) {
                        for (Map.Entry<String, String> price : billingService.getSkuPrices(skus).entrySet()) {
                            // Each returned price becomes a SkuDetails keyed by its SKU; SKUs the
                            // service leaves out get no details, so hasDetails returns false for
                            // them.
                            inventory.addSkuDetails(price.getKey(), new SkuDetails(price.getValue()));
                        }
                    }
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                }
                logDebug("Inventory query finished: " + result);
                // The listener runs on the main thread, and not at all if dispose ran before the
                // post was handled.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Asks the service to buy the SKU; the listener gets the purchase, or null with the refusal.
     */
    public void launchPurchaseFlow(String sku, OnIabPurchaseFinishedListener listener) {
        // Runs synchronously, and the listener is called before this method returns on every path.
        IInAppBillingService billingService = service;
        if (billingService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up."), null);
            return;
        }
        int response = billingService.buy(sku);
        logDebug("Purchase of " + sku + ": response " + response);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            // Only the OK path builds a Purchase; every other path passes null.
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase successful."), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku + " refused (response " + response + ")."), null);
        }
    }

    public void dispose() {
        // Set first, so setup and query callbacks still in flight are dropped.
        disposed = true;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
    }

    private void logDebug(String message) {
        // Callers still build the message strings when logging is off; only the Log.d call is
        // skipped.
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
