/*
 * Shows a stored note read-only: the "id" extra selects the row, its time fills the header, and
 * the decoded title and message are set on text views. The message view gets LinkTransformation,
 * which runs Linkify and replaces spans whose URL matches Patterns.WEB_URL with WebLinkSpan. Those
 * links open in a Custom Tab tinted with the profile theme color. The options menu shares the
 * message text as plain text through a chooser.
 */
package com.pridazo.newdiary.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.TransformationMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pridazo.newdiary.R;
import com.pridazo.newdiary.utils.DiaryDbHelper;
import com.pridazo.newdiary.utils.NoteEditor;
import com.pridazo.newdiary.utils.PasswordHasher;
import com.pridazo.newdiary.utils.ProfileUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;

public class NoteReadActivity extends AppCompatActivity {

    private DiaryDbHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Kept as a field because the share action reads the displayed message text.
     */
    private TextView messageView;

    @SuppressLint("SetTextI18n")
    private void showNote() {
        TextView titleView = (TextView) findViewById(R.id.note_text_title);
        messageView = (TextView) findViewById(R.id.note_text_message);
        Cursor cursor = database.query("notes",
                new String[]{"_id",
                        "title",
                        "message",
                        "unixtime"},
                "_id = " + getIntent().getIntExtra("id", 0),
                null, null, null, null);
        cursor.moveToFirst();
        Calendar calendar = Calendar.getInstance();
        // Stored seconds times 1000 gives the milliseconds Calendar needs.
        calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("unixtime")) * 1000);
        TextView day = (TextView) findViewById(R.id.note_day);
        // Single-digit day, hour and minute values get a leading zero, so 5 shows as "05".
        day.setText(calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        TextView weekday = (TextView) findViewById(R.id.note_weekday);
        weekday.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        TextView year = (TextView) findViewById(R.id.note_month_and_year);
        year.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()).toUpperCase() + " " + String.valueOf(calendar.get(Calendar.YEAR)));
        String hour = calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + calendar.get(Calendar.HOUR_OF_DAY) : String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minutes = calendar.get(Calendar.MINUTE) < 10 ? "0" + calendar.get(Calendar.MINUTE) : String.valueOf(calendar.get(Calendar.MINUTE));
        TextView time = (TextView) findViewById(R.id.note_time);
        time.setText(hour + ":" + minutes);
        titleView.setText(PasswordHasher.decode(cursor.getString(cursor.getColumnIndex("title"))));
        // Newlines become <br/> before the HTML is parsed, so they stay as line breaks.
        messageView.setText(NoteEditor.toSpanned(PasswordHasher.decode(cursor.getString(cursor.getColumnIndex("message"))).replace("\n", "<br/>")));
        // Set after the text, so the view passes this message through LinkTransformation when it
        // displays it.
        messageView.setTransformationMethod(new LinkTransformation());
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.applyThemeAndLocale(this);
        setContentView(R.layout.activity_note_read);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        dbHelper = new DiaryDbHelper(this);
        database = dbHelper.getWritableDatabase();
        showNote();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_share_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // toString drops the spans, so the shared text has no formatting or link targets.
            shareIntent.putExtra(Intent.EXTRA_TEXT, messageView.getText().toString());
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.note_menu_share)));
        } else if (item.getItemId() == android.R.id.home) {
            // The Up arrow simply closes the reader; nothing here is edited.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Custom Links

    private class WebLinkSpan extends URLSpan {

        /**
         * A URL span whose click opens the address in a Custom Tab instead of the default handler.
         */
        WebLinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            // Any exception from building or launching the tab is printed, so a failed tap leaves
            // the reader open.
            try {
                // The toolbar takes the theme color from ProfileUtils, and the page title is
                // shown.
                new android.support.customtabs.CustomTabsIntent.Builder()
                        .setToolbarColor(ProfileUtils.getThemeColor(getApplicationContext()))
                        .setShowTitle(true)
                        .build()
                        .launchUrl(NoteReadActivity.this, Uri.parse(getURL()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class LinkTransformation implements TransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Only TextViews are processed; for any other view the source is returned unchanged.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Linkify changes the view's own text, so the spans are read from
                // textView.getText() and not from source.
                Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                Spannable spannable = (Spannable) textView.getText();
                URLSpan urlSpan[] = spannable.getSpans(0, textView.length(), URLSpan.class);
                // Each span's start and end are read before it is removed, so the replacement
                // covers exactly the same characters.
                for (int i = urlSpan.length - 1; i >= 0; i--) {
                    URLSpan span = urlSpan[i];
                    int start = spannable.getSpanStart(span);
                    int end = spannable.getSpanEnd(span);
                    Matcher m = Patterns.WEB_URL.matcher(span.getURL());
                    // Spans whose URL does not match Patterns.WEB_URL keep their default click
                    // behaviour.
                    if (m.matches()) {
                        WebLinkSpan new_span = new WebLinkSpan(span.getURL());
                        spannable.removeSpan(span);
                        spannable.setSpan(new_span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // For a TextView, the linkified text with its replaced spans is what gets
                // returned.
                source = spannable;
            }
            return source;
        }

        /**
         * Focus changes need no work, because the links are already set up in getTransformation.
         */
        @Override
        public void onFocusChanged(View view, CharSequence source, boolean focused, int direction, Rect previouslyFocusedRect) {
        }
    }
}
