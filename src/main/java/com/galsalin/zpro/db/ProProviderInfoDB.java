/*
 * Static helpers that write a provider's data to the Firebase Realtime Database. Record writes go
 * to DriverData/<driverID> through getDriverRef. Location writes go through a GeoFire rooted at
 * the category's node under the provider-location constant, so a driver has one entry per category
 * written to. The calls are fire-and-forget: updateChildren and setLocation only log errors, and
 * setting the token and removing the location report nothing.
 */
package com.galsalin.zpro.db;

import android.util.Log;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.galsalin.zpro.ZoomProConstants;

import java.util.Map;

/**
 * Writes the provider's record under DriverData/<driverID> and the provider's GeoFire location
 * under ProviderLocation/<category>/<driverID>. Only failures are logged.
 */
public class ProProviderInfoDB {
    private static final String TAG = ProProviderInfoDB.class.getSimpleName();

    private static DatabaseReference getDriverRef(String driverID) {
        // A new reference is built on each call; none is cached.
        return FirebaseDatabase.getInstance().getReference().child(ZoomProConstants.DRIVER_DATA).child(driverID);
    }

    private static GeoFire getGeoFire(String category) {
        // A new GeoFire is made on each call, rooted at the category node. Saving and removing
        // must therefore be given the same category to reach the same entry.
        return new GeoFire(FirebaseDatabase.getInstance().getReference()
                .child(ZoomProConstants.PRVOVER_LOCATION).child(category));
    }

    public static void setDriverDeviceToken(String driverID, String token) {
        // Overwrites only the device token child and leaves the rest of the record as it is.
        getDriverRef(driverID).child(ZoomProConstants.stg_device_token).setValue(token);
    }

    /**
     * The values are merged into the stored record, so keys not in providerData stay.
     */
    public static void updateProviderData(String driverID, Map<String, Object> providerData) {
        getDriverRef(driverID).updateChildren(providerData, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Log.e(TAG, "Error: Provider data not saved, " + databaseError.getMessage());
                }
            }
        });
    }

    /**
     * GeoFire stores a geohash and the coordinates under the driverID key; the tests read these
     * back as "g" and "l".
     */
    public static void saveDriverLocationData(String driverID, GeoLocation geoLocation, String category) {
        getGeoFire(category).setLocation(driverID, geoLocation, new GeoFire.CompletionListener() {
            @Override
            public void onComplete(String key, DatabaseError error) {
                if (error != null) {
                    Log.e(TAG, "Error: Provider location not saved, " + error.getMessage());
                }
            }
        });
    }

    public static void removeDriverLocationData(String driverID, String category) {
        // There is no completion listener, so a failed removal is not reported.
        getGeoFire(category).removeLocation(driverID);
    }
}
