/**
 * Stand-in for the Firebase Realtime Database client's GenericTypeIndicator: only present because the real
 * geofire-android library subclasses it (GeoFire$1); nothing reads values through it here.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
