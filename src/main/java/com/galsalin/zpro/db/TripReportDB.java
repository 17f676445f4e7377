/*
 * Reports a trip's billing and status to a Firebase callable function named tripReport.
 * onReportTrip is the entry point and skips null billing. reportTrip builds the payload from the
 * billing data, the process-wide fields in DriverBasicInfo and the current time, maps the status
 * string to a numeric id and calls the function. The returned task resolves to the status string
 * the function sends back, which onReportTrip only logs.
 */
package com.galsalin.zpro.db;

import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.model.BillingInfo;
import com.galsalin.zpro.model.DriverBasicInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TripReportDB {
    private static final String TAG = TripReportDB.class.getSimpleName();
    private static FirebaseFunctions mFunctions = FirebaseFunctions.getInstance();
    /**
     * Formats the report date as abbreviated month, two-digit day, four-digit year and 24-hour
     * time, using the device's default locale and time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");

    /**
     * These are the status strings reportTrip recognises. Each maps to a status_id there, and some
     * pairs share an id.
     */
    public static final String IN_PROGRESS = "IN_PROGRESS";
    public static final String COMPLETE = "COMPLETE";
    public static final String CANCEL_DR = "CANCEL_BY_PRO";
    public static final String CANCEL = "CANCEL";
    public static final String ACCEPT = "ACCEPT";
    public static final String DENY = "DENY";
    public static final String OPEN = "OPEN";

    /**
     * The outcome is only written to the log. A null billingInfo sends nothing.
     */
    public static void onReportTrip(BillingInfo billingInfo, Long rideId, String tripStatus) {

        if (billingInfo == null) {
            return;
        }
        reportTrip(billingInfo, rideId, tripStatus)
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Exception e = task.getException();
                        Log.w(TAG, "Error: Trip Report Failed " + e);

                    } else {
                        String result = task.getResult();
                        Log.d(TAG, "Info: Trip Report Status: " + result);
                    }
                }
            });
    }

    private static Task<String> reportTrip(BillingInfo billingInfo, Long rideId, String tripStatus) {

        Map<String, Object> data = new HashMap<>();
        data.put("rideId", rideId);
        data.put("driverId", DriverBasicInfo.driverID);
        data.put("driverName", DriverBasicInfo.driverName);

        String sr = billingInfo.fromLocAddress;
        // For the first two categories in CATEGORY_LIST the destination is appended, so from "A"
        // and to "B" give "A\nTo: B". Other categories send the from address alone.
        if (DriverBasicInfo.serviceCategory.equals(ZoomProConstants.CATEGORY_LIST[0]) || DriverBasicInfo.serviceCategory.equals(ZoomProConstants.CATEGORY_LIST[1])) {
            sr = sr + "\nTo: " + billingInfo.toLocAddress;
        }

        // A status not listed below keeps -1. Trace: CANCEL_BY_PRO falls through with CANCEL to 2,
        // and DENY falls through with ACCEPT to 1. A null tripStatus makes the switch throw
        // NullPointerException before the function is called.
        Integer statusId = -1;
        switch (tripStatus) {
            case IN_PROGRESS :
                statusId = 3;
                break;
            case COMPLETE :
                statusId = 4;
                break;
            case CANCEL :
            case CANCEL_DR:
                statusId = 2;
                break;
            case ACCEPT:
            case DENY:
                statusId = 1;
                break;
            case OPEN :
                statusId = 0;
                break;
        }
        data.put("sr", sr);
        data.put("date", dateFormat.format(new Date()));
        data.put("amount", billingInfo.totalPrice);
        data.put("type", DriverBasicInfo.serviceCategory);
        // The payload carries both the raw status string and its numeric id.
        data.put("status", tripStatus);
        data.put("status_id", statusId);
        data.put("agent_email", DriverBasicInfo.agentEmail);

        return mFunctions
            .getHttpsCallable("tripReport")
            .call(data)
            .continueWith(new Continuation<HttpsCallableResult, String>() {
                @Override
                public String then(Task<HttpsCallableResult> task) throws Exception {
                    // This continuation runs on either success or failure, but if the task
                    // has failed then getResult() will throw an Exception which will be
                    // propagated down.
                    Map<String, Object> result = (Map<String, Object>) task.getResult().getData();

                    Log.d(TAG, "Info: Trip Report result " + result);

                    // A missing result map becomes "-Complete". Otherwise the function's status
                    // value is returned, cast to String.
                    if (result != null) {
                        return (String) result.get("status");

                    } else {
                        return "-Complete";
                    }

                }
            });
    }



}
