/*
 * Builds the settings screen on top of a single profile row (_id 1) in the app's SQLite database.
 * It reads that row's password, fingerprint and notification columns once to set the initial
 * button labels and switch states, then attaches listeners that write each change straight back to
 * the row. The writable connection is opened in onViewCreated and its helper closed in
 * onDestroyView, and the listeners that query or update go through that connection. Flags are
 * stored as the texts "true" and "false", and an unset password or secret as the text "null"
 * rather than SQL NULL. Other listeners copy the database file to or from the public Downloads
 * folder, or pass theme and language choices to ProfileUtils.
 */
package com.pridazo.newdiary.notes;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.pridazo.newdiary.MainActivity;
import com.pridazo.newdiary.R;
import com.pridazo.newdiary.utils.DiaryDbHelper;
import com.pridazo.newdiary.utils.PasswordHasher;
import com.pridazo.newdiary.utils.ProfileUtils;
import com.pridazo.newdiary.utils.fingerprint.FingerprintAvailability;
import com.pridazo.newdiary.utils.receivers.DeviceBootReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Settings screen: password, fingerprints, notifications, database backup, theme and language.
 */
public class SettingsFragment extends Fragment {

    /**
     * Kept in a field so the action's click listener can dismiss this same snackbar; each
     * showSnackbar call replaces it, so only the latest one is reachable.
     */
    private Snackbar snackbar;
    /**
     * Owns the connection; closing it, in onDestroyView or before an import, ends the connection
     * held by the field below.
     */
    private DiaryDbHelper databaseHelper;
    /**
     * Opened writable once per view; every read and update of the profile row in this fragment
     * goes through it.
     */
    private SQLiteDatabase database;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The false argument keeps the layout unattached; the fragment's container attaches the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here rather than in onCreate so the connection's lifetime matches the view,
        // paired with the close in onDestroyView.
        databaseHelper = new DiaryDbHelper(getContext());
        database = databaseHelper.getWritableDatabase();
        // setupSettings calls getView(), so it must run after the view exists, which is why it
        // runs here and not in onCreateView.
        setupSettings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the helper ends this view's connection; a new one is opened if the view is
        // created again.
        databaseHelper.close();
    }

    /** shows an orange snackbar with a message and a button that dismisses it */
    private void showSnackbar(final View view, final int message, final int button) {
        // Message and button are string resource ids, not text; the action text colour is parsed
        // from a hex string.
        snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG).setActionTextColor(Color.parseColor("#FF9800"));
        // The action only dismisses the snackbar, so its button is an acknowledgement with no
        // other effect.
        snackbar.setAction(button, new View.OnClickListener() {
            @Override
            public void onClick(View view) { snackbar.dismiss(); }
        });
        snackbar.show();
    }

    /** binds settings views to the profile row and sets up their listeners */
    private void setupSettings() {
        // The views are looked up once; the anonymous listeners below capture these final
        // references.
        final Button passwordConstructor = (Button) getView().findViewById(R.id.settings_password);
        final SwitchCompat fingerprintsConstructor = (SwitchCompat) getView().findViewById(R.id.settings_fingerprints);
        final SwitchCompat notificationsConstructor = (SwitchCompat) getView().findViewById(R.id.settings_notifications);
        final Button notificationsTimeConstructor = (Button) getView().findViewById(R.id.settings_notifications_time);
        final Button databaseExportConstructor = (Button) getView().findViewById(R.id.settings_database_export);
        final Button databaseImportConstructor = (Button) getView().findViewById(R.id.settings_database_import);
        final Button themeConstructor = (Button) getView().findViewById(R.id.settings_interface_theme);
        final Button languageConstructor = (Button) getView().findViewById(R.id.settings_interface_language);
        final Button versionConstructor = (Button) getView().findViewById(R.id.settings_version);

        // Only row _id 1 is read; this cursor stays open until the last line of this method.
        Cursor cursor = database.query("profile",
                new String[]{"_id",
                        "password",
                        "secret",
                        "fingerprints",
                        "notifications",
                        "hours",
                        "minutes"},
                        "_id" + " = 1", null, null, null, null);
        // Precondition: the profile row with _id 1 exists, because the reads below take the
        // cursor's first row as that row.
        cursor.moveToFirst();


        // An unset password is the literal text "null", so the comparison is on text; any other
        // value means an encoded password is stored and the button offers to change it.
        if (cursor.getString(cursor.getColumnIndex("password")).equals("null")) {

            passwordConstructor.setText(R.string.settings_security_set);
        } else { passwordConstructor.setText(R.string.settings_security_change); }

        // Only the exact text "true" turns the switch on; "false" or any other stored value leaves
        // it off.
        if (cursor.getString(cursor.getColumnIndex("fingerprints")).equals("true")) {

            // These initial setChecked calls run before the listeners are attached further down,
            // so loading the screen writes nothing and schedules nothing.
            fingerprintsConstructor.setChecked(true);
        } else { fingerprintsConstructor.setChecked(false); }

        if (cursor.getString(cursor.getColumnIndex("notifications")).equals("true")) {

            notificationsConstructor.setChecked(true);
        } else { notificationsConstructor.setChecked(false); }

        /** password setting dialog */
        passwordConstructor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A fresh dialog view is inflated on every click, so the fields start empty each
                // time and earlier input is not kept.
                final View builderView = View.inflate(getContext(), R.layout.dialog_password_create, null);
                final AppCompatEditText createEdit = (AppCompatEditText) builderView.findViewById(R.id.dialog_edit_create);
                final AppCompatEditText confirmEdit = (AppCompatEditText) builderView.findViewById(R.id.dialog_edit_confirm);
                final AppCompatEditText restoreEdit = (AppCompatEditText) builderView.findViewById(R.id.dialog_edit_restore);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                /** here we inflating custom dialog layout,
                 * and after positive callback we must check a lot of password setting situations */
                builder.setView(builderView).setCancelable(true);
                // The checks below run in order: the all-blank reset is tested first, so leaving
                // every field blank clears the password instead of being reported as missing
                // input.
                builder.setPositiveButton(R.string.settings_alert_password_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        /** all three fields are empty - clear password installation */
                        if (createEdit.getText().toString().isEmpty() && confirmEdit.getText().toString().isEmpty() && restoreEdit.getText().toString().trim().isEmpty()) {
                            // Reset path: both password and restore secret go back to "null", so
                            // no secret is left without a password; a restore field of only spaces
                            // trims to empty and also lands here.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("password", "null");
                            contentValues.put("secret", "null");
                            database.update("profile", contentValues, "_id" + " = 1", null);
                            passwordConstructor.setText(R.string.settings_security_set);
                            // The switch listener refuses fingerprints while the password is
                            // "null", so the setting is turned off in the row and on the switch;
                            // setChecked also fires that listener, and the snackbar shown next
                            // replaces whatever it showed.
                            if (fingerprintsConstructor.isChecked()) {
                                saveFingerprintsSetting(false);
                                fingerprintsConstructor.setChecked(false);
                            } // still disable usage of fingerprints
                            showSnackbar(view, R.string.settings_snack_password_reset, R.string.settings_snack_password_button);
                        } // one of the password inputs is empty
                        else if (createEdit.getText().toString().isEmpty() || confirmEdit.getText().toString().isEmpty()) {
                            // Reached when the fields are not all blank but create or confirm is
                            // empty, e.g. only a restore phrase was typed.
                            showSnackbar(view, R.string.settings_snack_password_empty, R.string.settings_snack_password_button); } // password input != confirmation
                        else if (!createEdit.getText().toString().equals(confirmEdit.getText().toString())) {
                            // Both fields are filled but differ, e.g. "1234" and "1243"; the
                            // comparison is exact, case-sensitive and untrimmed.
                            showSnackbar(view, R.string.settings_snack_password_different, R.string.settings_snack_password_button); } // password length is not 4
                        else if (createEdit.length() != 4 || confirmEdit.length() != 4) {
                            // Equal but not exactly four characters, e.g. "123"/"123" or
                            // "12345"/"12345"; this code checks only the character count, not that
                            // they are digits.
                            showSnackbar(view, R.string.settings_snack_password_short, R.string.settings_snack_password_button); }
                        else {
                            /** all good, put the password and the optional restore phrase into database */
                            ContentValues contentValues = new ContentValues();
                            // Only the encoded form is stored: "1234" passes through
                            // PasswordHasher.encode before the update.
                            contentValues.put("password", PasswordHasher.encode(createEdit.getText().toString()));
                            // The restore phrase is trimmed before encoding, so "  cat " and "cat"
                            // store the same value; a blank phrase stores "null" and replaces any
                            // earlier secret.
                            contentValues.put("secret", !restoreEdit.getText().toString().trim().isEmpty() ? PasswordHasher.encode(restoreEdit.getText().toString().trim()) : "null");
                            database.update("profile", contentValues, "_id" + " = 1", null);
                            // The label switches to the change text because the row now holds a
                            // password.
                            passwordConstructor.setText(R.string.settings_security_change);
                            showSnackbar(view, R.string.settings_snack_password_change, R.string.settings_snack_password_button);
                        }
                    }
                });
                // A null listener: the negative button just closes the dialog without touching the
                // database.
                builder.setNegativeButton(R.string.settings_alert_password_negative, null);
                builder.create().show();
            }
        });

        // Attached after the initial setChecked, so it reacts only to later changes, including the
        // setChecked(false) calls made by this listener and by the password dialog.
        fingerprintsConstructor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
                // The password is read fresh on every toggle because the password dialog may have
                // changed it since setupSettings ran.
                Cursor cursor = database.query("profile",
                        new String[]{"_id",
                                "password",
                                "fingerprints"},
                                "_id" + " = 1", null, null, null, null);
                cursor.moveToFirst();

                // Fingerprints can be enabled or disabled in the row only while a password is
                // stored; otherwise the switch is forced back off.
                if (!cursor.getString(cursor.getColumnIndex("password")).equals("null")) {
                    if (checked) { // fingerprint sensor checks
                        // Turning on depends on the device state: only READY saves "true", and
                        // each other listed case reverts the switch and shows why.
                        switch (FingerprintAvailability.getAvailability(getContext())) {
                            case NOT_SUPPORTED: // device sensor availability
                                showSnackbar(getView(), R.string.settings_fingerprint_sensor_not_supported, R.string.settings_fingerprint_snack_button);
                                // setChecked(false) fires this listener again with checked false,
                                // and since a password exists, that second pass saves "false" to
                                // the row.
                                fingerprintsConstructor.setChecked(false);
                                break;
                            case NOT_BLOCKED:
                                showSnackbar(getView(), R.string.settings_fingerprint_sensor_not_blocked, R.string.settings_fingerprint_snack_button);
                                fingerprintsConstructor.setChecked(false);
                                break;
                            case NO_FINGERPRINTS: // at least one fingerprint should be in device
                                showSnackbar(getView(), R.string.settings_fingerprint_sensor_no_fingerprints, R.string.settings_fingerprint_snack_button);
                                fingerprintsConstructor.setChecked(false);
                                break;
                            case READY:
                                saveFingerprintsSetting(checked); // active fingerprint usage
                                break;
                            default:
                                // Any other availability value leaves the switch on without
                                // writing, so the stored setting stays as it was.
                                break;
                        }
                    }
                    else { saveFingerprintsSetting(checked); } // disabled fingerprint usage
                } // when password is "null" show snackbar - need to enter password before
                else {
                    // Without a stored password, the fingerprints column is not written on this
                    // path.
                    showSnackbar(getView(), R.string.settings_fingerprint_password_not_installed, R.string.settings_fingerprint_snack_button);
                    fingerprintsConstructor.setChecked(false);
                } cursor.close();
            }
        });


        notificationsConstructor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // save the setting, then schedule or cancel notifications
                ContentValues contentValues = new ContentValues();
                // Stored as "true" or "false" through String.valueOf, the same text the screen
                // compares against on load.
                contentValues.put("notifications", String.valueOf(isChecked));
                database.update("profile", contentValues, "_id" + " = 1", null);
                // The value just written is read back, and that stored text decides whether
                // notifications are scheduled or cancelled.
                Cursor cursor = database.query("profile",
                        new String[]{"_id", "notifications",
                                "hours", "minutes"},
                        "_id" + " = 1", null, null, null, null);
                cursor.moveToFirst();

                // Any stored value other than "true" cancels notifications.
                if (cursor.getString(cursor.getColumnIndex("notifications")).equals("true"))
                    DeviceBootReceiver.scheduleNotifications(getContext(), false);
                else DeviceBootReceiver.cancelNotifications(getContext());

                cursor.close();
            }
        });

        notificationsTimeConstructor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last saved time is read so the picker opens on it instead of on the current
                // clock time.
                Cursor cursor = database.query("profile",
                        new String[]{"_id", "password",
                            "secret", "notifications",
                            "hours", "minutes"},
                        "_id" + " = 1", null, null, null, null);
                cursor.moveToFirst();
                // Read as ints: stored 21 and 30 open the picker at 21:30.
                int hours = cursor.getInt(cursor.getColumnIndex("hours"));
                int minutes = cursor.getInt(cursor.getColumnIndex("minutes"));

                // The final true selects the 24-hour view; hourOfDay arrives as 0 to 23 either
                // way, e.g. 9 PM arrives as 21.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        /** save the new time and reschedule notifications to apply it */
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("hours", hourOfDay);
                        contentValues.put("minutes", minute);
                        database.update("profile", contentValues, "_id" + " = 1", null);

                        // Runs after the update and whether or not the notifications switch is on,
                        // since the stored flag is not checked here.
                        DeviceBootReceiver.scheduleNotifications(getContext(), false);
                    }
                }, hours, minutes, true);

                // Closing the cursor right after show is fine because the time listener uses only
                // its own arguments.
                timePickerDialog.show(); cursor.close();
            }
        });

        /** copies the app database into the public downloads directory */
        databaseExportConstructor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The copy starts only from the positive button; cancelling or the negative button
                // leaves the files untouched.
                builder.setTitle(R.string.settings_alert_export_title).setMessage(R.string.settings_alert_export_message).setCancelable(true);
                builder.setPositiveButton(R.string.settings_alert_export_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Any exception, e.g. a file that cannot be opened, is printed and
                        // swallowed, so a failed export shows no snackbar.
                        try {
                            // The backup always uses the fixed name unidiary.db in the shared
                            // Downloads directory.
                            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            // mkdir creates only the last path element and its result is not
                            // checked; canWrite below decides whether to go on.
                            if (!sd.exists()) { sd.mkdir(); }

                            // If the folder is not writable, nothing is copied and no message is
                            // shown.
                            if (sd.canWrite()) {
                                // getDatabasePath resolves the app's private file of this name,
                                // the same file that import overwrites.
                                File currentDB = getContext().getDatabasePath("unidiary.db");
                                // An existing backup of this name is overwritten, because
                                // FileOutputStream truncates the file it opens.
                                File backupDB = new File(sd, "unidiary.db"); // name in downloads
                                if (currentDB.exists()) {
                                    FileChannel src = new FileInputStream(currentDB).getChannel();
                                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                                    try {
                                        // Requests src.size() bytes from the fresh source, written
                                        // from offset 0 of the destination, so the backup starts
                                        // at the first byte of the database file.
                                        dst.transferFrom(src, 0, src.size());
                                    } finally {
                                        // Closing in finally releases both file handles even if
                                        // the transfer throws.
                                        src.close();
                                        dst.close();
                                    }
                                    // Shown only after both channels are closed; if the database
                                    // file is missing, nothing is copied and nothing is shown.
                                    showSnackbar(view, R.string.settings_snack_database_export, R.string.settings_snack_database_button);
                                }
                            }
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
                builder.setNegativeButton(R.string.settings_alert_export_negative, null);
                builder.create().show();
            }
        });

        /** replaces the app database with the copy from downloads and restarts MainActivity */
        databaseImportConstructor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // A confirmation comes first because the positive button overwrites the live
                // database.
                builder.setTitle(R.string.settings_alert_import_title).setMessage(R.string.settings_alert_import_message).setCancelable(true);
                builder.setPositiveButton(R.string.settings_alert_import_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // Unlike export, the folder is not created here; a missing folder
                            // fails canRead, and then nothing happens and no message is shown.
                            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                            if (sd.canRead()) {
                                File currentDB = getContext().getDatabasePath("unidiary.db");
                                // The backup must carry the same fixed name that export writes.
                                File backupDB = new File(sd, "unidiary.db");

                                if (backupDB.exists()) {
                                    // The source is opened before the connection is closed, so if
                                    // it cannot be opened the exception is thrown before this
                                    // screen's database is touched.
                                    FileChannel src = new FileInputStream(backupDB).getChannel();
                                    // this screen's connection is closed before its file is replaced
                                    databaseHelper.close();
                                    // Opening the output truncates the live database file, so its
                                    // old contents are gone from here even if the transfer later
                                    // fails.
                                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                                    try {
                                        dst.transferFrom(src, 0, src.size());
                                    } finally {
                                        src.close();
                                        dst.close();
                                    }

                                    // The activity is restarted so the app's screens reopen the
                                    // replaced file; the new MainActivity is started before this
                                    // one finishes.
                                    Intent mStartActivity = new Intent(getActivity(), MainActivity.class);
                                    getActivity().startActivity(mStartActivity);
                                    getActivity().finish();
                                }
                                else { showSnackbar(view, R.string.settings_snack_database_exist, R.string.settings_snack_database_button); }
                            }
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
                builder.setNegativeButton(R.string.settings_alert_import_negative, null);
                builder.create().show();
            }
        });

        themeConstructor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The array order is the theme numbering: the colour at position n is saved as
                // theme n for n from 0 to 19, so reordering it changes which theme each colour
                // saves.
                final int[] colors = new int[]{
                        getResources().getColor(R.color.primary), getResources().getColor(R.color.pink_primary),
                        getResources().getColor(R.color.purple_primary), getResources().getColor(R.color.deep_purple_primary),
                        getResources().getColor(R.color.indigo_primary), getResources().getColor(R.color.blue_primary),
                        getResources().getColor(R.color.light_blue_primary), getResources().getColor(R.color.cyan_primary),
                        getResources().getColor(R.color.teal_primary), getResources().getColor(R.color.green_primary),
                        getResources().getColor(R.color.light_green_primary), getResources().getColor(R.color.lime_primary),
                        getResources().getColor(R.color.yellow_primary), getResources().getColor(R.color.amber_primary),
                        getResources().getColor(R.color.orange_primary), getResources().getColor(R.color.deep_orange_primary),
                        getResources().getColor(R.color.brown_primary), getResources().getColor(R.color.grey_primary),
                        getResources().getColor(R.color.blue_grey_primary), getResources().getColor(R.color.black_primary)};

                com.fourmob.colorpicker.a cpd = new com.fourmob.colorpicker.a();
                cpd.a(R.string.settings_alert_picker_title, colors, ProfileUtils.getThemeColor(getContext()), 4, 2);
                cpd.a(new com.fourmob.colorpicker.b.a() {
                    // The picked value is matched against the array in order and its index saved,
                    // e.g. blue_primary at position 5 saves theme 5; if two entries share a value
                    // the lower index wins, and a value not in the array saves nothing.
                    @Override
                    public void a(int color) {
                        // the theme index is the position of the picked color
                        if (color == colors[0]) { ProfileUtils.saveTheme(getActivity(), 0); }
                        else if (color == colors[1]) { ProfileUtils.saveTheme(getActivity(), 1); }
                        else if (color == colors[2]) { ProfileUtils.saveTheme(getActivity(), 2); }
                        else if (color == colors[3]) { ProfileUtils.saveTheme(getActivity(), 3); }
                        else if (color == colors[4]) { ProfileUtils.saveTheme(getActivity(), 4); }
                        else if (color == colors[5]) { ProfileUtils.saveTheme(getActivity(), 5); }
                        else if (color == colors[6]) { ProfileUtils.saveTheme(getActivity(), 6); }
                        else if (color == colors[7]) { ProfileUtils.saveTheme(getActivity(), 7); }
                        else if (color == colors[8]) { ProfileUtils.saveTheme(getActivity(), 8); }
                        else if (color == colors[9]) { ProfileUtils.saveTheme(getActivity(), 9); }
                        else if (color == colors[10]) { ProfileUtils.saveTheme(getActivity(), 10); }
                        else if (color == colors[11]) { ProfileUtils.saveTheme(getActivity(), 11); }
                        else if (color == colors[12]) { ProfileUtils.saveTheme(getActivity(), 12); }
                        else if (color == colors[13]) { ProfileUtils.saveTheme(getActivity(), 13); }
                        else if (color == colors[14]) { ProfileUtils.saveTheme(getActivity(), 14); }
                        else if (color == colors[15]) { ProfileUtils.saveTheme(getActivity(), 15); }
                        else if (color == colors[16]) { ProfileUtils.saveTheme(getActivity(), 16); }
                        else if (color == colors[17]) { ProfileUtils.saveTheme(getActivity(), 17); }
                        else if (color == colors[18]) { ProfileUtils.saveTheme(getActivity(), 18); }
                        else if (color == colors[19]) { ProfileUtils.saveTheme(getActivity(), 19); }
                    }
                });

                cpd.a(getActivity().getSupportFragmentManager(), "colorpicker");
            }
        });

        languageConstructor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The display names are fixed texts, not resources, so they look the same in every
                // locale; only their positions matter below.
                final String[] languages = {"English language", "Русский язык"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.settings_alert_language_title).setCancelable(true);

                builder.setItems(languages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row: position 0 saves "en" and position 1 saves
                        // "ru"; since the two names differ, comparing the strings gives the same
                        // result as comparing positions.
                        if (languages[which].equals(languages[0])) {
                            ProfileUtils.saveLanguage(getActivity(), "en");
                        } else if (languages[which].equals(languages[1])) {
                            ProfileUtils.saveLanguage(getActivity(), "ru");
                        }
                    }
                });
                // The dialog has no buttons; tapping an item closes it, and cancelling saves
                // nothing.
                builder.create().show();
            }
        });


        // long click on the version shows the easter egg dialog
        versionConstructor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Inflated on every long press and shown with a single positive button that only
                // closes it.
                final View builderView = View.inflate(getContext(), R.layout.dialog_settings_easter, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(builderView).setCancelable(true);
                builder.setPositiveButton(R.string.settings_alert_egg_positive, null);
                builder.create().show();

                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });

        // Closes the cursor opened at the start; the listeners that query open and close their own
        // cursors.
        cursor.close();
    }

    /**
     * Writes only the fingerprints column of row _id 1, as "true" or "false"; it does not touch
     * the switch, so callers update it themselves.
     */
    private void saveFingerprintsSetting(boolean checked) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("fingerprints", String.valueOf(checked));
        database.update("profile", contentValues, "_id" + " = 1", null);
    }
}
