/*
 * Robolectric tests for the driver summary screen: the driver's details, five stored images, and
 * the availability switch. Each test sets the static DriverBasicInfo fields and grants fine
 * location before setup. Availability is then checked in three places: the static flags, the
 * "is_available" entry in the "zoompro" preferences, and the driver's ProviderLocation entry read
 * back with TestDatabase.read. Image checks poll the views, because stored images arrive
 * asynchronously.
 */
package com.galsalin.zpro.user;

import static com.galsalin.zpro.TestDatabase.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.ZoomProMainActivity;
import com.galsalin.zpro.db.ProProviderInfoDB;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.firebase.geofire.GeoLocation;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProviderSummaryActivityTest {

    private static ProviderSummaryActivity open(String driverID) {
        // Opens the screen with the driver marked unavailable.
        return open(driverID, false);
    }

    /**
     * isProviderLocUpdateRequired starts false, so a true value later shows that the switch set
     * it.
     */
    private static ProviderSummaryActivity open(String driverID, boolean available) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DriverBasicInfo.driverID = driverID;
        DriverBasicInfo.driverName = "Cy Moe";
        DriverBasicInfo.serviceCategory = "Delivery";
        DriverBasicInfo.isAvailable = available;
        DriverBasicInfo.isProviderLocUpdateRequired = false;
        return Robolectric.buildActivity(ProviderSummaryActivity.class).setup().get();
    }

    @Test
    public void showsTheDriverAndTheFiveStoredImages() throws Exception {
        String id = "1555user41";
        String[] tags = {"profile", "1", "2", "3", "4"};
        // Images go into the driver's s3/<bucket>/public/<id> folder with widths 11 to 15. For
        // example, img_profile.jpg is 11 pixels wide and img_4.jpg is 15.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "s3/" + ZoomProConstants.AWS_S3_BUCKET + "/public/" + id);
        folder.mkdirs();
        for (int i = 0; i < 5; i++) {
            ImageIO.write(new BufferedImage(11 + i, 3, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "img_" + tags[i] + ".jpg"));
        }

        ProviderSummaryActivity activity = open(id);
        assertEquals("Cy Moe", ((TextView) activity.findViewById(R.id.psName)).getText().toString());
        // The phone field shows the driver id, which here is the id string itself.
        assertEquals(id, ((TextView) activity.findViewById(R.id.psPhone)).getText().toString());
        assertEquals("Delivery", ((TextView) activity.findViewById(R.id.psSC)).getText().toString());

        // These views pair by index with tags, so psImage should show 11 and image_4 should show
        // 15.
        int[] views = {R.id.psImage, R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4};
        for (int i = 0; i < 5; i++) {
            ImageView view = activity.findViewById(views[i]);
            // The loop polls up to 100 times at 20 ms intervals, idling the main looper so the
            // asynchronous image load can reach the view.
            for (int n = 0; n < 100 && view.getDrawable().getIntrinsicWidth() != 11 + i; n++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("image " + tags[i], 11 + i, view.getDrawable().getIntrinsicWidth());
        }
    }

    @Test
    public void availabilitySwitchStoresTheFlagAndRoutes() {
        String id = "1555user42";
        // The location entry under "Delivery" lets the test see it removed when the driver goes
        // off.
        ProProviderInfoDB.saveDriverLocationData(id, new GeoLocation(37.7, -122.4), "Delivery");
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("zoompro", Context.MODE_PRIVATE);

        ProviderSummaryActivity activity = open(id);
        // An unavailable driver stays on the summary, and no screen is started on open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.psAvail).performClick();
        assertTrue(DriverBasicInfo.isAvailable);
        assertTrue(DriverBasicInfo.isProviderLocUpdateRequired);
        // The default false means that true must come from the stored preference.
        assertTrue(sp.getBoolean("is_available", false));
        assertEquals(ZoomProMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Switching back off clears the flag, stores false (the default true rules out a missing
        // key), and deletes the location entry.
        activity.findViewById(R.id.psAvail).performClick();
        assertFalse(DriverBasicInfo.isAvailable);
        assertFalse(sp.getBoolean("is_available", true));
        assertNull(read("ProviderLocation/Delivery/" + id));
    }

    @Test
    public void openedWhileAvailableItStaysOnTheSummaryAndCanGoOff() {
        String id = "1555user43";
        ProProviderInfoDB.saveDriverLocationData(id, new GeoLocation(37.7, -122.4), "Delivery");

        // Opened with isAvailable true, the switch shows as checked and no screen is started.
        // Unlike switching on, switching off leaves the driver on the summary.
        ProviderSummaryActivity activity = open(id, true);
        assertTrue(((SwitchCompat) activity.findViewById(R.id.psAvail)).isChecked());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.psAvail).performClick();
        assertFalse(DriverBasicInfo.isAvailable);
        assertNull(read("ProviderLocation/Delivery/" + id));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
