/*
 * Robolectric tests that drive the notes screen as a user would: listing, creating, reading,
 * editing and deleting notes, checked both on screen and in the notes table through TestApp. Each
 * test stores its MainActivity in main, which every helper reads, so main must be set before any
 * helper runs. Editors are started by the list, rebuilt from the captured intent by finishEditor,
 * saved through their click handler, and their result is handed back to MainActivity. The row
 * counts asserted here rely on one note already being stored when the app starts.
 */
package com.pridazo.newdiary;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import com.textdrawable.TextDrawable;
import com.pridazo.newdiary.activities.NoteCreateActivity;
import com.pridazo.newdiary.activities.NoteEditableActivity;
import com.pridazo.newdiary.activities.NoteReadActivity;
import com.pridazo.newdiary.adapters.NoteAdapter;
import com.pridazo.newdiary.model.Note;
import com.pridazo.newdiary.notes.NotesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Set at the start of each test; the helpers below fail with a null pointer until it is.
     */
    private MainActivity main;

    private RecyclerView list() {
        // Looked up on every call, so it still finds the list after its view has been made again.
        return (RecyclerView) main.findViewById(R.id.notes_recycler_view);
    }

    private List<Note> shown() {
        // Reads the adapter's own notes field, so it reflects what the adapter holds, filtered or
        // not, rather than the table.
        return ((NoteAdapter) list().getAdapter()).notes;
    }

    private NotesFragment fragment() {
        // The cast only holds while the notes screen is the fragment in the main frame.
        return (NotesFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** runs a started editor activity to its result and hands that back to the list, as Android would */
    private void finishEditor(Class<? extends Activity> type, String title, String message) {
        // Taking the next started intent consumes it, so each call handles exactly one editor
        // launch, and the class check fails if a different screen was opened.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Built from the same intent, so any extras the list put in it, such as the note to edit,
        // reach the editor.
        Activity editor = Robolectric.buildActivity(type, started).setup().get();
        ((EditText) editor.findViewById(R.id.note_edit_title)).setText(title);
        ((EditText) editor.findViewById(R.id.note_edit_message)).setText(message);
        // Calls the save handler directly with a null view, skipping the button; the handler
        // depends on whether this is the create or the edit screen.
        if (editor instanceof NoteCreateActivity) ((NoteCreateActivity) editor).onCreateNote(null);
        else ((NoteEditableActivity) editor).onEditableNote(null);
        // A save that did not finish the editor would have set no result, so the receiveResult
        // below would pass nothing.
        assertTrue(editor.isFinishing());
        // Delivers the editor's result code and intent to MainActivity as its result callback
        // would, which is how the list learns of the change.
        shadowOf(main).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private void swipe(int position, int direction) {
        // Returns null if no view holder is laid out at that position.
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        // Calls the fragment's swipe callback directly instead of simulating a drag gesture.
        fragment().swipeCallback.onSwiped(holder, direction);
    }

    /** job 5: rows newest first with letter circle, title, message start and time; a view made again lists them once */
    @Test
    public void listShowsNotesNewestFirst() {
        // Stored before the app starts so the list loads it with the note already present; the
        // HTML in the message is stored encoded, as the editor would store it.
        TestApp.note("Morning", "Coffee <b>first</b>", 1500000000);
        main = TestApp.start();

        // The new note has the later time, so it is expected in row 0 and the note already stored
        // in row 1.
        View first = list().getChildAt(0);
        assertEquals("Morning", text(first, R.id.tv_note_title));
        // The row shows the message with its HTML tags removed.
        assertEquals("Coffee first", text(first, R.id.tv_note_message));
        assertTrue(((ImageView) first.findViewById(R.id.iv_note_circle)).getDrawable() instanceof TextDrawable);
        assertEquals("14.07.17", text(first, R.id.tv_note_unixtime));
        assertEquals("31.08.16", text(list().getChildAt(1), R.id.tv_note_unixtime));
        assertTrue(text(list().getChildAt(1), R.id.tv_note_message).startsWith("Hello,"));

        NotesFragment kept = fragment();
        // Detaching and attaching again rebuilds the fragment's view; a size of 2 afterwards shows
        // the notes were not added to the list a second time.
        main.getSupportFragmentManager().beginTransaction().detach(kept).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(kept).commitNow();
        assertEquals(2, shown().size());
    }

    /** job 6: the FAB opens the editor; the saved note is stored encoded and listed first */
    @Test
    public void createNote() {
        main = TestApp.start();
        main.findViewById(R.id.notes_material_button).performClick();
        // A title of a single space is expected to be replaced by the note_without_title string.
        finishEditor(NoteCreateActivity.class, " ", "Walk in the park");

        // Two rows: the note stored before the test plus the new one.
        assertEquals(2, TestApp.rows());
        Note note = shown().get(0);
        assertEquals(main.getString(R.string.note_without_title), note.getTitle());
        assertEquals("Walk in the park", note.getMessage());
    }

    /** job 6: after a search, a note created on an emptied list is listed */
    @Test
    public void createNoteAfterSearchOnEmptiedList() {
        main = TestApp.start();
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The query is typed but not submitted; collapsing the view closes the search, and idle
        // runs whatever it posted.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("milk", false);
        search.collapseActionView();
        shadowOf(main.getMainLooper()).idle();
        // Swiping left and confirming deletes the only note, so the list is empty before the new
        // note is created.
        swipe(0, ItemTouchHelper.LEFT);
        TestApp.tap(AlertDialog.BUTTON_POSITIVE);
        main.findViewById(R.id.notes_material_button).performClick();
        finishEditor(NoteCreateActivity.class, "After", "one more");

        // Exactly one entry, the new note, shows the earlier query no longer filters what is
        // listed.
        assertEquals(1, shown().size());
        assertEquals("After", shown().get(0).getTitle());
    }

    /** job 6: an empty message is refused with the snackbar; back with text asks to save or discard */
    @Test
    public void createNoteGuards() {
        // Started without an intent, on its own, with both fields empty.
        NoteCreateActivity editor = Robolectric.buildActivity(NoteCreateActivity.class).setup().get();
        // The message is empty, so the save is expected to be refused with a snackbar and the
        // editor stays open.
        editor.onCreateNote(editor.findViewById(R.id.note_edit_message));
        shadowOf(editor.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        assertTrue(TestApp.shows(editor, R.string.note_snack_message_error));

        ((EditText) editor.findViewById(R.id.note_edit_message)).setText("draft");
        editor.onBackPressed();
        // The negative button discards the draft: the editor finishes while the table still holds
        // only the one note.
        TestApp.tap(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
        assertEquals(1, TestApp.rows());
    }

    /** job 7: a tap opens the note with its date, title, formatted message, links and share; also with no link */
    @Test
    public void readNote() {
        TestApp.note("Plain", "milk, <b>eggs</b>", 1500000000);
        // Same time as the other note; the test expects this one in the top row.
        TestApp.note("Links", "<i>See</i> https://example.org\nor mail a@b.example", 1500000000);
        main = TestApp.start();
        list().getChildAt(0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        NoteReadActivity read = Robolectric.buildActivity(NoteReadActivity.class, started).setup().get();

        assertEquals("14", text(read.getWindow().getDecorView(), R.id.note_day));
        assertEquals("Links", text(read.getWindow().getDecorView(), R.id.note_text_title));
        TextView message = (TextView) read.findViewById(R.id.note_text_message);
        Spanned shown = (Spanned) message.getText();
        // Tags are removed and the newline is kept.
        assertEquals("See https://example.org\nor mail a@b.example", shown.toString());
        assertEquals(Typeface.ITALIC, shown.getSpans(0, 3, StyleSpan.class)[0].getStyle());
        URLSpan web = shown.getSpans(4, 5, URLSpan.class)[0];
        // Offsets: "See " is 4 characters, the web address 19 (4 to 22), the newline is 23 and "or
        // mail " runs 24 to 31, so 32 is the first character of the mail address, which is linked
        // as a mailto URL.
        assertEquals("mailto:a@b.example", shown.getSpans(32, 33, URLSpan.class)[0].getURL());
        // Clicking the web link starts a Custom Tabs intent, recognised by its session extra,
        // rather than a plain browser view.
        web.onClick(message);
        Intent tab = shadowOf(read).getNextStartedActivity();
        assertEquals("https://example.org", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        shadowOf(read).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(read).getNextStartedActivity();
        // The share starts a chooser; the actual share intent is wrapped inside it as EXTRA_INTENT
        // and carries the message text exactly as it is shown.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(message.getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));

        list().getChildAt(1).performClick();
        read = Robolectric.buildActivity(NoteReadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A message with no links still opens, with its bold tags removed.
        assertEquals("milk, eggs", text(read.getWindow().getDecorView(), R.id.note_text_message));
    }

    /** job 8: swipe right opens the editor on the row; saving updates the row and the list entry */
    @Test
    public void editNote() {
        main = TestApp.start();
        // Swiping right on row 0 is expected to open NoteEditableActivity on that row's note.
        swipe(0, ItemTouchHelper.RIGHT);
        finishEditor(NoteEditableActivity.class, "Edited", "New text");

        // Still one row: the edit replaced the note instead of adding another.
        assertEquals(1, TestApp.rows());
        assertEquals("Edited", shown().get(0).getTitle());
        assertEquals("New text", shown().get(0).getMessage());
    }

    /** job 9: swipe left asks; no keeps the note, yes deletes the row and the list entry */
    @Test
    public void deleteNote() {
        main = TestApp.start();
        swipe(0, ItemTouchHelper.LEFT);
        // The negative answer keeps both the stored row and the list entry.
        TestApp.tap(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, TestApp.rows());
        assertEquals(1, shown().size());

        swipe(0, ItemTouchHelper.LEFT);
        // The positive answer removes the note from the table and from the adapter alike.
        TestApp.tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, TestApp.rows());
        assertEquals(0, shown().size());
    }
}
