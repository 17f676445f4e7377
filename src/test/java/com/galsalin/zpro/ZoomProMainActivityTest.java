/*
 * Robolectric tests of the main screen's provider flow. start() resets the static DriverBasicInfo
 * state, grants fine location if asked, seeds a last GPS fix and builds the activity. request()
 * writes a service request under DriverSRObserve as the customer side does. The assertions then
 * read back what the screen wrote to the Realtime Database, to the Firestore trip_reports
 * collection and to the ride record loaded through the app's mapper. Main-looper callbacks run
 * only when idle() or poll() drives them, so each step that expects a write is followed by one of
 * them.
 */
package com.galsalin.zpro;

import static com.galsalin.zpro.TestDatabase.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.galsalin.zpro.model.CustInfo;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.model.RideRequestsDO;
import com.galsalin.zpro.user.PhoneVerificationActivity;
import com.galsalin.zpro.user.ProviderImageUploadActivity;
import com.galsalin.zpro.user.ProviderSummaryActivity;
import com.galsalin.zpro.wallet.WalletLoginActivity;
import com.google.android.gms.maps.model.LatLng;

import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import directions.DirectionsServer;

@RunWith(RobolectricTestRunner.class)
public class ZoomProMainActivityTest {

    /**
     * Kept so that tests can pause and resume the same activity.
     */
    private ActivityController<ZoomProMainActivity> controller;
    /**
     * The shadowed location service, used to seed last fixes and to simulate updates.
     */
    private LocationManager lm;
    /** The ride that is active and tracked when the screen starts, none when null. */
    private Long activeRide;

