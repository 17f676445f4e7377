/*
 * Drives SRInfoActivity, the timed-service screen. Starting marks the request in progress and runs
 * a clock, and ending bills the elapsed hours at the request's rate, raised to its minimum, then
 * opens BillingActivity. openAndStart seeds the driver statics and an SR_REQUESTS entry, and end
 * sets the elapsed time through DriverBasicInfo.secondsCount before confirming. When the request
 * is missing, ending quotes the initial rate and closes the request instead.
 */
package com.galsalin.zpro.ride;

import static com.galsalin.zpro.TestDatabase.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProApp;
import com.galsalin.zpro.ZoomProMainActivity;
import com.galsalin.zpro.model.BillingInfo;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.model.SRInfo;
import com.galsalin.zpro.model.SrRequest;
import com.galsalin.zpro.model.SrRequestsDO;

import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SRInfoActivityTest {

    /** Opens the service screen for a request (none when rate is null), reads it and starts the service. */
    private SRInfoActivity openAndStart(String driverId, long srId, Double rate, Double minRate) {
        // The timer statics outlive a test, so they are cleared here; a leftover timer or count
        // would change both the clock and the bill.
        DriverBasicInfo.driverID = driverId;
        DriverBasicInfo.serviceCategory = "Home";
        DriverBasicInfo.rideID = srId;
        DriverBasicInfo.currencyCode = "USD";
        DriverBasicInfo.billingInfo = null;
        DriverBasicInfo.timerStatus = false;
        DriverBasicInfo.timer = null;
        DriverBasicInfo.secondsCount = 0;
        if (rate != null) {
            // In this SrRequest, minRate is the third argument and rate is the fifth; the tests
            // treat them as the minimum charge and the hourly rate.
            FirebaseDatabase.getInstance().getReference().child("SR_REQUESTS").child(String.valueOf(srId))
                    .setValue(new SrRequest("USD", 2.0, minRate, 1L, rate, "OPEN", "now", "Home", "u1"));
        }
        SRInfo srInfo = new SRInfo();
        srInfo.custName = "Asha";
        srInfo.custLocAddress = "Main St";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SRInfoActivity.class)
                .putExtra(SRInfoActivity.EXTRA_SR_OBJECT, srInfo);
        SRInfoActivity activity = Robolectric.buildActivity(SRInfoActivity.class, intent).setup().get();
        // Idled before the start click so that work posted while the screen opened has already
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.startSRBtn).performClick();
        return activity;
    }

    /** Sets the elapsed time, ends the service with "yes" and returns the billing text the customer got. */
    private static Object end(SRInfoActivity activity, int seconds) {
        // Setting the count avoids real waiting, and the charge is taken from this value; list
        // item 0 of the end dialog is the "yes" choice.
        DriverBasicInfo.secondsCount = seconds;
        activity.findViewById(R.id.endSRBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return read("DriverLocationTrack/" + DriverBasicInfo.driverID + "/billing");
    }

    @Test
    public void serviceStartsTimerAndBillsHourlyCharge() throws Exception {
        SRInfoActivity activity = openAndStart("155509911", 909911L, 20.0, 30.0);
        assertEquals(2L, read("DriverLocationTrack/155509911/sr_status"));
        // The IN_PROGRESS trip report carries the rate, 20.0, as its amount.
        assertEquals(20.0, FirebaseFirestore.getInstance().collection("trip_reports").whereEqualTo("rideId", 909911L)
                .whereEqualTo("status", "IN_PROGRESS").get().getResult().getDocuments().get(0).getData().get("amount"));
        TextView clock = activity.findViewById(R.id.hrTV);
        // The clock text starts empty, so the loop idles the main looper up to 100 times, 20 ms
        // apart, until the first tick appears.
        for (int i = 0; i < 100 && clock.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Less than ten seconds may have elapsed on the clock.
        assertTrue(clock.getText().toString().startsWith("00:00:0"));

        // 2 h 30 min at 20.0 an hour = 50.0, above the 30.0 minimum
        assertEquals("USD50.0", end(activity, 9000));
        Intent billing = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals(50.0, ((BillingInfo) billing.getSerializableExtra(BillingActivity.EXTRA_BILLING_OBJECT)).totalPrice, 1e-9);
        // Ending the service drops the timer.
        assertNull(DriverBasicInfo.timer);
    }

    @Test
    public void chargeBelowMinimumIsRaisedToMinimumRate() {
        // 1 h 15 min at 20.0 an hour = 25.0, below the 30.0 minimum
        assertEquals("USD30.0", end(openAndStart("155509912", 909912L, 20.0, 30.0), 4500));
    }

    @Test
    public void missingRequestAlertsAndClosesRequestComplete() throws Exception {
        // Seeded so that the removal of the observed ride on close can be checked.
        FirebaseDatabase.getInstance().getReference().child("DriverSRObserve/155509913/ride_info/0").setValue(909913L);
        SRInfoActivity activity = openAndStart("155509913", 909913L, null, null);
        assertEquals("Initial Rate Quoted", end(activity, 60));
        assertNull(DriverBasicInfo.timer);
        // Even with no request, ending resets the timer and sets the second count back to 0.
        assertEquals(0, DriverBasicInfo.secondsCount.intValue());

        assertEquals(activity.getString(R.string.error_billing),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(read("DriverSRObserve/155509913"));
        SrRequestsDO item = null;
        for (int i = 0; i < 100 && item == null; i++) {
            Thread.sleep(20);
            item = ZoomProApp.getInstance().getDBMapper().load(SrRequestsDO.class, 909913L);
        }
        // This path stores the status as "Complete", in mixed case.
        assertEquals("Complete", item.getSrStatus());
        // Without a bill, the screen returns to the main activity instead of opening
        // BillingActivity.
        assertEquals(ZoomProMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
