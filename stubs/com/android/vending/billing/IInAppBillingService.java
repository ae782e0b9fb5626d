// Stands in for Google Play's in-app billing service (com.android.vending.billing.IInAppBillingService),
// which the Play Store app hosts on a device. Only the few calls IabHelper makes. Stub.asInterface
// returns the binder itself when it implements this interface (test code binds its own), otherwise
// the device's stand-in, which answers unpaid: nothing owned, no SKU details, every purchase refused.
package com.android.vending.billing;

import android.os.IBinder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface IInAppBillingService {
    int BILLING_RESPONSE_RESULT_OK = 0;
    int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    /** BILLING_RESPONSE_RESULT_OK when in-app billing can be used. */
    int isBillingSupported();

    /** The SKUs the user owns. */
    List<String> getPurchasedSkus();

    /** The price of each SKU of the list the store knows, by SKU. */
    Map<String, String> getSkuPrices(List<String> skus);

    /** Buys the SKU: BILLING_RESPONSE_RESULT_OK when bought, another response code when refused. */
    int buy(String sku);

    final class Stub {
        private static final IInAppBillingService UNPAID = new IInAppBillingService() {
            @Override
            public int isBillingSupported() {
                return BILLING_RESPONSE_RESULT_OK;
            }

            @Override
            public List<String> getPurchasedSkus() {
                return Collections.emptyList();
            }

            @Override
            public Map<String, String> getSkuPrices(List<String> skus) {
                return Collections.emptyMap();
            }

            @Override
            public int buy(String sku) {
                return BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
            }
        };

        private Stub() {
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder instanceof IInAppBillingService) {
                return (IInAppBillingService) binder;
            }
            return UNPAID;
        }
    }
}
