/*
 * Robolectric tests of the settings screen's appearance: the theme colour picker, the language
 * list, fallbacks for unknown stored values, and the long press on the version. Choices are made
 * through the dialogs the settings rows open; assertRestarted checks that the choice relaunched
 * MainActivity, and a fresh TestApp.start() then shows the result. The default locale captured
 * when each test instance is made is restored after every test, so a language set during one test
 * does not leak into later tests.
 */
package com.pridazo.newdiary;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridazo.newdiary.notes.SettingsFragment;
import com.pridazo.newdiary.utils.ProfileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsLookTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static SettingsFragment settings(MainActivity activity) {
        return (SettingsFragment) TestApp.navigate(activity, R.id.menu_settings);
    }

    private static ViewGroup custom(Dialog dialog) {
        // AppCompat dialogs put a custom view inside this panel, so its first child is that view.
        return (ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom);
    }

    private static void assertRestarted(MainActivity activity) {
        // Consumes the next started intent, so each restart can be checked once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static int colorPrimary(MainActivity activity) {
        TypedValue value = new TypedValue();
        // Resolving with true follows references, so data holds the colour value itself.
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    private static void pickLanguage(MainActivity activity, int item) {
        settings(activity).getView().findViewById(R.id.settings_interface_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is English and 1 is Russian, as the language test uses them; idle lets the
        // selection handler run.
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(getMainLooper()).idle();
    }

    /** Job 16: the tenth swatch stores theme 9 and restarts MainActivity in green. */
    @Test
    public void tenthSwatchRestartsInGreen() {
        MainActivity activity = TestApp.start();
        settings(activity).getView().findViewById(R.id.settings_interface_theme).performClick();
        // Idle lets the colorpicker dialog fragment be committed before it is looked up by its
        // tag.
        shadowOf(getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("colorpicker");
        ViewGroup grid = (ViewGroup) custom(picker.getDialog()).getChildAt(0);
        // The grid holds 20 swatches, indices 0 to 19.
        assertEquals(20, grid.getChildCount());
        // Index 9, the tenth swatch, is stored as "9".
        grid.getChildAt(9).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("9", TestApp.get("theme"));
        assertRestarted(activity);
        int green = activity.getResources().getColor(R.color.green_primary);
        assertEquals(green, ProfileUtils.getThemeColor(activity));
        // The restarted activity applies the green primary colour to its theme as well as to the
        // colour ProfileUtils reads.
        assertEquals(green, colorPrimary(TestApp.start()));
    }

    /** Job 17: choosing Russian, then English, restarts MainActivity in that language. */
    @Test
    public void languageSwitchesStrings() {
        MainActivity activity = TestApp.start();
        pickLanguage(activity, 1);
        assertEquals("ru", TestApp.get("language"));
        assertRestarted(activity);
        MainActivity russian = TestApp.start();
        // After a restart the action bar title appears in Russian.
        assertEquals("Записи", russian.getSupportActionBar().getTitle().toString());
        pickLanguage(russian, 0);
        assertEquals("en", TestApp.get("language"));
        assertRestarted(russian);
        assertEquals("Notes", TestApp.start().getSupportActionBar().getTitle().toString());
    }

    /** Jobs 16, 17: an unknown theme index gives the default colour, an unknown language Russian. */
    @Test
    public void unknownValuesFallBack() {
        // 25 is outside the swatch indices 0 to 19, and "de" is not offered in the language list.
        TestApp.put("theme", "25");
        TestApp.put("language", "de");
        MainActivity activity = TestApp.start();
        int primary = activity.getResources().getColor(R.color.primary);
        assertEquals(primary, ProfileUtils.getThemeColor(activity));
        assertEquals(primary, colorPrimary(activity));
        // The unknown language falls back to Russian, so the title is the Russian one.
        assertEquals("Записи", activity.getSupportActionBar().getTitle().toString());
    }

    /** Job 18: a long press on the version shows the easter-egg dialog. */
    @Test
    public void versionLongPressShowsEasterEgg() {
        MainActivity activity = TestApp.start();
        // performLongClick returns true only if a long-click handler consumed the press.
        assertTrue(settings(activity).getView().findViewById(R.id.settings_version).performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView egg = (TextView) custom(dialog).getChildAt(0);
        assertEquals(activity.getString(R.string.settings_easter_text), egg.getText().toString());
    }
}
