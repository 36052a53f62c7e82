package com.valsatia.fruittracker.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, from the size it was created with, until one line of it fits
 * the view's width and height.
 */
public class FontFitTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 2f;
    private float maxTextSize;

    public FontFitTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText(getText().toString(), w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth(), getHeight());
    }

    /**
     * Halves the range of sizes until the largest size that fits is found. Nothing is done before
     * the view has a size.
     */
    private void refitText(String text, int width, int height) {
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int availableHeight = height - getPaddingTop() - getPaddingBottom();
        if (maxTextSize <= 0 || availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        Paint paint = new Paint(getPaint());
        float low = MIN_TEXT_SIZE;
        float high = maxTextSize;
        if (fits(paint, text, high, availableWidth, availableHeight)) {
            low = high;
        }
        while (high - low > 0.5f) {
            float size = (low + high) / 2;
            if (fits(paint, text, size, availableWidth, availableHeight)) {
                low = size;
            } else {
                high = size;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
    }

    private boolean fits(Paint paint, String text, float size, int width, int height) {
        paint.setTextSize(size);
        return paint.measureText(text) <= width && paint.descent() - paint.ascent() <= height;
    }
}
