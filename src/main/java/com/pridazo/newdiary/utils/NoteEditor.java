/*
 * Connects a note's EditText to a character counter and to three toggle buttons for bold, italic
 * and underline, and converts between styled text and HTML markup. The constructor stores the
 * activity and views, then setupFormatButtons finds the buttons, attaches click and focus
 * listeners and finally registers this object as the text watcher. The buttons change the
 * EditText's spans directly; toHtml turns those spans into escaped text with b, i and u tags, and
 * toSpanned parses such markup back into spans.
 */
package com.pridazo.newdiary.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridazo.newdiary.R;

public class NoteEditor implements TextWatcher {
    private EditText editText;
    private TextView charCounter;
    private AppCompatActivity activity;

    /**
     * Fields are set before setupFormatButtons because its listeners read them; any exception,
     * such as from a missing view, is only printed, so the object is still built.
     */
    public NoteEditor(AppCompatActivity activity, EditText editText, TextView charCounter) {
        try {
            this.activity = activity;
            this.editText = editText;
            this.charCounter = charCounter;
            setupFormatButtons();
        } catch (Exception e) {e.printStackTrace();}
    }


    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Shows the length of the whole field, not of the changed range; the counter is first
            // set on the first edit after registration.
            charCounter.setText(String.valueOf(editText.length()));
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}


    /**
     * API 24 and newer take the flagged overload; FROM_HTML_MODE_LEGACY keeps the parsing of the
     * older one-argument form, so both paths read b, i and u tags as style and underline spans.
     */
    public static Spanned toSpanned(String input) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY);
        else return Html.fromHtml(input);
    }

    public static String toHtml(Spannable spanable) {
        // Works on a new builder built from the input, so the caller's text keeps its spans; the
        // builder shifts its spans as escaping and tag insertion change the text.
        SpannableStringBuilder spannable = new SpannableStringBuilder(spanable);
        int i = 0;

        // Escaping runs before any tag is inserted, so the tags themselves stay unescaped. Each
        // skip lands on the entity's closing ';', so its own '&' is never rescanned: "a<b" becomes
        // "a&lt;b", and i goes 1, 4, 5. toSpanned folds a space that follows a space or a line
        // break, so that space becomes "&nbsp;": "a  b" becomes "a &nbsp;b".
        while (i < spannable.length()) {
            // After a replacement the preceding character is ';', so in a run of three spaces "a
            // b" only the middle one changes, giving "a &nbsp; b".
            if (spannable.charAt(i) == ' ' && i > 0 && (spannable.charAt(i - 1) == ' ' || spannable.charAt(i - 1) == '\n')){
                spannable.replace(i, i + 1, "&nbsp;");
                i += 5;
            } else if (spannable.charAt(i) == '<'){
                spannable.replace(i, i + 1, "&lt;");
                i += 3;
            } else if (spannable.charAt(i) == '>'){
                spannable.replace(i, i + 1, "&gt;");
                i += 3;
            } else if (spannable.charAt(i) == '&'){
                spannable.replace(i, i + 1, "&amp;");
                i += 4;
            } else i++;
        }

        // Span bounds are read after escaping, so they point into the escaped text, and each is
        // read just before its own insertion, after earlier tags have shifted it.
        StyleSpan[] spans = spannable.getSpans(0, spannable.length(), StyleSpan.class);
        for (StyleSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            // Styles 1 and 2 are Typeface.BOLD and Typeface.ITALIC; a span with any other style,
            // such as bold-italic, is removed and gets no tag.
            if (span.getStyle() == 1) {
                spannable.insert(start, "<b>");
                // The 3-character opening tag moves the old end 3 places: bold on "hi" at 0 to 2
                // gives "<b>hi", and the closing tag goes at 5, giving "<b>hi</b>".
                spannable.insert(end + 3, "</b>");
            } else if (span.getStyle() == 2) {
                spannable.insert(start, "<i>");
                spannable.insert(end + 3, "</i>");
            }
        }

        UnderlineSpan[] spansU = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
        for (UnderlineSpan span : spansU) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.insert(start, "<u>");
            spannable.insert(end + 3, "</u>");
        }

        return spannable.toString();
    }


    private void setupFormatButtons() {
        final LinearLayout formatLayout = (LinearLayout) activity.findViewById(R.id.note_format_layout);
        ImageButton bold = (ImageButton) activity.findViewById(R.id.note_format_bold);
        ImageButton italic = (ImageButton) activity.findViewById(R.id.note_format_italic);
        ImageButton underline = (ImageButton) activity.findViewById(R.id.note_format_underline);

        // Toggles bold: if any bold span overlaps the selection, every such span is removed whole,
        // even outside the selection, and only when none overlaps is a new one added. With bold on
        // 0 to 10 and 3 to 5 selected, the click clears all ten characters.
        bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    // A selection made backwards reports start after end, so the two are swapped
                    // before use.
                    if (start > end) {
                        int step = start;
                        start = end;
                        end = step;
                    }

                    boolean remove = false;
                    if (start < end) {
                        Spannable s = editText.getText();
                        StyleSpan[] spans = s.getSpans(start, end, StyleSpan.class);
                        for (StyleSpan span : spans) if (span.getStyle() == Typeface.BOLD) {
                            s.removeSpan(span);
                            remove = true;
                        }
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the
                        // selection out of the new span.
                        if (!remove) s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else Toast.makeText(activity, R.string.note_toast_message_select, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {e.printStackTrace();}
            }
        });

        // Works like the bold button, matching Typeface.ITALIC spans.
        italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    if (start > end) {
                        int step = start;
                        start = end;
                        end = step;
                    }

                    boolean remove = false;
                    if (start < end) {
                        Spannable s = editText.getText();
                        StyleSpan[] spans = s.getSpans(start, end, StyleSpan.class);
                        for (StyleSpan span : spans) if (span.getStyle() == Typeface.ITALIC) {
                            s.removeSpan(span);
                            remove = true;
                        }
                        if (!remove) s.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else Toast.makeText(activity, R.string.note_toast_message_select, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {e.printStackTrace();}
            }
        });

        underline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    if (start > end) {
                        int step = start;
                        start = end;
                        end = step;
                    }

                    boolean remove = false;
                    if (start < end) {
                        Spannable s = editText.getText();
                        UnderlineSpan[] spans = s.getSpans(start, end, UnderlineSpan.class);
                        // Every overlapping underline span is removed, since UnderlineSpan has no
                        // style to check.
                        for (UnderlineSpan span : spans) {
                            s.removeSpan(span);
                            remove = true;
                        }
                        if (!remove) s.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else Toast.makeText(activity, R.string.note_toast_message_select, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {e.printStackTrace();}
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // VISIBLE is set when the fade-in starts, so the bar is seen as its alpha
                    // rises, and INVISIBLE only when the fade-out ends, so it stays shown until
                    // fully transparent. Each branch sets its own listener on the view's single
                    // animator, replacing the other branch's.
                    formatLayout.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            formatLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else formatLayout.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        formatLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        // Registered last, so afterTextChanged updates the counter only if every lookup and
        // listener above succeeded.
        editText.addTextChangedListener(this);
    }
}
