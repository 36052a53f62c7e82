package com.valsatia.fruittracker.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with an icon at the start of its text.
 */
public class DrawableTextView extends TextView {

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Drawable image) {
        setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
    }
}
