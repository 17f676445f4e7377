/*
 * Application object that loads the saved driver profile and holds the objects shared by the whole
 * process. In onCreate it stores itself in a static field for getInstance, then copies values from
 * the "zoompro" preferences file into the static DriverBasicInfo fields, which screens such as
 * SplashActivity read later. It then asks Firebase for the instance ID token, keeps it in memory
 * and in preferences, and sends it to ProProviderInfoDB when a driver ID is known. The other
 * members create their resources lazily on first use: the Volley request queue, a bitmap LruCache
 * sized in kilobytes, and the DynamoDB client and mapper built on AWSMobileClient.
 */
package com.galsalin.zpro;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galsalin.zpro.db.ProProviderInfoDB;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.user.PhoneVerificationActivity;
import com.galsalin.zpro.user.ProviderSummaryActivity;

import java.util.Currency;
import java.util.Locale;

public class ZoomProApp extends Application {
    public static final String TAG = ZoomProApp.class
            .getSimpleName();
    /**
     * Heap limit in kilobytes, worked out once per instance. Example: a 256 MB heap gives 262144
     * KB, so cacheSize is 32768 KB, one eighth of the heap.
     */
    private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private final int cacheSize = maxMemory / 8;
    /**
     * Set only in onCreate, so getInstance returns null until the Application has been created.
     */
    private static ZoomProApp zProapp;
    private RequestQueue mRequestQueue;
    private LruCache<String, Bitmap> mMemoryCache;
    private long userID;
    private DynamoDBMapper dynamoDBMapper;
    private LocationCallback mLocationCallback;
    private AmazonDynamoDBClient awsDBclient;
    private TransferUtility transferUtility;
    private AmazonDynamoDB awsDynamoDB;
    private String mPhoneNumber;

    public static synchronized ZoomProApp getInstance() {
        return zProapp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before setDriverInfo, so any code reached from there can already use
        // getInstance.
        zProapp = this;
        setDriverInfo();
    }

