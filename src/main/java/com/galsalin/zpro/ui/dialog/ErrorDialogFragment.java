/*
 * A DialogFragment that keeps a title string resource ID and a message in its arguments Bundle and
 * builds an AlertDialog from them. Create it through newInstance, because onCreateDialog reads
 * arguments that only newInstance sets.
 */
package com.galsalin.zpro.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows a title from a string resource and a message, with an OK button.
 */
public class ErrorDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    public static ErrorDialogFragment newInstance(int titleRes, String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        // The title is stored as a resource ID, not as text, and setTitle resolves it later.
        args.putInt(ARG_TITLE, titleRes);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has a null listener, which is enough because AlertDialog dismisses itself
        // when any of its buttons is clicked.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
