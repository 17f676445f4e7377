/*
 * Collects a country code, phone number and name from three text fields, checks them, and stores
 * them both in the static DriverBasicInfo fields and in the "zoompro" shared preferences before
 * opening ProviderInfoActivity. onResume fills the fields again from DriverBasicInfo each time the
 * screen returns. It splits the stored driver ID back into code and local number by the length of
 * the stored code. setPhoneNumber takes a View, so the layout calls it as a click handler; any
 * exception it meets ends in a generic alert instead of navigation.
 */
package com.galsalin.zpro.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.ui.dialog.AlertDiaglog;

public class PhoneVerificationActivity extends AppCompatActivity {

    private TextView codeTV;
    private TextView phoneTV;
    private TextView nameTV;
    private String phone;
    private String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        codeTV = (TextView) findViewById(R.id.countryCode);
        phoneTV = (TextView) findViewById(R.id.confirmPhoneNumber);
        nameTV = (TextView) findViewById(R.id.confirmName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The code must be known before the ID can be split, since its length sets where the local
        // number starts. For example, code "1" and driverID "15550001111" give codeLen 1 and show
        // "5550001111".
        if (DriverBasicInfo.countryPhoneCode != null) {
            codeTV.setText(DriverBasicInfo.countryPhoneCode);
            int codeLen = DriverBasicInfo.countryPhoneCode.length();
            if ( DriverBasicInfo.driverID != null ) {
                String phoneNumber = DriverBasicInfo.driverID.substring(codeLen);
                phoneTV.setText(phoneNumber);
            }
        }

        if (DriverBasicInfo.driverName != null) {
            nameTV.setText(DriverBasicInfo.driverName);
        }
    }

    /**
     * Validate the entered phone number and name, save them in shared preferences
     * @param view
     */
    public void setPhoneNumber (View view) {
        // Stays false unless every check passes and the preferences are written. A thrown
        // exception leaves it false, so the generic alert below is shown.
        boolean isValidInput = false;
        try
        {
            String cc = codeTV.getText().toString();
            if ( cc != null ) {
                if ( cc.length() < 1 ) {
                    showErrorAlert("Alert: Invalid Country Cpde entered", "Please enter valid Country code.");
                    return;
                }
            }
            // The code is prefixed before stripping. For example, code "+1 " and number "555 000
            // 1111" give "+1 555 000 1111", which becomes "15550001111" after whitespace, plus
            // signs and double quotes are removed.
            phone = cc + phoneTV.getText().toString();
            name = nameTV.getText().toString();
            // Trimmed before the length check, so leading or trailing spaces do not count toward
            // MIN_NAME_LENGTH.
            name = name.trim();

            phone = phone.replaceAll("\\s+","");
            phone = phone.replace("+","");
            phone = phone.replace("\"","");

            if ( phone != null ) {
                // The minimum length applies to the stripped string, country code digits included.
                if ( phone.length() < ZoomProConstants.MIN_PHONE_NUMBER_LENGETH) {
                    showErrorAlert("Alert: Invalid Phone Number entered", "Please enter valid phone number including the Country code.");
                    return;
                }
            }

            if ( name != null ) {
                if ( name.length() < ZoomProConstants.MIN_NAME_LENGTH) {
                    showErrorAlert("Alert: Invalid Name entered", "Please enter name with atleast 2 letters.");
                    return;
                }
            }

            // Each failed check above returns early and shows its own alert. Only input that
            // passes every check reaches this point.
            // Stripped like the phone number, so onResume cuts exactly the code's digits off the ID.
            DriverBasicInfo.countryPhoneCode = cc.replaceAll("[\\s+\"]", "");
            DriverBasicInfo.driverID = phone;
            DriverBasicInfo.driverName = name;

            SharedPreferences sp = getSharedPreferences("zoompro", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("phone_number", DriverBasicInfo.driverID);
            editor.putString("dr_name", DriverBasicInfo.driverName);
            editor.putString("country_phone_code", DriverBasicInfo.countryPhoneCode);
            // commit writes synchronously, so the values are stored before the next screen starts.
            editor.commit();

            isValidInput = true;
        } catch ( Exception ex) {
            Log.e("PhoneVerification", "Error: " + ex.getMessage());
        }

        // Navigation is decided after the try block, so a failure anywhere in it falls to the else
        // branch.
        if ( isValidInput ) {
            Intent intent = new Intent(this, ProviderInfoActivity.class);
            startActivity(intent);
        } else {
            showErrorAlert("Alert: App Error", "Please enter valid Phone number and Name to use the ZUUM App.");
        }

    }

    private void showErrorAlert(String title, String msg) {
        AlertDiaglog alertD = new AlertDiaglog(this);
        alertD.showAlert(title, msg);
    }
}
