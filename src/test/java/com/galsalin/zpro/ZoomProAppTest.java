/*
 * Checks the case where a phone number is stored but no device token is. The application's
 * onCreate must then fetch the Firebase instance token and keep it in three places: the
 * preferences, DriverBasicInfo.deviceToken, and DriverData/<phone>/device_token in the Realtime
 * Database.
 */
package com.galsalin.zpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galsalin.zpro.model.DriverBasicInfo;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomProAppTest {

    @Test
    public void storedDriverGetsDeviceTokenStoredAndPublished() {
        String driver = "15550001501";
        // Runs main-looper work left over from the app's first start, so that work cannot write a
        // token after the state is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zoompro", Context.MODE_PRIVATE);
        // Removing device_token and clearing the static token below make onCreate treat the token
        // as unknown.
        prefs.edit().putString("phone_number", driver).remove("device_token").commit();
        DriverBasicInfo.deviceToken = null;

        ((ZoomProApp) RuntimeEnvironment.getApplication()).onCreate();
        // Lets the token callback and the database write run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, prefs.getString("device_token", null));
        assertEquals(token, DriverBasicInfo.deviceToken);
        assertEquals(token, TestDatabase.read("DriverData/" + driver + "/device_token"));
    }
}
