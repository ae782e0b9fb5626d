/*
 * Configures Batch push messaging at startup and works out premium status from the billing
 * inventory for the single premium SKU. Through overrides of AAFApplication it also supplies the
 * introduction handler, the billing key, the SKU list and the font for activity titles.
 */
package com.vellavo.skyevents.application;

import com.vellavo.aaf.application.AAFApplication;
import com.vellavo.aaf.billing.internal.Inventory;
import com.vellavo.aaf.billing.internal.Purchase;
import com.vellavo.aaf.introduction.IntroductionHandler;
import com.vellavo.skyevents.introduction.SkyEventsIntroductionHandler;
import com.batch.android.Batch;
import com.batch.android.Config;

import java.util.Arrays;
import java.util.List;

public class SkyEventsApplication extends AAFApplication {
	public static final String PREMIUM_SKU = "com.vellavo.skyevents.premium";


	/*
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@               @@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@ A P P L I C A T I O N @@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 */
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The debug-mode flag from the base application picks the development or the live Batch
		// configuration.
		Batch.Push.setGCMSenderId("YOUR_GCM_SENDER_ID");
		if (isDebugModeEnabled()) {
			Batch.setConfig(new  Config("YOUR_BATCH_DEV_API_KEY"));
		}
		else{
			Batch.setConfig(new  Config("YOUR_BATCH_LIVE_API_KEY"));
		}
	}
	
	
	/*
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@           @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ C A L L B A C K S @@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 */
	
	@Override
	public void onQueryInventoryFinished(Inventory inventory) {
		Purchase premiumPurchase = inventory.getPurchase(PREMIUM_SKU);
		// Premium is never revoked here: once isPremium is true it stays true. Otherwise it
		// becomes true only when the inventory holds a purchase for PREMIUM_SKU whose developer
		// payload verifies, and a missing purchase or a failed check leaves it false.
		setPremium(isPremium() || (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)));
	}

	
	/*
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@          @@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ F A C T O R I E S @@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 */
	
	@Override
	protected IntroductionHandler createIntroductionHandler() {
		return new SkyEventsIntroductionHandler(this);
	}
	
	
	/*
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@           @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *@@@@@@@@@@@@@@@@@@@@@@@@@@@@ G E T T E R S @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 */
	
	@Override
	public String getBillingBase64PublicKey() {
		return "YOUR_BILLING_BASE64_PUBLIC_KEY";
	}
	
	@Override
	public List<String> getAllSkus() {
		// A single-element list. Arrays.asList makes it fixed-size, so callers cannot add to it.
		return Arrays.asList(PREMIUM_SKU);
	}

	@Override
	public String getActivitiesTitleCustomFont() {
		return "fonts/hemi_head_bd_it.ttf";
	}
}
