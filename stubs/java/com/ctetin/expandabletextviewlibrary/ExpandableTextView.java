// Stand-in for the ExpandableTextView library (com.ctetin.expandabletextviewlibrary), written for
// this project: a TextView showing setContent's text collapsed to 4 lines ending in "...展开";
// a click expands it (ending in " 收起") and a further click collapses it again. Text that fits
// in 4 lines is shown as it is and clicks do nothing.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ExpandableTextView extends TextView {
    private static final int COLLAPSED_LINES = 4;
    private static final String ELLIPSIS = "...";
    private static final String EXPAND = "展开";
    private static final String COLLAPSE = "收起";
    private static final int TOGGLE_COLOR = Color.parseColor("#FF5000");

    private String content = "";
    private boolean expanded;
    private boolean collapsible;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collapsible) {
                    expanded = !expanded;
                    showContent();
                }
            }
        });
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        expanded = false;
        showContent();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                }
            });
        }
    }

    private void showContent() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int cut = width <= 0 ? -1 : collapsedEnd(width);
        collapsible = cut >= 0;
        if (!collapsible) {
            // fits (or not measured yet: onSizeChanged comes back here)
            setText(content);
            return;
        }
        SpannableStringBuilder text;
        String toggle;
        if (expanded) {
            text = new SpannableStringBuilder(content).append(" ");
            toggle = COLLAPSE;
        } else {
            text = new SpannableStringBuilder(content.substring(0, cut)).append(ELLIPSIS);
            toggle = EXPAND;
        }
        int start = text.length();
        text.append(toggle);
        text.setSpan(new ForegroundColorSpan(TOGGLE_COLOR), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }

    /**
     * Breaks the content into lines of the given width (at any character, or a newline). Returns
     * -1 when it fits in COLLAPSED_LINES lines, else where to cut it so that the last shown line
     * still has room for "...展开".
     */
    private int collapsedEnd(int width) {
        Paint paint = getPaint();
        int start = 0;
        for (int line = 1; start < content.length(); line++) {
            int end = start;
            while (end < content.length() && content.charAt(end) != '\n'
                    && paint.measureText(content, start, end + 1) <= width) {
                end++;
            }
            if (end == start && end < content.length() && content.charAt(end) != '\n') {
                end++; // a single character wider than the view
            }
            boolean last = end >= content.length();
            if (line == COLLAPSED_LINES) {
                if (last) {
                    return -1;
                }
                float room = width - paint.measureText(ELLIPSIS + EXPAND);
                while (end > start && paint.measureText(content, start, end) > room) {
                    end--;
                }
                return end;
            }
            start = end < content.length() && content.charAt(end) == '\n' ? end + 1 : end;
        }
        return -1;
    }
}
