/*
 * Unlocks the diary with a four-digit PIN. Typed digits are compared with the decoded password of
 * profile row 1, and MainActivity opens on a match. onCreate opens the database and keeps one
 * cursor on that row until onDestroy. The keypad handlers, the restore dialog and the fingerprint
 * callback all read their columns from that shared cursor. When the row's fingerprints flag is
 * "true" and the sensor reports READY, a fingerprint dialog is shown, and its success result
 * unlocks without typing. A restore link lets a user who enters the stored secret clear both
 * password and secret.
 */
package com.pridazo.newdiary.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pridazo.newdiary.MainActivity;
import com.pridazo.newdiary.R;
import com.pridazo.newdiary.utils.DiaryDbHelper;
import com.pridazo.newdiary.utils.PasswordHasher;
import com.pridazo.newdiary.utils.ProfileUtils;
import com.pridazo.newdiary.utils.fingerprint.FingerprintAvailability;
import com.pridazo.newdiary.utils.fingerprint.callback.FingerprintStatusListener;
import com.pridazo.newdiary.utils.fingerprint.dialog.FingerprintLoginDialog;

public class LoginActivity extends AppCompatActivity implements FingerprintStatusListener {

    private DiaryDbHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Positioned on profile row 1 in onCreate and closed only in onDestroy. Every PIN, secret and
     * fingerprint check reads from it, so it must stay open while any of those handlers can run.
     */
    private Cursor cursor;
    /**
     * Assigned in setupRestoreButton, which onCreate calls, so it is set before the keypad,
     * onSaveInstanceState or onRestoreInstanceState use it.
     */
    private TextView passwordEdit;
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.applyThemeAndLocale(this);
        setContentView(R.layout.activity_login);
        dbHelper = new DiaryDbHelper(this);
        database = dbHelper.getWritableDatabase();
        // Only the row with _id 1 is read, and the code expects it to exist: moveToFirst and the
        // column reads below need a non-empty cursor.
        cursor = database.query("profile",
                new String[]{"_id",
                        "password",
                        "secret",
                        "fingerprints"},
                "_id = 1", null, null, null, null);
        cursor.moveToFirst();
        // The flag is stored as text, so only the exact string "true" enables fingerprint login.
        if (cursor.getString(cursor.getColumnIndex("fingerprints")).equals("true")) {
            if (FingerprintAvailability.getAvailability(this) == FingerprintAvailability.Availability.READY
                    && savedInstanceState == null) {
                FingerprintLoginDialog dialog = new FingerprintLoginDialog();
                dialog.show(getSupportFragmentManager(), "mFingerprintDialog");
            }
        }
        // Besides the restore link, this binds passwordEdit, so it has to run here in onCreate.
        setupRestoreButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the helper that owns its database.
        cursor.close();
        dbHelper.close();
    }

    private void setupRestoreButton() {
        passwordEdit = (TextView) findViewById(R.id.login_edit_password);
        TextView restoreText = (TextView) findViewById(R.id.login_button_restore);
        // The text "null" in the secret column means no secret was set, so the link is hidden but
        // keeps its place in the layout.
        restoreText.setVisibility(cursor.getString(cursor.getColumnIndex("secret")).equals("null") ? View.INVISIBLE : View.VISIBLE);
        restoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                View dialogView = View.inflate(LoginActivity.this, R.layout.dialog_password_restore, null);
                final EditText emailText = (EditText) dialogView.findViewById(R.id.dialog_edit_restore);
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setView(dialogView).setCancelable(true);
                builder.setPositiveButton(R.string.login_alert_restore_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Compares the decoded stored secret with the trimmed input, so typing "
                        // abc " matches a stored "abc".
                        if (PasswordHasher.decode(cursor.getString(cursor.getColumnIndex("secret")))
                                .equals(emailText.getText().toString().trim())) {
                            // On a match, both columns are overwritten with the string "null", the
                            // marker this activity treats as unset. MainActivity then starts
                            // without a password extra.
                            ContentValues values = new ContentValues();
                            values.put("password", "null");
                            values.put("secret", "null");
                            database.update("profile", values,
                                    "_id = 1", null);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // The snackbar is kept in a field so its own action button can dismiss
                            // it. It is anchored to the clicked restore link.
                            snackbar = Snackbar.make(view, R.string.login_snack_secret_error, Snackbar.LENGTH_LONG).setActionTextColor(Color.parseColor("#FF9800"));
                            snackbar.setAction(R.string.login_snack_secret_button, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    snackbar.dismiss();
                                }
                            });
                            snackbar.show();
                        }
                    }
                });
                builder.setNegativeButton(R.string.login_alert_restore_negative, null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a partly typed PIN so that it survives recreation, for example on rotation.
        outState.putString("login_edit_password", passwordEdit.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        passwordEdit.setText(savedInstanceState.getString("login_edit_password"));
    }


    /**
     * Each keypad button appends its label, and the check runs only when the length reaches
     * exactly 4. For example, pressing 1, 2, 3, 4 compares "1234" on the fourth press. A wrong PIN
     * vibrates for 250 ms, shakes the header and clears the field, so keypad input starts again
     * from zero.
     */
    public void appenedButtonClick(View view) {
        passwordEdit.append(((Button) view).getText());
        if (passwordEdit.length() == 4) {
            if (passwordEdit.getText().toString().equals(PasswordHasher.decode(cursor.getString(cursor.getColumnIndex("password"))))) {
                Intent intent = new Intent(this, MainActivity.class);
                // The plain PIN goes to MainActivity as the "password" extra.
                intent.putExtra("password", passwordEdit.getText().toString());
                startActivity(intent);
                finish();
            } else {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(250);
                Animation animation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake_animation);
                findViewById(R.id.login_header_view).startAnimation(animation);
                passwordEdit.setText("");
            }
        }
    }

    public void backspaceButtonClick(View view) {
        if (passwordEdit.length() != 0) {
            // Removes the last character. An empty field is skipped, so substring is never asked
            // for an end of -1.
            passwordEdit.setText(passwordEdit.getText().toString().substring(0, passwordEdit.length() - 1));
        }
    }

    @Override
    public void onFingerprintResult(FingerprintResult result) {
        if (result == FingerprintResult.FINGERPRINT_STATUS_SUCCESS) {
            Intent intent = new Intent(this, MainActivity.class);
            // On success, the stored password is decoded and passed under the same "password"
            // extra the keypad path uses. Any other result is ignored, and the activity stays
            // open.
            intent.putExtra("password", PasswordHasher.decode(cursor.getString(cursor.getColumnIndex("password"))));
            startActivity(intent);
            finish();
        }
    }
}
