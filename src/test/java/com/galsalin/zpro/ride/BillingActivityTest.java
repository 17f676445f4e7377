/*
 * Drives BillingActivity under Robolectric and checks what closing a bill writes and where the
 * bill comes from. Each test first seeds the driver's static state through driver(), which also
 * creates the DriverSRObserve node that a close must remove, and then opens the screen with
 * open(). Writes made on background threads are awaited by polling load, and main-looper work by
 * idling the shadow looper.
 */
package com.galsalin.zpro.ride;

import static com.galsalin.zpro.TestDatabase.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProApp;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.ZoomProMainActivity;
import com.galsalin.zpro.model.BillingInfo;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.model.RideRequestsDO;
import com.galsalin.zpro.model.SrRequestsDO;

import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    /**
     * Every driver static the screen reads is overwritten here because statics outlive a test, and
     * each test uses its own driver and ride ids.
     */
    private static void driver(String driverId, String category, long rideId, BillingInfo bill) {
        DriverBasicInfo.driverID = driverId;
        DriverBasicInfo.driverName = "Ravi";
        DriverBasicInfo.serviceCategory = category;
        DriverBasicInfo.rideID = rideId;
        DriverBasicInfo.currencyCode = "USD";
        DriverBasicInfo.accountId = null;
        DriverBasicInfo.billingInfo = bill;
        // Seeds the ride id under ride_info so that the close has an observed-ride node whose
        // removal can be asserted.
        FirebaseDatabase.getInstance().getReference().child("DriverSRObserve/" + driverId + "/ride_info/0").setValue(rideId);
    }

    private static ActivityController<BillingActivity> open(BillingInfo extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class);
        // With a null extra the screen has to find its bill some other way, such as
        // DriverBasicInfo.billingInfo.
        if (extra != null) {
            intent.putExtra(BillingActivity.EXTRA_BILLING_OBJECT, extra);
        }
        return Robolectric.buildActivity(BillingActivity.class, intent).setup();
    }

    private static String text(BillingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Polls the mapper's read-back of the status the close saved on a background thread. */
    private static <T> T load(Class<T> type, long id) throws InterruptedException {
        T item = null;
        // At most 100 reads 20 ms apart, about two seconds, before it gives up and returns null.
        for (int i = 0; i < 100 && item == null; i++) {
            Thread.sleep(20);
            item = ZoomProApp.getInstance().getDBMapper().load(type, id);
        }
        return item;
    }

    @Test
    public void closeCompletesRideReportsAndCreditsWallet() throws Exception {
        driver("155509921", "RideShare", 909921L, new BillingInfo("Asha", "Main St", "Park Ave", 24.7, 12.35, 20.0, "20 mins", "12.4 km"));
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Ravi");
        user.put("email", "ravi155509921@example.com");
        // Creates an account through the createUserAccount callable so the wallet credit has an
        // account document to land in.
        DriverBasicInfo.accountId = (String) ((Map<?, ?>) FirebaseFunctions.getInstance()
                .getHttpsCallable("createUserAccount").call(user).getResult().getData()).get("account");
        BillingActivity activity = open(null).get();
        assertEquals("Asha", text(activity, R.id.billInfoCustNameTV));
        // The fourth BillingInfo value is shown as the total, with the driver's currency code
        // appended.
        assertEquals("Total Fare: 24.7(USD)", text(activity, R.id.fareTV));

        activity.findViewById(R.id.closeBillingBtn).performClick();
        // Idling the main looper runs the work the click posted before any write is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(read("DriverSRObserve/155509921"));
        assertEquals(1, FirebaseFirestore.getInstance().collection("trip_reports").whereEqualTo("rideId", 909921L)
                .whereEqualTo("status", "COMPLETE").get().getResult().getDocuments().size());
        assertEquals("COMPLETE", load(RideRequestsDO.class, 909921L).getRideStatus());
        // The new account's balance must equal USER_COINS_CREDIT within 1e-9.
        assertEquals(ZoomProConstants.USER_COINS_CREDIT, ((Number) FirebaseFirestore.getInstance().collection("accounts")
                .document(DriverBasicInfo.accountId).get().getResult().getData().get("balance")).doubleValue(), 1e-9);
        assertEquals(ZoomProMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Closing also clears the static ride id.
        assertNull(DriverBasicInfo.rideID);
    }

    @Test
    public void closeOfTimedServiceCompletesServiceRequest() throws Exception {
        // A "Home" bill with zero distance and no distance text, whose status belongs in the
        // service-request table rather than the ride table.
        driver("155509922", "Home", 909922L, new BillingInfo("Asha", "Main St", "Main St", 50.0, 0.0, 150.0, "02 hours, 30 mins", null));
        // No looper idle follows the click; the polling load below waits for the background save.
        open(null).get().findViewById(R.id.closeBillingBtn).performClick();
        assertEquals("COMPLETE", load(SrRequestsDO.class, 909922L).getSrStatus());
        // The ride table stays empty for this id, so the category decided which table was written.
        assertNull(ZoomProApp.getInstance().getDBMapper().load(RideRequestsDO.class, 909922L));
    }

    @Test
    public void billComesFromIntentAndIsRestoredAfterRestart() {
        // A null static bill leaves the intent extra as the only source of the bill.
        driver("155509923", "RideShare", 909923L, null);
        BillingActivity activity = open(new BillingInfo("Ben", "Main St", "Park Ave", 31.5, 15.0, 25.0, "25 mins", "15.0 km")).get();
        assertEquals("Ben", text(activity, R.id.billInfoCustNameTV));
        assertEquals("Total Fare: 31.5(USD)", text(activity, R.id.fareTV));

        // A restart loses the driver's statics; the screen opens with no bill in memory or intent.
        DriverBasicInfo.billingInfo = null;
        activity = open(null).get();
        // Passes only if the screen recovers the earlier bill while neither the statics nor the
        // intent hold it.
        assertEquals("Ben", text(activity, R.id.billInfoCustNameTV));
        assertEquals("Total Fare: 31.5(USD)", text(activity, R.id.fareTV));
    }
}