    /**
     * Missing keys fall back to defaults: country phone code "1", service category
     * CATEGORY_LIST[0], both flags false, and every other value null.
     */
    private void setDriverInfo() {
        // Every key comes from ZoomProConstants, so renaming a key loses the stored values on
        // existing installs.
        SharedPreferences mSharedPreference = getSharedPreferences(ZoomProConstants.stg_file, Context.MODE_PRIVATE);
        DriverBasicInfo.driverID = mSharedPreference.getString(ZoomProConstants.stg_phone_number, null);
        DriverBasicInfo.driverName = mSharedPreference.getString(ZoomProConstants.stg_name, null);
        DriverBasicInfo.countryPhoneCode = mSharedPreference.getString(ZoomProConstants.stg_country_phone_code, "1");
        DriverBasicInfo.currencyCode = mSharedPreference.getString(ZoomProConstants.stg_currency_code, null);
        DriverBasicInfo.serviceCategory = mSharedPreference.getString(ZoomProConstants.stg_sc, ZoomProConstants.CATEGORY_LIST[0]);
        DriverBasicInfo.isAvailable = mSharedPreference.getBoolean(ZoomProConstants.stg_avail, false);
        DriverBasicInfo.isRideActive = mSharedPreference.getBoolean(ZoomProConstants.stg_ride_info, false);
        DriverBasicInfo.deviceToken = mSharedPreference.getString(ZoomProConstants.stg_device_token, null);
        DriverBasicInfo.emailId = mSharedPreference.getString(ZoomProConstants.stg_email, null);
        DriverBasicInfo.accountId = mSharedPreference.getString(ZoomProConstants.stg_account, null);
        DriverBasicInfo.agentEmail = mSharedPreference.getString(ZoomProConstants.stg_agent_email, null);
        Log.d(TAG, "Info: Driver ID, Available?: " + DriverBasicInfo.driverID + " " + DriverBasicInfo.isAvailable);

        // Only when no currency code was saved, the default locale supplies both values. Example:
        // an en_US locale gives "USD" and "$". When a code was saved, currencySymbol is not set
        // here.
        if (DriverBasicInfo.currencyCode == null) {
            Currency currency = Currency.getInstance(Locale.getDefault());
            DriverBasicInfo.currencySymbol = currency.getSymbol();
            DriverBasicInfo.currencyCode = currency.getCurrencyCode();
        }


        //Collect device token or registration info
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the token loaded from preferences above stays in
                        // DriverBasicInfo and nothing is written.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Error: getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.d(TAG, "Info: Device Token received");

                        saveDigitalTokenInfo(token);

                    }
                });
    }

    private void navigateToProfileSummary() {
        Intent intent = new Intent(this, ProviderSummaryActivity.class);
        startActivity(intent);
    }

    /**
     * Updates the in-memory token first, then the remote record, then preferences. commit writes
     * to disk synchronously on the calling thread.
     */
    private void saveDigitalTokenInfo(String token) {
        DriverBasicInfo.deviceToken = token;

        // Before phone verification there is no driver ID, so only the local copy is saved and the
        // remote update is skipped.
        if (DriverBasicInfo.driverID != null) {
            ProProviderInfoDB.setDriverDeviceToken(DriverBasicInfo.driverID, token);
        }
        SharedPreferences mSharedPreference = getSharedPreferences(ZoomProConstants.stg_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(ZoomProConstants.stg_device_token, token);
        editor.commit();
    }

    /**
     * Does nothing once a driver ID is loaded. Otherwise it repeats SplashActivity's verification
     * start. FLAG_ACTIVITY_NEW_TASK is needed because the Application context is not an activity.
     */
    private void checkProfile() {
        if (DriverBasicInfo.driverID != null) {
            return;
        }

        TelephonyManager mTelephonyMgr = (TelephonyManager) getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Info: Request phone number permission");
        } else {
            mPhoneNumber = mTelephonyMgr.getLine1Number();
        }
        DriverBasicInfo.isDeviceTokenUpdateRequired =true;

        Log.d(TAG, "Info: phone number " + mPhoneNumber);
        Intent intent = new Intent(this, PhoneVerificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PN", mPhoneNumber);
        startActivity(intent);
    }

    /**
     * Built once, on first call, over the shared client from getAwsDBclient, so the first call
     * also creates that client.
     */
    public DynamoDBMapper getDBMapper() {
        if (dynamoDBMapper == null) {
            dynamoDBMapper = DynamoDBMapper.builder()
                    .dynamoDBClient(getAwsDBclient())
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .build();
        }
        return dynamoDBMapper;
    }

    public AmazonDynamoDB getAwsDynamoDB() {
        return awsDynamoDB;
    }

    /**
     * Created once from AWSMobileClient's credentials provider and reused by the mapper.
     */
    public AmazonDynamoDBClient getAwsDBclient() {
        if (awsDBclient == null) {
            awsDBclient = new AmazonDynamoDBClient(AWSMobileClient.getInstance().getCredentialsProvider());
        }
        return awsDBclient;
    }
    private void startTransferutil() {
        this.getApplicationContext().startService(new Intent(
                this.getApplicationContext(), TransferService.class));


    }

    /**
     * Capacity and entry sizes are both in kilobytes. Example: a 1000x1000 ARGB_8888 bitmap has
     * 4,000,000 bytes and counts as 3906 KB. Integer division means a bitmap under 1024 bytes
     * counts as 0.
     */
    public LruCache<String, Bitmap> getmMemoryCache() {
        if (mMemoryCache == null) {
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
        return mMemoryCache;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public LocationCallback getmLocationCallback() {
        return mLocationCallback;
    }

    public void setmLocationCallback(LocationCallback mLocationCallback) {
        this.mLocationCallback = mLocationCallback;
    }

    /**
     * Built on the application context, so the single queue is not tied to any activity's
     * lifetime.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * A null or empty tag becomes TAG, the same tag the one-argument overload uses, so
     * cancelPendingRequests(TAG) cancels requests from both.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, because the queue is created only by
     * getRequestQueue.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }


}
