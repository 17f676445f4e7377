/** Stand-in for the LocationSettingsResponse (play-services-location is not served): a passed settings check. */
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
