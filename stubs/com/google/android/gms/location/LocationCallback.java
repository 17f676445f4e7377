/** Stand-in for the fused LocationCallback (play-services-location is not served). */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult locationResult);
}
