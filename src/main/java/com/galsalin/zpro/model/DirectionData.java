/*
 * Per-instance result of a route lookup: end addresses and map coordinates, a summary, distance
 * and duration as text and as numbers, and the path as LatLng points.
 */
package com.galsalin.zpro.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class DirectionData {
    public String fromAddress;
    public String toAddress;
    public LatLng fromGeoPoint;
    public LatLng toGeoPoint;
    public String dirctionSummary;
    public String distanceText;
    public String durationText;
    public double distance;
    public double duration;
    public List<LatLng> points;
}
