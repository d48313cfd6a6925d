/*
 * Robolectric tests of the settings screen's data features: the daily reminder alarm and the
 * export and import of the database file. JUnit makes a new instance for each test, so the field
 * initialisers start MainActivity, open settings through the drawer and take the alarm manager's
 * shadow again every time. Expected alarm times come from next(), which rebuilds the same calendar
 * arithmetic, and confirm() taps a settings row and then the positive button of the dialog it
 * opens.
 */
package com.pridazo.newdiary;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.pridazo.newdiary.utils.DiaryDbHelper;
import com.pridazo.newdiary.utils.receivers.DeviceBootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MainActivity activity = TestApp.start();
    private final View settings = TestApp.navigate(activity, R.id.menu_settings).getView();
    /**
     * The shadow records each alarm that is set or cancelled, so the tests can count them and read
     * their trigger times and intents.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /** Job 14: the reminder switch and time picker set the daily alarm, which posts the notification and sets the next one. */
    @Test
    public void dailyReminder() {
        settings.findViewById(R.id.settings_notifications).performClick();
        assertEquals("true", TestApp.get("notifications"));
        // Turning reminders on with the stored default time schedules a single alarm for the next
        // noon.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(next(12, 0, false), alarms.peekNextScheduledAlarm().triggerAtTime);
        settings.findViewById(R.id.settings_notifications_time).performClick();
        // One hour past the current hour keeps the time ahead of now; at 14:10 this gives 15, so
        // 15:30 today, and at 23:xx it wraps to 0, which next() moves to tomorrow.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the time-set callback run before the profile row and the alarms are read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(hour + ":30", TestApp.get("hours") + ":" + TestApp.get("minutes"));
        // Still one alarm: the new time replaces the earlier one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(next(hour, 30, false), alarms.peekNextScheduledAlarm().triggerAtTime);
        // Delivers the alarm's saved intent to DeviceBootReceiver, as the alarm going off would.
        new DeviceBootReceiver().onReceive(context, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(context.getString(R.string.notification_reminder_title),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Going off posts the reminder and sets the next alarm for the same time one day later,
        // hence nextDay true.
        assertEquals(next(hour, 30, true), alarms.peekNextScheduledAlarm().triggerAtTime);
        settings.findViewById(R.id.settings_notifications).performClick();
        assertEquals("false", TestApp.get("notifications"));
        // Turning reminders off stores "false" and cancels the alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** Job 14: after a boot the alarm comes back only while reminders are on. */
    @Test
    public void bootRestoresReminder() {
        new DeviceBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Reminders are off by default, so a boot schedules nothing.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        TestApp.put("notifications", "true");
        new DeviceBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With reminders on, a boot schedules the stored time again, noon by default.
        assertEquals(next(12, 0, false), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    /** Job 15: export copies the database to Downloads, import brings it back and restarts MainActivity. */
    @Test
    public void exportImport() {
        confirm(R.id.settings_database_export);
        assertTrue(TestApp.shows(activity, R.string.settings_snack_database_export));
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "unidiary.db");
        // Equal lengths show the whole database file was copied to Downloads.
        assertEquals(context.getDatabasePath("unidiary.db").length(), backup.length());
        // The hour change and the extra note come after the export, so a successful import must
        // undo both.
        TestApp.put("hours", "9");
        ContentValues note = new ContentValues();
        note.put("title", "t");
        note.put("message", "m");
        new DiaryDbHelper(context).getWritableDatabase().insert("notes", null, note);
        confirm(R.id.settings_database_import);
        // Back to the exported values: the default hour and the one note from before the test.
        assertEquals("12", TestApp.get("hours"));
        assertEquals(1, TestApp.rows());
        // Import restarts MainActivity and finishes the current instance.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Job 15: import without a copy in Downloads shows its snackbar and keeps the app open. */
    @Test
    public void importWithoutBackup() {
        // No export has run in this test, so there is no copy in Downloads to import.
        confirm(R.id.settings_database_import);
        assertTrue(TestApp.shows(activity, R.string.settings_snack_database_exist));
        assertFalse(activity.isFinishing());
    }

    /**
     * Example: at 13:00, next(12, 0, false) sets 12:00 today, which is already past, so one day is
     * added; because the test is "<=", a time exactly equal to now also rolls over.
     */
    private long next(int hours, int minutes, boolean nextDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (nextDay || calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    private void confirm(int button) {
        // Opens the row's confirmation dialog; tap then presses its positive button and runs the
        // click.
        settings.findViewById(button).performClick();
        TestApp.tap(DialogInterface.BUTTON_POSITIVE);
    }
}
