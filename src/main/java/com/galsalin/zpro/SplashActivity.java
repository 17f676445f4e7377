/*
 * Shows a pulsing logo and, two seconds after creation, routes the user to the next screen from
 * the static state in DriverBasicInfo, which ZoomProApp loads from shared preferences when the
 * process starts. With no driver ID stored, it reads the device phone number if it is allowed to,
 * and opens phone verification with that number. Otherwise a saved "Billing" screen opens
 * BillingActivity, and if there is none, the availability and active-ride flags choose between the
 * main screen and the provider summary. The routing runs once on a Timer thread, and onDestroy
 * cancels it if the activity goes away before the delay ends.
 */
package com.galsalin.zpro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.ride.BillingActivity;
import com.galsalin.zpro.uitl.AppUtil;
import com.galsalin.zpro.user.PhoneVerificationActivity;
import com.galsalin.zpro.user.ProviderSummaryActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
    public static final String TAG = SplashActivity.class.getSimpleName();

    private String mPhoneNumber;
    /**
     * Kept as a field so onDestroy can cancel the routing task that is still pending.
     */
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        bindLogo();

        // Runs once on the Timer's own background thread, not the UI thread, and starts the next
        // activity and finishes this one from there.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                Intent intent;
                // driverID is filled from the stored phone number, so null here means no driver
                // has been verified on this install.
                if (DriverBasicInfo.driverID== null) {

                    TelephonyManager mTelephonyMgr = (TelephonyManager) getApplicationContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);

                    // Permission is only checked, never requested here, so without it mPhoneNumber
                    // stays null and the "PN" extra is sent as null.
                    if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "Info: Request phone number permission");
                    } else {
                        mPhoneNumber = mTelephonyMgr.getLine1Number();
                    }
                    DriverBasicInfo.isDeviceTokenUpdateRequired =true;

                    Log.d(TAG, "Info: phone number " + mPhoneNumber);
                    intent = new Intent(SplashActivity.this, PhoneVerificationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("PN", mPhoneNumber);
                    startActivity(intent);
                } else {
                    try {

                        // A saved "Billing" screen takes priority over availability.
                        DriverBasicInfo.appScreen = AppUtil.getAppScreen();
                        Log.i(TAG, "Info: Screen on Splash Screen " + DriverBasicInfo.appScreen);
                        // The null check comes first because no screen may have been saved, and
                        // equals is case-sensitive, so only the exact value "Billing" matches.
                        if (DriverBasicInfo.appScreen != null && DriverBasicInfo.appScreen.equals("Billing")) {
                            intent = new Intent(SplashActivity.this, BillingActivity.class);
                            startActivity(intent);
                            finish();
                            // Returning here skips the availability routing below and the second
                            // finish() at the end of the task.
                            return;
                        }
                    } catch (Exception ie) {
                        // Any failure while reading the saved screen is only logged, and routing
                        // falls through to the availability check.
                        Log.e(TAG, "Error: " + ie.getMessage());
                    }
                    intent = new Intent(SplashActivity.this, ZoomProMainActivity.class);
                    // Example: isAvailable false and isRideActive false opens
                    // ProviderSummaryActivity and discards the main-screen intent built above; if
                    // either flag is true, ZoomProMainActivity opens.
                    if (!DriverBasicInfo.isAvailable && !DriverBasicInfo.isRideActive) {
                        intent = new Intent(SplashActivity.this, ProviderSummaryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

                // Finishing removes the splash from the back stack, so Back does not return to it.
                finish();
            }
        };
        timer = new Timer();
        timer.schedule(task, 2000);

    }

    /** Leaving the splash before the delay ends cancels the routing. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * The two alpha animations restart each other when they end, so the logo fades between 20% and
     * 100% opacity every 700 ms for as long as the view lives.
     */
    private void bindLogo() {
        final ImageView splash = (ImageView) findViewById(R.id.splash);

        final Animation mBlinkOutAnimation = new AlphaAnimation(0.2f, 1.0f);
        mBlinkOutAnimation.setDuration(700);

        final Animation mBlinkInAnimation = new AlphaAnimation(1.0f, 0.2f);
        mBlinkInAnimation.setDuration(700);

        mBlinkOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splash.startAnimation(mBlinkInAnimation);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mBlinkInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splash.startAnimation(mBlinkOutAnimation);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starting the fade-in half starts the endless cycle set up by the two listeners.
        splash.startAnimation(mBlinkOutAnimation);


    }
}
