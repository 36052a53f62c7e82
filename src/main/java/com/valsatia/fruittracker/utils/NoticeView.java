/*
 * A coloured notice box: it inflates its own layout, which holds a text view inside a background
 * layout, then applies colour and text either from XML attributes or from setColour and setText.
 */
package com.valsatia.fruittracker.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

public class NoticeView extends LinearLayout {

    private TextView textView;
    private LinearLayout background;

    public NoticeView(Context context) {
        super(context);
    }

    public NoticeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Attaches the inflated layout to this view, so the findViewById calls below can find its
        // text and background children.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.notice_view, this, true);
        this.textView = (TextView) findViewById(R.id.textView);
        this.background = (LinearLayout) findViewById(R.id.background);

        TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.NoticeView, 0, 0);

        // Index 1: notice colour
        if (a.hasValue(1)) {
            // The stored integer is used as an enum ordinal, so 0 gives GREEN, 1 gives RED and 2
            // gives YELLOW; reordering NoticeColours changes what each XML value means.
            setColour(NoticeColours.values()[a.getInt(1, 0)]);
        }

        // Index 0: notice text
        if (a.hasValue(0)) {
            setText(a.getString(0));
        }
        // The typed array must be recycled once both attributes have been read.
        a.recycle();
    }

    public NoticeView(Context context, AttributeSet attributeSet, int def_style_attr) {
        super(context, attributeSet, def_style_attr);

    }

    public NoticeView(Context context, AttributeSet attributeSet, int def_style_attr, int def_style_res) {
        super(context, attributeSet, def_style_attr, def_style_res);
    }

    /**
     * Each colour sets three values: a darker shade on the outer background, a lighter one behind
     * the text, and a strong text colour.
     */
    public void setColour(NoticeColours colour) {
        switch (colour) {
            case GREEN:
                background.setBackgroundColor(Color.parseColor("#d6e9c6"));
                textView.setBackgroundColor(Color.parseColor("#dff0d8"));
                textView.setTextColor(Color.parseColor("#3c763d"));
                break;
            case YELLOW:
                background.setBackgroundColor(Color.parseColor("#faebcc"));
                textView.setBackgroundColor(Color.parseColor("#fcf8e3"));
                textView.setTextColor(Color.parseColor("#8a6d3b"));
                break;

            case RED:
                background.setBackgroundColor(Color.parseColor("#ebccd1"));
                textView.setBackgroundColor(Color.parseColor("#f2dede"));
                textView.setTextColor(Color.parseColor("#a94442"));
                break;

        }
    }

    public void setText(CharSequence text) {
        this.textView.setText(text);
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Swaps only the reference; setText and setColour then act on the given view, not on the
     * inflated one.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public enum NoticeColours {
        GREEN,
        RED,
        YELLOW;
    }
}
