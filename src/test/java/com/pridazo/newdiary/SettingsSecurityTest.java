package com.pridazo.newdiary;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pridazo.newdiary.notes.SettingsFragment;
import com.pridazo.newdiary.utils.PasswordHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsSecurityTest {
    private final MainActivity activity = TestApp.start();
    private final View settings = TestApp.navigate(activity, R.id.menu_settings).getView();
    private final SwitchCompat fingerprints = (SwitchCompat) settings.findViewById(R.id.settings_fingerprints);

    /** Job 12: set a PIN with and without a secret phrase, change it, reset it with empty fields. */
    @Test
    public void passwordSetChangeReset() {
        password("1234", "1234", " phrase ");
        assertEquals("1234", PasswordHasher.decode(TestApp.get("password")));
        assertEquals("phrase", PasswordHasher.decode(TestApp.get("secret")));
        password("5678", "5678", "");
        assertEquals("5678", PasswordHasher.decode(TestApp.get("password")));
        assertEquals("null", TestApp.get("secret"));
        sensor(true, true, true);
        fingerprints.performClick();
        assertEquals("true", TestApp.get("fingerprints"));
        password("", "", "");
        assertEquals("null", TestApp.get("password"));
        assertEquals("null", TestApp.get("secret"));
        assertEquals("false", TestApp.get("fingerprints"));
        assertFalse(fingerprints.isChecked());
    }

    /** Job 12: an empty field, two different entries and a PIN not 4 digits long are refused with their snackbars. */
    @Test
    public void passwordErrors() {
        password("1234", "", "");
        assertTrue(snackbar(R.string.settings_snack_password_empty));
        password("1234", "1235", "");
        assertTrue(snackbar(R.string.settings_snack_password_different));
        password("123", "123", "");
        assertTrue(snackbar(R.string.settings_snack_password_short));
        assertEquals("null", TestApp.get("password"));
    }

    /** Job 13: with a password and a ready sensor the switch stores "true", switched off "false". */
    @Test
    public void fingerprintsOnAndOff() {
        password("1234", "1234", "");
        sensor(true, true, true);
        fingerprints.performClick();
        assertTrue(fingerprints.isChecked());
        assertEquals("true", TestApp.get("fingerprints"));
        fingerprints.performClick();
        assertEquals("false", TestApp.get("fingerprints"));
    }

    /** Job 13: no password, no sensor, an unlocked screen and no enrolled fingerprint each refuse with their snackbar. */
    @Test
    public void fingerprintsRefused() {
        sensor(true, true, true);
        refused(R.string.settings_fingerprint_password_not_installed);
        password("1234", "1234", "");
        sensor(false, true, true);
        refused(R.string.settings_fingerprint_sensor_not_supported);
        sensor(true, false, true);
        refused(R.string.settings_fingerprint_sensor_not_blocked);
        sensor(true, true, false);
        refused(R.string.settings_fingerprint_sensor_no_fingerprints);
    }

    private void refused(int message) {
        fingerprints.performClick();
        assertTrue(snackbar(message));
        assertFalse(fingerprints.isChecked());
        assertEquals("false", TestApp.get("fingerprints"));
    }

    private void password(String create, String confirm, String restore) {
        settings.findViewById(R.id.settings_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_create)).setText(create);
        ((EditText) dialog.findViewById(R.id.dialog_edit_confirm)).setText(confirm);
        ((EditText) dialog.findViewById(R.id.dialog_edit_restore)).setText(restore);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private void sensor(boolean hardware, boolean secure, boolean enrolled) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager manager = Shadow.extract(context.getSystemService(FingerprintManager.class));
        manager.setIsHardwareDetected(hardware);
        manager.setDefaultFingerprints(enrolled ? 1 : 0);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(secure);
    }

    private boolean snackbar(int message) {
        shadowOf(activity.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), activity.getString(message));
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
