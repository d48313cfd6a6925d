/*
 * Exercises the lock flow under Robolectric: MainActivity sends the user to LoginActivity when a
 * password is stored, and LoginActivity unlocks by keypad PIN, by secret phrase or by fingerprint.
 * Each test starts with the encoded PIN "1234" stored by setUp and drives real activities through
 * their views, dialogs and shadows. An unlock is confirmed by the intent that starts MainActivity
 * with the plain PIN as its "password" extra. A key-store security provider is added before each
 * test and removed by name after it.
 */
package com.pridazo.newdiary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridazo.newdiary.activities.LoginActivity;
import com.pridazo.newdiary.utils.PasswordHasher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.Security;

import devicekeystore.AndroidKeyStoreProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Security.addProvider(new AndroidKeyStoreProvider());
        // Stored in PasswordHasher's encoded form, so every test here begins locked with PIN 1234.
        TestApp.put("password", PasswordHasher.encode("1234"));
    }

    @After
    public void tearDown() {
        // Removing it by name keeps the provider from staying registered for later tests in the
        // same JVM.
        Security.removeProvider("AndroidKeyStore");
    }

    /** Job 1: no password opens the notes, a password sends to LoginActivity unless the right PIN comes along. */
    @Test
    public void lockOnStart() {
        MainActivity locked = TestApp.start();
        // While locked, MainActivity finishes at once and the next activity started is
        // LoginActivity.
        assertTrue(locked.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
        // The plain PIN as a "password" extra is accepted, and this is the same extra a successful
        // login passes on.
        Intent withPin = new Intent(app, MainActivity.class).putExtra("password", "1234");
        assertFalse(Robolectric.buildActivity(MainActivity.class, withPin).setup().get().isFinishing());
        // With the text "null" stored as the password, MainActivity stays open and shows the notes
        // list.
        TestApp.put("password", "null");
        MainActivity open = TestApp.start();
        assertFalse(open.isFinishing());
        assertNotNull(open.findViewById(R.id.notes_recycler_view));
    }

    /** Job 2: keypad PIN entry, wrong PIN vibrates and clears, backspace, right PIN opens MainActivity. */
    @Test
    public void pinLogin() {
        LoginActivity activity = login();
        TextView field = (TextView) activity.findViewById(R.id.login_edit_password);
        // Wrong PIN 1243: once the four keys are in, the field is cleared, the vibrator has run
        // for 250 ms and the header has an animation.
        type(activity, "1243");
        assertEquals("", field.getText().toString());
        assertEquals(250, vibrated());
        assertNotNull(activity.findViewById(R.id.login_header_view).getAnimation());
        // '<' is the backspace key's label, so "12<" leaves "1" and nothing is started.
        type(activity, "12<");
        assertEquals("1", field.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The field still holds "1", so typing 234 completes 1234.
        type(activity, "234");
        assertMainWithPin(activity);
    }

    /** Job 3: restore by secret phrase, wrong phrase snackbar, right phrase clears the lock. */
    @Test
    public void passwordRestore() {
        // With no secret phrase stored the restore button is invisible; the second activity,
        // started after a phrase is stored, shows it.
        assertEquals(View.INVISIBLE, login().findViewById(R.id.login_button_restore).getVisibility());
        TestApp.put("secret", PasswordHasher.encode("phrase"));
        LoginActivity activity = login();
        View restore = activity.findViewById(R.id.login_button_restore);
        assertEquals(View.VISIBLE, restore.getVisibility());
        restoreWith(restore, "wrong");
        // A wrong phrase only shows a snackbar and starts nothing.
        assertTrue(TestApp.shows(activity, R.string.login_snack_secret_error));
        assertNull(shadowOf(activity).getNextStartedActivity());
        restoreWith(restore, "phrase");
        // The right phrase resets both password and secret to "null", then opens MainActivity and
        // finishes.
        assertEquals("null", TestApp.get("password"));
        assertEquals("null", TestApp.get("secret"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Job 4: fingerprint dialog, failed finger status and vibration, recognised finger opens MainActivity, Cancel or a dismissal stops. */
    @Test
    public void fingerprintLogin() {
        TestApp.put("fingerprints", "true");
        // The stored fingerprints flag "true" makes LoginActivity show the fingerprint dialog
        // under the tag "mFingerprintDialog" during setup.
        ShadowFingerprintManager sensor = TestApp.sensor(true, true, true);
        LoginActivity activity = login();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("mFingerprintDialog");
        assertTrue(dialog.getDialog().isShowing());
        // A failed finger puts the failure text in the dialog status and vibrates for 250 ms, the
        // same as a wrong PIN.
        sensor.authenticationFails();
        TextView status = (TextView) dialog.getDialog().findViewById(R.id.tv_dialog_fingerprint);
        assertEquals(activity.getString(R.string.login_fingerprint_status_failed), status.getText().toString());
        assertEquals(250, vibrated());
        // A recognised finger unlocks with the stored PIN as the extra, so the PIN reaches
        // MainActivity decoded.
        sensor.authenticationSucceeds();
        assertMainWithPin(activity);
        LoginActivity cancelled = login();
        // The shadow throws IllegalStateException when no scan is pending, so the throw shows that
        // Cancel stopped the scan.
        TestApp.tap(DialogInterface.BUTTON_NEGATIVE);
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
        LoginActivity dismissed = login();
        ((DialogFragment) dismissed.getSupportFragmentManager().findFragmentByTag("mFingerprintDialog")).dismiss();
        // The dismissal is processed on the main looper, so the looper is idled before the check.
        shadowOf(dismissed.getMainLooper()).idle();
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    }

    private LoginActivity login() {
        // setup runs the activity through create, start and resume, so the lock checks and the
        // fingerprint dialog are in place before the test looks.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private long vibrated() {
        // The shadow Vibrator reports the duration in milliseconds of the last vibrate call.
        return shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private static void assertMainWithPin(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1234", next.getStringExtra("password"));
        // isFinishing shows that the activity closed itself behind the new MainActivity.
        assertTrue(activity.isFinishing());
    }

    private static void type(Activity activity, String keys) {
        // One click per character, in order, so a digit string types a PIN and '<' presses
        // backspace.
        for (char key : keys.toCharArray()) TestApp.find(activity.getWindow().getDecorView(), String.valueOf(key)).performClick();
    }

    private static void restoreWith(View restore, String phrase) {
        restore.performClick();
        // The restore click opens an AlertDialog with an EditText; the phrase is entered before
        // the positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_restore)).setText(phrase);
        TestApp.tap(DialogInterface.BUTTON_POSITIVE);
    }
}
