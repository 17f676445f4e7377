package com.galsalin.zpro.db;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.model.DriverBasicInfo;

/**
 * Tells the customer the state of the current service request through
 * DriverLocationTrack/<driverID>, and closes the request under DriverSRObserve/<driverID>.
 */
public class ProTrackAndSRInfoDB {
    /**
     * sr_status value for a request in progress; 0 is a denied request.
     */
    public static final int WIP = 2;
    /**
     * cancel value for a request cancelled by the provider.
     */
    public static final int CANCEL = 1;

    private static DatabaseReference getTrackRef() {
        return FirebaseDatabase.getInstance().getReference()
                .child(ZoomProConstants.DRIVER_LOCATION_TRACK).child(DriverBasicInfo.driverID);
    }

    public static void setSRStatus(int srStatus) {
        getTrackRef().child("sr_status").setValue(srStatus);
    }

    public static void notifyBillingToCust(String billing) {
        getTrackRef().child("billing").setValue(billing);
    }

    public static void notifyCancelToCust(int cancel) {
        getTrackRef().child("cancel").setValue(cancel);
    }

    public static void completeSR() {
        FirebaseDatabase.getInstance().getReference()
                .child(ZoomProConstants.DRIVER_SR_OBSERVE).child(DriverBasicInfo.driverID).removeValue();
    }
}
