/*
 * Shows the final bill for a finished service request and closes the request when the driver
 * confirms. onCreate takes the BillingInfo from the shared DriverBasicInfo.billingInfo first, then
 * from the launching intent's extra, and last from AppUtil.getBillingInfo(). It then fills the
 * views and saves a copy with AppUtil.saveBillingInfo, which onDestroy repeats.
 * closeBillingTransaction is a view click handler: it marks the path complete, reports the trip,
 * updates the request status, credits coins, clears the ride id and then opens the main screen.
 */
package com.galsalin.zpro.ride;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.ZoomProMainActivity;
import com.galsalin.zpro.db.RideInfoDB;
import com.galsalin.zpro.db.ProTrackAndSRInfoDB;
import com.galsalin.zpro.db.TripReportDB;
import com.galsalin.zpro.db.WalletAccountsDB;
import com.galsalin.zpro.model.BillingInfo;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.uitl.AppUtil;

import java.util.Currency;
import java.util.Locale;

public class BillingActivity extends AppCompatActivity {

    public static final String EXTRA_BILLING_OBJECT = "billing_info";
    public static final String TAG = BillingActivity.class.getCanonicalName();
    private BillingInfo billingInfo;
    private Currency currency;
    private Locale locale;
    private String sCr = " ";
    /**
     * True only when the service category equals the first or second entry of CATEGORY_LIST;
     * setScreenValues uses it to hide the destination and distance.
     */
    private boolean isTranportation = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        // DriverBasicInfo.serviceCategory must be non-null here, since equals is called on it.
        if(DriverBasicInfo.serviceCategory.equals(ZoomProConstants.CATEGORY_LIST[0]) ||
                DriverBasicInfo.serviceCategory.equals(ZoomProConstants.CATEGORY_LIST[1]) ) {
            isTranportation = true;
        }

        // Restore billing info, in case of app shutdown, restart.
        if (savedInstanceState != null) {
            if(DriverBasicInfo.billingInfo == null) {
                billingInfo = (BillingInfo) savedInstanceState.getSerializable(EXTRA_BILLING_OBJECT);
                Log.d(TAG, "Info: onCreate from SavedInstanceSate compelte, for Customer  " +
                        billingInfo.custName);
            }
        }

        // Get billing info
        if (DriverBasicInfo.billingInfo != null) {
           // The shared static wins over the intent extra; SRInfoActivity.confimEndSR and
           // CustomerInfoActivity's closeSR both set it before this screen opens.
           billingInfo = DriverBasicInfo.billingInfo;
        } else {
          billingInfo = (BillingInfo) getIntent().getSerializableExtra(EXTRA_BILLING_OBJECT);
          if (billingInfo == null) {
              billingInfo = AppUtil.getBillingInfo();
          }
        }

        // billingInfo must be non-null by now; setScreenValues dereferences it without a check.
        setScreenValues(billingInfo);
        AppUtil.saveAppScreen("Billing");

        // Backup billing info
        AppUtil.saveBillingInfo(billingInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Backup billing info
        AppUtil.saveBillingInfo(billingInfo);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "Info: ** OnSaveState  start, Store billing info ");
        // Stores the same object under the key that onCreate reads when the shared static is null.
        outState.putSerializable(EXTRA_BILLING_OBJECT, billingInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Null addresses, distance and duration are shown as empty text. INVISIBLE hides a view but
     * keeps its layout space, so the screen does not reflow for non-transport categories.
     */
    private void setScreenValues(BillingInfo billingInfo) {
        TextView  serviceNameTV = (TextView)findViewById(R.id.billInfoServiceNameTV);
        TextView  custNameTV = (TextView)findViewById(R.id.billInfoCustNameTV);
        TextView  fromTV = (TextView)findViewById(R.id.fromTV);
        TextView  toTV = (TextView)findViewById(R.id.toTV);
        TextView  distanceTV = (TextView)findViewById(R.id.tripDistance);
        TextView  durationTV = (TextView)findViewById(R.id.tripDuration);
        TextView  fareTV = (TextView)findViewById(R.id.fareTV);

        serviceNameTV.setText(DriverBasicInfo.serviceCategory);
        custNameTV.setText(billingInfo.custName);
        fromTV.setText(billingInfo.fromLocAddress == null?"": billingInfo.fromLocAddress);
        toTV.setText(billingInfo.toLocAddress == null?"": billingInfo.toLocAddress);
        distanceTV.setText(getString(R.string.total_dist) +": " +
                (billingInfo.sDistance==null?"":billingInfo.sDistance));
        durationTV.setText(getString(R.string.total_dur) +": " +
                (billingInfo.sDuration==null?"": billingInfo.sDuration));

        if(!isTranportation){
            toTV.setVisibility(View.INVISIBLE);
            distanceTV.setVisibility(View.INVISIBLE);
        }

        // Kept in a field so that closeBillingTransaction can prefix the fare; until this runs it
        // holds a single space.
        sCr = DriverBasicInfo.currencyCode;
        // A double is concatenated as is, so a totalPrice of 25.0 with code "USD" shows as
        // "<total_fare>: 25.0(USD)".
        fareTV.setText(getString(R.string.total_fare)+": " + billingInfo.totalPrice +
                "(" + sCr + ")");

    }
    /**
     * Every step sits in one try block, so an exception skips the remaining steps (coin credit,
     * location flag, ride id reset). The exception is only logged, and the main screen still
     * opens.
     */
    public void closeBillingTransaction(View view) {

        String fareInfo = sCr + billingInfo.totalPrice;

        try {
            closeSR(DriverBasicInfo.rideID, fareInfo, "COMPLETE");

            // credit coins
            if(DriverBasicInfo.accountId != null) {
               WalletAccountsDB.onCreditCoins (DriverBasicInfo.accountId );
            }
            // Provider location update is required.
            DriverBasicInfo.isProviderLocUpdateRequired = true;
            DriverBasicInfo.rideID = null;
        }catch (Exception e){
            Log.e(TAG, "Error: ** Close Billing error "+e.getMessage());
        }

        // Return to main.
        Intent intent = new Intent(this, ZoomProMainActivity.class);
        startActivity(intent);

    }

    private void closeSR(Long rId , String driverFare, String rideStatus) {

        // Reset Path info when SR is over for the driver.
        ProTrackAndSRInfoDB.completeSR();

        // Update Trip Report
        TripReportDB.onReportTrip(billingInfo, rId, rideStatus);

        // Update online request status
        if(DriverBasicInfo.serviceCategory.equals(ZoomProConstants.CATEGORY_LIST[0]) ||
                DriverBasicInfo.serviceCategory.equals(ZoomProConstants.CATEGORY_LIST[1]) ) {
           // The same category test as onCreate chooses the ride table for the two transport
           // categories and the service-request table for all others.
           RideInfoDB.updateRideInfoStatus(rId,rideStatus);
        }else{
           RideInfoDB.updateSRInfoStatus(rId,rideStatus);

        }
    }


    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the bill stays open
        // until the driver closes the transaction.
        moveTaskToBack(false);
    }
}
