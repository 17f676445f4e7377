/*
 * Runtime permission helpers. requestPermission asks the system for a single permission.
 * PermissionDeniedDialog explains that location permission is missing and, if asked, finishes the
 * host activity once it is dismissed. That choice is kept in the fragment's arguments so it
 * survives when the dialog is recreated.
 */
package com.galsalin.zpro.uitl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Runtime permission helpers. The result of a request arrives in the activity's
 * onRequestPermissionsResult under the given request code.
 */
public class PermissionUtils {

    /**
     * finishActivity is not used here; only the one permission and the request code reach
     * ActivityCompat.
     */
    public static void requestPermission(AppCompatActivity activity, int requestId,
                                         String permission, boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
    }

    /**
     * Tells that the location permission is missing. With finishActivity set, dismissing the
     * dialog also finishes the activity that showed it.
     */
    public static class PermissionDeniedDialog extends DialogFragment {

        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";

        /**
         * Set from the arguments in onCreateDialog, which runs before the dialog can be dismissed,
         * so onDismiss sees the requested value.
         */
        private boolean mFinishActivity = false;

        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mFinishActivity = getArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY);
            return new AlertDialog.Builder(getActivity())
                    .setMessage("Location permission is needed to show the map and share your location.")
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // getActivity returns null once the fragment is detached, and then there is no
            // activity to finish.
            if (mFinishActivity && getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
