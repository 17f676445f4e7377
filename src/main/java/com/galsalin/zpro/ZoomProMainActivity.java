/*
 * Runs the provider's main map screen: it shows the provider's position, watches a Firebase
 * Realtime Database node for service requests sent to this provider, and carries each request
 * through accept, deny or customer cancel. onCreate builds the drawer, the header, the map
 * fragment, the location request and the two database roots. onResume attaches a listener on
 * DriverSRObserve/<driverID>/ride_info, and onPause removes it. A new ride ID triggers a one-time
 * read of the whole request, fills the static CustInfo and DriverBasicInfo fields and shows an
 * accept/deny dialog; accepting starts location updates written under DriverLocationTrack, while
 * deny or cancel go through closeSR, which reports the trip and resets the shared ride state.
 */
package com.galsalin.zpro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.geofire.GeoLocation;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.zpro.db.RideInfoDB;
import com.galsalin.zpro.db.ImageStoreDB;
import com.galsalin.zpro.db.ProProviderInfoDB;
import com.galsalin.zpro.db.ProTrackAndSRInfoDB;
import com.galsalin.zpro.db.TripReportDB;
import com.galsalin.zpro.model.BillingInfo;
import com.galsalin.zpro.model.CustInfo;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.model.SRInfo;
import com.galsalin.zpro.ride.CustomerInfoActivity;
import com.galsalin.zpro.uitl.AppUtil;
import com.galsalin.zpro.uitl.PermissionUtils;
import com.galsalin.zpro.user.PhoneVerificationActivity;
import com.galsalin.zpro.user.ProviderImageUploadActivity;
import com.galsalin.zpro.user.ProviderSummaryActivity;
import com.galsalin.zpro.wallet.WalletLoginActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The activity is its own drawer-item listener and map-ready callback, so the map fragment and the
 * NavigationView call back into the methods below.
 */
public class ZoomProMainActivity extends ZoomProBaseActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {
    private static final String TAG="ZoomProMainActivity";
    private Button navMapBtn;
    private  Button custInfoBtn;
    private CardView navInfoCV;
    private View parent_view;
    private String mPhoneNumber;
    /**
     * Kept so that onPause can remove the same instance that observeForSR attached; each onResume
     * builds and attaches a new one, and onPause removes only the latest.
     */
    public ValueEventListener rInfoListener;
    /**
     * Points at DriverSRObserve/<driverID>/ride_info; it is null until the first observeForSR,
     * which is why onPause checks it.
     */
    public DatabaseReference rideInfoDBRef;
    private Location driverLocation;
    /**
     * Refreshed by the last-known-location lookup and by every location callback; it is the route
     * origin used when a request is accepted.
     */
    private LatLng driverLatLng;
    private ImageStoreDB imgDB;
    /**
     * Both roots are set in setFBDBServer during onCreate, before onResume can reach observeForSR
     * or the location callback that writes through them.
     */
    public DatabaseReference driverSRObserveDbRef;
    public DatabaseReference driverLocationTrackDbRef;
    private LocationCallback mLocCallback;
    private LocationRequest mLocationRequest;
    /**
     * Set true on accept and false whenever updates are stopped; it is saved in
     * onSaveInstanceState and restored in updateValuesFromBundle.
     */
    private boolean mRequestingLocationUpdates = false;
    /**
     * Becomes true only when the location-settings check succeeds; the accept handler starts
     * updates only when it is true.
     */
    private boolean mLocationSettingsComplete = false;
    /**
     * Lets the database listener see whether the activity is finishing before it tries to show the
     * cancel dialog.
     */
    private WeakReference<ZoomProMainActivity> zoomProActivityWeakRef;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views inflated afterwards use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_pro_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Kept as the Snackbar anchor for the cancel dialog's confirmation message.
        parent_view = findViewById(android.R.id.content);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // populate the headder info with provider name and phone
        View navHeaderView = navigationView.getHeaderView(0);
        TextView navName = (TextView) navHeaderView.findViewById(R.id.navName);
        // The header shows the static DriverBasicInfo values; the phone field displays driverID.
        navName.setText(DriverBasicInfo.driverName);
        TextView navPhone = (TextView) navHeaderView.findViewById(R.id.navPhone);
        navPhone.setText(DriverBasicInfo.driverID);

