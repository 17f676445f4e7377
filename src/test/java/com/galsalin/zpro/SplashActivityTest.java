/*
 * Robolectric test of where the splash screen routes, based on the "zoompro" shared preferences
 * and the saved app screen. Each case stores a phone number, an availability flag and a screen
 * name. It then reruns the application's onCreate, creates the splash activity, waits until it is
 * finishing and reads the activity it started.
 */
package com.galsalin.zpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.galsalin.zpro.ride.BillingActivity;
import com.galsalin.zpro.uitl.AppUtil;
import com.galsalin.zpro.user.PhoneVerificationActivity;
import com.galsalin.zpro.user.ProviderSummaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String routeAfterSplash() throws InterruptedException {
        ((ZoomProApp) RuntimeEnvironment.getApplication()).onCreate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Polls up to 60 times at 100 ms, about 6 s, and stops as soon as the splash is finishing.
        for (int i = 0; i < 60 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue("splash left on the back stack", splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private void store(String phone, boolean available, String screen) {
        RuntimeEnvironment.getApplication().getSharedPreferences("zoompro", Context.MODE_PRIVATE).edit()
                .putString("phone_number", phone).putBoolean("is_available", available).commit();
        AppUtil.saveAppScreen(screen);
    }

    @Test
    public void routesByStoredDriverState() throws Exception {
        // With nothing stored yet, the splash routes to phone verification.
        assertEquals(PhoneVerificationActivity.class.getName(), routeAfterSplash());

        // A stored phone number with is_available false routes to the provider summary.
        store("15550001111", false, "Main");
        assertEquals(ProviderSummaryActivity.class.getName(), routeAfterSplash());

        store("15550001111", true, "Main");
        assertEquals(ZoomProMainActivity.class.getName(), routeAfterSplash());

        // Available, with "Billing" saved as the screen, routes to billing instead of the main
        // screen.
        store("15550001111", true, "Billing");
        assertEquals(BillingActivity.class.getName(), routeAfterSplash());
    }
}
