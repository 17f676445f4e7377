/*
 * Drives CustomerInfoActivity and checks the customer details shown, the dial intent, where the
 * start button leads for each service category, and what a cancel writes. start() seeds the driver
 * and customer statics plus the DriverSRObserve ride_info list. chooseReason() opens the cancel
 * dialog and picks a reason by index, and poll() waits for records that are saved on background
 * threads.
 */
package com.galsalin.zpro.ride;

import static com.galsalin.zpro.TestDatabase.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProApp;
import com.galsalin.zpro.model.CustInfo;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.model.RideRequestsDO;
import com.galsalin.zpro.model.SRInfo;
import com.galsalin.zpro.model.SrRequestsDO;

import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class CustomerInfoActivityTest {

    /**
     * Also turns off provider location updates and seeds ride_info as [rideID, 1], so that a
     * cancel's removal of it, or its absence, can be read back.
     */
    private CustomerInfoActivity start(String driverID, String category, Long rideID) {
        DriverBasicInfo.driverID = driverID;
        DriverBasicInfo.driverName = "Ann Lee";
        DriverBasicInfo.serviceCategory = category;
        DriverBasicInfo.rideID = rideID;
        DriverBasicInfo.isProviderLocUpdateRequired = false;
        CustInfo.userName = "Bob Ray";
        CustInfo.userPhone = "15559990000";
        CustInfo.fromAddress = "1 Main St";
        CustInfo.toAddress = "9 Park Ave";
        CustInfo.toGeoPoint = Arrays.asList(37.51, -122.21);
        FirebaseDatabase.getInstance().getReference().child("DriverSRObserve").child(driverID)
                .child("ride_info").setValue(Arrays.asList(rideID, 1L));
        return Robolectric.buildActivity(CustomerInfoActivity.class).setup().get();
    }

    private static void chooseReason(CustomerInfoActivity info, int item) {
        info.findViewById(R.id.cancelSRBtn).performClick();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks by list position: 0 gives "Customer is too far", 1 gives "Customer not found at
        // location", and 4 leaves without cancelling.
        reasons.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T poll(Supplier<T> item) throws InterruptedException {
        // Up to 250 tries 20 ms apart, about five seconds; the final call returns null if nothing
        // appeared.
        for (int i = 0; i < 250 && item.get() == null; i++) {
            Thread.sleep(20);
        }
        return item.get();
    }

    private static String startedScreen(CustomerInfoActivity info) {
        Intent next = shadowOf(info).getNextStartedActivity();
        // Every screen started from here must carry an SRInfo extra whose custName is the
        // customer's name.
        assertEquals("Bob Ray", ((SRInfo) next.getSerializableExtra(CustomerInfoActivity.EXTRA_SR_OBJECT)).custName);
        return next.getComponent().getClassName();
    }

    @Test
    public void showsCustomerDialsAndStartsServiceByCategory() {
        CustomerInfoActivity info = start("1555800", "RideShare", 7781000L);
        assertEquals("Bob Ray", ((TextView) info.findViewById(R.id.cInfoCustNameTV)).getText().toString());
        assertEquals("1 Main St", ((TextView) info.findViewById(R.id.cInfoAddressTV)).getText().toString());

        info.findViewById(R.id.callCustomerBtn).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is tel: followed by the stored phone number unchanged.
        assertEquals("tel:15559990000", dial.getData().toString());

        info.findViewById(R.id.startSRInfoBtn).performClick();
        // RideShare and Taxi both lead to ZoomProLocation while Roadside leads to SRInfoActivity.
        // The category is read at click time, since it changes between clicks on the same screen.
        assertEquals(ZoomProLocation.class.getName(), startedScreen(info));
        DriverBasicInfo.serviceCategory = "Taxi";
        info.findViewById(R.id.startSRInfoBtn).performClick();
        assertEquals(ZoomProLocation.class.getName(), startedScreen(info));
        DriverBasicInfo.serviceCategory = "Roadside";
        info.findViewById(R.id.startSRInfoBtn).performClick();
        assertEquals(SRInfoActivity.class.getName(), startedScreen(info));
    }

    @Test
    public void cancelWithReasonClosesRideRequest() throws Exception {
        CustomerInfoActivity info = start("1555801", "RideShare", 7781001L);
        chooseReason(info, 0);

        // Reason 0 sets a cancel flag of 1 on the driver's location track, removes the observed
        // ride and stores the reason text itself as the ride status.
        assertEquals(1L, read("DriverLocationTrack/1555801/cancel"));
        assertNull(read("DriverSRObserve/1555801"));
        RideRequestsDO ride = poll(() -> ZoomProApp.getInstance().getDBMapper().load(RideRequestsDO.class, 7781001L));
        assertEquals("Customer is too far", ride.getRideStatus());
        // The trip report is matched by driver id and the CANCEL_BY_PRO status.
        assertEquals(1, FirebaseFirestore.getInstance().collection("trip_reports").whereEqualTo("driverId", "1555801")
                .whereEqualTo("status", "CANCEL_BY_PRO").get().getResult().getDocuments().size());
        assertNull(DriverBasicInfo.rideID);
        assertTrue(info.isFinishing());
    }

    @Test
    public void backToInfoCancelsNothingAndServiceCancelGoesToSrTable() throws Exception {
        CustomerInfoActivity info = start("1555802", "Roadside", 7781002L);
        chooseReason(info, 4);
        assertNull(read("DriverLocationTrack/1555802/cancel"));
        // The ride_info list is unchanged, so the back choice wrote nothing.
        assertEquals(Arrays.asList(7781002L, 1L), read("DriverSRObserve/1555802/ride_info"));
        assertFalse(info.isFinishing());

        chooseReason(info, 1);
        // For the Roadside category the reason text goes into the service-request table under the
        // ride id.
        SrRequestsDO sr = poll(() -> ZoomProApp.getInstance().getDBMapper().load(SrRequestsDO.class, 7781002L));
        assertEquals("Customer not found at location", sr.getSrStatus());
        assertNull(ZoomProApp.getInstance().getDBMapper().load(RideRequestsDO.class, 7781002L));
    }
}
