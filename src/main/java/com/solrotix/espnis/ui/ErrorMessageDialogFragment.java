/*
 * Builds a modal alert from a message stored in the fragment's arguments. When OK is pressed, it
 * casts the hosting activity to ErrorMessageDialogListener and calls it; the fragment keeps no
 * other state.
 */
package com.solrotix.espnis.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a message with one OK button. OK tells the activity that shows it, which must implement
 * ErrorMessageDialogListener.
 */
public class ErrorMessageDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public interface ErrorMessageDialogListener {
        void onMessageDialogResponse();
    }

    /**
     * The message goes in the arguments Bundle rather than a field, so onCreateDialog can read it
     * again when the framework recreates the fragment, for example after rotation.
     */
    public static ErrorMessageDialogFragment newInstance(String message) {
        ErrorMessageDialogFragment fragment = new ErrorMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        // OK is the only answer.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ErrorMessageDialogListener) getActivity()).onMessageDialogResponse();
                    }
                })
                .create();
    }
}
