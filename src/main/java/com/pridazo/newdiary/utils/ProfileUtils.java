/*
 * Reads and writes the single profile row (_id = 1) of the diary database and turns its stored
 * theme index and language code into the app's look. getThemeColor and applyThemeAndLocale both
 * read that row. The first maps theme 0–19 to a color value, and the second maps the same index to
 * a style and the language code to a locale. saveTheme and saveLanguage each write one column of
 * the row, then start a new MainActivity and finish the calling activity. Every method opens its
 * own helper, keeps it and its database in the shared static fields, and closes the helper before
 * returning.
 */
package com.pridazo.newdiary.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridazo.newdiary.MainActivity;
import com.pridazo.newdiary.R;

import java.util.Locale;

public class ProfileUtils {

    /**
     * Overwritten by each method on entry, so it only holds the helper of the most recent call; no
     * method relies on a value left by an earlier one.
     */
    private static DiaryDbHelper dbHelper;
    private static SQLiteDatabase database;

    /**
     * Checks current theme
     *
     * @param context context since we couldn't access resources from here
     * @return value of theme color
     */
    public static int getThemeColor(Context context) {
        // A writable handle is opened here although the method only reads.
        dbHelper = new DiaryDbHelper(context);
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query(
                "profile",
                new String[]{"_id", "password", "notifications", "hours",
                        "minutes", "theme"},
                "_id" + " = 1", null, null, null, null);
        // Moves to the one row matched by "_id = 1"; the theme column is read from that row.
        cursor.moveToFirst();
        int theme = cursor.getInt(cursor.getColumnIndex("theme"));
        cursor.close();
        dbHelper.close();
        // The cursor and helper are already closed here, because only the int read above is needed
        // for the lookup. Indices 0–19 each pick one color, and any other value falls back to the
        // same color as 0. For example, a stored 5 returns the blue primary color, and 42 returns
        // the default primary color.
        switch (theme) {
            case 0:
                return context.getResources().getColor(R.color.primary);
            case 1:
                return context.getResources().getColor(R.color.pink_primary);
            case 2:
                return context.getResources().getColor(R.color.purple_primary);
            case 3:
                return context.getResources().getColor(R.color.deep_purple_primary);
            case 4:
                return context.getResources().getColor(R.color.indigo_primary);
            case 5:
                return context.getResources().getColor(R.color.blue_primary);
            case 6:
                return context.getResources().getColor(R.color.light_blue_primary);
            case 7:
                return context.getResources().getColor(R.color.cyan_primary);
            case 8:
                return context.getResources().getColor(R.color.teal_primary);
            case 9:
                return context.getResources().getColor(R.color.green_primary);
            case 10:
                return context.getResources().getColor(R.color.light_green_primary);
            case 11:
                return context.getResources().getColor(R.color.lime_primary);
            case 12:
                return context.getResources().getColor(R.color.yellow_primary);
            case 13:
                return context.getResources().getColor(R.color.amber_primary);
            case 14:
                return context.getResources().getColor(R.color.orange_primary);
            case 15:
                return context.getResources().getColor(R.color.deep_orange_primary);
            case 16:
                return context.getResources().getColor(R.color.brown_primary);
            case 17:
                return context.getResources().getColor(R.color.grey_primary);
            case 18:
                return context.getResources().getColor(R.color.blue_grey_primary);
            case 19:
                return context.getResources().getColor(R.color.black_primary);
            default:
                return context.getResources().getColor(R.color.primary);
        }
    }

