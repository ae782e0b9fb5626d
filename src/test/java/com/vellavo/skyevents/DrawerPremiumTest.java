/*
 * Robolectric tests of the navigation drawer shared by the four list screens and of the premium
 * upgrade through in-app billing. open builds a screen and clears its pending starts, drawer
 * reaches its menu, started reads back what a menu choice launched, and logged searches the
 * analytics log lines. openSellingStore answers the billing bind with SellingStore and sets up a
 * new IabHelper on the application, so sales succeed. Without it, the inventory query made on
 * start reports no premium purchase and an upgrade attempt logs a purchase error. Before each
 * test, hostBindsSpiceService binds the RoboSpice service.
 */
package com.vellavo.skyevents;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.octo.android.robospice.UncachedSpiceService;
import com.vellavo.aaf.about.AboutActivity;
import com.vellavo.aaf.application.AAFActivity;
import com.vellavo.aaf.billing.PurchaseActivity;
import com.vellavo.aaf.billing.internal.IabHelper;
import com.vellavo.skyevents.application.SkyEventsApplication;
import com.vellavo.skyevents.dailydata.DailyDataActivity;
import com.vellavo.skyevents.lunarphases.LunarPhasesActivity;
import com.vellavo.skyevents.solareclipses.SolarEclipsesActivity;
import com.vellavo.skyevents.worldalmanac.WorldAlmanacActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.*;

