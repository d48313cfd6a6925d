/*
 * Checks under Robolectric that DiaryDbHelper creates and upgrades "unidiary.db" as expected, and
 * that PasswordHasher round-trips text. The database tests read rows back with raw SQL and flatten
 * each row into one pipe-joined string with row, so a whole row is compared in a single assertion.
 * The upgrade test writes old-schema files by hand and stamps their version before a helper opens
 * them.
 */
package com.pridazo.newdiary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridazo.newdiary.utils.DiaryDbHelper;
import com.pridazo.newdiary.utils.PasswordHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Job 20: a new database has the default profile row 1 and the encoded welcome note. */
    @Test
    public void newDatabase() {
        DiaryDbHelper helper = new DiaryDbHelper(app);
        Cursor profile = helper.getReadableDatabase().rawQuery("select password, secret, fingerprints, notifications, "
                + "hours, theme, language from profile where _id = ?", new String[]{"1"});
        assertTrue(profile.moveToFirst());
        // Every column is read as text: password and secret "null", fingerprints and notifications
        // "false", hours 12, theme 0, and the language code of the default locale.
        assertEquals("null|null|false|false|12|0|" + Locale.getDefault().getLanguage(), row(profile));
        Cursor notes = helper.getReadableDatabase().rawQuery("select title, message from notes", null);
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        // Title and message are stored encoded, so they are decoded before checking; the welcome
        // message carries HTML bold tags.
        assertFalse(PasswordHasher.decode(notes.getString(0)).isEmpty());
        assertTrue(PasswordHasher.decode(notes.getString(1)).contains("<b>"));
        helper.close();
    }

    /** Job 20: databases of versions 5 and 8 gain theme, language and fingerprints with their defaults. */
    @Test
    public void upgrade() {
        for (int version : new int[]{5, 8}) {
            // Deleting first gives each pass a fresh file; the helper from the previous pass was
            // closed at the end of that pass.
            app.deleteDatabase("unidiary.db");
            File file = app.getDatabasePath("unidiary.db");
            // The databases directory may not exist yet in a fresh sandbox, and
            // openOrCreateDatabase needs it.
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Version 8 already has theme and language, version 5 has neither, and neither has
            // fingerprints.
            String newer = version == 8 ? ", theme integer, language text not null" : "";
            old.execSQL("create table profile (_id integer primary key autoincrement, password text not null, "
                    + "secret text not null, notifications text not null, hours integer, minutes integer" + newer + ")");
            old.execSQL("insert into profile (password, secret, notifications, hours, minutes"
                    + (version == 8 ? ", theme, language) values (?, ?, ?, ?, ?, ?, ?)" : ") values (?, ?, ?, ?, ?)"),
                    version == 8 ? new Object[]{"null", "null", "false", 12, 0, 3, "ru"} : new Object[]{"null", "null", "false", 12, 0});
            old.execSQL("create table notes (_id integer primary key autoincrement, title text not null, "
                    + "message text not null, unixtime integer)");
            // The helper compares this stamped version with its own; without it the file would
            // report version 0.
            old.setVersion(version);
            old.close();
            DiaryDbHelper helper = new DiaryDbHelper(app);
            Cursor profile = helper.getReadableDatabase().rawQuery("select theme, language, fingerprints from profile", null);
            assertTrue(profile.moveToFirst());
            // Example: the version 8 row keeps theme 3 and language "ru" and gains fingerprints
            // "false"; the version 5 row gets theme 0 and the default locale's language.
            assertEquals(version == 8 ? "3|ru|false" : "0|" + Locale.getDefault().getLanguage() + "|false", row(profile));
            helper.close();
        }
    }

    /** Rule (PasswordHasher): encode/decode round trip, encoded text differs and has no line breaks. */
    @Test
    public void passwordHasherRoundTrip() {
        // The first text is long enough that wrapped Base64 would break lines, so NO_WRAP is
        // exercised. The second checks multi-byte UTF-8. The third still encodes to a non-empty
        // string, so it differs from its input.
        for (String text : new String[]{"A note long enough to need more than one line of Base64 text, 1234.",
                "Привет, мир! Запись на русском", ""}) {
            String encoded = PasswordHasher.encode(text);
            assertEquals(text, PasswordHasher.decode(encoded));
            assertNotEquals(text, encoded);
            assertFalse(encoded.contains("\n"));
        }
    }

    private static String row(Cursor cursor) {
        StringBuilder row = new StringBuilder(cursor.getString(0));
        // Columns after the first are appended after a '|'. The cursor is closed here, so callers
        // must not use it afterwards.
        for (int i = 1; i < cursor.getColumnCount(); i++) row.append('|').append(cursor.getString(i));
        cursor.close();
        return row.toString();
    }
}
