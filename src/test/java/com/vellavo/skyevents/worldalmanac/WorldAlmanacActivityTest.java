package com.vellavo.skyevents.worldalmanac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.vellavo.skyevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorldAlmanacActivityTest {

    @Test
    public void launcherShowsTitleDrawerAndUpcomingEvents() {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(WorldAlmanacActivity.class.getName(), launch.getComponent().getClassName());

        WorldAlmanacActivity activity = Robolectric.buildActivity(WorldAlmanacActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("World Almanac", activity.getSupportActionBar().getTitle().toString());
        NavigationView navigationView = activity.findViewById(R.id.aafActivity_navigationView);
        assertNotNull(navigationView.getMenu().findItem(R.id.drawer_lunarPhasesItem));
        assertNotNull(navigationView.getMenu().findItem(R.id.drawer_premiumUpgradeItem));
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerViewActivity_recyclerView);
        assertTrue(recyclerView.getAdapter().getItemCount() > 1);
    }
}
