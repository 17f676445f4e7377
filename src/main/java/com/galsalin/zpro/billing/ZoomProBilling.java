package com.galsalin.zpro.billing;

import com.galsalin.zpro.model.UserLocationInfo;
import com.galsalin.zpro.uitl.UnitLocale;

/**
 * Prices a route as a ride is priced: the distance in miles or km by the locale, rounded to two
 * decimals, times the rate, with the minimum fare as a floor. Rate and minimum are the ones a new
 * profile starts with.
 */
public class ZoomProBilling {
    private static final double DEFAULT_RATE = 1;
    private static final double DEFAULT_MIN_FARE = 10;
    private static final double METERS_PER_KM = 1000.0;
    private static final double METERS_PER_MILE = 1609.344;

    /**
     * For example, 16093.44 m on an imperial locale is 10 miles, so 10.0; 25000 m on a metric locale
     * is 25 km, so 25.0; 2000 m is 2 km and is billed at the minimum of 10.0.
     */
    public double computFare(UserLocationInfo usrLocation) {
        double unit = UnitLocale.getDefault() == UnitLocale.UnitSystem.IMPERIAL ? METERS_PER_MILE : METERS_PER_KM;
        final double distance = (double) Math.round(usrLocation.getDistance() / unit * 100) / 100;
        double fare = (double) Math.round(DEFAULT_RATE * distance * 100) / 100;
        if (DEFAULT_MIN_FARE > fare) {
            fare = DEFAULT_MIN_FARE;
        }
        return fare;
    }
}