    private ZoomProMainActivity start(String driverID, boolean permitted) {
        // The DriverBasicInfo fields are static and outlive each test in the JVM, so each one set
        // here is reset before the activity is built.
        DriverBasicInfo.driverID = driverID;
        DriverBasicInfo.driverName = "Ann Lee";
        DriverBasicInfo.serviceCategory = "RideShare";
        DriverBasicInfo.rideID = activeRide;
        DriverBasicInfo.prevRideID = null;
        DriverBasicInfo.billingInfo = null;
        DriverBasicInfo.isAvailable = true;
        DriverBasicInfo.isRideActive = false;
        DriverBasicInfo.isProviderLocUpdateRequired = true;
        // Location tracking starts on only when a ride is active, as on a relaunch in the middle
        // of a ride.
        DriverBasicInfo.isLocationTrackOn = activeRide != null;
        if (permitted) {
            // Without this grant the screen has to request the permission, which
            // locationWaitsForPermissionGrant depends on.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // This fix at 37.42, -122.08 is the position the tests expect to see published and used as
        // the route origin.
        lastFix(37.42, -122.08);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(ZoomProMainActivity.class).setup();
        idle();
        return controller.get();
    }

    private Location lastFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime time are set to now, so the fix has a
        // current age.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    /** Writes DriverSRObserve/<driverID> as the customer side does. */
    private static void request(String driverID, long rideID, long status) {
        Map<String, Object> sr = new HashMap<>();
        // ride_info holds the ride ID and a status; the tests use 1 for a new request and 0 for a
        // customer cancel.
        sr.put("ride_info", Arrays.asList(rideID, status));
        sr.put("cust_info", Arrays.asList("15559990000", "Bob Ray", "1 Main St"));
        sr.put("from_loc", Arrays.asList(37.45, -122.11));
        sr.put("to_loc", Arrays.asList(37.51, -122.21));
        // Written as a single value, so the screen's listener sees the whole request in one event.
        FirebaseDatabase.getInstance().getReference().child("DriverSRObserve").child(driverID).setValue(sr);
        idle();
    }

    private static String rideStatus(long rideID) throws InterruptedException {
        // The ride record is written asynchronously, so this polls until it loads and only then
        // reads its status.
        poll(() -> ZoomProApp.getInstance().getDBMapper().load(RideRequestsDO.class, rideID) != null);
        return ZoomProApp.getInstance().getDBMapper().load(RideRequestsDO.class, rideID).getRideStatus();
    }

    private static int tripReports(String driverID, String status) {
        // Counts the trip reports for this driver with the given status.
        return FirebaseFirestore.getInstance().collection("trip_reports").whereEqualTo("driverId", driverID)
                .whereEqualTo("status", status).get().getResult().getDocuments().size();
    }

    private static void poll(BooleanSupplier done) throws InterruptedException {
        // Waits at most 250 rounds of 20 ms, about 5 s, running the main looper each round. It
        // returns quietly on timeout and leaves the failure to the assertion that follows.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStarts(Activity from, Class<?> screen) {
        // getNextStartedActivity consumes the started intent, so successive calls check successive
        // navigations.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerMenusAndLocationPublishedOncePerCycle() {
        ZoomProMainActivity main = start("1555600", true);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Ann Lee", ((TextView) nav.getHeaderView(0).findViewById(R.id.navName)).getText().toString());
        assertEquals("1555600", ((TextView) nav.getHeaderView(0).findViewById(R.id.navPhone)).getText().toString());

        // The location is published at start as a GeoFire "g" geohash and "l" coordinates.
        assertNotNull(read("ProviderLocation/RideShare/1555600/g"));
        assertEquals(Arrays.asList(37.42, -122.08), read("ProviderLocation/RideShare/1555600/l"));
        // After a newer fix and a pause/resume, "l" still holds the first fix, so resuming does
        // not publish the location again.
        lastFix(37.5, -122.5);
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList(37.42, -122.08), read("ProviderLocation/RideShare/1555600/l"));

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gallery));
        assertStarts(main, ProviderImageUploadActivity.class);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        assertStarts(main, ProviderSummaryActivity.class);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_wallet));
        assertStarts(main, WalletLoginActivity.class);
        // In the options menu, settings leads to the provider summary and contact leads to phone
        // verification.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertStarts(main, ProviderSummaryActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_contact);
        assertStarts(main, PhoneVerificationActivity.class);
    }

    @Test
    public void locationWaitsForPermissionGrant() {
        ZoomProMainActivity main = start("1555601", false);
        // Without the permission nothing is published, and the screen requests it with request
        // code 1.
        assertNull(read("ProviderLocation/RideShare/1555601"));
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivering the grant by hand, as the system would, makes the screen publish the seeded
        // fix.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(Arrays.asList(37.42, -122.08), read("ProviderLocation/RideShare/1555601/l"));
    }

    @Test
    public void acceptedRequestDrawsRouteReportsAndTracks() throws Exception {
        // Points the directions API at the server started by DirectionsServer.
        ZoomProConstants.direction_api_url = DirectionsServer.start();
        ZoomProMainActivity main = start("1555610", true);
        request("1555610", 7761001L, 1L);
        // The incoming request raises a dialog titled with sr_dialog_title.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sr_dialog_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The route is drawn only after the directions reply arrives, so this polls until
        // polylinePaths is set.
        poll(() -> main.polylinePaths != null);

        assertEquals(View.VISIBLE, main.findViewById(R.id.navCardView).getVisibility());
        // The origin is the seeded fix, the destination is the request's from_loc, and the camera
        // centres on the destination.
        assertEquals(new LatLng(37.42, -122.08), main.originMarkers.getPosition());
        assertEquals(new LatLng(37.45, -122.11), main.destinationMarkers.getPosition());
        assertEquals(1, main.polylinePaths.size());
        assertEquals(new LatLng(37.45, -122.11), main.mMap.getCameraPosition().target);
        // Accepting writes exactly one ACCEPT trip report to Firestore.
        assertEquals(1, tripReports("1555610", "ACCEPT"));

        // Runs the timed work due within the next 11 s before the moved fix is simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(37.43);
        moved.setLongitude(-122.09);
        moved.setBearing(90.5f);
        moved.setSpeed(8.25f);
        moved.setTime(System.currentTimeMillis());
        moved.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(moved);
        idle();
        // The track entry holds latitude, longitude, bearing and speed. The floats 90.5f and 8.25f
        // are exact in binary, so they read back as the doubles 90.5 and 8.25.
        assertEquals(Arrays.asList(37.43, -122.09, 90.5, 8.25), read("DriverLocationTrack/1555610/l"));

        // The request is delivered again when the screen resumes: no second prompt.
        controller.pause().resume();
        idle();
        // assertSame shows that no new dialog replaced the first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void relaunchDuringTrackedRideTracksOnceMapIsReadyAndSeesCancel() throws Exception {
        ZoomProConstants.direction_api_url = DirectionsServer.start();
        // Seeds the static CustInfo points and the active ride ID before start, so the screen
        // starts as if relaunched during ride 7764001.
        CustInfo.fromGeoPoint = Arrays.asList(37.45, -122.11);
        CustInfo.toGeoPoint = Arrays.asList(37.51, -122.21);
        activeRide = 7764001L;
        start("1555640", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        shadowOf(lm).simulateLocation(lastFix(37.43, -122.09));
        idle();
        // The seeded fix has no bearing or speed, so both are tracked as 0 and read back as 0L.
        assertEquals(Arrays.asList(37.43, -122.09, 0L, 0L), read("DriverLocationTrack/1555640/l"));

        // Status 0 for the active ride is a customer cancel, and it raises the cancel alert.
        request("1555640", 7764001L, 0L);
        assertEquals("ZUUUM: Cancel Alert", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void deniedRequestIsClosedAndLocationPublishedAgain() throws Exception {
        start("1555620", true);
        request("1555620", 7762001L, 1L);
        // The new fix is seeded before denying, so the test can check that the location published
        // again is this one.
        lastFix(37.44, -122.06);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        // Denying writes sr_status 0, removes the request node, marks the ride DENY and publishes
        // the location again from the newest fix.
        assertEquals(0L, read("DriverLocationTrack/1555620/sr_status"));
        assertNull(read("DriverSRObserve/1555620"));
        assertEquals("DENY", rideStatus(7762001L));
        assertEquals(Arrays.asList(37.44, -122.06), read("ProviderLocation/RideShare/1555620/l"));
    }

    @Test
    public void customerCancelShowsAlertAndClosesRequest() throws Exception {
        start("1555630", true);
        request("1555630", 7763001L, 0L);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Status 0 on an incoming request raises the cancel alert. Confirming it marks the ride
        // CANCEL and removes the request node.
        assertEquals("ZUUUM: Cancel Alert", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("CANCEL", rideStatus(7763001L));
        assertNull(read("DriverSRObserve/1555630"));
    }
}
