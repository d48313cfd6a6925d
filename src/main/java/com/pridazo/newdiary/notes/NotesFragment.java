/*
 * Shows the diary's notes in a swipeable list, loaded from the "notes" table of a SQLite database
 * whose title and message columns pass through PasswordHasher.decode. Two lists are kept: notes
 * holds every loaded note, in the reverse of the order the query returns rows, and filteredNotes
 * holds the matches for the search text. The adapter is rebuilt on filteredNotes whenever the
 * query changes. Creating and editing run in other activities started for a result with request
 * codes 0 and 1, and speech search uses code 2; onActivityResult patches the lists with the
 * returned note instead of reading the table again.
 */
package com.pridazo.newdiary.notes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pridazo.newdiary.R;
import com.pridazo.newdiary.activities.NoteCreateActivity;
import com.pridazo.newdiary.activities.NoteEditableActivity;
import com.pridazo.newdiary.adapters.NoteAdapter;
import com.pridazo.newdiary.model.Note;
import com.pridazo.newdiary.utils.DiaryDbHelper;
import com.pridazo.newdiary.utils.NoteEditor;
import com.pridazo.newdiary.utils.PasswordHasher;

import java.util.ArrayList;
import java.util.List;

public class NotesFragment extends Fragment {

    /**
     * Both items are set in onCreateOptionsMenu; the microphone item is visible only while the
     * search item is expanded.
     */
    private MenuItem searchItem, microphoneItem;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private NoteAdapter adapter;
    /**
     * Opened in onViewCreated and kept for the deletes made from the swipe dialog; the helper that
     * owns it is closed in onDestroyView.
     */
    private SQLiteDatabase database;
    private DiaryDbHelper dbHelper;