/** Drawer of the four list screens, billing on start, premium upgrade and the purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerPremiumTest {
    /**
     * SCREENS and ITEMS are parallel: ITEMS[s] is the drawer item for SCREENS.get(s), which the
     * loop relies on when it skips a screen's own item.
     */
    static final List<Class<? extends AAFActivity>> SCREENS = Arrays.asList(WorldAlmanacActivity.class,
            LunarPhasesActivity.class, DailyDataActivity.class, SolarEclipsesActivity.class);
    static final int[] ITEMS = {R.id.drawer_worldAlmanacItem, R.id.drawer_lunarPhasesItem,
            R.id.drawer_dailyDataItem, R.id.drawer_solarEclipsesItem};
    static final String PREMIUM = SkyEventsApplication.PREMIUM_SKU;

    final SkyEventsApplication app = (SkyEventsApplication) RuntimeEnvironment.getApplication();

    /** A store that sells and prices every SKU: only this test code makes a sale. */
    static class SellingStore extends Binder implements IInAppBillingService {
        /**
         * As used here the billing interface has four calls: billing is supported, nothing is
         * owned, a price comes back only for PREMIUM whatever SKUs are asked for, and every buy is
         * accepted.
         */
        public int isBillingSupported() { return BILLING_RESPONSE_RESULT_OK; }
        public List<String> getPurchasedSkus() { return Collections.emptyList(); }
        public Map<String, String> getSkuPrices(List<String> skus) { return Collections.singletonMap(PREMIUM, "1,99 €"); }
        public int buy(String sku) { return BILLING_RESPONSE_RESULT_OK; }
    }

    public static class PremiumPurchaseActivity extends PurchaseActivity {
        @Override public String getItemSku() { return PREMIUM; }
        /**
         * The description list comes from this string array; the purchase test expects its five
         * entries.
         */
        @Override public int getDescriptionListStringArrayResourceId() { return R.array.introductionActivity_pageTitles; }
    }

    @Before
    public void hostBindsSpiceService() {
        // Like AstronomyHost.device, this maps UncachedSpiceService's bind to a Robolectric-built
        // service's binder, but sets no location and starts no server.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UncachedSpiceService.class),
                Robolectric.setupService(UncachedSpiceService.class).onBind(null));
    }

    static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Idling first lets work posted during creation run, including any starts it triggers,
        // before the queue is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities(); // the introduction of the first start
        return activity;
    }

    static Menu drawer(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.aafActivity_navigationView)).getMenu();
    }

    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An implicit intent such as the follow-us link has no component, so its data string, the
        // URL, is returned; each call consumes one started intent and throws NullPointerException
        // if none is left.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    static boolean logged(String event) {
        // Matches by prefix, so events with extra text after the name still count.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith(event));
    }

    void openSellingStore() {
        // The bind intent aimed at package com.android.vending is answered with a SellingStore
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", SellingStore.class.getName()), new SellingStore());
        // A new helper makes setup bind to the store registered just above; the empty listener
        // ignores the setup result, and the idle lets the connection callback run.
        app.billingHelper = new IabHelper(app, "key");
        app.billingHelper.startSetup(result -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachListScreenDrawerOpensTheOtherSectionsFollowUsAndAbout() {
        for (int s = 0; s < SCREENS.size(); s++) {
            AAFActivity activity = open(SCREENS.get(s));
            Menu menu = drawer(activity);
            // A screen's own section is absent from its drawer, while premium upgrade is offered
            // because nothing is bought yet.
            assertNull(menu.findItem(ITEMS[s]));
            assertNotNull(menu.findItem(R.id.drawer_premiumUpgradeItem));
            activity.onNavigationItemSelected(menu.findItem(R.id.drawer_twitterItem));
            assertEquals(activity.getString(R.string.aboutActivity_twitterFollowUsUrl), started(activity));
            activity.onNavigationItemSelected(menu.findItem(R.id.drawer_aboutItem));
            assertEquals(AboutActivity.class.getName(), started(activity));
            // Follow-us and about start screens without finishing the current one.
            assertFalse(activity.isFinishing());
            for (int i = 0; i < ITEMS.length; i++) {
                if (i != s) {
                    assertTrue(activity.onNavigationItemSelected(menu.findItem(ITEMS[i])));
                    assertEquals(SCREENS.get(i).getName(), started(activity));
                    // Choosing another section returns true, starts it and finishes the current
                    // screen; the remaining items still start their screens after finishing has
                    // begun.
                    assertTrue(activity.isFinishing());
                }
            }
        }
        assertTrue(logged("Follow us"));
    }

    @Test
    public void startAnswersUnpaidAndTheStandInRefusesTheUpgrade() throws Exception {
        WorldAlmanacActivity activity = open(WorldAlmanacActivity.class);
        // The application queries the inventory on start on background threads, so the test idles
        // until it arrives.
        AstronomyHost.idleUntil(() -> app.inventory != null);
        assertTrue(logged("Iab query inventory success"));
        assertNull(app.inventory.getPurchase(PREMIUM));
        assertFalse(app.isPremium());
        PremiumPurchaseActivity purchase = Robolectric.buildActivity(PremiumPurchaseActivity.class).setup().get();
        // With no price known the button reads just "Buy".
        assertEquals("Buy", ((Button) purchase.findViewById(R.id.purchaseActivity_purchaseButton)).getText().toString());

        activity.onNavigationItemSelected(drawer(activity).findItem(R.id.drawer_premiumUpgradeItem));
        // The upgrade attempt fails, is logged, and leaves the drawer item in place.
        assertTrue(logged("Iab purchase error"));
        assertFalse(app.isPremium());
        assertNotNull(drawer(activity).findItem(R.id.drawer_premiumUpgradeItem));
    }

    @Test
    public void aSaleOfPremiumUpgradesEveryOpenScreen() {
        openSellingStore();
        WorldAlmanacActivity almanac = open(WorldAlmanacActivity.class);
        LunarPhasesActivity lunar = open(LunarPhasesActivity.class);

        // No idling follows the click: the sale completes within it, and both open screens drop
        // the upgrade item while keeping the rest of their drawer.
        lunar.onNavigationItemSelected(drawer(lunar).findItem(R.id.drawer_premiumUpgradeItem));

        assertTrue(app.isPremium());
        for (Activity activity : new Activity[] {almanac, lunar}) {
            assertNull(drawer(activity).findItem(R.id.drawer_premiumUpgradeItem));
            assertNotNull(drawer(activity).findItem(R.id.drawer_aboutItem));
        }
    }

    @Test
    public void purchaseScreenShowsTheDescriptionAndPriceThenBuys() throws Exception {
        // Letting the start's query finish first gives app.inventory a value, which the wait below
        // compares the new answer against.
        AstronomyHost.idleUntil(() -> app.inventory != null); // the unpaid answer of the start
        openSellingStore();
        // A second query goes through the SellingStore helper; its listener stores the new
        // Inventory in the bean repository, and the purchase screen built afterwards shows the
        // price it carries.
        app.billingHelper.queryInventoryAsync(true, app.getAllSkus(), (result, inventory) -> app.beanRepository.putBean(inventory));
        // Done once the repository holds an Inventory other than app.inventory, meaning the new
        // query has answered.
        AstronomyHost.idleUntil(() -> app.beanRepository.getBean(com.vellavo.aaf.billing.internal.Inventory.class) != app.inventory);

        PremiumPurchaseActivity activity = Robolectric.buildActivity(PremiumPurchaseActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.purchaseActivity_descriptionList);
        assertEquals(5, list.getAdapter().getCount());
        Button button = activity.findViewById(R.id.purchaseActivity_purchaseButton);
        // The button text joins "Buy for" with the price SellingStore gave for PREMIUM.
        assertEquals("Buy for 1,99 €", button.getText().toString());

        button.performClick();
        // SellingStore.buy accepts, so the purchase screen finishes right after the click.
        assertTrue(activity.isFinishing());
    }
}
