/** Stand-in for the Google Maps Marker (play-services-maps is not served): a marker kept in its map's list until removed. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final MarkerOptions options;

    /** Made by GoogleMap.addMarker, which passes the map's marker list. */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        map.add(this);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void remove() {
        map.remove(this);
    }
}
