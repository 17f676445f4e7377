/*
 * Shows one trip's pickup and destination on a map screen and carries the driver from starting the
 * ride to billing. onCreate fills the address fields from the SRInfo passed in the intent, then
 * reads the matching RideRequest once from the RIDE_REQUESTS node in Firebase. When the map is
 * ready, enableMyLocation asks for location permission or draws directions between the customer's
 * geo points. startRide records the trip as IN_PROGRESS, opens turn-by-turn navigation and enables
 * the end button. endRide asks for confirmation, then confimEndRide prices the trip from the
 * loaded RideRequest and opens BillingActivity, so the Firebase read should finish before either
 * button is used.
 */
package com.galsalin.zpro.ride;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProApp;
import com.galsalin.zpro.ZoomProBaseActivity;
import com.galsalin.zpro.db.ProTrackAndSRInfoDB;
import com.galsalin.zpro.db.TripReportDB;
import com.galsalin.zpro.model.BillingInfo;
import com.galsalin.zpro.model.CustInfo;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.model.RideRequest;
import com.galsalin.zpro.model.SRInfo;
import com.galsalin.zpro.uitl.AppUtil;
import com.galsalin.zpro.uitl.PermissionUtils;

public class ZoomProLocation extends ZoomProBaseActivity
        implements OnMapReadyCallback {

    private TextView fromTV;
    private TextView toTV;
    /**
     * Comes from the intent extra EXTRA_SR_OBJECT and must be non-null, because the runnable,
     * startRide and startNavigation read its fields without checks.
     */
    private SRInfo srInfo;
    /**
     * Stays null until the Firebase read in getARideInfo returns. It also stays null if no record
     * exists for the ride ID, and startRide and confimEndRide each branch on that.
     */
    private RideRequest rrRequest;
    private Button startBtn;
    private Button endBtn;
    private boolean isRideInprogress;
    /**
     * Built with the quoted values in startRide, then replaced by the final fare in confimEndRide.
     */
    private BillingInfo bInfo;
    private View parent_view;
    private DynamoDBMapper dynamoDBMapper;
	public static final String TAG = ZoomProLocation.class.getName();

    public static final String EXTRA_SR_OBJECT = "sr_info";
	/**
	 * Static and set once by the static initializer at the end of the class, so every instance of
	 * this screen reads from the same RIDE_REQUESTS node.
	 */
	public static DatabaseReference dbRideReqRef;
    private Runnable setSRInfoRn = new Runnable() {
        @Override
        public void run() {
            fromTV.setText(srInfo.custLocAddress);
            toTV.setText(srInfo.destAddress);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_pro_location);
        initToolbar();
		parent_view = findViewById(android.R.id.content);

        // Get the SupportMapFragment and request notification
        // when the map is ready to be used.

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.info_map);
        // onMapReady runs later, once the map is available, so map setup must not be placed in
        // onCreate.
        mapFragment.getMapAsync(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // get extras from prev activity.
        isRoutePreview = true;
        srInfo = (SRInfo) getIntent().getSerializableExtra(EXTRA_SR_OBJECT);
        fromTV = (TextView) findViewById(R.id.tripFromAddrTV);
        toTV = (TextView) findViewById(R.id.tripToAddrTV);
        // onCreate already runs on the main thread, so the runnable executes at once and fromTV
        // and toTV must be looked up before this call.
        runOnUiThread(setSRInfoRn);
        startBtn = (Button) findViewById(R.id.rideStartBtn);
        endBtn = (Button) findViewById(R.id.rideEndBtn);
        // Ending stays impossible until startRide has run.
        endBtn.setEnabled(false);
        // DriverBasicInfo.rideID must be set before this screen opens, because getARideInfo calls
        // toString on it.
        getARideInfo(DriverBasicInfo.rideID);
        AppUtil.saveAppScreen("Billing");

    }

    /**
     * Used only when the Firebase read is cancelled; it shows "Current Location" when the intent
     * gave no pickup address.
     */
    private void setScreenValues(SRInfo srInfo) {
        TextView tvFrom = (TextView) findViewById(R.id.tripFromAddrTV);
        TextView tvTo = (TextView) findViewById(R.id.tripToAddrTV);
        String startAddr = (srInfo.custLocAddress != null) ? srInfo.custLocAddress : "Current Location";
        tvFrom.setText(startAddr);
        tvTo.setText(srInfo.destAddress);

    }

    private void confimEndRide() {
        if (rrRequest != null) {
            final double rate = rrRequest.ride_fare;
            // Rounds the distance to two decimals, e.g. 7.456 gives Math.round(745.6) = 746, then
            // 7.46.
            final double distance = (double) Math.round(rrRequest.ride_distance * 100) / 100;
            // Calculate the fare
            double sRideFare = (double) Math.round(rate * distance * 100) / 100; // Total fare
			Log.i(TAG, "Info: Rate " + rate + ", Distance: " + rrRequest.ride_distance);
            // With min_fare 20 and a computed 14.92, the customer is billed 20.
            if (rrRequest.min_fare > sRideFare) {
                sRideFare = rrRequest.min_fare; // Set Minimum fare if calulated fare is less than Min Fare.
            }
			Log.i(TAG, "Info: sRideFare " + sRideFare);
            // No route has been read when the Directions request failed.
            String distText = dirData != null ? dirData.distanceText : null;
            String duration = dirData != null ? dirData.durationText : null;

            // Show fare totals and payment options
            bInfo = new BillingInfo(srInfo.custName, srInfo.custLocAddress, srInfo.destAddress,
                    sRideFare, distance,
                    rrRequest.ride_duration, duration, distText);
            // The amount sent to the customer is the currency code joined directly to the total,
            // with no separator.
            ProTrackAndSRInfoDB.notifyBillingToCust(DriverBasicInfo.currencyCode + bInfo.totalPrice);
            // The bill is kept in the shared static field and also passed as an intent extra, so
            // BillingActivity can read it either way.
            DriverBasicInfo.billingInfo = bInfo;
            Intent intent = new Intent(getApplicationContext(), BillingActivity.class);
            intent.putExtra("billing_info", this.bInfo);
            startActivity(intent);
        } else {
            Log.e(TAG, "Error: Unable to Get Ride Information");
            showErrorAlert(getString(R.string.error_alert),getString(R.string.error_billing));
            ProTrackAndSRInfoDB.notifyBillingToCust("Initial Rate Quoted");
        }
    }

    /**
     * Its only button dismisses the dialog and shows a snackbar with the collect_billing message.
     */
    private void showErrorAlert(final String title, final String message) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(title);
        builder.setMessage(message);

        // Add the buttons
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Snackbar.make(parent_view, getString(R.string.collect_billing), Snackbar.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        // 3. Get the AlertDialog from create()
        android.app.AlertDialog dialog = builder.create();
        // Display the dialog
        dialog.show();
    }

    // helper methods
    public void showConfirmEndAlert() {
        // Index 0 ends the ride and index 1 only closes the dialog; the click handler matches on
        // these positions.
        CharSequence[] choiceList = {
                getString(R.string.yes),
                getString(R.string.no_back)};

        android.support.v7.app.AlertDialog.Builder builder
                = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm_sr_complete));
        builder.setItems(choiceList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Do something with the selection
                if (item == 0) {
                    // Fare calculation and the move to BillingActivity happen only after the
                    // driver confirms.
                    confimEndRide();
                }
                if (item == 1) {
					Log.i(TAG, "Info: Back to Service Info Window.");
                }
                dialog.dismiss(); // close the dialog window
            }
        });
        builder.show();
    }

	private void getARideInfo(Long rideId) {
		Log.d(TAG, "Info: SR ID: " + rideId);
		// Reads the record once and does not keep listening, so later changes in Firebase are not
		// seen here.
		dbRideReqRef.child(rideId.toString()).addListenerForSingleValueEvent(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot snapshot) {
				Log.d(TAG, "Info: SR DB get data, " + snapshot.getValue());

                // A missing node gives a null RideRequest rather than an error.
                rrRequest = snapshot.getValue(RideRequest.class);
                // Addresses from the intent take priority; Firebase values only fill fields that
                // the intent left empty.
                if (srInfo.custLocAddress == null && rrRequest != null) {
                    String startAddr = (rrRequest.ride_from != null) ? rrRequest.ride_from : "Current Location";
                    fromTV.setText(startAddr);
                }
                if (srInfo.destAddress == null && rrRequest != null) {
                    toTV.setText(rrRequest.ride_to);
                }

				if(rrRequest != null) {
					Log.d(TAG, "Info: Get SR Request Info Complete, Rate: " + rrRequest.ride_fare);
				}
			}

			@Override
			public void onCancelled(DatabaseError error) {
				Log.d(TAG, "Error: FB DB get error, " + error.getMessage());
				// On a failed read, the screen falls back to the intent's addresses.
				setScreenValues(srInfo);
			}
		});
	}


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // enableMyLocation can draw only after this assignment, so it is called again here in case
        // permission was granted before the map loaded.
        mMap = googleMap;
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        enableMyLocation(); // check and enable user location first.
    }


