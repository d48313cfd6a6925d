package com.pridazo.newdiary;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridazo.newdiary.utils.DiaryDbHelper;
import com.pridazo.newdiary.utils.PasswordHasher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the profile row as the app stores it, the device's sensor, and the app steered as a user would. */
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

    /** the number of stored notes */
    public static int rows() {
        Cursor cursor = database().rawQuery("select count(*) from notes", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** stores a note as the editor does, encoded */
    public static void note(String title, String message, long unixtime) {
        ContentValues values = new ContentValues();
        values.put("title", PasswordHasher.encode(title));
        values.put("message", PasswordHasher.encode(message));
        values.put("unixtime", unixtime);
        database().insert("notes", null, values);
    }

    /** the fingerprint sensor and lock screen as the device reports them */
    public static ShadowFingerprintManager sensor(boolean hardware, boolean secure, boolean enrolled) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager manager = Shadow.extract(context.getSystemService(FingerprintManager.class));
        manager.setIsHardwareDetected(hardware);
        manager.setDefaultFingerprints(enrolled ? 1 : 0);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(secure);
        return manager;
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

    /** taps a button of the dialog on screen and lets its click run */
    public static void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** whether the activity's window shows the string, e.g. in a snackbar */
    public static boolean shows(Activity activity, int text) {
        shadowOf(activity.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), activity.getString(text)) != null;
    }

    /** the view in the tree that shows the text, or null */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
