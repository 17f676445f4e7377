/*
 * Base map activity that fetches a driving route and draws it. getDirectionInfo builds a
 * Directions API URL with DirectionInfo and sends a GET on the shared Volley queue. The JSON reply
 * goes to showDirectionOnMap, which clears the previous route, parses the reply into dirData, and
 * adds origin and destination markers and a blue polyline to mMap. The marker and polyline fields
 * exist so the next route can remove the last one, and isRoutePreview chooses the destination
 * marker's title. It also starts the fine-location permission request and answers the My Location
 * button and dot callbacks with toasts.
 */
package com.galsalin.zpro;

import android.Manifest;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galsalin.zpro.model.CustInfo;
import com.galsalin.zpro.model.DirectionData;
import com.galsalin.zpro.uitl.DirectionInfo;
import com.galsalin.zpro.uitl.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZoomProBaseActivity extends AppCompatActivity
        implements GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for location permission request.
     *
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    public static final String TAG = ZoomProBaseActivity.class
            .getCanonicalName();

    /**
     * Not assigned in this class, yet showDirectionOnMap draws on it. While it is null, drawing
     * fails and the catch there shows the error toast.
     */
    protected GoogleMap mMap;
    protected boolean mPermissionDenied = false;
    protected FusedLocationProviderClient mFusedLocationClient;
    protected DirectionData dirData;
    protected List<Polyline> polylinePaths;
    /**
     * True titles the destination marker "Drop-Off Location". False titles it with the customer's
     * name and phone from CustInfo.
     */
    protected boolean isRoutePreview = false;
    protected Marker originMarkers;
    protected Marker destinationMarkers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The URL uses the API key from string resources. Network and HTTP errors reach the error
     * listener and show a toast, while the catch below only covers failures when building or
     * queueing the request.
     */
    protected void getDirectionInfo(LatLng fromGeoPoint, LatLng toGeoPoint) {
        String dirUrl = DirectionInfo.getDirectionUrl(fromGeoPoint, toGeoPoint, getResources().getString(R.string.google_api_key));
        RequestQueue queue = ZoomProApp.getInstance().getRequestQueue();
        try {
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, dirUrl, null,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, " Direction Response received" + response.toString());
                            // Volley delivers replies on the main thread, so the map can be
                            // changed here directly.
                            showDirectionOnMap(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(ZoomProBaseActivity.this.getApplicationContext(), "Direction can not be computed", Toast.LENGTH_LONG).show();
                            Log.e(TAG, String.valueOf(error.getMessage()));
                        }
                    });
            queue.add(jsObjRequest);
        } catch (Exception ie) {
            Log.e(TAG, "Distance can not be computed " + ie.getMessage());
        }
    }

    protected void showDirectionOnMap(JSONObject jsonData) {
        /*Remove existing route/markers if any*/
        clearMarkersAndRoute();

        // A new list is made only after clearing, so the old polylines are removed before their
        // list is replaced.
        polylinePaths = new ArrayList<Polyline>();

        // Any failure here, including a reply without a route or a null mMap, is logged and
        // shown. Markers added before the failure stay on the map.
        try {
            this.dirData = DirectionInfo.parseDirectionData(jsonData);
            // Centres the camera on the destination at zoom 12 before any marker is added.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.dirData.toGeoPoint, 12f));
            Log.i(TAG, "Direction Data Destination Location Address: " + this.dirData.toAddress);

            originMarkers = mMap.addMarker(new MarkerOptions()
                    .title(this.dirData.fromAddress)
                    .position(this.dirData.fromGeoPoint)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

            if (this.isRoutePreview) {
                destinationMarkers = mMap.addMarker(new MarkerOptions()
                        .title("Drop-Off Location")
                        .snippet(this.dirData.toAddress)
                        .position(this.dirData.toGeoPoint)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            } else {
                destinationMarkers = mMap.addMarker(new MarkerOptions()
                        .title(CustInfo.userName + ", " + CustInfo.userPhone)
                        .snippet(this.dirData.toAddress)
                        .position(this.dirData.toGeoPoint)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            }

            // Geodesic line of 8 pixels width. All decoded route points go into one polyline.
            PolylineOptions options = new PolylineOptions().geodesic(true).color(Color.BLUE).width(8);
            options.addAll(this.dirData.points);
            polylinePaths.add(mMap.addPolyline(options));
            Log.i(TAG, "Direction Summary: " + this.dirData.dirctionSummary);

        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, "Error: Direction Data " + t.getMessage());
            Toast.makeText(getApplicationContext(), "Direction can not be computed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes the tracked markers and each polyline in the current list. The fields keep their
     * references afterwards.
     */
    protected void clearMarkersAndRoute() {
        if (originMarkers != null) {
            originMarkers.remove();
        }
        if (destinationMarkers != null) {
            destinationMarkers.remove();
        }
        if (polylinePaths != null) {
            for (Polyline pLine :
                    polylinePaths) {
                pLine.remove();
            }
        }
    }

    /**
     * Request code 1 links the result to LOCATION_PERMISSION_REQUEST_CODE in
     * onRequestPermissionsResult.
     */
    public void requestLocationPermission() {
        PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                Manifest.permission.ACCESS_FINE_LOCATION, true);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        Toast.makeText(this, "MyLocation button clicked", Toast.LENGTH_SHORT).show();
        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current position).
        return false;
    }

    @Override
    public void onMyLocationClick(Location location) {
        // The location is shown through its toString text.
        Toast.makeText(this, "Current location:\n" + location, Toast.LENGTH_LONG).show();

    }
}
