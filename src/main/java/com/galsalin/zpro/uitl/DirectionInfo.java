/*
 * Builds request URLs for directions and distance lookups and parses their JSON replies. The
 * replies have the shape used by the Google Directions and Distance Matrix web services. Each URL
 * is a base URL from ZoomProConstants followed by origin and destination as "lat,lng" pairs and
 * the key. The parsers read only index 0 of "routes"/"legs" or "rows"/"elements". They copy
 * distance and duration as a value and a text, and the direction parsers also copy the addresses
 * and the decoded overview polyline. The two instance methods fill and return the UserLocationInfo
 * they receive; parseDirectionData builds a new DirectionData. All three log a failure and rethrow
 * it wrapped in a RuntimeException.
 */
package com.galsalin.zpro.uitl;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.billing.ZoomProBilling;
import com.galsalin.zpro.model.DirectionData;
import com.galsalin.zpro.model.UserLocationInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class DirectionInfo {

    /**
     * Log tag used by the error logs of all three parsers.
     */
    protected static final String TAG = "DistanceInfo";

    /**
     * The base URL is prepended as is, so it must already end where the first parameter can
     * follow. E.g. origin (40.1, -74.2) gives "origin=40.1,-74.2&destination=...&key=K".
     * Coordinates print through Double.toString, so a tiny value such as 0.0001 appears as
     * "1.0E-4".
     */
    public static String getDirectionUrl(LatLng curUserPosition, LatLng srPos, String apiKey) {
        return ZoomProConstants.direction_api_url + "origin=" + curUserPosition.latitude + "," + curUserPosition.longitude
                + "&destination=" + srPos.latitude + "," + srPos.longitude + "&key=" + apiKey;
    }


    /**
     * Same shape as getDirectionUrl, but with the plural "origins" and "destinations" parameter
     * names.
     */
    public static String getDistanceUrl(LatLng curUserPosition, LatLng srPos, String apiKey) {
        return ZoomProConstants.distance_api_url + "origins=" + curUserPosition.latitude + "," + curUserPosition.longitude
                + "&destinations=" + srPos.latitude + "," + srPos.longitude + "&key=" + apiKey;
    }

    /**
     * Reads only the first row's first element, which fits one origin and one destination. Any
     * other status returns usrLocation unchanged. A parse error, such as an element without a
     * distance, is logged and thrown on; fields set before the failure stay set.
     */
    public UserLocationInfo parseDistanceInfo(final JSONObject apiResponse, UserLocationInfo usrLocation) {
        try {
            String status = apiResponse.getString("status");
            // Read before the status check, so a reply without "rows" throws even when its status
            // is not OK.
            JSONArray rowsObj = apiResponse.getJSONArray("rows");

            // The status is compared ignoring case.
            if (status.equalsIgnoreCase("OK")) {
                JSONObject rowObj = rowsObj.getJSONObject(0);

                JSONArray elementsObj = rowObj.getJSONArray("elements");
                JSONObject elementObj = elementsObj.getJSONObject(0);
                //Distance
                JSONObject distanceObj = elementObj.getJSONObject("distance");
                // Setters run as each value is read, so a missing "duration" leaves the new
                // distance in place.
                double distanceValue = distanceObj.getDouble("value");
                usrLocation.setDistance(distanceValue);
                String distanceText = distanceObj.getString("text");
                usrLocation.setDistanceText(distanceText);

                //Duration
                JSONObject durationObj = elementObj.getJSONObject("duration");
                double duration = durationObj.getDouble("value");
                usrLocation.setDuration(duration);
                String durationText = durationObj.getString("text");
                usrLocation.setDurationText(durationText);

                //Fare
                double fare = new ZoomProBilling().computFare(usrLocation);
                // The fare is computed only after distance and duration have been set, so
                // computFare receives this reply's values.
                usrLocation.setFare(fare);
                usrLocation.getDistanceText();

            }
        } catch (Throwable connException) {
            Log.e(TAG, connException.getMessage());
            // Wrapping lets callers skip declaring JSONException; the original error is kept as
            // the cause.
            throw new RuntimeException(connException);
        }
        return usrLocation;
    }


    /**
     * Uses only the first route and its first leg. There is no status check, so an empty "routes"
     * array throws; the error is logged and thrown on. Fields already set stay updated and the
     * rest keep their old values.
     */
    public UserLocationInfo parseDirectionInfo(final JSONObject apiResponse, UserLocationInfo usrLocation) {
        try {
            JSONArray routesJsonArray = apiResponse.getJSONArray("routes");

            // getJSONObject(0) throws when "routes" is empty.
            JSONObject routeObj = routesJsonArray.getJSONObject(0);
            JSONObject overviewPolylineObj = routeObj.getJSONObject("overview_polyline");
            JSONArray legsJsonArrayMain = routeObj.getJSONArray("legs");

            JSONObject legsObj = legsJsonArrayMain.getJSONObject(0);
            JSONObject distanceObj = legsObj.getJSONObject("distance");
            JSONObject durationObj = legsObj.getJSONObject("duration");

            //Get Distance
            double distance = distanceObj.getDouble("value");
            String distanceText = distanceObj.getString("text");

            //Get Duration
            double duration = durationObj.getDouble("value");
            String durationText = durationObj.getString("text");

            // All four distance and duration values are read before any is set, so a missing one
            // leaves all four unchanged.
            usrLocation.setDistance(distance);
            usrLocation.setDistanceText(distanceText);
            usrLocation.setDuration(duration);
            usrLocation.setDurationText(durationText);

            //Get address
            usrLocation.toAddress = legsObj.getString("end_address");
            usrLocation.fromAddress = legsObj.getString("start_address");

            //Get Points
            String ptsString = overviewPolylineObj.getString("points");
            // Decodes the encoded polyline string into the list of LatLng points along the route.
            List<LatLng> pts = PolyUtil.decode(ptsString);
            usrLocation.points = pts;

            usrLocation.dirctionSummary = routeObj.getString("summary");

        } catch (Throwable connException) {
            Log.e(TAG, connException.getMessage());
            throw new RuntimeException(connException);
        }

        return usrLocation;
    }

    /**
     * Returns a DirectionData of the first route. A reply without a route, or any other parse
     * error, is logged and thrown on.
     */
    public static DirectionData parseDirectionData(final JSONObject apiResponse) {
        // Built before the try; on failure it is dropped, because the exception propagates.
        DirectionData data = new DirectionData();
        try {
            JSONArray routesJsonArray = apiResponse.getJSONArray("routes");

            JSONObject routeObj = routesJsonArray.getJSONObject(0);
            JSONObject overviewPolylineObj = routeObj.getJSONObject("overview_polyline");
            JSONArray legsJsonArrayMain = routeObj.getJSONArray("legs");

            JSONObject legsObj = legsJsonArrayMain.getJSONObject(0);
            JSONObject distanceObj = legsObj.getJSONObject("distance");
            JSONObject durationObj = legsObj.getJSONObject("duration");
            // The leg's start and end coordinates, each an object with "lat" and "lng" fields,
            // become fromGeoPoint and toGeoPoint below.
            JSONObject frmLocationObj =  legsObj.getJSONObject("start_location");
            JSONObject toLocationObj =  legsObj.getJSONObject("end_location");

            //Get Distance
            data.distance = distanceObj.getDouble("value");
            data.distanceText = distanceObj.getString("text");

            //Get Duration
            data.duration = durationObj.getDouble("value");
            data.durationText = durationObj.getString("text");

            //Get address
            data.toAddress = legsObj.getString("end_address");
            data.fromAddress = legsObj.getString("start_address");

            data.fromGeoPoint = new LatLng(frmLocationObj.getDouble("lat"), frmLocationObj.getDouble("lng"));
            data.toGeoPoint = new LatLng(toLocationObj.getDouble("lat"), toLocationObj.getDouble("lng"));

            //Get Points
            String ptsString = overviewPolylineObj.getString("points");
            List<LatLng> pts = PolyUtil.decode(ptsString);
            data.points = pts;
            data.dirctionSummary = routeObj.getString("summary");
        } catch (Throwable connException) {
            Log.e(TAG, connException.getMessage());
            throw new RuntimeException(connException);
        }
        return data;
    }
}
