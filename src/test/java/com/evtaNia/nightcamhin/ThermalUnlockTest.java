/*
 * Covers the rewarded-ad panel that the thermal modes open. The stub RewardedAd grants its reward
 * as soon as it is shown, so unlocking completes within the click. Cancelling goes back to the
 * mode used before thermal, and AppManager's stored unlock time decides how long the unlock lasts.
 */
package com.evtaNia.nightcamhin;

import static com.evtaNia.nightcamhin.Device.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evtaNia.nightcamhin.utils.AppManager;
import com.evtaNia.nightcamhin.utils.GPUImageMonochromeFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThermalUnlockTest {

    @Test
    public void unlockPlaysTheRewardedAdAndKeepsThermal() {
        Device.addCameras();
        MainActivity main = Device.startMain().get();
        View panel = main.findViewById(R.id.mainRewardedAdLyt);

        click(main, R.id.btnThermalA);
        // Choosing a thermal mode while it is locked shows the panel.
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(main, R.id.rewardedAdUnlockBtn);

        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(main.findViewById(R.id.btnThermalA).isSelected());
        // Clearing the singleton makes getInstance build a new AppManager, so a true result shows
        // that the unlock outlasts the old object.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        assertTrue(AppManager.getInstance().isAdsRemovedWithRewardedVideo());
        click(main, R.id.btnThermalB);
        // Once unlocked, another thermal mode opens without the panel.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void cancelFallsBackToThermalOff() {
        Device.addCameras();
        MainActivity main = Device.startMain().get();
        click(main, R.id.btnGreen);
        click(main, R.id.btnThermalB);

        click(main, R.id.rewardedAdCancelBtn);

        assertEquals(View.GONE, main.findViewById(R.id.mainRewardedAdLyt).getVisibility());
        // Cancel moves the selection to btnThermalOff and brings back green, the mode chosen
        // before thermal.
        assertTrue(main.findViewById(R.id.btnThermalOff).isSelected());
        assertTrue(main.findViewById(R.id.btnGreen).isSelected());
        assertTrue(Device.filters(main).get(0) instanceof GPUImageMonochromeFilter);
    }

    @Test
    public void theUnlockHoldsForOneDay() {
        AppManager manager = AppManager.getInstance();
        assertFalse(manager.isAdsRemovedWithRewardedVideo());

        // With 60000 ms left before the period ends the unlock still holds; 1 ms past the end it
        // has lapsed.
        manager.filterRewardedAdWatchedTime = System.currentTimeMillis() - AppManager.REWARDED_AD_PERIOD + 60000;
        assertTrue(manager.isAdsRemovedWithRewardedVideo());
        manager.filterRewardedAdWatchedTime = System.currentTimeMillis() - AppManager.REWARDED_AD_PERIOD - 1;
        assertFalse(manager.isAdsRemovedWithRewardedVideo());
    }
}
