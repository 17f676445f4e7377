/*
 * Keeps app state in the private "zoompro" SharedPreferences file: the current screen name, a ride
 * status flag, and a customer name with a total price. Each write uses commit, so it is written
 * before the method returns. The screen name is also copied into DriverBasicInfo.appScreen. The
 * file is opened when the class loads, through ZoomProApp.getInstance().
 */
package com.galsalin.zpro.uitl;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsalin.zpro.ZoomProApp;
import com.galsalin.zpro.model.BillingInfo;
import com.galsalin.zpro.model.DriverBasicInfo;

public class AppUtil {

    //App Screens
    public static final String OPEN = "open";
    /**
     * Screen names meant for saveAppScreen.
     */
    public static final String IN_PROGRESS = "in_progress";
    public static final String CUST = "CustInfo";
    public static final String SRINFO = "SRInfo";
    public static final String BILLING = "Billing";
    public static final String RIDEINFO = "RideInfo";
    public static final String MAIN = "Main";

    /**
     * Runs once when the class is first used, so ZoomProApp.getInstance() must already return the
     * running app by then.
     */
    private static SharedPreferences sharedPref = ZoomProApp.getInstance().getApplicationContext().getSharedPreferences(
            "zoompro", Context.MODE_PRIVATE);

    public static void saveAppScreen(String screenName) {
        // The static field is updated together with the stored value, so in-memory and stored
        // screen names agree.
        DriverBasicInfo.appScreen = screenName ;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("app_screen", screenName);
        editor.commit();
    }

    public static String getAppScreen() {
        // Null until saveAppScreen has been called at least once.
        return sharedPref.getString("app_screen", null);
    }

    public static void saveRideStatus(boolean rideInfo){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("ride_info", rideInfo);
        editor.commit();
    }

    public static Boolean getRideStatus(){
        // False when nothing has been saved yet.
        return sharedPref.getBoolean("ride_info", false);
    }


    public static void saveBillingInfo(BillingInfo billingInfo){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("cust_info", billingInfo.custName);
        // totalPrice must be non-null. It is stored as text, so 12.5 is saved as "12.5" and read
        // back with Double.valueOf.
        editor.putString("billing_info", billingInfo.totalPrice.toString());
        editor.commit();
    }

    public static BillingInfo getBillingInfo(){
        BillingInfo billingInfo = new BillingInfo();
        // With nothing saved, the name is a single space and the price is 0.0.
        billingInfo.custName =  sharedPref.getString("cust_info", " ");
        billingInfo.totalPrice = Double.valueOf(sharedPref.getString("billing_info", "0.0"));
        return billingInfo;
    }
}
