/*
 * A cancelable dialog that shows the state of a fingerprint login and reports a match to the
 * hosting activity. The dialog starts an authenticator when it is created and receives its
 * outcomes through the FingerprintCallback methods. Each outcome goes through showStatus, which
 * recolors the icon and status text, then either reports success to the activity or vibrates. The
 * fragment is retained across configuration changes, so listening continues while the dialog's
 * views are rebuilt. The status text and colors are carried over through the saved-state bundle.
 * Cancel, dismiss and the negative button all stop listening.
 */
package com.pridazo.newdiary.utils.fingerprint.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.pridazo.newdiary.R;
import com.pridazo.newdiary.utils.fingerprint.FingerprintAuthenticator;
import com.pridazo.newdiary.utils.fingerprint.callback.FingerprintCallback;
import com.pridazo.newdiary.utils.fingerprint.callback.FingerprintStatusListener;

/**
 * A basic dialog fragment that allows you to authorize user.
 */
public class FingerprintLoginDialog extends DialogFragment implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener, FingerprintCallback {

    private FingerprintAuthenticator authenticator;
    /**
     * Set in onAttach from the hosting activity; it is the only route by which a successful match
     * leaves this dialog.
     */
    private FingerprintStatusListener callback;

    private TextView statusText;
    private FloatingActionButton fingerprintIcon;
    private Vibrator vibrator;

    /**
     * Does nothing once listening has stopped, so results arriving after cancel or dismiss leave
     * the view unchanged. On success, both views take the success color and the activity is told.
     * On error, failure or help, they take the failure color and the device vibrates for 250 ms.
     */
    private void showStatus(int text, boolean status) {
        if (authenticator.isListening()) {
            int color;
            if (status) {
                color = R.color.fingerprint_status_success;
            } else {
                color = R.color.fingerprint_status_failure;
            }
            fingerprintIcon.setBackgroundTintList(ColorStateList.valueOf(getContext()
                    .getResources().getColor(color)));
            statusText.setTextColor(getContext().getResources().getColor(color));
            statusText.setText(text);
            if (status) {
                callback.onFingerprintResult(
                        FingerprintStatusListener.FingerprintResult.FINGERPRINT_STATUS_SUCCESS);
            } else {
                vibrator.vibrate(250);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof Activity) {
                // The activity must implement FingerprintStatusListener. If the cast fails, the
                // exception is printed and the callback is left unset.
                callback = (FingerprintStatusListener) context;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listening starts here rather than in onCreateDialog, which runs again for each view
        // rebuild.
        authenticator = new FingerprintAuthenticator(getContext(), this);
        authenticator.startListening();
        // With a retained instance, onCreate is not run again after rotation, so the same
        // authenticator keeps its session.
        setRetainInstance(true);
    }

    @Override
    public void onFingerprintError() {
        showStatus(R.string.login_fingerprint_status_error, false);
    }

    @Override
    public void onFingerprintFailed() {
        showStatus(R.string.login_fingerprint_status_failed, false);
    }

    @Override
    public void onFingerprintHelp() {
        showStatus(R.string.login_fingerprint_status_help, false);
    }

    @Override
    public void onFingerprintSuccess() {
        showStatus(R.string.login_fingerprint_status_success, true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = View.inflate(getContext(), R.layout.dialog_fingerprint_login, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view).setCancelable(true);
        builder.setNegativeButton(R.string.login_fingerprint_dialog_button, this);
        builder.setOnCancelListener(this);

        // These views are found again for every new dialog, so the fields always point at the
        // views that are showing.
        fingerprintIcon = (FloatingActionButton) view.findViewById(R.id.
                iv_dialog_fingerprint);
        statusText = (TextView) view.findViewById(R.id.
                tv_dialog_fingerprint);

        // Needed by showStatus on the failure path.
        vibrator = (Vibrator) getContext()
                .getSystemService(Context.VIBRATOR_SERVICE);

        // These keys and value types must match the ones written in onSaveInstanceState(Bundle).
        if (savedInstanceState != null) {
            fingerprintIcon.setBackgroundTintList(ColorStateList
                    .valueOf(savedInstanceState.getInt("tintColor")));
            statusText.setTextColor(savedInstanceState.getInt("textColor"));
            statusText.setText(savedInstanceState.getString("status"));
        }

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("status", statusText.getText().toString());
        outState.putInt("textColor", statusText.getCurrentTextColor());
        // Saves the tint as a single int, which onCreateDialog restores as a one-color list.
        outState.putInt("tintColor", fingerprintIcon.getBackgroundTintList()
                .getDefaultColor());
    }

    @Override
    public void onDestroyView() {
        // Detaches the message that would otherwise dismiss the fragment when its view is torn
        // down.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Runs on the back button or a touch outside the dialog, since the builder made it cancelable.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        authenticator.stopListening();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal from code stops listening too. Rotation keeps listening, because
        // onDestroyView clears the dismiss message and this is not called.
        super.onDismiss(dialog);
        // When this runs after onCancel or the negative button, listening is already false, so the
        // second stop does nothing.
        authenticator.stopListening();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only BUTTON_NEGATIVE is handled here.
        switch (which) {
            // The negative button stops listening here; the dialog then closes and onDismiss calls
            // stopListening again, which does nothing.
            case DialogInterface.BUTTON_NEGATIVE:
                authenticator.stopListening();
                break;
        }
    }
}
