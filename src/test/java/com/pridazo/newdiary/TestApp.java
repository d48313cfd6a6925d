package com.pridazo.newdiary;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.pridazo.newdiary.utils.DiaryDbHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the profile row as the app stores it, and MainActivity started and steered as a user would. */
public final class TestApp {
    private static SQLiteDatabase database() {
        return new DiaryDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    public static void put(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        database().update("profile", values, "_id = ?", new String[]{"1"});
    }

    public static String get(String column) {
        Cursor cursor = database().query("profile", new String[]{column}, "_id = ?", new String[]{"1"}, null, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** taps a drawer item and returns the fragment then shown */
    public static Fragment navigate(MainActivity activity, int item) {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.main_navigation_view);
        navigation.getMenu().performIdentifierAction(item, 0);
        shadowOf(activity.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
    }
}