    /**
     * Sets app theme and language based on saved value
     *
     * @param activity activity we need this to change activity and access Resources
     */
    public static void applyThemeAndLocale(final Activity activity) {
        // Must run before the activity inflates its views, because Activity.setTheme only affects
        // views created after it is called.
        dbHelper = new DiaryDbHelper(activity);
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query(
                "profile",
                new String[]{"_id", "password", "notifications", "hours",
                        "minutes", "theme", "language"},
                "_id" + " = 1", null, null, null, null);
        cursor.moveToFirst();
        int theme = cursor.getInt(cursor.getColumnIndex("theme"));
        // Uses the same index-to-theme order as getThemeColor, so a stored index gives a style and
        // a color that match. An index outside 0–19 gets AppTheme, as 0 does.
        switch (theme) {
            case 0:
                activity.setTheme(R.style.AppTheme);
                break;
            case 1:
                activity.setTheme(R.style.AppTheme_Pink);
                break;
            case 2:
                activity.setTheme(R.style.AppTheme_Purple);
                break;
            case 3:
                activity.setTheme(R.style.AppTheme_Deep_Purple);
                break;
            case 4:
                activity.setTheme(R.style.AppTheme_Indigo);
                break;
            case 5:
                activity.setTheme(R.style.AppTheme_Blue);
                break;
            case 6:
                activity.setTheme(R.style.AppTheme_Light_Blue);
                break;
            case 7:
                activity.setTheme(R.style.AppTheme_Cyan);
                break;
            case 8:
                activity.setTheme(R.style.AppTheme_Teal);
                break;
            case 9:
                activity.setTheme(R.style.AppTheme_Green);
                break;
            case 10:
                activity.setTheme(R.style.AppTheme_Light_Green);
                break;
            case 11:
                activity.setTheme(R.style.AppTheme_Lime);
                break;
            case 12:
                activity.setTheme(R.style.AppTheme_Yellow);
                break;
            case 13:
                activity.setTheme(R.style.AppTheme_Amber);
                break;
            case 14:
                activity.setTheme(R.style.AppTheme_Orange);
                break;
            case 15:
                activity.setTheme(R.style.AppTheme_Deep_Orange);
                break;
            case 16:
                activity.setTheme(R.style.AppTheme_Brown);
                break;
            case 17:
                activity.setTheme(R.style.AppTheme_Grey);
                break;
            case 18:
                activity.setTheme(R.style.AppTheme_Blue_Grey);
                break;
            case 19:
                activity.setTheme(R.style.AppTheme_Black);
                break;
            default:
                activity.setTheme(R.style.AppTheme);
                break;
        }
        // The cursor stays open past the theme switch because the language column is read from the
        // same row.
        String language = cursor.getString(cursor.getColumnIndex("language"));
        Locale locale;
        Configuration configuration;
        // Only "en" keeps English; "ru" and every other code select Russian. For example, a stored
        // "de" ends up as locale "ru". Each branch also sets the JVM default locale, so
        // locale-aware formatting elsewhere follows the choice.
        switch (language) {
            case "en":
                locale = new Locale("en");
                Locale.setDefault(locale);
                configuration = new Configuration();
                break;
            case "ru":
                locale = new Locale("ru");
                Locale.setDefault(locale);
                configuration = new Configuration();
                break;
            default:
                locale = new Locale("ru");
                Locale.setDefault(locale);
                configuration = new Configuration();
                break;
        }
        // A fresh Configuration carrying only the locale is applied to the base context's
        // resources, so strings loaded afterwards from that context use the chosen language.
        configuration.locale = locale;
        activity.getBaseContext().getResources().updateConfiguration(configuration, null);
        cursor.close();
        dbHelper.close();
    }

    /**
     * Saves selected theme
     *
     * @param activity activity we need this to start new activity and finish current
     * @param theme    theme id to save
     */
    public static void saveTheme(Activity activity, int theme) {
        dbHelper = new DiaryDbHelper(activity);
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("theme", theme);
        // Only the theme column of row 1 changes; the other profile columns are left as they are.
        database.update("profile", values, "_id" + " = 1", null);
        dbHelper.close();

        // The saved value only changes stored data, so a new MainActivity is started and the
        // current activity finished to build a new screen after the change.
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Saves selected locale
     *
     * @param activity activity we need this to start new activity and finish current
     * @param locale   locale to save
     */
    public static void saveLanguage(Activity activity, String locale) {
        dbHelper = new DiaryDbHelper(activity);
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("language", locale);
        // Stores the code as given; applyThemeAndLocale treats anything other than "en" or "ru" as
        // Russian.
        database.update("profile", values, "_id" + " = 1", null);
        dbHelper.close();

        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
