/*
 * Robolectric tests of the settings screen's security options: setting, changing and resetting the
 * PIN with its secret phrase, and the fingerprint switch with the checks that guard it. The
 * password helper fills the three fields of the password dialog and confirms, and values are then
 * read from the profile row, stored values decoded with PasswordHasher and cleared ones read back
 * as the text "null". TestApp.sensor sets the fingerprint hardware, screen lock and enrolled
 * fingerprint as the device would report them, and refused checks that a refused switch stays off.
 */
package com.pridazo.newdiary;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import com.pridazo.newdiary.utils.PasswordHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsSecurityTest {
    private final MainActivity activity = TestApp.start();
    private final View settings = TestApp.navigate(activity, R.id.menu_settings).getView();
    /**
     * Looked up once per test instance, so the same switch is clicked and checked throughout a
     * test.
     */
    private final SwitchCompat fingerprints = (SwitchCompat) settings.findViewById(R.id.settings_fingerprints);

    /** Job 12: set a PIN with and without a secret phrase, change it, reset it with empty fields. */
    @Test
    public void passwordSetChangeReset() {
        // The secret phrase is stored without its surrounding spaces.
        password("1234", "1234", " phrase ");
        assertEquals("1234", PasswordHasher.decode(TestApp.get("password")));
        assertEquals("phrase", PasswordHasher.decode(TestApp.get("secret")));
        password("5678", "5678", "");
        assertEquals("5678", PasswordHasher.decode(TestApp.get("password")));
        // An empty phrase clears the secret, which is then read back as the text "null".
        assertEquals("null", TestApp.get("secret"));
        TestApp.sensor(true, true, true);
        // Fingerprints are turned on first, so the reset below can be seen turning them off.
        fingerprints.performClick();
        assertEquals("true", TestApp.get("fingerprints"));
        // Three empty fields reset the PIN, clear the secret and switch fingerprints off.
        password("", "", "");
        assertEquals("null", TestApp.get("password"));
        assertEquals("null", TestApp.get("secret"));
        assertEquals("false", TestApp.get("fingerprints"));
        assertFalse(fingerprints.isChecked());
    }

    /** Job 12: an empty field, two different entries and a PIN not 4 digits long are refused with their snackbars. */
    @Test
    public void passwordErrors() {
        // An empty confirmation field is refused as empty.
        password("1234", "", "");
        assertTrue(TestApp.shows(activity, R.string.settings_snack_password_empty));
        password("1234", "1235", "");
        assertTrue(TestApp.shows(activity, R.string.settings_snack_password_different));
        // Three digits are refused as too short; after all three refusals no PIN is stored.
        password("123", "123", "");
        assertTrue(TestApp.shows(activity, R.string.settings_snack_password_short));
        assertEquals("null", TestApp.get("password"));
    }

    /** Job 13: with a password and a ready sensor the switch stores "true", switched off "false". */
    @Test
    public void fingerprintsOnAndOff() {
        password("1234", "1234", "");
        // With a PIN set and hardware present, a secure lock and one enrolled fingerprint, the
        // switch is allowed on.
        TestApp.sensor(true, true, true);
        fingerprints.performClick();
        assertTrue(fingerprints.isChecked());
        assertEquals("true", TestApp.get("fingerprints"));
        fingerprints.performClick();
        assertEquals("false", TestApp.get("fingerprints"));
    }

    /** Job 13: no password, no sensor, an unlocked screen and no enrolled fingerprint each refuse with their snackbar. */
    @Test
    public void fingerprintsRefused() {
        TestApp.sensor(true, true, true);
        // Everything on the device is ready, yet with no PIN set the switch is refused for that
        // reason first.
        refused(R.string.settings_fingerprint_password_not_installed);
        password("1234", "1234", "");
        // From here on each call leaves exactly one sensor condition false, so each one is matched
        // to its own snackbar.
        TestApp.sensor(false, true, true);
        refused(R.string.settings_fingerprint_sensor_not_supported);
        TestApp.sensor(true, false, true);
        refused(R.string.settings_fingerprint_sensor_not_blocked);
        TestApp.sensor(true, true, false);
        refused(R.string.settings_fingerprint_sensor_no_fingerprints);
    }

    private void refused(int message) {
        fingerprints.performClick();
        // The snackbar is found by its exact text anywhere in the window.
        assertTrue(TestApp.shows(activity, message));
        assertFalse(fingerprints.isChecked());
        assertEquals("false", TestApp.get("fingerprints"));
    }

    private void password(String create, String confirm, String restore) {
        // Opens the password dialog from its settings row; the latest dialog on screen is taken to
        // be that one.
        settings.findViewById(R.id.settings_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_create)).setText(create);
        ((EditText) dialog.findViewById(R.id.dialog_edit_confirm)).setText(confirm);
        ((EditText) dialog.findViewById(R.id.dialog_edit_restore)).setText(restore);
        TestApp.tap(DialogInterface.BUTTON_POSITIVE);
    }
}
