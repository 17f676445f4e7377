/*
 * Base activity that owns one indeterminate progress dialog. The dialog is created on first use,
 * shown and hidden by subclasses around sign-in work, and dismissed when the activity stops.
 */
package com.galsalin.zpro.wallet;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the sign-in screens: a progress dialog shown while an authentication runs.
 */
public class BaseAuthActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    public void showProgressDialog() {
        // The dialog is created on the first call and reused on every later one.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing if the dialog was never created or is not showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from staying attached to an activity that is no longer
        // visible.
        hideProgressDialog();
    }
}
