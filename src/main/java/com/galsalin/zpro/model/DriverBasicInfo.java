/*
 * Static fields hold the provider's profile, availability flags, current ride and timer state for
 * the whole process. TripReportDB reads driverID, driverName, serviceCategory and agentEmail from
 * here when it reports a trip.
 */
package com.galsalin.zpro.model;

import com.galsalin.zpro.ZoomProConstants;

import java.util.Timer;

public class DriverBasicInfo {
    public static String driverID;
    public static String driverName;
    public static String emailId;
    public static String countryPhoneCode;
    public static String desc;
    public static String agentEmail;
    public static String agentPhone;
    public static String currencyCode;
    public static String currencySymbol;
    /**
     * Defaults to the first entry in CATEGORY_LIST, which is one of the two categories for which a
     * trip report includes the destination address.
     */
    public static String serviceCategory = ZoomProConstants.CATEGORY_LIST[0];
    public static boolean isAvailable = false;
    public static String accountId;
    public static Integer acAttemptCount = 0;
    public static String appScreen = "Main";

    public static boolean isRideActive = false;
    public static boolean isProviderLocUpdateRequired = true;
    public static boolean isLocationTrackOn = false;
    public static boolean isDeviceTokenUpdateRequired = false;
    public static String deviceToken;

    public static Long rideID;
    public static Long prevRideID;
    public static boolean timerStatus = false;
    public static Integer secondsCount = 0;
    public static long startTime;
    public static Timer timer;

    public static BillingInfo billingInfo;
}
