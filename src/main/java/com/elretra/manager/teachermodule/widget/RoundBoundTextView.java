package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label: its text in a colour, inside a rounded border of the same colour.
 */
public class RoundBoundTextView extends TextView {
    public RoundBoundTextView(Context context) {
        super(context);
    }

    public RoundBoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows text in the colour colorRes names, framed by a rounded border of that colour. */
    public void setData(String text, int colorRes) {
        int color = ContextCompat.getColor(getContext(), colorRes);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(4 * density);
        border.setStroke(Math.max(1, Math.round(density)), color);
        setBackground(border);
        setTextColor(color);
        setText(text);
    }
}