        imgDB = ImageStoreDB.getInstance(this);
        ImageView navImg = (ImageView) navHeaderView.findViewById(R.id.navImg);
        imgDB.loadProfileImage(this, navImg);

        navInfoCV = (CardView) findViewById(R.id.navCardView);
        navMapBtn = (Button) findViewById(R.id.navMapBtn);
        custInfoBtn = (Button)findViewById(R.id.custInfoBtn);
        // The saved bundle is passed on so that mRequestingLocationUpdates can be restored.
        setUpMapView(savedInstanceState);
        // show a message passed by the launching activity
        String intentMsg = getIntent().getStringExtra("MSG");
        if(intentMsg != null) {
            Snackbar.make(findViewById(android.R.id.content), intentMsg, Snackbar.LENGTH_SHORT).show();
        }
        // With no active ride the navigation card is hidden; INVISIBLE keeps its layout space.
        if(DriverBasicInfo.rideID == null) {
            navInfoCV.setVisibility(View.INVISIBLE);
        }
        // Must run in onCreate, because onResume calls observeForSR right away and that
        // dereferences driverSRObserveDbRef.
        setFBDBServer();

        AppUtil.saveAppScreen("Main");
    }
    /**
     * Returns at once when a driverID is known. Otherwise it reads the device line number only if
     * READ_PHONE_STATE is already granted, and it starts the verification activity either way, so
     * the "PN" extra may hold null.
     */
    private  void checkProfile(){
        if(DriverBasicInfo.driverID!=null)
            return;
        TelephonyManager tMgr =(TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Info: Request phone number permission");
        } else {
            // Permission has already been granted
            mPhoneNumber = tMgr.getLine1Number();
        }
        Log.i(TAG, "Info: phone number " +mPhoneNumber );

        Intent cIntent = new Intent(this, PhoneVerificationActivity.class);
        cIntent.putExtra("PN", mPhoneNumber);
        startActivity(cIntent);
    }
    /**
     * Listens to the ride_info list, where index 0 is the ride ID and index 1 the status. A status
     * below 1 means a customer cancel, an ID equal to the current ride is ignored, and any other
     * ID starts a one-time read of the full request.
     */
    private void observeForSR(String driverID) throws Exception{
        // A new weak reference is made on every call, because onResume calls this method each time
        // the activity resumes.
        zoomProActivityWeakRef = new WeakReference<ZoomProMainActivity>(this);
        rideInfoDBRef = driverSRObserveDbRef.child(driverID).child("ride_info");
        rInfoListener = new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long rideID, rideStatus;
                try {
                    // Firebase hands back a list of whole numbers as Longs. A value that is not a
                    // list, or a list with one element, throws; the outer catch logs that and ends
                    // the event.
                    List<Long> rideInfo = (List<Long>)dataSnapshot.getValue();
                    if (rideInfo==null){
                        return;
                    }
                    rideID = rideInfo.get(0);
                    // A missing status counts as active: [42, null] gives status 1, while [42, 0]
                    // or [42, -1] leads to the cancel path.
                    rideStatus = rideInfo.get(1) != null ? rideInfo.get(1) : 1L;
                    Log.i(TAG, "INFO: ********* Ride Status " + rideStatus);

                    if (rideStatus < 1) {
                        Log.i(TAG, "INFO: Cancel Ride Status, Ride was cancelled " + rideStatus);
                        Log.d(TAG, ""+ (zoomProActivityWeakRef.get() != null) );
                        // The cancel dialog is shown only while the activity is still alive and
                        // not finishing, since a dialog needs a live window.
                        if (zoomProActivityWeakRef.get() != null && !zoomProActivityWeakRef.get().isFinishing()) {
                            showCancelAlert(rideID);
                        }
                        return;
                    }

                    // Compared with longValue because two Long objects can differ in identity
                    // while holding the same number; if ride 42 is already active, a repeat event
                    // for 42 returns here.
                    if(DriverBasicInfo.rideID != null && rideID.longValue() == DriverBasicInfo.rideID.longValue()){
                        return;
                    }
                    // Read the current ride info once
                    driverSRObserveDbRef.child(DriverBasicInfo.driverID).addListenerForSingleValueEvent(new ValueEventListener(){
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            SRInfo srInfo = dataSnapshot.getValue(SRInfo.class);
                            List<Double> from_loc = srInfo.from_loc;
                            List<Double> to_loc = srInfo.to_loc;
                            List<Long> ride_info= srInfo.ride_info;
                            List<String> cust_info = srInfo.cust_info;
                            // The pickup and destination points are stored before the try, so they
                            // keep their new values even when the fields after them fail to parse.
                            CustInfo.fromGeoPoint = from_loc;
                            CustInfo.toGeoPoint = to_loc;

                            // If any index below is missing, the error is logged and the fields
                            // already assigned stay set; the dialog check still runs after the
                            // catch.
                            try{
                                DriverBasicInfo.rideID = ride_info.get(0);
                                DriverBasicInfo.isRideActive = true;
                                AppUtil.saveRideStatus(DriverBasicInfo.isRideActive);

                                CustInfo.userPhone = cust_info.get(0);
                                CustInfo.userName = cust_info.get(1);
                                CustInfo.fromAddress = cust_info.get(2);
                                // This billing record goes to TripReportDB on accept and again
                                // when the request is closed.
                                DriverBasicInfo.billingInfo = new BillingInfo(CustInfo.userName, CustInfo.fromAddress,"",
                                        10.0, 10.0d, 10.0, "", "");

                            }catch (Exception e){
                                Log.e(TAG, "Error: SR info could not be completed retrieved " + e.getMessage());
                            }
                            Log.d(TAG,"INFO: Show Alert: New SR received " + DriverBasicInfo.rideID);
                            // IF a previous Request is done then allow for new service
                            if(DriverBasicInfo.prevRideID == null || !Objects.equals(DriverBasicInfo.rideID, DriverBasicInfo.prevRideID)) {
                                DriverBasicInfo.prevRideID = DriverBasicInfo.rideID;
                                showNewSRDialog();
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }catch (Exception e){Log.e(TAG,"Error: on SR Observe" +e.getMessage());}
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "loadRideInfo: onCancelled" + databaseError.getMessage());
            }
        };
        // listen to on going events
        rideInfoDBRef.addValueEventListener(rInfoListener);
    }
    /**
     * The OK button closes the request using the ride ID from the snapshot, not
     * DriverBasicInfo.rideID, so the cancelled ride is the one that gets reported.
     */
    private void showCancelAlert(long rideID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ZUUUM: Cancel Alert");
        //set message for alert dialog
        builder.setMessage("Customer has cancelled the service request.");
        //performing positive action
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which){
                closeSR(rideID, "CANCEL");
                //show cancel message text
                Snackbar.make(parent_view,"Service Reqeust Cancelled.", Snackbar.LENGTH_SHORT).show();
            }
        });

        //create the alert dialog and show it
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * getMapAsync calls onMapReady later. The fused client and mLocationRequest are created here,
     * before any path can reach startLocationUpdates.
     */
    private void setUpMapView(Bundle savedInstanceState){
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_map);
        mapFragment.getMapAsync(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        createLocationRequest();

        updateValuesFromBundle(savedInstanceState);
    }
    private void setFBDBServer(){
        // Service requests are read from DriverSRObserve, and live positions are written to
        // DriverLocationTrack.
        driverSRObserveDbRef = FirebaseDatabase.getInstance().getReference().child("DriverSRObserve");
        driverLocationTrackDbRef = FirebaseDatabase.getInstance().getReference().child("DriverLocationTrack");
    }
    // Launch google maps navigation
    public void startNavigation(View v){
        // Navigates to the pickup point, with index 0 as latitude and index 1 as longitude;
        // CustInfo.fromGeoPoint must be filled first. setPackage limits the intent to the Google
        // Maps app.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + String.valueOf(CustInfo.fromGeoPoint.get(0)) + "," + String.valueOf(CustInfo.fromGeoPoint.get(1)));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }
    // Launch Customer information activity
    public void navToCustInfo(View v){
        // Updates are stopped before leaving, so tracking stops while the customer-info screen is
        // shown; onResume restarts it if isLocationTrackOn is still set.
        mRequestingLocationUpdates = false;
        stopLocationUpdates();
        Intent cIntent = new Intent(this, CustomerInfoActivity.class);
        cIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(cIntent);
    }
    /**
     * The deny path stores status 0 for the customer's side, then closes the request as "DENY".
     */
    private void notifyAndCloseSR(int rideStatus, String actionStatus){
        Log.d(TAG, "Info: User Service Request Denied ****");
        // store the SR status for the Customer/Ride User
        ProTrackAndSRInfoDB.setSRStatus(rideStatus);
        // clear the route and close the ride
        closeSR(DriverBasicInfo.rideID, actionStatus);
    }
    /**
     * Clears the map, marks the request complete, writes the action to the ride record and reports
     * the trip, then stops tracking and resets the shared ride fields.
     */
    private void closeSR(long rID, String actionStatus){
        clearMarkersAndRoute();
        ProTrackAndSRInfoDB.completeSR();
        RideInfoDB.updateRideInfoStatus(rID, actionStatus);
        // Publish the trip report
        TripReportDB.onReportTrip(DriverBasicInfo.billingInfo, DriverBasicInfo.rideID, actionStatus);
        mRequestingLocationUpdates = false;
        stopLocationUpdates();
        // Clear the ride state
        DriverBasicInfo.rideID = null;
        DriverBasicInfo.isRideActive = false;
        AppUtil.saveRideStatus(DriverBasicInfo.isRideActive);
        // Setting this true makes the next enableMyLocation publish the provider's location again
        // and mark it available.
        DriverBasicInfo.isProviderLocUpdateRequired = true;
        DriverBasicInfo.isLocationTrackOn = false;
        navInfoCV.setVisibility(View.INVISIBLE);
        // With rideID now null, enableMyLocation draws no route and moves the camera back to the
        // provider.
        enableMyLocation();
    }
    /**
     * Accepting hides nothing and marks the provider busy: it shows the navigation card, turns on
     * tracking, draws a route to the pickup point and reports "ACCEPT". Declining goes through
     * notifyAndCloseSR.
     */
    private void showNewSRDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.sr_dialog_msg)
                .setTitle(R.string.sr_dialog_title);
        builder.setPositiveButton(R.string.Accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG, "INFO: New SR Accepted");
                //show nav bar
                navInfoCV.setVisibility(View.VISIBLE);
                DriverBasicInfo.isAvailable = false;
                DriverBasicInfo.isProviderLocUpdateRequired = false;
                // While this flag is true, each location callback writes the position to
                // DriverLocationTrack.
                DriverBasicInfo.isLocationTrackOn = true;
                // If the settings check has not yet passed, updates are not started here; a later
                // onResume or enableMyLocation starts them, because isLocationTrackOn is already
                // true.
                if(mLocationSettingsComplete) {
                    mRequestingLocationUpdates = true;
                    startLocationUpdates();
                }
                // route from the provider to the customer pickup point
                LatLng toLatLng = new LatLng(CustInfo.fromGeoPoint.get(0).doubleValue(), CustInfo.fromGeoPoint.get(1).doubleValue());
                // The route starts from the last position this activity received.
                getDirectionInfo(driverLatLng, toLatLng);
                TripReportDB.onReportTrip(DriverBasicInfo.billingInfo, DriverBasicInfo.rideID, "ACCEPT");

            }
        });
        builder.setNegativeButton(R.string.NotAccept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG, "INFO: New SR Not Accepted");
                notifyAndCloseSR(0, "DENY");
            }
        });
        // Create the AlertDialog
        builder.create().show();
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is kept for enableMyLocation, clearMarkersAndRoute and the camera moves; the
        // my-location listeners are this activity.
        mMap = googleMap;
        if(mMap == null){
            Log.e(TAG, "Error: ******************** Mapview is null");
        }
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        enableMyLocation();
    }

    /**
     * Without fine-location permission it asks for it, and onRequestPermissionsResult calls back
     * here once it is granted. With permission and a ready map, it turns on the location layer,
     * draws the pickup-to-destination route for an active ride, fetches the last position, builds
     * the update callback and resumes tracking if it is on.
     */
    public void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing; request it
            requestLocationPermission();
        }else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            // always display user and destination location
            if(DriverBasicInfo.rideID != null) {
                LatLng fromLatLng = new LatLng(CustInfo.fromGeoPoint.get(0).doubleValue(), CustInfo.fromGeoPoint.get(1).doubleValue());
                LatLng toLatLng = new LatLng(CustInfo.toGeoPoint.get(0).doubleValue(), CustInfo.toGeoPoint.get(1).doubleValue());
                getDirectionInfo(fromLatLng, toLatLng);
            }
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                driverLocation = location;
                                driverLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                // The camera moves only when no ride is active, so the route view
                                // is left as it is during a ride.
                                if(DriverBasicInfo.rideID == null) {
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(driverLatLng,
                                            15.0f));
                                }
                                // The provider's location is published once per request for it;
                                // clearing the flag stops repeats until closeSR sets it again.
                                if(DriverBasicInfo.isProviderLocUpdateRequired) {
                                    // Save data to truck location table
                                    GeoLocation geoLoc = new GeoLocation(driverLatLng.latitude, driverLatLng.longitude);
                                    ProProviderInfoDB.saveDriverLocationData(DriverBasicInfo.driverID, geoLoc, DriverBasicInfo.serviceCategory);
                                    DriverBasicInfo.isAvailable = true;
                                    DriverBasicInfo.isProviderLocUpdateRequired = false;
                                    Log.d(TAG, "INFO: Provider Location Set:  " + location.toString());
                                }
                            }
                        }
                    });
            // The callback is only created once permission is granted and the map is ready.
            // Until then startLocationUpdates and stopLocationUpdates skip it while it is null.
            mLocCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    Location location = locationResult.getLastLocation();
                    driverLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if(DriverBasicInfo.isLocationTrackOn) {
                        // The record is [latitude, longitude, bearing, speed]; for example [12.9,
                        // 77.6, 90.0, 5.2] means heading east at 5.2 meters per second, the units
                        // Location uses.
                        List<Double> latLng= new ArrayList<>(4);
                        latLng.add(0, driverLatLng.latitude);
                        latLng.add(1, driverLatLng.longitude);
                        Double bearing = (double) location.getBearing();
                        Double speed = (double) location.getSpeed();
                        latLng.add(2, bearing);
                        latLng.add(3, speed);
                        // Each update overwrites DriverLocationTrack/<driverID>/l, so the node
                        // only ever holds the latest position.
                        driverLocationTrackDbRef.child(DriverBasicInfo.driverID).child("l").setValue(latLng, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    Log.e(TAG, "Error: Driver Tracking, " + databaseError.getMessage());
                                }
                            }
                        });
                    }
                }
            };
            // The application object also gets the current callback.
            ZoomProApp.getInstance().setmLocationCallback(mLocCallback);
            // Tracking resumed before the map was ready starts now.
            if(DriverBasicInfo.isLocationTrackOn) {
                startLocationUpdates();
            }

        }
    }

    /**
     * Builds the request from the interval constants at balanced-power accuracy, then checks the
     * device settings asynchronously. Success sets mLocationSettingsComplete. A resolvable failure
     * opens the system settings dialog with REQUEST_CHECK_SETTINGS, and any other failure leaves
     * the flag false.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(ZoomProConstants.LOCATION_REQUEST_INTERVAL);
        mLocationRequest.setFastestInterval(ZoomProConstants.LOCATION_REQUEST_FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied. The client can initialize
                // location requests here.
                mLocationSettingsComplete = true;

            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(ZoomProMainActivity.this,
                                ZoomProConstants.REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    @Override
    protected  void onResume(){
        super.onResume();
        Log.d(TAG, "Info: Main Main Activity resumed.");
        try{
            // Check the existing ride status
            if(DriverBasicInfo.rideID ==null){
                navInfoCV.setVisibility(View.INVISIBLE);
                enableMyLocation();
                // no active ride: clear the old markers and route
                clearMarkersAndRoute();
            }else if(DriverBasicInfo.isLocationTrackOn){
                // Resume location tracking
                startLocationUpdates();
            }
            // Attached again on every resume to match its removal in onPause.
            observeForSR(DriverBasicInfo.driverID);
        }catch (Exception e) {
            Log.e(TAG, "Error: Unable to Resume activity " + e.getMessage());
        }
    }
    private void startLocationUpdates() {
        // Both conditions are required: the permission check, and a callback that exists only
        // after enableMyLocation has run with the map ready.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mLocCallback != null) {
            // Without fine-location permission or a callback this does nothing. A null Looper delivers callbacks
            // on the calling thread's looper, here the main thread.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocCallback, null /* Looper */);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the database listener is removed here; location updates keep running while paused
        // unless closeSR or navToCustInfo stops them.
        if(rideInfoDBRef != null) rideInfoDBRef.removeEventListener(rInfoListener);
    }

    private void stopLocationUpdates() {
        // Both may be null if the map or permission never became ready.
        if (mFusedLocationClient != null && mLocCallback != null){
            mFusedLocationClient.removeLocationUpdates(mLocCallback);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved so updateValuesFromBundle can restore it when the activity is recreated.
        savedInstanceState.putBoolean(
                "REQUESTING_LOCATION_UPDATES_KEY", mRequestingLocationUpdates);
        super.onSaveInstanceState(savedInstanceState);
    }
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // The key is checked first, so a bundle without it leaves the default of false.
        if (savedInstanceState.keySet().contains("REQUESTING_LOCATION_UPDATES_KEY")) {
            mRequestingLocationUpdates = savedInstanceState.getBoolean("REQUESTING_LOCATION_UPDATES_KEY");
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, and only otherwise falls through to the default
        // behavior.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zoom_pro_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item opens the provider summary, and the contact item opens phone
        // verification.
        if (id == R.id.action_settings) {
            Intent cIntent = new Intent(this, ProviderSummaryActivity.class);
            startActivity(cIntent);
            return true;
        }else if(id == R.id.action_contact){
            // launch verification activity
            startActivity(new Intent(this, PhoneVerificationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each drawer item opens its screen; the drawer is then closed, and returning true marks
        // the item as handled.
        if (id == R.id.nav_gallery) {
            // Launch upload provider credentials
            Intent cIntent = new Intent(this, ProviderImageUploadActivity.class);
            startActivity(cIntent);
        }  else if (id == R.id.nav_share) {
            // Launch provider summary
            Intent cIntent = new Intent(this, ProviderSummaryActivity.class);
            startActivity(cIntent);
        }  else if(id == R.id.nav_wallet){
            startActivity(new Intent(this, WalletLoginActivity.class));
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Callback for the result from requesting the location permission.
     *
     * @param requestCode  The request code passed when requesting the permission
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only location permission results are handled; all others are ignored.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }
        Log.d(TAG, "Info: Grant Results: " + grantResults.length);
        if(grantResults.length > 0){
            Log.d(TAG, "Info: Grant index 0 value: " + grantResults[0] + ", " + PackageManager.PERMISSION_GRANTED);
        }
        // Only the first grant result is checked; an empty array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation();
        } else {
            // Display the missing permission error dialog.
            mPermissionDenied = true;
            // mPermissionDenied is set first, then the denial dialog is shown.
            showMissingPermissionError();
        }
    }
    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */
    private void showMissingPermissionError() {
        // The dialog fragment is attached under the tag "dialog".
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }
}
