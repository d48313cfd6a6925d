/*
 * Exercises the note tools under Robolectric: toolbar search over the notes list, voice search
 * through a recogniser, text styling in NoteCreateActivity, NoteEditor's HTML conversion in both
 * directions, and the FAB's scroll behaviour. Search results are read from NoteAdapter's notes
 * list through titles, so they show the adapter's filtered data, not what is drawn on screen.
 * Notes are seeded with TestApp.note before MainActivity starts, and the new database's welcome
 * note is listed with them.
 */
package com.pridazo.newdiary;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.speech.RecognizerIntent;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridazo.newdiary.activities.NoteCreateActivity;
import com.pridazo.newdiary.adapters.NoteAdapter;
import com.pridazo.newdiary.model.Note;
import com.pridazo.newdiary.utils.FloatingActionBehavior;
import com.pridazo.newdiary.utils.NoteEditor;
import com.pridazo.newdiary.utils.PasswordHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteToolsTest {

    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.notes_recycler_view);
        // Titles in the adapter's order, read straight from its notes field.
        for (Note note : ((NoteAdapter) list.getAdapter()).notes) titles.add(note.getTitle());
        return titles;
    }

    /** job 10: search filters titles and messages ignoring case, spaces and punctuation; the microphone */
    @Test
    public void search() {
        // Three seeded notes plus the welcome note make four in total.
        for (String title : new String[]{"Hello, world!", "ПРИВЕТ мир", "Plan 2026"}) TestApp.note(title, "-", 0);
        MainActivity main = TestApp.start();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The microphone item stays hidden until the search view is expanded.
        assertFalse(menu.findItem(R.id.action_microphone).isVisible());
        menu.findItem(R.id.action_search).expandActionView();
        assertTrue(menu.findItem(R.id.action_microphone).isVisible());
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Case, spaces and punctuation are ignored: "LO, wo" reduces to "lowo", which lies inside
        // "helloworld".
        searchView.setQuery("LO, wo", false);
        assertEquals(Arrays.asList("Hello, world!"), titles(main));
        // A lower-case Cyrillic query matches the upper-case title, so case folding is not limited
        // to ASCII.
        searchView.setQuery("привет", false);
        assertEquals(Arrays.asList("ПРИВЕТ мир"), titles(main));
        // With the space dropped, the query's digits appear together in the third title only.
        searchView.setQuery("20 26", false);
        assertEquals(Arrays.asList("Plan 2026"), titles(main));
        // No seeded title or message holds these words, yet one note matches, so messages are
        // searched as well as titles.
        searchView.setQuery("to edit", false);
        assertEquals(1, titles(main).size());
        // A query of only punctuation reduces to nothing and keeps all four notes.
        searchView.setQuery("?", false);
        assertEquals(4, titles(main).size());

        // With no speech recogniser installed, the microphone opens an AlertDialog whose positive
        // button starts a market: address.
        menu.performIdentifierAction(R.id.action_microphone, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TestApp.tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());

        // Registering an activity for ACTION_RECOGNIZE_SPEECH makes a recogniser appear installed,
        // so the next tap starts speech input.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech";
        recognizer.activityInfo.name = "speech.Recognizer";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        menu.performIdentifierAction(R.id.action_microphone, 0);
        Intent speech = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("plan")));
        // The recognised phrase becomes the search query and filters the list to one note.
        shadowOf(main).receiveResult(speech, android.app.Activity.RESULT_OK, result);
        assertEquals(Arrays.asList("Plan 2026"), titles(main));
    }

    /** job 11: bold, italic, underline toggle on the selection; hint without one; counter; format bar; saved as HTML */
    @Test
    public void formatting() {
        NoteCreateActivity editor = Robolectric.buildActivity(NoteCreateActivity.class).setup().get();
        EditText message = (EditText) editor.findViewById(R.id.note_edit_message);
        View bar = editor.findViewById(R.id.note_format_layout);
        message.requestFocus();
        // The format bar appears after focus moves to the message; idling for a second lets
        // pending work run before visibility is read.
        shadowOf(editor.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bar.getVisibility());
        message.setText("Hello world");
        // The counter shows the message length: "Hello world" has 11 characters.
        assertEquals("11", ((TextView) editor.findViewById(R.id.note_message_symbols)).getText().toString());

        // A bare caret with no selection only shows a toast asking for a selection.
        message.setSelection(3);
        editor.findViewById(R.id.note_format_bold).performClick();
        assertEquals(editor.getString(R.string.note_toast_message_select), ShadowToast.getTextOfLatestToast());

        // Bold applies to "Hello", characters 0 to 5; pressing italic twice turns it on and then
        // off again, leaving no italic.
        message.setSelection(0, 5);
        editor.findViewById(R.id.note_format_bold).performClick();
        editor.findViewById(R.id.note_format_italic).performClick();
        editor.findViewById(R.id.note_format_italic).performClick();
        // A selection given backwards, 11 to 6, still underlines "world".
        message.setSelection(11, 6);
        editor.findViewById(R.id.note_format_underline).performClick();
        assertEquals("<b>Hello</b> <u>world</u>", NoteEditor.toHtml(message.getText()));

        // Focus on the title hides the bar as INVISIBLE, so it keeps its space.
        editor.findViewById(R.id.note_edit_title).requestFocus();
        shadowOf(editor.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // Saving puts the encoded message in the result intent's "message" extra; decoded, it is
        // the same HTML.
        editor.onCreateNote(null);
        String stored = PasswordHasher.decode(shadowOf(editor).getResultIntent().getStringExtra("message"));
        assertEquals("<b>Hello</b> <u>world</u>", stored);
    }

    /** job 11: toHtml escapes text, tags each style, keeps runs of spaces, and toSpanned reads it back */
    @Test
    public void htmlRoundTrip() {
        // In this 27-character string, 10 to 14 is "bold", 15 to 21 is "italic" and 22 to 27 is
        // "under".
        SpannableString text = new SpannableString("a<b & c>d bold italic under");
        text.setSpan(new StyleSpan(Typeface.BOLD), 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.ITALIC), 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new UnderlineSpan(), 22, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String html = NoteEditor.toHtml(text);
        // The characters <, & and > become entities, so typed text cannot be read back as tags.
        assertEquals("a&lt;b &amp; c&gt;d <b>bold</b> <i>italic</i> <u>under</u>", html);

        Spanned back = NoteEditor.toSpanned(html);
        assertEquals(text.toString(), back.toString());
        StyleSpan[] styles = back.getSpans(0, back.length(), StyleSpan.class);
        // Two StyleSpans come back, for bold and italic, and the first one found covers "bold".
        assertEquals(2, styles.length);
        assertEquals("bold", back.subSequence(back.getSpanStart(styles[0]), back.getSpanEnd(styles[0])).toString());
        assertEquals(1, back.getSpans(22, 27, UnderlineSpan.class).length);

        String spaced = "a  b\n   c";
        // The test turns newlines into <br/> before reading back; runs of spaces return partly as
        // non-breaking spaces, which are mapped to plain spaces before comparing.
        String read = NoteEditor.toSpanned(NoteEditor.toHtml(new SpannableString(spaced)).replace("\n", "<br/>")).toString();
        assertEquals(spaced, read.replace('\u00A0', ' '));
    }

    /** job 21: the notes FAB hides on a downward scroll and shows again on an upward one */
    @Test
    public void fabHidesWhileScrollingDown() {
        MainActivity main = TestApp.start();
        FloatingActionButton fab = (FloatingActionButton) main.findViewById(R.id.notes_material_button);
        CoordinatorLayout parent = (CoordinatorLayout) fab.getParent();
        View list = main.findViewById(R.id.notes_recycler_view);
        FloatingActionBehavior behavior = (FloatingActionBehavior) ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).getBehavior();

        // Vertical nested scrolls are accepted and horizontal ones refused.
        assertTrue(behavior.onStartNestedScroll(parent, fab, list, list, ViewCompat.SCROLL_AXIS_VERTICAL));
        assertFalse(behavior.onStartNestedScroll(parent, fab, list, list, ViewCompat.SCROLL_AXIS_HORIZONTAL));
        // A dyConsumed of 10 is a downward scroll and hides the FAB; idling lets the hide run
        // before visibility is read.
        behavior.onNestedScroll(parent, fab, list, 0, 10, 0, 0);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The assertion requires INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, fab.getVisibility());
        // A dyConsumed of -10 is an upward scroll and shows the FAB again.
        behavior.onNestedScroll(parent, fab, list, 0, -10, 0, 0);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
