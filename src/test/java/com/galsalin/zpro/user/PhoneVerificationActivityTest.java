/*
 * Drives PhoneVerificationActivity, where the driver enters a country code, phone number and name.
 * A valid entry is normalised, saved to the "zoompro" shared preferences and the driver statics,
 * and opens ProviderInfoActivity. Each invalid field raises its own titled alert and saves
 * nothing.
 */
package com.galsalin.zpro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.model.DriverBasicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationActivityTest {

    private PhoneVerificationActivity activity;

    /**
     * The statics are cleared before each test so that an earlier test's driver cannot satisfy the
     * assertions.
     */
    @Before
    public void start() {
        DriverBasicInfo.countryPhoneCode = null;
        DriverBasicInfo.driverID = null;
        DriverBasicInfo.driverName = null;
        activity = Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get();
    }

    /** Types the three fields, presses the button and returns the title of the alert shown, if any. */
    private String submit(String code, String phone, String name) {
        ((TextView) activity.findViewById(R.id.countryCode)).setText(code);
        ((TextView) activity.findViewById(R.id.confirmPhoneNumber)).setText(phone);
        ((TextView) activity.findViewById(R.id.confirmName)).setText(name);
        // Clearing dialogs first means a null latest dialog afterwards proves this click raised
        // none.
        ShadowDialog.reset();
        activity.findViewById(R.id.setPhoneNumberBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() == null) {
            return null;
        }
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void validEntryIsStoredAndOpensTheProfile() {
        // Spaces, the '+' and the quote are stripped and the code is prepended, giving
        // 12025550101, and the name is trimmed to "Ann Lee".
        assertNull(submit("1", " 202 555+0101\"", "  Ann Lee "));

        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("zoompro", Context.MODE_PRIVATE);
        assertEquals("12025550101", sp.getString("phone_number", null));
        assertEquals("Ann Lee", sp.getString("dr_name", null));
        assertEquals("1", sp.getString("country_phone_code", null));
        assertEquals("12025550101", DriverBasicInfo.driverID);
        assertEquals("Ann Lee", DriverBasicInfo.driverName);
        assertEquals("1", DriverBasicInfo.countryPhoneCode);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProviderInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCodeTypedWithPlusShowsTheWholeNumberOnReturn() {
        // The leading '+' and trailing space are removed from the code, leaving 1.
        assertNull(submit("+1 ", "202 555 0101", "Ann Lee"));
        assertEquals("12025550101", DriverBasicInfo.driverID);

        // A fresh screen fills its fields from what was stored, splitting the number back into the
        // code 1 and the local part 2025550101.
        PhoneVerificationActivity again = Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get();
        assertEquals("2025550101", ((TextView) again.findViewById(R.id.confirmPhoneNumber)).getText().toString());
        assertEquals("1", ((TextView) again.findViewById(R.id.countryCode)).getText().toString());
    }

    @Test
    public void eachFaultShowsItsOwnAlertAndStoresNothing() {
        // An empty code is rejected even with a valid phone and name.
        assertEquals("Alert: Invalid Country Cpde entered", submit("", "2025550101", "Ann"));
        // 9 characters as typed, 6 once the '+' and spaces are stripped.
        assertEquals("Alert: Invalid Phone Number entered", submit("+1", " 23 456 ", "Ann"));
        // Exactly 8 after stripping passes the phone check; the name is 1 letter after trim.
        assertEquals("Alert: Invalid Name entered", submit("1", "234 5678", "  A   "));

        // None of the three failures stored a driver id or opened another screen.
        assertNull(DriverBasicInfo.driverID);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