/**
 * Location updates are stopped first, then the trip is reported, navigation opens and ending is
 * enabled. Without a loaded ride record, the report uses fixed 10.0 values for fare, distance and
 * duration.
 */
public void startRide(View view) {
        // stop Location Update
        stopLocationUpdates();
        if (rrRequest != null) {
            bInfo = new BillingInfo(srInfo.custName, srInfo.custLocAddress, srInfo.destAddress,
                    rrRequest.ride_fare,
                    rrRequest.ride_distance,
                    rrRequest.ride_duration,
                    "","");
        } else {
            bInfo = new BillingInfo(srInfo.custName, srInfo.custLocAddress, srInfo.destAddress,
                    10.0,
                    10.0,
                    10.0,
                    "","");
        }
        // The trip report is sent before navigation opens.
        TripReportDB.onReportTrip(bInfo, DriverBasicInfo.rideID, "IN_PROGRESS");
        startNavigation();
        isRideInprogress = true;
        endBtn.setEnabled(true);
        // Tells other code through the shared flag that location tracking is off for this ride.
        DriverBasicInfo.isLocationTrackOn = false;
        // Marks the service request as work in progress.
        ProTrackAndSRInfoDB.setSRStatus(ProTrackAndSRInfoDB.WIP);
        Log.d(TAG, "Info: Trip Started by driver");
    }

    public void endRide(View view) {
        showConfirmEndAlert();
    }

    /**
     * Without permission it only starts the request, and onRequestPermissionsResult calls back
     * here once it is granted. With permission but no map yet, it does nothing until onMapReady
     * calls it.
     */
    public void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            // Show Path
            LatLng fromLatLong = new LatLng(CustInfo.fromGeoPoint.get(0),CustInfo.fromGeoPoint.get(1));
            LatLng toLatLong = new LatLng(CustInfo.toGeoPoint.get(0),CustInfo.toGeoPoint.get(1));
            getDirectionInfo(fromLatLong, toLatLong);
            // Get last known recent location using the Google Play Services SDK

            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                // Logic to handle location object
								Log.d(TAG, "INFO: User location " + location.toString());
                            }
                        }
                    });

        }
    }

