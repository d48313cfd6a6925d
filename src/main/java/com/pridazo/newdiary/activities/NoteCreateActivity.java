/*
 * Lets the user write a new diary note, stores it in the "notes" table and returns the saved row
 * to the caller through setResult. The note's time is fixed when the activity object is created
 * and is shown as day, weekday, month with year, and time. Saving encodes the title and message
 * with PasswordHasher and refuses a blank message. Leaving by Back or by the Up button goes
 * through confirmExit, which offers to save non-blank text first.
 */
package com.pridazo.newdiary.activities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridazo.newdiary.R;
import com.pridazo.newdiary.utils.DiaryDbHelper;
import com.pridazo.newdiary.utils.NoteEditor;
import com.pridazo.newdiary.utils.PasswordHasher;
import com.pridazo.newdiary.utils.ProfileUtils;

import java.util.Calendar;
import java.util.Locale;

public class NoteCreateActivity extends AppCompatActivity {

    private DiaryDbHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Unix seconds taken when the object is constructed, used both for the header and for the
     * stored "unixtime" column, so the shown and saved times agree. A recreated activity gets a
     * new value.
     */
    private long createdTime = System.currentTimeMillis() / 1000;
    private Snackbar snackbar;

    @SuppressLint("SetTextI18n")
    private void showDateTime() {
        EditText messageEdit = (EditText) findViewById(R.id.note_edit_message);
        TextView symbolsCount = (TextView) findViewById(R.id.note_message_symbols);
        Calendar calendar = Calendar.getInstance();
        // Converts stored seconds to the milliseconds Calendar expects.
        calendar.setTimeInMillis(createdTime * 1000);
        TextView day = (TextView) findViewById(R.id.note_day);
        // Pads single digits: day 7 becomes "07", while 12 stays "12". Hours and minutes below use
        // the same rule, so 9:05 shows as "09:05".
        day.setText(calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        TextView weekday = (TextView) findViewById(R.id.note_weekday);
        weekday.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        TextView year = (TextView) findViewById(R.id.note_month_and_year);
        year.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()).toUpperCase() + " " + String.valueOf(calendar.get(Calendar.YEAR)));
        String hour = calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + calendar.get(Calendar.HOUR_OF_DAY) : String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minutes = calendar.get(Calendar.MINUTE) < 10 ? "0" + calendar.get(Calendar.MINUTE) : String.valueOf(calendar.get(Calendar.MINUTE));
        TextView time = (TextView) findViewById(R.id.note_time);
        time.setText(hour + ":" + minutes);
        // Built with the message field and the symbol counter; no reference is kept.
        new NoteEditor(this, messageEdit, symbolsCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.applyThemeAndLocale(this);
        setContentView(R.layout.activity_note_create);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        dbHelper = new DiaryDbHelper(this);
        database = dbHelper.getWritableDatabase();
        // Runs after setContentView because it looks up the header views and the message field.
        showDateTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    /**
     * Also called from confirmExit with a null view. That path is taken only when the message is
     * non-blank, so the null view never reaches the Snackbar branch.
     */
    public void onCreateNote(View view) {
        EditText titleText = (EditText) findViewById(R.id.note_edit_title);
        EditText messageText = (EditText) findViewById(R.id.note_edit_message);
        // Clears IME composing spans before the text is converted below.
        messageText.clearComposingText();
        if (!messageText.getText().toString().trim().isEmpty()) {
            ContentValues contentValues = new ContentValues();
            // The message is stored as HTML built from the field's spans, trimmed, then encoded.
            contentValues.put("message", PasswordHasher.encode(NoteEditor.toHtml(messageText.getText()).trim()));
            contentValues.put("unixtime", createdTime);
            if (!titleText.getText().toString().trim().isEmpty()) {
                contentValues.put("title", PasswordHasher.encode(titleText.getText().toString().trim()));
            } else {
                // A blank title is replaced by the localized placeholder, encoded like a real
                // title, so every stored title goes through the same decode when read.
                contentValues.put("title", PasswordHasher.encode(getResources().getText(R.string.note_without_title).toString()));
            }
            database.insert("notes", null, contentValues);
            // Queries all notes without ordering and takes the last row as the one just inserted.
            Cursor cursor = database.query("notes", new String[]{"_id", "title", "message", "unixtime"}, null, null, null, null, null);
            cursor.moveToPosition(cursor.getCount() - 1);
            Intent intent = new Intent();
            // The returned title and message are the stored, still-encoded values, together with
            // the id and the time.
            intent.putExtra("id", cursor.getInt(cursor.getColumnIndex("_id")));
            intent.putExtra("title", cursor.getString(cursor.getColumnIndex("title")));
            intent.putExtra("message", cursor.getString(cursor.getColumnIndex("message")));
            intent.putExtra("unixtime", cursor.getLong(cursor.getColumnIndex("unixtime")));
            setResult(RESULT_OK, intent);
            cursor.close();
            finish();
        } else {
            snackbar = Snackbar.make(view, R.string.note_snack_message_error, Snackbar.LENGTH_LONG).setActionTextColor(Color.parseColor("#FF9800"));
            snackbar.setAction(R.string.note_snack_message_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }

    /**
     * A blank message just finishes, discarding any title. Otherwise a dialog offers to save via
     * onCreateNote, or to quit without saving; cancelling the dialog stays on this screen.
     */
    private void confirmExit() {
        if (!((EditText) findViewById(R.id.note_edit_message)).getText().toString().trim().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.note_alert_create_finish_title).setMessage(R.string.note_alert_create_finish_message).setCancelable(true);
            builder.setPositiveButton(R.string.note_alert_create_finish_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCreateNote(null);
                }
            });
            builder.setNegativeButton(R.string.note_alert_create_finish_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NoteCreateActivity.this.finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow goes through the same confirmation as Back.
            case android.R.id.home:
                confirmExit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back always goes through the confirmation.
        confirmExit();
    }
}
