/*
 * A ViewPager that ignores all touch input, so pages change only from code, and that can
 * optionally shrink its height to fit its last child when measured with an AT_MOST height.
 */
package com.valsatia.fruittracker.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NonSwipeableViewPager extends ViewPager {
    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Dont pass touch events up to pager
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes no touch, so a swipe on the pager itself never moves between
        // pages.
        return false;
    }

    /**
     * Defaults to false, in which case onMeasure keeps the plain ViewPager size.
     */
    private boolean wrapContentHeight;

    public boolean isWrapContentHeight() {
        return wrapContentHeight;
    }

    public void setWrapContentHeight(boolean wrapContentHeight) {
        this.wrapContentHeight = wrapContentHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (wrapContentHeight) {
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                // super has to be called in the beginning so the child views can be initialized.
                int h = height;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                if (getChildCount() > 0) {
                    // Only the last child is measured, not the page on screen. Example: the parent
                    // allows at most 800 px and that child wants 300, so the pager is remeasured
                    // at exactly 300.
                    View child = getChildAt(getChildCount() - 1);
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                    h = child.getMeasuredHeight();
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
