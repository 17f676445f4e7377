/*
 * Shows the current provider's profile, read entirely from the static fields of DriverBasicInfo,
 * and lets the provider switch availability on or off. onCreate wires two buttons to edit screens
 * and the availability switch, fills the text views, loads five images through ImageStoreDB, and
 * asks for fine location permission if it is missing. Turning availability on or off updates the
 * static flags and the "zoompro" shared preferences, then either returns to the main screen or
 * removes the provider's location data. The toolbar up button, onNavigateUp and the back key all
 * start ZoomProMainActivity.
 */
package com.galsalin.zpro.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.ZoomProMainActivity;
import com.galsalin.zpro.db.ImageStoreDB;
import com.galsalin.zpro.db.ProProviderInfoDB;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.model.ProviderInfo;
import com.galsalin.zpro.uitl.PermissionUtils;

public class ProviderSummaryActivity extends AppCompatActivity {

    private String TAG = ProviderSummaryActivity.class.getName();

    /**
     * Serves as both the intent extra key for the ProviderInfo and the shared-element transition
     * name in navigate.
     */
    public static final String EXTRA_PR_OBJECT = "provider_info";

    private SwitchCompat availabilitySwitch;

    private ProviderInfo prInfo;

    private ImageStoreDB imgDB;

    /**
     * The started screen's layout needs a view whose transition name equals EXTRA_PR_OBJECT for
     * the shared-element animation from transitionImage to play.
     */
    public static void navigate(AppCompatActivity activity, View transitionImage, ProviderInfo obj) {

        Intent intent = new Intent(activity, ProviderSummaryActivity.class);
        intent.putExtra(EXTRA_PR_OBJECT, obj);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation( activity,
                transitionImage,
                EXTRA_PR_OBJECT);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_profile);

        // Text and images are filled only in onCreate, so returning from either edit screen
        // through onResume does not reload them.
        FloatingActionButton editPS = findViewById(R.id.psImgFab);
        editPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(getApplicationContext(), ProviderImageUploadActivity.class);
                startActivity(profileIntent);
            }
        });

        FloatingActionButton editInfoPs = findViewById(R.id.psFab);
        editInfoPs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(getApplicationContext(), ProviderInfoActivity.class);
                startActivity(profileIntent);
            }
        });

        availabilitySwitch = findViewById(R.id.psAvail);
        availabilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a change from the stored flag acts; onResume's resync to the flag does not.
                if (b != DriverBasicInfo.isAvailable) {
                    makeProviderAvailable(b);
                }
            }
        });

        // Must be set before displayImages runs, which reads imgDB.
        imgDB = ImageStoreDB.getInstance(this);

        initToolbar();
        setScreenValues();
        displayImages();

        requestLocationPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the switch from the static flag each resume; the change listener fires but
        // skips makeProviderAvailable, as the switch now matches the flag.
        availabilitySwitch.setChecked(DriverBasicInfo.isAvailable);
        // The message is read from the launching intent on every resume, so a present "MSG" extra
        // shows its snackbar each time the screen comes back to the front.
        String msg = getIntent().getStringExtra("MSG");
        if(msg != null){
            Snackbar.make(findViewById(android.R.id.content), msg,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Both static flags get the same value, and the flag is persisted under "is_available" before
     * branching. True sends the user to the main screen; false removes the location data stored
     * under driverID and serviceCategory.
     */
    private void makeProviderAvailable(boolean flag){
        DriverBasicInfo.isAvailable = flag;
        DriverBasicInfo.isProviderLocUpdateRequired = flag;

        SharedPreferences sharedPreferences = getSharedPreferences("zoompro", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_available", DriverBasicInfo.isAvailable);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // not checked here.
        editor.commit();

        if(flag) {
            backToMain();
        }else{
            ProProviderInfoDB.removeDriverLocationData(DriverBasicInfo.driverID, DriverBasicInfo.serviceCategory);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backToMain();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigateUp() {
        Log.d(TAG, "Info: Navigation Up Called");
        backToMain();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The superclass back handling runs first, and then the main screen is started regardless
        // of its outcome.
        super.onBackPressed();
        backToMain();
    }

    private void backToMain(){
        // No intent flags are set and this activity is not finished here, so after up navigation
        // this screen stays in the task beneath the new main screen.
        Intent mIntent = new Intent(this, ZoomProMainActivity.class);
        startActivity(mIntent);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A null title leaves the toolbar blank, and the up arrow makes the home icon arrive in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setScreenValues(){
        TextView nameTV =  findViewById(R.id.psName);
        TextView phoneTV =  findViewById(R.id.psPhone);
        TextView categoryTV =  findViewById(R.id.psSC);

        nameTV.setText(DriverBasicInfo.driverName);
        // The phone field shows driverID, the same value that keys the image paths in
        // displayImages.
        phoneTV.setText(DriverBasicInfo.driverID);
        categoryTV.setText(DriverBasicInfo.serviceCategory);
    }

    private void displayImages(){
        // Paths follow "public/<driverID>/<name>.jpg"; a driverID of "abc" gives
        // "public/abc/img_profile.jpg" for slot 0 and "public/abc/img_4.jpg" for slot 4.
        String filePath = "public/" + DriverBasicInfo.driverID + "/img_profile.jpg";
        String filePath1 = "public/" + DriverBasicInfo.driverID + "/img_1.jpg";
        String filePath2 = "public/" + DriverBasicInfo.driverID + "/img_2.jpg";
        String filePath3 = "public/" + DriverBasicInfo.driverID + "/img_3.jpg";
        String filePath4 = "public/" + DriverBasicInfo.driverID + "/img_4.jpg";
        // A single try covers all five calls, so an exception from one image skips every image
        // after it and only logs the error.
        try {
            imgDB.displayImage(filePath, 0, (ImageView) findViewById(R.id.psImage));
            imgDB.displayImage(filePath1, 1, (ImageView) findViewById(R.id.image_1));
            imgDB.displayImage(filePath2, 2, (ImageView) findViewById(R.id.image_2));
            imgDB.displayImage(filePath3, 3, (ImageView) findViewById(R.id.image_3));
            imgDB.displayImage(filePath4, 4, (ImageView) findViewById(R.id.image_4));
        } catch (Exception e) {
            Log.e(TAG, "Error: Image download error " + e.getMessage());
        }
    }

    public void requestLocationPermission() {
        // The request is made only when the permission is not yet granted; the answer comes back
        // in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The request code must match the check in onRequestPermissionsResult.
            PermissionUtils.requestPermission(this, ZoomProConstants.LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode != ZoomProConstants.LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        // An empty grantResults array, as on an interrupted request, is handled as a denial.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Info: Location Permission Granted");
        } else {
            // Permission was denied. Display an error message
            showMissingPermissionError();

        }
    }

    private void showMissingPermissionError() {
        // The dialog is shown through the support fragment manager under the tag "dialog".
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

}
