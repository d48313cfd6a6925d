/*
 * Keeps a once-a-day reminder going with a single alarm that renews itself. Each reminder
 * broadcast posts the notification and then books the next day's alarm, while a boot broadcast
 * only books it again. scheduleNotifications reads profile row 1 on every call, so a change to the
 * stored hours, minutes or notifications flag takes effect at the next scheduling.
 * cancelNotifications removes the pending alarm by rebuilding the same PendingIntent.
 */
package com.pridazo.newdiary.utils.receivers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pridazo.newdiary.MainActivity;
import com.pridazo.newdiary.R;
import com.pridazo.newdiary.utils.DiaryDbHelper;

import java.util.Calendar;

/**
 * The daily reminder: one alarm at the profile's hours:minutes that fires this receiver, which
 * posts the reminder notification and sets the next day's alarm. After a boot it sets the alarm
 * again.
 */
public class DeviceBootReceiver extends BroadcastReceiver {

    private static final String ACTION_REMINDER = "com.pridazo.newdiary.action.REMINDER";
    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // false lets a time still ahead today fire today instead of being pushed to tomorrow.
            scheduleNotifications(context, false);
        } else if (ACTION_REMINDER.equals(intent.getAction())) {
            showNotification(context);
            // true always adds a day, so the alarm that just fired is not booked again for the
            // same minute.
            scheduleNotifications(context, true);
        }
    }

    /**
     * Sets the alarm when notifications are "true": today while the stored time is still ahead
     * and nextDay is false, else the next day.
     */
    public static void scheduleNotifications(Context context, boolean nextDay) {
        DiaryDbHelper dbHelper = new DiaryDbHelper(context);
        Cursor cursor = dbHelper.getReadableDatabase().query("profile",
                new String[]{"_id", "notifications", "hours", "minutes"},
                "_id = 1", null, null, null, null);
        // Assumes row 1 exists; with no row moveToFirst returns false and the following getString
        // throws.
        cursor.moveToFirst();
        // The flag is stored as text, and only the exact string "true" turns the reminder on.
        if (cursor.getString(cursor.getColumnIndex("notifications")).equals("true")) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, cursor.getInt(cursor.getColumnIndex("hours")));
            calendar.set(Calendar.MINUTE, cursor.getInt(cursor.getColumnIndex("minutes")));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Example: stored 12:00 and now 13:30 gives tomorrow 12:00; now 11:00 with nextDay
            // false keeps today 12:00; a time equal to now also moves a day.
            if (nextDay || calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // A one-shot set, not a repeating alarm, because each firing books the next one
            // itself; RTC_WAKEUP wakes the device at that wall-clock time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), reminderIntent(context));
        }
        cursor.close();
        dbHelper.close();
    }

    public static void cancelNotifications(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(reminderIntent(context));
    }

    private static PendingIntent reminderIntent(Context context) {
        Intent intent = new Intent(context, DeviceBootReceiver.class).setAction(ACTION_REMINDER);
        // The same component, action and request code 0 give a matching PendingIntent every time,
        // which lets cancelNotifications find the alarm and lets a new set replace the old alarm
        // instead of adding a second.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification needs a channel; creating one with an existing id
            // again does not add a second channel, so doing it on each reminder is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent openApp = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The fixed id 0 makes each reminder replace the previous one instead of stacking;
        // auto-cancel removes it once tapped, and the tap opens MainActivity.
        manager.notify(0, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_reminder)
                .setContentTitle(context.getString(R.string.notification_reminder_title))
                .setContentText(context.getString(R.string.notification_reminder_text))
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .build());
    }
}
