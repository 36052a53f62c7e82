/*
 * Text view drawn as a rounded, filled label with white 10sp text. Its fill color comes from the
 * first attribute of the Chip styleable, or colorPrimary, and can be changed later with setColor.
 * Only the two-argument constructor and setColor build the background through setBackground(). The
 * other constructors leave a plain TextView until setColor is called.
 */
package com.valsatia.fruittracker.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

public class Chip extends TextView {

    /**
     * Fill color for the background; it stays 0 until the attribute constructor or setColor
     * assigns it.
     */
    private int color;
    public Chip(Context context) {
        super(context);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.Chip,
                0, 0
        );

        // When the attribute is absent the color falls back to colorPrimary; getColor's default is
        // the same color, so both paths agree.
        if (a.hasValue(0)) {
            this.color = a.getColor(0, ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            this.color = ContextCompat.getColor(context, R.color.colorPrimary);
        }
        // The TypedArray must be recycled after reading; the value has already been copied into
        // color.
        a.recycle();

        setBackground();
    }

    private void setBackground(){

        GradientDrawable shape =  new GradientDrawable();

        shape.setShape(GradientDrawable.RECTANGLE);

        // The eight values are x and y radii for the four corners, 14 raw pixels each rather than
        // density-scaled units.
        shape.setCornerRadii(new float[] { 14, 14, 14, 14, 14, 14, 14, 14 });

        shape.setColor(this.color);
        setBackground(shape);
        // Padding is also given in raw pixels, in the order left, top, right, bottom.
        setPadding(12, 6, 12, 6);
        setTextColor(Color.WHITE);
        setTextSize(10f);
    }



    public Chip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public Chip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setColor(int color) {
        this.color = color;
        // A new drawable is built on each call rather than recoloring the old one, and it replaces
        // the view's previous background.
        setBackground();
        invalidate();
    }


}
