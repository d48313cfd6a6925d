/*
 * Feeds a list of Note objects to a RecyclerView, one row per note, with a round initial badge,
 * title, message and timestamp. The public notes list is read both at bind time and at click time,
 * and changes to it show up only after the adapter is notified. Creation and binding go through
 * createNoteViewHolder and bindNoteViewHolder, which work on NoteViewHolder. Tapping a row opens
 * NoteReadActivity with the note's id as the "id" extra.
 */
package com.pridazo.newdiary.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.textdrawable.ColorGenerator;
import com.textdrawable.TextDrawable;
import com.pridazo.newdiary.R;
import com.pridazo.newdiary.activities.NoteReadActivity;
import com.pridazo.newdiary.model.Note;

import java.util.ArrayList;
import java.util.Calendar;

public class NoteAdapter extends RecyclerView.Adapter {

    /**
     * Used only to start NoteReadActivity from row clicks.
     */
    private Context context;
    public ArrayList<Note> notes;
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

    public NoteAdapter(Context context, final ArrayList<Note> notes) {
        this.context = context;
        this.notes = notes;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return notes == null ? 0 : notes.size();
    }

    public NoteViewHolder createNoteViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // supplies its layout params.
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.layout_item_note, parent, false);
        return new NoteViewHolder(v);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns NoteViewHolder.
        bindNoteViewHolder((NoteViewHolder) holder, position);
    }

    @SuppressLint("SetTextI18n")
    public void bindNoteViewHolder(NoteViewHolder holder, final int position) {
        // The badge shows the uppercased first character of the title, so titles must be
        // non-empty; its color comes from colorGenerator keyed by the full title.
        TextDrawable drawable = TextDrawable
                .builder()
                .buildRound(String.valueOf(notes.get(position).getTitle().charAt(0)).toUpperCase(), colorGenerator.getColor(notes.get(position).getTitle()));
        holder.circleImage.setImageDrawable(drawable);
        holder.titleText.setText(notes.get(position).getTitle());
        holder.messageText.setText(notes.get(position).getMessage());
        /* Set unix time in Calendar */
        Calendar cal = Calendar.getInstance();
        // Unix time is stored in seconds; casting to long before multiplying by 1000 keeps a value
        // such as 1500000000 seconds from overflowing int arithmetic.
        cal.setTimeInMillis((long) notes.get(position).getUnixTime() * 1000);
        /* Today */
        if (DateUtils.isToday(cal.getTimeInMillis())) {
            // Notes from today show hours and minutes, e.g. 9:05 becomes "09:05".
            String hour, minute;
            /* Если час < 10, донаписать 0 до 2 цифр */
            if (cal.get(Calendar.HOUR_OF_DAY) < 10)
                hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
            else hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            if (cal.get(Calendar.MINUTE) < 10)
                minute = "0" + cal.get(Calendar.MINUTE);
            else minute = String.valueOf(cal.get(Calendar.MINUTE));
            holder.timeText.setText(hour + ":" + minute);
        }
        /* Another day */
        else {
            String day, month;
            if (cal.get(Calendar.DAY_OF_MONTH) < 10)
                day = "0" + cal.get(Calendar.DAY_OF_MONTH);
            else day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH is zero-based, so values below 9 are months 1 to 9, which need a
            // leading zero; March is 2 and prints "03".
            if (cal.get(Calendar.MONTH) < 9)
                month = "0" + (cal.get(Calendar.MONTH) + 1);
            else month = String.valueOf(cal.get(Calendar.MONTH) + 1);
            // Older notes show day, month and year, e.g. 14 March 2017 gives "14.03.17"; the year
            // is taken modulo 100 without padding.
            holder.timeText.setText(day + "." + month + "." + cal.get(Calendar.YEAR) % 100);
        }
        /* NoteReadActivity */
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; NoteReadActivity receives the note's
                // id, not the position.
                Intent intent = new Intent(context, NoteReadActivity.class);
                intent.putExtra("id", notes.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNoteViewHolder(parent, viewType);
    }

    /**
     * Holds the four row views, looked up once at creation, so each bind only sets their content.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder {

        ImageView circleImage;
        TextView titleText;
        TextView messageText;
        TextView timeText;

        NoteViewHolder(View v) {
            super(v);
            circleImage = (ImageView) v.findViewById(R.id.iv_note_circle);
            titleText = (TextView) v.findViewById(R.id.tv_note_title);
            messageText = (TextView) v.findViewById(R.id.tv_note_message);
            timeText = (TextView) v.findViewById(R.id.tv_note_unixtime);
        }
    }
}
