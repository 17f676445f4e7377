/*
 * Constants shared across the app: data and channel names, Google Maps API base URLs, service
 * categories and ride types, coin amounts, the S3 bucket and region, request codes, location
 * update intervals, and the name and keys of the "zoompro" shared preferences file. Some fields
 * are static but not final, so their values can be changed at run time.
 */
package com.galsalin.zpro;

public class ZoomProConstants {
    public static final String SR_REQUESTS = "SR_REQUESTS";

    public static final String DRIVER_DATA = "DriverData";
    public static final String DRIVER_LOCATION = "DriverLocation";
    public static final String DRIVER_SR_OBSERVE = "DriverSRObserve";
    public static final String DRIVER_LOCATION_TRACK = "DriverLocationTrack";
    public static final String NOT_AVAIL = "Not Available";
    public static final String AVAIL = "Available";
    public static final String UNITS_IMPERIAL = "imperial";
    public static final String UNITS_METRIC = "metric";
    /**
     * Base URL ending in "?", so query parameters are appended directly with no separator.
     */
    public static String direction_api_url = "https://maps.googleapis.com/maps/api/directions/json?";

    public static String distance_api_url =
            "https://maps.googleapis.com/maps/api/distancematrix/json?";
    public static final int MIN_NAME_LENGTH = 2;

    public static String SERV_CATEGORY ="RideShare";

    /**
     * Entry 0 is the default service category that ZoomProApp uses when none is saved, so
     * reordering the list changes that default.
     */
    public static String[] CATEGORY_LIST = {
            "RideShare",
            "Taxi",
            "Roadside",
            "Auto",
            "CarRental",
            "DriverForYourCar",
            "Delivery",
            "General",
            "Medical",
            "Ambulance",
            "RealEstate",
            "Mortgage",
            "Home",
            "Insurance",
            "Nanny",
            "Cleaning",
            "Beauty",
            "Spa"
    };

    public static String[] RIDE_TYPES = {
            "Economy",
            "Full",
            "SUV",
            "Luxury"
    };

    /**
     * Boxed Double values, so comparing them with == compares object references, not values.
     */
    public static final Double ZUUM_COIN_PRICE = 0.1;
    public static final Double MIN_AMOUNT_FOR_ICO = 5.0;
    public static final Double MAX_AMOUNT_FOR_ICO = 250.0;
    public static final Double MIN_TRANSFER_COINS = 1.0;
    public static final Double USER_COINS_CREDIT = 2.0;

    public static final String AWS_S3_BUCKET = "zuum213411-prod";
    public static final String AWS_REGION = "us-west-2";
    /**
     * Code used in requesting runtime permissions.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Has the same value, 1, as LOCATION_PERMISSION_REQUEST_CODE, so they can only be told apart
     * by which result callback receives them.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;
    public static final int MAX_ACCOUNT_GET_ATTEMPT = 8;
    public static final int MIN_PHONE_NUMBER_LENGETH = 8;
    public static final int WALLET_TRANSACTION_COUNT = 24;
    public static final String REQUESTING_LOCATION_UPDATES_KEY = "REQUESTING_LOCATION_UPDATES_KEY";
    // 10 seconds, in milliseconds
    public static final int LOCATION_REQUEST_INTERVAL = 10000;
    // 5 second
    public static final int LOCATION_REQUEST_FASTEST_INTERVAL = 5000;
    public static String PRVOVER_LOCATION = "ProviderLocation";
    public static final String RIDE_REQUESTS = "RIDE_REQUESTS";
    /**
     * Name of the preferences file that ZoomProApp reads the stg_ keys from and writes the device
     * token to.
     */
    public static final String stg_file = "zoompro";
    /**
     * The value saved under this key becomes DriverBasicInfo.driverID, and whether it exists
     * decides whether SplashActivity opens phone verification.
     */
    public static final String stg_phone_number = "phone_number";
    public static final String stg_email = "user_email";
    public static final String stg_name = "dr_name";
    public static final String stg_device_token = "device_token";
    public static final String stg_sc = "service_category";
    /**
     * Read together with stg_ride_info at startup: if both are false, the splash routes to the
     * provider summary instead of the main screen.
     */
    public static final String stg_avail = "is_available";
    public static final String stg_ride_info = "ride_info"; //Active ride info cached
    public static final String stg_currency_code = "country_currency_code";
    public static final String stg_country_phone_code = "country_phone_code";
    public static final String stg_app_screen = "app_screen";           //active screen on phone
    public static final String stg_account= "wallet_account";           //customer wallet account
    public static final String stg_agent_email ="agent_email";          //email of Trip Assist Agent
    public static final String stg_cust_info = "cust_info";             //customer details
    public static final String stg_billing_info = "billing_info";       //billing information for customer

}
