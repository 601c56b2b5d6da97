/*
 * Keeps at most one highlighted range on a TextView's text as three spans: text colour, background
 * colour and absolute size. A static map links each TextView to the highlighter built for it.
 * Builder.build registers the highlighter and of() finds it again. highlight() first removes the
 * previous spans through clear() and then sets new ones, and release() clears them and drops the
 * map entry. spannable() may replace the view's text with a SpannableString, so that spans land on
 * the text the view actually displays.
 */
package com.pelbelor.fep.aphone.ui.highlight;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Marks one part of a TextView's text at a time (the tag the user tapped): its own colour, size
 * and background. Made with a Builder, which binds it to its TextView; release() takes the mark
 * away and unbinds it.
 */
public class TextHighlighter {
    /**
     * A later build() for the same TextView replaces the entry, so of() returns only the latest
     * highlighter for that view.
     */
    private static final Map<TextView, TextHighlighter> BOUND = new WeakHashMap<>();

    private final TextView textView;
    private final int highlightColor;
    private final float size;
    private final int backgroundColor;
    /**
     * The span objects currently set, kept so clear() can remove exactly these; null while nothing
     * is marked.
     */
    private Object[] marks;

    private TextHighlighter(Builder builder) {
        this.textView = builder.textView;
        this.highlightColor = builder.highlightColor;
        this.size = builder.size;
        this.backgroundColor = builder.backgroundColor;
    }

    /** The highlighter bound to a TextView, or null. */
    public static TextHighlighter of(TextView textView) {
        return BOUND.get(textView);
    }

    /** Marks text[start, end), taking the mark off the part marked before. */
    public void highlight(int start, int end) {
        // Clearing comes before the range check, so a rejected range such as (5, 5) or one past
        // the text's end leaves no mark at all rather than the old one.
        clear();
        Spannable text = spannable();
        if (text == null || start < 0 || end > text.length() || start >= end) {
            return;
        }
        // The size is cast to int, so 15.7 becomes 15; the true flag makes AbsoluteSizeSpan read
        // it in dip.
        marks = new Object[]{
                new ForegroundColorSpan(highlightColor),
                new BackgroundColorSpan(backgroundColor),
                new AbsoluteSizeSpan((int) size, true)
        };
        for (Object mark : marks) {
            // With EXCLUSIVE_EXCLUSIVE, text inserted later at either edge of the range does not
            // take on the mark.
            text.setSpan(mark, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Takes the mark away. */
    public void clear() {
        if (marks == null) {
            return;
        }
        Spannable text = spannable();
        if (text != null) {
            for (Object mark : marks) {
                // removeSpan matches by object, so only the spans from this highlighter's last
                // highlight() go; if the view's text has been replaced since, they are not on it
                // and nothing changes.
                text.removeSpan(mark);
            }
        }
        marks = null;
    }

    public void release() {
        clear();
        // After this, of() returns null for the view until another Builder is built for it.
        BOUND.remove(textView);
    }

    /** The TextView's text as it shows it, made spannable first if it is not (spans on it show at once). */
    private Spannable spannable() {
        CharSequence text = textView.getText();
        if (text == null) {
            return null;
        }
        if (!(text instanceof Spannable)) {
            // The view stores its own Spannable copy, so getText is read again to get the object
            // it shows; spans set on the earlier reference would not appear.
            textView.setText(new SpannableString(text), TextView.BufferType.SPANNABLE);
            text = textView.getText();
        }
        return (Spannable) text;
    }

    public static class Builder {
        private final TextView textView;
        private int highlightColor;
        private float size;
        private int backgroundColor;

        public Builder(TextView textView) {
            this.textView = textView;
            // The default size turns the view's pixel size into sp: 42 px at a scaledDensity of 3
            // gives 14. The colours default to 0 unless set.
            this.size = textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity;
        }

        /** The colour of the marked text. */
        public Builder setHighlightColor(int color) {
            this.highlightColor = color;
            return this;
        }

        /** The size of the marked text, in sp. */
        public Builder setSize(float size) {
            this.size = size;
            return this;
        }

        /** The colour behind the marked text. */
        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public TextHighlighter build() {
            TextHighlighter highlighter = new TextHighlighter(this);
            // Registering here is what of() finds later; an earlier highlighter for the same view
            // still works but is no longer returned.
            BOUND.put(textView, highlighter);
            return highlighter;
        }
    }
}
