/*
 * Writes status changes for existing ride and service-request items in DynamoDB. Each update
 * method with a body gets the mapper from the application instance and builds an item holding only
 * the key and the new status. It then saves that item on a new background thread, so the method
 * returns before the write finishes and gives the caller no result. Failures on either side are
 * only logged.
 */
package com.galsalin.zpro.db;

import android.util.Log;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.galsalin.zpro.ZoomProApp;
import com.galsalin.zpro.model.RideRequestsDO;
import com.galsalin.zpro.model.SrRequestsDO;

public class RideInfoDB {
    /**
     * Shared by both update methods. Each call sets it again before starting its thread, and the
     * thread reads this field when it runs.
     */
    private static DynamoDBMapper dynamoDBMapper;


    /**
     * A null rideID leaves the item without its hash key, so the save fails on the worker thread
     * and is only logged.
     */
    public static void updateRideInfoStatus(final Long rideID, final String rideStatus) {
        try {
            dynamoDBMapper = ZoomProApp.getInstance().getDBMapper();

            final RideRequestsDO rRequest = new RideRequestsDO();
            rRequest.setRideId(rideID);
            rRequest.setRideStatus(rideStatus);

            // The save runs on a new thread, so the network call stays off the caller's thread.
            // A failed save is logged on that thread; the catch below only covers fetching the
            // mapper and building the item.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Because null attributes are skipped, only ride_status is written under
                        // the ride_id key. Fare, route and the other stored attributes keep their
                        // values.
                        dynamoDBMapper.save(rRequest, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
                    } catch (Exception e) {
                        Log.e("RideInfoDB", "Error: Ride status could not be updated " + e.getMessage());
                    }
                }
            }).start();
        }catch (Exception e) {
            Log.e("RideInfoDB", "Error: Ride status could not be updated");
        }
    }

    public static void updateRideRequestStatus(final Long rideID, final String status) {

    }

    /**
     * Same flow as updateRideInfoStatus, but it writes to the service-request item keyed by sr_id.
     */
    public static void updateSRInfoStatus(final Long srId, final String srStatus) {
        try {
            dynamoDBMapper = ZoomProApp.getInstance().getDBMapper();

            final SrRequestsDO srRequest = new SrRequestsDO();
            srRequest.setSrId(srId);
            srRequest.setSrStatus(srStatus);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With null attributes skipped, only sr_status changes and the rest of the
                        // stored item stays as it was.
                        dynamoDBMapper.save(srRequest, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
                    } catch (Exception e) {
                        Log.e("RideInfoDB", "Error: SR status could not be updated " + e.getMessage());
                    }
                }
            }).start();
        }catch (Exception e) {
            Log.e("RideInfoDB", "Error: SR status could not be updated");
        }
    }
}
