/*
 * Shows an error dialog fragment with the validationErrors string resource as its title and a
 * given message, using the FragmentManager passed to the constructor.
 */
package com.galsalin.zpro.ui.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.galsalin.zpro.R;

public class ErrorDialogHandler {

    FragmentManager mFragmentManager;

    public ErrorDialogHandler(FragmentManager fragMgr){
        this.mFragmentManager = fragMgr;
    }

    public void showError(String message){
        DialogFragment dialog = ErrorDialogFragment.newInstance(R.string.validationErrors, message);
        dialog.show(this.mFragmentManager, "error");
    }
}
