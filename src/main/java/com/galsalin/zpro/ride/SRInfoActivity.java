/*
 * Runs a non-transport service request from start to billing. The screen shows the customer from
 * the SRInfo extra and reads the request's rate record once from the Firebase "SR_REQUESTS" node.
 * A one-second java.util.Timer times the service. The timer, seconds count, timerStatus, ride id
 * and billingInfo live as statics in DriverBasicInfo, so counting survives pauses and recreation;
 * onResume reattaches the timer to the current instance. The end button stays disabled until
 * startSR runs. On a confirmed end, confimEndSR bills from the fetched rate, or closes the request
 * unbilled if no rate record arrived.
 */
package com.galsalin.zpro.ride;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProApp;
import com.galsalin.zpro.ZoomProMainActivity;
import com.galsalin.zpro.db.RideInfoDB;
import com.galsalin.zpro.db.ProTrackAndSRInfoDB;
import com.galsalin.zpro.db.TripReportDB;
import com.galsalin.zpro.model.BillingInfo;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.model.SRInfo;
import com.galsalin.zpro.model.SrRequest;
import com.galsalin.zpro.uitl.AppUtil;
import com.galsalin.zpro.uitl.INConverterUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SRInfoActivity extends AppCompatActivity {

    public static final String EXTRA_SR_OBJECT = "sr_info";
    public static final String TAG = SRInfoActivity.class.getCanonicalName();
    /**
     * Created once when the class loads and shared by every instance.
     */
    public  static DatabaseReference dbSRReqRef =
            FirebaseDatabase.getInstance().getReference().child("SR_REQUESTS");
    private SRInfo srInfo;
    private TextView srDurationTV;
    private BillingInfo bInfo;
    private Button endBtn;
    private Button startBtn;
    private DynamoDBMapper dynamoDBMapper;
    private View parent_view;
    /**
     * Stays null until the Firebase callback delivers a record; startSR and confimEndSR branch on
     * it.
     */
    private SrRequest srRequest;
    /**
     * Written on the Timer thread by timerMethod and read on the UI thread by timerTick.
     */
    private String sHrDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srinfo);
        initToolbar();
        parent_view = findViewById(android.R.id.content);
        dynamoDBMapper = ZoomProApp.getInstance().getDBMapper();

        // Get SR info from Database
        Log.d(TAG, "Info: SR ID: "+ DriverBasicInfo.rideID) ;
        // The read is asynchronous, so srRequest can still be null when the driver presses start
        // or end. The ride id must be non-null, because getASRInfo calls toString on it.
        getASRInfo(DriverBasicInfo.rideID);

        // Get SR info which is previous screen
        Intent intent = getIntent();
        // Filled by CustomerInfoActivity.getSRInfo with the customer name and addresses.
        srInfo = (SRInfo) intent.getSerializableExtra(EXTRA_SR_OBJECT);
        setScreenValues(srInfo);

        // End button stays disabled until the service is started
        srDurationTV = (TextView)findViewById(R.id.hrTV);
        startBtn = (Button)findViewById(R.id.startSRBtn);
        endBtn = (Button)findViewById(R.id.endSRBtn);
        endBtn.setEnabled(false);

        AppUtil.saveAppScreen("SRInfo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check Timer state
        if(DriverBasicInfo.timer != null && DriverBasicInfo.secondsCount > 0) {
            // Set to display state
            startBtn.setEnabled(false);
            endBtn.setEnabled(true);
            // Turns UI updates back on after onPause turned them off.
            DriverBasicInfo.timerStatus = true;

            // Restart Timer thread.
            DriverBasicInfo.timer.cancel();
            DriverBasicInfo.timer = null;

            //recreate new timer.
            DriverBasicInfo.timer = new Timer();
            DriverBasicInfo.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerMethod();
                }
            }, 0, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the display stops here; the shared timer keeps counting seconds in the background.
        DriverBasicInfo.timerStatus = false;
    }

    private void setScreenValues(SRInfo sInfo) {
        TextView  serviceNameTV = (TextView)findViewById(R.id.srInfoServiceNameTV);
        TextView  custNameTV = (TextView)findViewById(R.id.srInfoCustNameTV);
        TextView  addressTV = (TextView)findViewById(R.id.srInfoAddressTV);

        serviceNameTV.setText(DriverBasicInfo.serviceCategory);
        custNameTV.setText(sInfo.custName);
        addressTV.setText(sInfo.custLocAddress);
    }

    // Service started, update backend DB for state.
    // Timer configuration to calculate the duration of service.
    public void startSR(View view) {
        // timerStatus true means a timer is already running for a visible screen, so a second
        // press does nothing.
        if(DriverBasicInfo.timerStatus) {
            return;
        }
        startBtn.setEnabled(false);
        endBtn.setEnabled(true);

        // Update SR status WIP
        ProTrackAndSRInfoDB.setSRStatus(ProTrackAndSRInfoDB.WIP);

        // Update Billing
        if(srRequest != null){
            // The fourth argument carries sr_rate at start; confimEndSR later puts the computed
            // charge in the same position.
            bInfo = new BillingInfo(srInfo.custName, srInfo.custLocAddress,
                    srInfo.destAddress, srRequest.sr_rate,
                    1.0, 1.0, "","");
        }else{
            bInfo = new BillingInfo(srInfo.custName, srInfo.custLocAddress,
                    srInfo.destAddress, 10.0,
                    10.0, 10.0, "","");

        }

        // Update Trip Report
        TripReportDB.onReportTrip(bInfo,DriverBasicInfo.rideID, "IN_PROGRESS");
        // The task is scheduled with zero delay, so the first tick sets the count to 1 at once and
        // later ticks follow every 1000 ms.
        DriverBasicInfo.secondsCount = 0;
        DriverBasicInfo.timer = new Timer();
        DriverBasicInfo.timerStatus = true;
        DriverBasicInfo.startTime = (new Date()).getTime();
        DriverBasicInfo.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerMethod();
            }
        }, 0, 1000);
    }

    /**
     * Runs on the Timer's background thread and counts every tick, but posts to the UI only while
     * timerStatus is true.
     */
    private void timerMethod() {
        DriverBasicInfo.secondsCount++;
        sHrDuration = INConverterUtil.pasrseSecs(DriverBasicInfo.secondsCount);
        if (DriverBasicInfo.timerStatus) {
            this.runOnUiThread(timerTick);
        }
    }
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            srDurationTV.setText(sHrDuration);
        }
    };


    public void endSR(View view) {
        showConfirmEndAlert();
    }

    /**
     * Leftover seconds are ignored. If getHrMinSec gives 1 hour and 30 minutes at an sr_rate of
     * 20, the charge is 1*20 + (30/60.0)*20 = 30.0; with an sr_min_rate of 40 it rises to 40.
     * Integer division gives whole minutes, so 5430 seconds gives 90.0. The customer address fills
     * both the from and to fields.
     */
    private void confimEndSR() {
        if(srRequest != null){

            // Close timer
            DriverBasicInfo.timer.cancel();
            DriverBasicInfo.timer = null;

            int[] hrMinSec = INConverterUtil.getHrMinSec(DriverBasicInfo.secondsCount);
            int iHour = hrMinSec[0];
            int iMinute = hrMinSec[1];
            // Update Service Request Duration
            String sDuration = String.format("%02d hours, %02d mins", iHour, iMinute);
            Log.d(TAG, "SR Total Duration: " + sDuration);

            // Calculate billing
            double dSRCharges = iHour*srRequest.sr_rate + (iMinute/60.0)*srRequest.sr_rate;
            // Convert to min bill fare.
            if(srRequest.sr_min_rate > dSRCharges) {
                dSRCharges = srRequest.sr_min_rate;
            }
            Log.d(TAG, "Info: sRideFare " + dSRCharges);

            // Update fin billing info
            bInfo = new BillingInfo(srInfo.custName, srInfo.custLocAddress,srInfo.custLocAddress,
                    dSRCharges, 0.0, (double) (DriverBasicInfo.secondsCount / 60), sDuration, null);

            // Customer Confirm for Billing
            String bMsg = DriverBasicInfo.currencyCode + bInfo.totalPrice;
            ProTrackAndSRInfoDB.notifyBillingToCust(bMsg);

            // Reset seconds count.
            DriverBasicInfo.secondsCount =0;

            // Set before BillingActivity starts, because its onCreate prefers this static over the
            // intent extra.
            DriverBasicInfo.billingInfo = bInfo;

            // Open Billing Screen
            Intent intent = new Intent(this, BillingActivity.class);
            intent.putExtra(BillingActivity.EXTRA_BILLING_OBJECT, bInfo);
            startActivity(intent);

        }else{
            // Without a rate, the timer stops and the request closes with status "Complete" and
            // returns to main, skipping the billing screen.
            Log.e(TAG, "Error: Billing Information not retrieved.");
            DriverBasicInfo.timer.cancel();
            DriverBasicInfo.timer = null;
            DriverBasicInfo.secondsCount =0;
            // Show alert, billing
            showErrorAlert(getString(R.string.error_alert), getString(R.string.error_billing));

            String bMsg = "Initial Rate Quoted";
            ProTrackAndSRInfoDB.notifyBillingToCust(bMsg);
            // This opens the main screen right after showErrorAlert, with the status "Complete"
            // and no trip report written.
            closeBillingTransaction();
        }
    }

    public void showConfirmEndAlert() {
        final CharSequence[] options = {
                getString(R.string.yes),
                getString(R.string.no_back)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm_sr_complete));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Position 0 is the yes option; position 1 only logs and closes the dialog.
                if (item == 0) {
                    confimEndSR();
                }
                if (item == 1) {
                    Log.d(TAG, "Info: Back to Service Info Window.");
                }
                dialog.dismiss();
            }
        }).show();
    }

    private void showErrorAlert(String dialogHeader, String dialogMSg) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(dialogHeader);
        builder.setMessage(dialogMSg);

        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Message SnackBar
                Snackbar snackbar = Snackbar.make(parent_view, getString(R.string.collect_billing), Snackbar.LENGTH_SHORT);
                snackbar.show();
                dialogInterface.dismiss();
            }
        });

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void getASRInfo(Long srId) {

        Log.d(TAG, "Info: SR ID: "+ srId) ;

        // A single-value listener reads the node once and does not follow later changes; if the
        // node does not exist, getValue returns null and srRequest stays null.
        dbSRReqRef.child(srId.toString()).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Info: SR DB get data, " + dataSnapshot.getValue());
                srRequest = dataSnapshot.getValue(SrRequest.class);
                if(srRequest !=null){
                    Log.d(TAG, "Get SR Request Info Complete, Rate: "+ srRequest.sr_rate);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Error: FB DB get error, " + databaseError.getMessage());
                // On failure only the screen is redrawn, and srRequest stays null, so ending falls
                // back to the unbilled close.
                setScreenValues(srInfo);
            }
        });
    }

    /**
     * The ride id is passed to closeSR before it is cleared, so that order must hold.
     */
    private void closeBillingTransaction() {
            // Close SR and request provider location update
            closeSR(DriverBasicInfo.rideID, "Complete");
            DriverBasicInfo.isProviderLocUpdateRequired = true;
            DriverBasicInfo.rideID = null;

            // Return to main.
            Intent intent = new Intent(this, ZoomProMainActivity.class);
            startActivity(intent);
        }

    /**
     * This always uses updateSRInfoStatus, because CustomerInfoActivity sends only the non-transport
     * categories to this screen.
     */
    private void closeSR(Long rId , String srStatus) {
        // Reset Path info when SR is over for the driver.
        ProTrackAndSRInfoDB.completeSR();

        // Update online request status
        RideInfoDB.updateSRInfoStatus(rId,srStatus);
    }

    /**
     * Clears the title and shows the up arrow on the toolbar set as the action bar.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
