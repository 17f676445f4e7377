/*
 * Checks the fare ZoomProBilling computes for a route given in metres, with the default locale
 * choosing kilometres or miles.
 */
package com.galsalin.zpro.billing;

import static org.junit.Assert.assertEquals;

import com.galsalin.zpro.model.UserLocationInfo;

import org.junit.Test;

import java.util.Locale;

public class ZoomProBillingTest {

    private static double fare(Locale locale, double meters) {
        // The default locale is JVM-wide, so it is restored in finally and later tests are
        // unaffected.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(locale);
            UserLocationInfo route = new UserLocationInfo();
            route.setDistance(meters);
            return new ZoomProBilling().computFare(route);
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void fareIsRateTimesKmOrMilesByLocaleWithMinimumFloor() {
        // Together these imply one unit per km in Germany or per mile in the US, with a floor of
        // 10: 40233.6 m is 25 miles, 15000 m is about 9.32 miles and 2000 m is 2 km.
        assertEquals(25.0, fare(Locale.GERMANY, 25000), 0);
        assertEquals(25.0, fare(Locale.US, 40233.6), 0);
        assertEquals(15.0, fare(Locale.GERMANY, 15000), 0);
        assertEquals(10.0, fare(Locale.US, 15000), 0);
        assertEquals(10.0, fare(Locale.GERMANY, 2000), 0);
    }
}
