/*
 * On a tap, highlights the span's range and opens a popup with its text, anchored to the TextView;
 * dismissing the popup clears the highlight. The span keeps its own offsets and TextView, so it
 * must sit in that same TextView's text for the positions to line up.
 */
package com.pelbelor.fep.aphone.util.span;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbelor.fep.aphone.ui.highlight.TextHighlighter;
import com.pelbelor.qlyy.aphone.R;

/**
 * A tappable tag in a text, covering text[start, end): a tap marks it with the TextView's
 * TextHighlighter and shows the tag's own text (e.g. its meaning) in a bubble under it, until the
 * bubble is closed by a tap elsewhere.
 */
public class TagSpan extends ClickableSpan {
    private final int start;
    private final int end;
    private final String text;
    private final Context context;
    private final TextView textView;

    public TagSpan(int start, int end, String text, Context context, TextView textView) {
        this.start = start;
        this.end = end;
        this.text = text;
        this.context = context;
        this.textView = textView;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public void onClick(View widget) {
        final TextHighlighter highlighter = TextHighlighter.of(textView);
        // When no highlighter is found, only the popup shows and the dismiss clears nothing.
        if (highlighter != null) {
            highlighter.highlight(start, end);
        }
        View bubble = LayoutInflater.from(context).inflate(R.layout.tag_span_popup, null);
        ((TextView) bubble.findViewById(R.id.tv_tag_text)).setText(text);
        PopupWindow popup = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background lets outside touches dismiss the popup; a transparent one leaves the
        // drawing to the bubble's own layout.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (highlighter != null) {
                    highlighter.clear();
                }
            }
        });
        // under the tag: its left edge and the bottom of its line, from the TextView's top left
        int x = textView.getPaddingLeft();
        int y = textView.getPaddingTop();
        Layout layout = textView.getLayout();
        // Before the TextView has a layout, the bubble sits at the padding corner.
        if (layout != null) {
            x += (int) layout.getPrimaryHorizontal(start);
            y += layout.getLineBottom(layout.getLineForOffset(start));
        }
        // showAsDropDown measures its offset from the view's bottom edge, so subtracting the
        // height turns y into a distance from the top. Example: height 200, line bottom 48 and top
        // padding 8 give an offset of -144, which is 56 px below the top.
        popup.showAsDropDown(textView, x, y - textView.getHeight());
    }
}