    /**
     * Every loaded note. Indexes into this list are what NoteEditableActivity receives and returns
     * as "position".
     */
    private ArrayList<Note> notes = new ArrayList<>();
    /**
     * Stays empty until the first query change fills it, so a non-empty list means the adapter has
     * been switched to it.
     */
    private ArrayList<Note> filteredNotes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_notes, container, false);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the create activity started by the floating button. Title and
        // message come back encoded and are decoded the same way onViewCreated decodes stored
        // rows, with newlines turned into <br/> before NoteEditor.toSpanned.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String title = PasswordHasher.decode(data.getStringExtra("title"));
            String message = NoteEditor.toSpanned(PasswordHasher.decode(data.getStringExtra("message")).replace("\n", "<br/>")).toString();
            // Missing "id" or "unixtime" extras become 0.
            Note note = new Note(data.getIntExtra("id", 0), title, message, data.getLongExtra("unixtime", 0));
            notes.add(0, note);
            // The adapter was built on either notes or filteredNotes. When it shows filteredNotes,
            // the note goes there too, so that it is listed.
            if(adapter.notes == filteredNotes) adapter.notes.add(0, note);
            adapter.notifyDataSetChanged();
        }
        // Request code 1 comes from the edit activity opened by a right swipe, whose "position"
        // extra is the note's index in notes, so notes.set replaces that same entry.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String title = PasswordHasher.decode(data.getStringExtra("title"));
            String message = NoteEditor.toSpanned(PasswordHasher.decode(data.getStringExtra("message")).replace("\n", "<br/>")).toString();
            Note note = new Note(data.getIntExtra("id", 0), title, message, data.getLongExtra("unixtime", 0));
            notes.set(data.getIntExtra("position", 0), note);
            // The swipe cleared the query, which runs the filter with an empty string that every
            // note contains; filteredNotes then lists all notes in the same order, so the index
            // from notes also fits the adapter's list.
            if(!filteredNotes.isEmpty()) adapter.notes.set(data.getIntExtra("position", 0), note);
            adapter.notifyDataSetChanged();
        }
        // Request code 2 comes from the speech recognizer; the first entry of EXTRA_RESULTS is
        // used, and passing true submits it, which runs the filter and then clears focus.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchView.setQuery(results.get(0), true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflating only into an empty menu keeps the items from being added twice when the menu
        // is built again.
        if(menu.size() == 0) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_dashboard_view, menu);
            searchItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchItem.getActionView();
            // Lets the expanded search field take the full toolbar width instead of the default
            // cap.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            microphoneItem = menu.findItem(R.id.action_microphone);
            microphoneItem.setVisible(false);
            MenuItemCompat.setOnActionExpandListener(searchItem,
                    new MenuItemCompat.OnActionExpandListener() {
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            microphoneItem.setVisible(true);
                            return true;
                        }

                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            microphoneItem.setVisible(false);
                            return true;
                        }
                    });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    filteredNotes.clear();
                    for(int i = 0 ; i < notes.size() ; i++) {
                        String title = notes.get(i).getTitle().toLowerCase().replaceAll("[^A-Za-zА-Яа-я0-9]", "");
                        String message = notes.get(i).getMessage().toLowerCase().replaceAll("[^A-Za-zА-Яа-я0-9]", "");

                        if (title.contains(newText.toLowerCase().replaceAll("[^A-Za-zА-Яа-я0-9]", "").trim()) ||
                                message.contains(newText.toLowerCase().replaceAll("[^A-Za-zА-Яа-я0-9]", "").trim())) {
                            filteredNotes.add(notes.get(i));
                        }
                    }

                    // A new adapter over filteredNotes replaces the old one on each change, so
                    // from here on adapter.notes is filteredNotes, which onActivityResult and
                    // onSwiped rely on.
                    adapter = new NoteAdapter(getActivity(), filteredNotes);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only drops focus; filtering has already happened in
                    // onQueryTextChange.
                    searchView.clearFocus();
                    return false;
                }
            });
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // getView() is usable here because onCreateView has already returned the inflated layout.
        recyclerView = (RecyclerView) getView().findViewById(R.id.notes_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);

        // The adapter holds the notes list object itself, so rows added to it below show without
        // setting a new adapter.
        adapter  = new NoteAdapter(getActivity(), notes);
        recyclerView.setAdapter(adapter);

        dbHelper = new DiaryDbHelper(getActivity());
        database = dbHelper.getWritableDatabase();
        // Rows are read in table order and each is inserted at index 0, so the last row read ends
        // up first. A row that fails to decode is logged and skipped. Both lists are emptied first,
        // because a view created again for this fragment reads every row again.
        notes.clear();
        filteredNotes.clear();
        // No selection and no ordering, so every row is returned in whatever order the database
        // yields them.
        Cursor cursor = database.query("notes", new String[]{"_id", "title", "message", "unixtime"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            try {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = PasswordHasher.decode(cursor.getString(cursor.getColumnIndex("title")));
                String message = NoteEditor.toSpanned(PasswordHasher.decode(cursor.getString(cursor.getColumnIndex("message"))).replace("\n", "<br/>")).toString();
                long unixtime = cursor.getLong(cursor.getColumnIndex("unixtime"));
                notes.add(0, new Note(id, title, message, unixtime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The button vibrates for 50 ms, starts the create activity with request code 0, then
        // closes any open search so the list shows every note again.
        getView().findViewById(R.id.notes_material_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                try {
                    Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    Intent intent = new Intent(getActivity(), NoteCreateActivity.class);
                    startActivityForResult(intent, 0);
                    // searchView exists only after onCreateOptionsMenu; an exception here is
                    // caught and printed below.
                    if(searchView.isShown()) {
                        searchItem.collapseActionView();
                        searchView.setQuery("", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Reading finished in the loop above; the cursor is released only now, after the button
        // listener is set.
        cursor.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the helper also closes the database used for deletes, so deletes only work while
        // the view exists.
        dbHelper.close();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Speech search starts only when some activity handles ACTION_RECOGNIZE_SPEECH; otherwise
        // a dialog offers to open a store page for a recognizer app.
        if(item == microphoneItem) {
            PackageManager manager = getActivity().getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (infos.size() != 0) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.notes_speech_prompt));
                startActivityForResult(intent, 2);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.notes_alert_speech_title).setCancelable(true);
                builder.setPositiveButton(R.string.notes_alert_speech_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // If no activity handles the market: scheme, startActivity throws and
                            // the exception is only printed.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
                            // NO_HISTORY keeps the store screen out of the back stack once the
                            // user leaves it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(R.string.notes_alert_speech_negative, null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        // The superclass is called for every item, the microphone included.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drag flags of 0 disable reordering; swiping is allowed in both directions and is handled in
     * onSwiped.
     */
    public ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, (ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)) {
        // One Paint is reused for every frame drawn during a swipe.
        Paint paint = new Paint();

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder recyclerView1) {
            return false;
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                Bitmap icon;
                RectF background;
                RectF icon_dest;
                // One third of the item height sets both the icon size and its inset. Example: an
                // item 150 px tall with left 0 gives 50, so a right swipe draws the icon in (50,
                // top+50, 100, bottom-50).
                float height = ((float)viewHolder.itemView.getBottom() - (float)viewHolder.itemView.getTop()) / 3;
                if (dX > 0) {
                    // Right swipe, dX > 0: the colored strip runs from the item's left edge to x =
                    // dX, behind the edit icon.
                    background = new RectF(viewHolder.itemView.getLeft(), viewHolder.itemView.getTop(), dX, viewHolder.itemView.getBottom());
                    icon_dest = new RectF(viewHolder.itemView.getLeft() + height, viewHolder.itemView.getTop() + height, viewHolder.itemView.getLeft() + 2 * height, viewHolder.itemView.getBottom() - height);
                    paint.setColor(Color.parseColor("#388E3C"));
                    canvas.drawRect(background,paint);
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_note_edit_entry);
                } else {
                    // Left swipe, dX < 0: the strip runs from right+dX to the right edge, behind
                    // the delete icon set one third in from that edge.
                    background = new RectF(viewHolder.itemView.getRight() + dX, viewHolder.itemView.getTop(), viewHolder.itemView.getRight(), viewHolder.itemView.getBottom());
                    icon_dest = new RectF(viewHolder.itemView.getRight() - 2 * height, viewHolder.itemView.getTop() + height, viewHolder.itemView.getRight() - height, viewHolder.itemView.getBottom() - height);
                    paint.setColor(Color.parseColor("#D32F2F"));
                    canvas.drawRect(background,paint);
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_note_delete_entry);
                }
                // A null source rect draws the whole bitmap scaled into icon_dest.
                canvas.drawBitmap(icon,null,icon_dest,paint);
            }
            // The superclass call is what moves the item view by dX over the drawn background.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
            // Captured now because the dialog callbacks run later and use this index into
            // adapter.notes.
            final int position = viewHolder.getAdapterPosition();
            // Swiping left asks to delete the note, swiping right opens it for editing
            if (i == ItemTouchHelper.LEFT) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.notes_alert_delete_title).setMessage(R.string.notes_alert_delete_message).setCancelable(true);
                builder.setPositiveButton(R.string.notes_alert_delete_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The row is found by the _id of the note the user swiped, taken from
                        // whichever list the adapter shows.
                        database.delete("notes", "_id = " + adapter.notes.get(position).getId(), null);
                        notes.remove(adapter.notes.get(position));
                        // When the adapter shows notes, the line above already removed the item
                        // from its list; only the separate filteredNotes list needs removal by
                        // position.
                        if(!filteredNotes.isEmpty()) adapter.notes.remove(position);
                        adapter.notifyItemRemoved(position);
                        // Rebinds the items after the removed one so their positions stay current.
                        adapter.notifyItemRangeChanged(position, adapter.notes.size());
                    }
                });
                builder.setNegativeButton(R.string.notes_alert_delete_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Redrawing the item brings back the view that was swiped off-screen;
                        // cancelling the dialog does the same.
                        adapter.notifyItemChanged(position);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        adapter.notifyItemChanged(position);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                try {
                    Intent intent = new Intent(getActivity(), NoteEditableActivity.class);
                    // The index sent is the note's place in notes, not in the adapter list, so
                    // onActivityResult can write the edited note back into notes.
                    intent.putExtra("position", notes.indexOf(adapter.notes.get(position)));
                    intent.putExtra("id", adapter.notes.get(position).getId());
                    startActivityForResult(intent, 1);
                    // Redraws the swiped item so it is back in place when the user returns from
                    // editing.
                    adapter.notifyItemChanged(position);
                    if(searchView.isShown()) {
                        searchItem.collapseActionView();
                        searchView.setQuery("", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
