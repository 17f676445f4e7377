package com.galsalin.zpro.ride;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.db.RideInfoDB;
import com.galsalin.zpro.db.ProTrackAndSRInfoDB;
import com.galsalin.zpro.db.TripReportDB;
import com.galsalin.zpro.model.BillingInfo;
import com.galsalin.zpro.model.CustInfo;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.model.SRInfo;
import com.galsalin.zpro.model.UserLocationInfo;
import com.galsalin.zpro.uitl.AppUtil;

public class CustomerInfoActivity extends AppCompatActivity {

    public static final String EXTRA_CUST_OBJECT = "cust_info";
    public static final String EXTRA_SR_OBJECT = "sr_info";
    public static final String TAG = CustomerInfoActivity.class.getCanonicalName();
    private UserLocationInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_info);
        initToolbar();
        setScreenValues();
        AppUtil.saveAppScreen("CustInfo");
    }

    private void setScreenValues() {
        TextView  custNameTV = (TextView)findViewById(R.id.cInfoCustNameTV);
        TextView  addressTV = (TextView)findViewById(R.id.cInfoAddressTV);

        custNameTV.setText(CustInfo.userName);
        // "Not Available" is shown when there is no pickup address.
        addressTV.setText(CustInfo.fromAddress==null?"Not Available": CustInfo.fromAddress);
    }

    public void showtSR(View view) {

        Log.d(TAG, "Info: Driver Service Category: "+ DriverBasicInfo.serviceCategory);
        // Check Driver Category to load appropriate Activity
        if(DriverBasicInfo.serviceCategory.equals(ZoomProConstants.CATEGORY_LIST[0]) ||
                DriverBasicInfo.serviceCategory.equals(ZoomProConstants.CATEGORY_LIST[1]) ) {
            // Transportation: Pickup customer
            Intent intent = new Intent(this, ZoomProLocation.class);
            intent.putExtra(EXTRA_SR_OBJECT, getSRInfo());
            // With CLEAR_TOP, an instance of the target already in the task has the activities
            // above it finished instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.d(TAG, "Info: Activity for started. : "+ DriverBasicInfo.serviceCategory) ;
            startActivity(intent);

        }else{
            // Other services: Display Service Order Information.
            Intent intent = new Intent(this, SRInfoActivity.class);
            intent.putExtra(EXTRA_SR_OBJECT, getSRInfo());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public void callCustomer(View view) {
        // Get customer phone and call with Phone app.
        String phone = CustInfo.userPhone;
        Log.d(TAG, "Info: Customer Phone Number: "+ phone) ;

        if(phone==null) {
            // Fallback number when the customer has none.
            phone = "+10000000000";
        }

        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
        startActivity(callIntent);
    }

    public void cancelSR(View view) {
        // Check why to cancel.
        showCancelAlert();
    }

    private void closeWindow() {
        // Close window and return to main screen.
        finish();
    }

    /*
     * Confirm the cancel Service request.
     * If OK, cancel SR for end user with the selected reason.
     */
    public void showCancelAlert() {

        final String[] items = {
                "Customer is too far",
                "Customer not found at location",
                "Customoer not responding",
                "Not Available",
                "Not Cancel, Back to Info"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cancel Reason?");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Index 4 is the last entry, "Not Cancel, Back to Info". Reordering the items
                // array changes which choice skips the cancel.
                if(item == 4){
                    // Go back to Customer Info screen.
                    Log.i(TAG, "Info: Not Cancel, Back to Customer Info Window."); }
                else{
                    // Cancel SR.
                    notifyAndCloseSR(ProTrackAndSRInfoDB.CANCEL, items[item]);
                }
                dialog.dismiss();
            }
        }).show();
    }

    /*
     * Check cancelling is confirmed.
     * If confirmed, update cancel together with selected reason to DB.
     */
    private void notifyAndCloseSR(Integer confirmedCancel, String cancelReason) {
        // The close runs only when confirmedCancel equals ProTrackAndSRInfoDB.CANCEL, which the
        // only caller passes.
        if(confirmedCancel == ProTrackAndSRInfoDB.CANCEL) {
            Log.d(TAG, "Info: Alert: Cancelling the request. ****");
            ProTrackAndSRInfoDB.notifyCancelToCust(ProTrackAndSRInfoDB.CANCEL);
            closeSR(DriverBasicInfo.rideID, cancelReason);
            // Close window and return
            closeWindow();
        }
    }

    /**
     * The chosen cancel reason text is what updateRideInfoStatus or updateSRInfoStatus receives as
     * the request's new value.
     */
    private void closeSR(Long rId , String cancelReason) {

        // Reset Path info when SR is over for the driver.
        ProTrackAndSRInfoDB.completeSR();

        // getSRInfo reads the static CustInfo fields, so they must still describe this customer at
        // cancel time.
        SRInfo sInfo = getSRInfo();
        // Update Trip report with CANCEL state
        DriverBasicInfo.billingInfo = new BillingInfo(sInfo.custName, sInfo.custLocAddress, sInfo.destAddress,
                10.0,10.0,10.0,"","");
        TripReportDB.onReportTrip(DriverBasicInfo.billingInfo, rId, "CANCEL_BY_PRO");

        // Update online request with the cancel reason
        if(DriverBasicInfo.serviceCategory.equals(ZoomProConstants.CATEGORY_LIST[0]) ||
                DriverBasicInfo.serviceCategory.equals(ZoomProConstants.CATEGORY_LIST[1]) ) {
            RideInfoDB.updateRideInfoStatus(rId, cancelReason);
        }else{
            RideInfoDB.updateSRInfoStatus(rId, cancelReason);
        }

        // Update provider location is required
        // Update Driver ride ID Null for next Service request.
        DriverBasicInfo.isProviderLocUpdateRequired = true;
        // This is cleared last, after every write that used the id. The caller read rId from it
        // before the call.
        DriverBasicInfo.rideID = null;
    }

    /**
     * This builds a new SRInfo from CustInfo on each call, including to_loc from toGeoPoint.
     */
    private SRInfo getSRInfo() {
        SRInfo sInfo = new SRInfo();
        sInfo.custName = CustInfo.userName;
        sInfo.custLocAddress = CustInfo.fromAddress;
        sInfo.destAddress = CustInfo.toAddress;
        sInfo.to_loc = CustInfo.toGeoPoint;
        return sInfo;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeWindow();
    }

}
