/*
 * Plain holder for a ride request with public snake_case fields. It has a no-argument constructor
 * and one that sets all twelve fields in the listed order.
 */
package com.galsalin.zpro.model;

public class RideRequest {
    public String currency_code;
    public Double ride_distance;
    /**
     * This is a Long here, while RideRequestsDO stores the driver id as a Double, so copying
     * between them needs a conversion.
     */
    public Long ride_driver_id;
    public Double ride_duration;
    public Double ride_fare;
    public Double min_fare;
    public String ride_from;
    public String ride_status;
    public String ride_to;
    public String ride_type;
    /**
     * Kept as a String. Its counterpart attribute in RideRequestsDO is ride_update_timestamp.
     */
    public String ride_timestamp;
    public String ride_user_id;

    public RideRequest() {
    }

    public RideRequest(String currency_code, Double ride_distance, Long ride_driver_id, Double ride_duration,
                       Double ride_fare, Double min_fare, String ride_from, String ride_status, String ride_to,
                       String ride_type, String ride_timestamp, String ride_user_id) {
        this.currency_code = currency_code;
        this.ride_distance = ride_distance;
        this.ride_driver_id = ride_driver_id;
        this.ride_duration = ride_duration;
        this.ride_fare = ride_fare;
        this.min_fare = min_fare;
        this.ride_from = ride_from;
        this.ride_status = ride_status;
        this.ride_to = ride_to;
        this.ride_type = ride_type;
        this.ride_timestamp = ride_timestamp;
        this.ride_user_id = ride_user_id;
    }

}
