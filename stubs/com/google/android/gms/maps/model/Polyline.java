/** Stand-in for the Google Maps Polyline (play-services-maps is not served): a line kept in its map's list until removed. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private final PolylineOptions options;

    /** Made by GoogleMap.addPolyline, which passes the map's polyline list. */
    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.options = options;
        map.add(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(options.points);
    }

    public void remove() {
        map.remove(this);
    }
}
