package com.galsalin.zpro.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A route between the user and a service point as the Directions and Distance Matrix replies give
 * it: distance in metres, duration in seconds, their display texts and the fare for the distance.
 */
public class UserLocationInfo {
    public String toAddress;
    public String fromAddress;
    public List<LatLng> points;
    public String dirctionSummary;
    private double distance;
    private String distanceText;
    private double duration;
    private String durationText;
    private double fare;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }
}