private void stopLocationUpdates() {
        if (mFusedLocationClient != null) {
            // Removes the callback held by the application object, so it must be the same instance
            // that was registered for updates.
            mFusedLocationClient.removeLocationUpdates(ZoomProApp.getInstance().getmLocationCallback());
        }
    }

    /**
     * Builds a google.navigation URI to srInfo.to_loc, with index 0 and 1 joined by a comma, and
     * limits the intent to the Google Maps package.
     */
    public void startNavigation() {
        // Create a Uri from an intent string. Use the result to create an Intent.
        final Uri gmmIntentUri = Uri.parse("google.navigation:q="
                + String.valueOf(srInfo.to_loc.get(0)) + ","
                + String.valueOf(srInfo.to_loc.get(1)));

        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Make the Intent explicit by setting the Google Maps package
        mapIntent.setPackage("com.google.android.apps.maps");
        // Attempt to start an activity that can handle the Intent
        startActivity(mapIntent);

    }

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Trip Info");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        // An empty result array, as happens when the request is interrupted, is treated as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Info: Location Permission Granted");
            enableMyLocation();
        } else {
            // Display the missing permission error dialog.
            showMissingPermissionError();
        }
    }

    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    static {
        // Runs when the class loads, before any onCreate, so getARideInfo always finds the
        // reference set.
        dbRideReqRef = FirebaseDatabase.getInstance().getReference()
                .child("RIDE_REQUESTS");
    }

}
