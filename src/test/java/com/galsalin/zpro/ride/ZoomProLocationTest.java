/*
 * Drives ZoomProLocation, the ride screen, against the directions server the test starts. open
 * waits for the route preview, the start click records the ride and launches navigation, and
 * ending bills the request's rate times its distance, raised to the minimum fare, before
 * BillingActivity opens. The grantAtPrompt field chooses whether location permission is granted up
 * front or through the screen's own request. A missing request makes ending quote the initial rate
 * and show an error, and no billing screen opens.
 */
package com.galsalin.zpro.ride;

import static com.galsalin.zpro.TestDatabase.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.model.BillingInfo;
import com.galsalin.zpro.model.CustInfo;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.model.RideRequest;
import com.galsalin.zpro.model.SRInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import directions.DirectionsServer;

@RunWith(RobolectricTestRunner.class)
public class ZoomProLocationTest {
    /**
     * Pickup and destination as latitude and longitude; TO also feeds the navigation URI and the
     * camera check.
     */
    private static final double[] FROM = {12.90, 77.60};
    private static final double[] TO = {12.95, 77.65};

    /** When set, location permission is granted at the screen's prompt rather than beforehand. */
    private boolean grantAtPrompt;

    /** Opens the ride screen for a request (none when rate is null) and waits for the route preview. */
    private ZoomProLocation open(String driverId, long rideId, Double rate, Double distance, Double minFare)
            throws Exception {
        // Each open points the directions API URL at the address DirectionsServer.start returns.
        ZoomProConstants.direction_api_url = DirectionsServer.start();
        // Granting before the screen is built means the screen makes no permission request.
        if (!grantAtPrompt) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        DriverBasicInfo.driverID = driverId;
        DriverBasicInfo.driverName = "Ravi";
        DriverBasicInfo.serviceCategory = "RideShare";
        DriverBasicInfo.rideID = rideId;
        DriverBasicInfo.currencyCode = "USD";
        DriverBasicInfo.billingInfo = null;
        CustInfo.fromGeoPoint = Arrays.asList(FROM[0], FROM[1]);
        CustInfo.toGeoPoint = Arrays.asList(TO[0], TO[1]);
        if (rate != null) {
            // In this RideRequest, distance is the second argument, rate the fifth and minFare the
            // sixth.
            FirebaseDatabase.getInstance().getReference().child("RIDE_REQUESTS").child(String.valueOf(rideId))
                    .setValue(new RideRequest("USD", distance, 1L, 20.0, rate, minFare, "Main St", "OPEN",
                            "Park Ave", "Economy", "now", "u1"));
        }
        SRInfo srInfo = new SRInfo();
        srInfo.custName = "Asha";
        srInfo.custLocAddress = "Main St";
        srInfo.destAddress = "Park Ave";
        // to_loc is given the same list held by CustInfo.toGeoPoint.
        srInfo.to_loc = CustInfo.toGeoPoint;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomProLocation.class)
                .putExtra(ZoomProLocation.EXTRA_SR_OBJECT, srInfo);
        ZoomProLocation activity = Robolectric.buildActivity(ZoomProLocation.class, intent).setup().get();
        if (grantAtPrompt) {
            shadowOf(Looper.getMainLooper()).idle();
            // The screen must have requested the permission with request code 1, and the result is
            // then delivered by hand to its callback.
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // A one-element array is used because the anonymous callback can only assign through an
        // effectively final local.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.info_map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // Waits up to 250 rounds of 20 ms, idling the main looper each round, until the map exists
        // and its camera has zoomed to 12.
        for (int i = 0; i < 250 && (map[0] == null || map[0].getCameraPosition().zoom != 12f); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The preview is centred on the destination latitude.
        assertEquals(TO[0], map[0].getCameraPosition().target.latitude, 1e-6);
        return activity;
    }

    /** Ends the ride, choosing "yes", and returns the billing text the customer got. */
    private static Object end(ZoomProLocation activity) {
        activity.findViewById(R.id.rideEndBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return read("DriverLocationTrack/" + DriverBasicInfo.driverID + "/billing");
    }

    private Object startAndEnd(ZoomProLocation activity) {
        activity.findViewById(R.id.rideStartBtn).performClick();
        return end(activity);
    }

    @Test
    public void rideStartsNavigationAndBillsRateTimesDistance() throws Exception {
        ZoomProLocation activity = open("155509901", 909901L, 2.0, 12.345, 5.0);
        assertEquals("Main St", ((TextView) activity.findViewById(R.id.tripFromAddrTV)).getText().toString());
        activity.findViewById(R.id.rideStartBtn).performClick();

        assertEquals(1, FirebaseFirestore.getInstance().collection("trip_reports").whereEqualTo("rideId", 909901L)
                .whereEqualTo("status", "IN_PROGRESS").get().getResult().getDocuments().size());
        Intent nav = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // The navigation URI is google.navigation:q= followed by the destination latitude and
        // longitude.
        assertEquals("google.navigation:q=12.95,77.65", nav.getDataString());
        // Starting sets sr_status to 2 on the driver's location track.
        assertEquals(2L, read("DriverLocationTrack/155509901/sr_status"));

        // 2.0 x 12.35 (distance rounded to two decimals) = 24.70, above the 5.0 minimum
        assertEquals("USD24.7", end(activity));
        Intent billing = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        BillingInfo bill = (BillingInfo) billing.getSerializableExtra(BillingActivity.EXTRA_BILLING_OBJECT);
        assertEquals(24.7, bill.totalPrice, 1e-9);
        // The bill's distance text, 7.8 km, differs from the request's 12.345, so it is not taken
        // from the request's distance.
        assertEquals("7.8 km", bill.sDistance);
    }

    /**
     * The two opens use separate driver and ride ids so that their records do not collide.
     */
    @Test
    public void fareBelowMinimumIsRaisedToMinimumFare() throws Exception {
        // 1.5 x 2.0 = 3.0, below the 7.5 minimum
        assertEquals("USD7.5", startAndEnd(open("155509902", 909902L, 1.5, 2.0, 7.5)));
        // 1.5 x 6.0 = 9.0, above it
        assertEquals("USD9.0", startAndEnd(open("155509903", 909903L, 1.5, 6.0, 7.5)));
    }

    @Test
    public void routePreviewShownOncePermissionGrantedAtPrompt() throws Exception {
        grantAtPrompt = true;
        // All the checks live in open, which asserts the permission request and the preview.
        open("155509905", 909905L, 2.0, 5.0, 5.0);
    }

    @Test
    public void missingRequestShowsErrorAndQuotesInitialRate() throws Exception {
        ZoomProLocation activity = open("155509904", 909904L, null, null, null);
        assertEquals("Initial Rate Quoted", startAndEnd(activity));
        assertEquals(activity.getString(R.string.error_billing),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Navigation still starts, but no BillingActivity follows, because the next started
        // activity is null.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
