/*
 * Edit text that shows a fixed suffix label inside its right edge, drawn as an image rather than
 * as a child view. The suffix text comes from the first attribute of the EditTextAddon styleable,
 * read in init when inflated from XML, or from setAddonText and setText. setAddonText renders a
 * throwaway TextView into a bitmap and installs it as the right compound drawable. The label
 * therefore can't be edited or selected, and each call replaces the previous one.
 */
package com.valsatia.fruittracker.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

public class EditTextAddon extends AppCompatEditText {

    public EditTextAddon(Context context) {
        super(context);

        init(null);
    }

    public EditTextAddon(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public EditTextAddon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    /**
     * attrs is null only for the code-only constructor, which therefore starts with no suffix
     * drawable.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.EditTextAddon,
                    0, 0);

            // getString returns null when the attribute isn't set, and that null is still passed
            // on to setAddonText.
            String addonText = a.getString(0);
            a.recycle();
            setAddonText(addonText);
        }
    }

    /**
     * Sets the text of the EditText field and its addon text
     *
     * @param text the main text
     * @param addonText the addon text
     */
    public void setText(String text, String addonText) {
        setText(text);
        setAddonText(addonText);
    }

    /**
     * Sets the addon text for the EditText field
     *
     * @param text the addon text
     */
    public void setAddonText(String text) {
        TextView addon = new TextView(getContext());
        addon.setText(text);
        // Using the hint colors makes the suffix look like hint text, including its
        // state-dependent colors.
        addon.setTextColor(getHintTextColors());
        addon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addon.setPadding(4, 4, 4, 4);
        setGravity(Gravity.CENTER_VERTICAL);
        addon.setDrawingCacheEnabled(true);
        // The TextView has no parent, so it must be measured and laid out by hand before it has a
        // size; without this its drawing cache would have nothing to draw into.
        addon.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        addon.layout(0, 0, addon.getMeasuredWidth(), addon.getMeasuredHeight());
        addon.buildDrawingCache(true);
        // The cache bitmap is copied because disabling the cache on the next line releases it.
        Bitmap bitmap = Bitmap.createBitmap(addon.getDrawingCache());
        addon.setDrawingCacheEnabled(false);
        // Intrinsic bounds size the drawable to the bitmap's pixels; passing null for the other
        // slots also clears any left, top or bottom drawable.
        setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(getResources(), bitmap), null);
    }
}
