/*
 * Part of the stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which is not served:
 * one row of a SwipeMenuListView. It holds the adapter's row view over the row's menu buttons,
 * which lie at its right edge and show as the row view is slid to the left.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class SwipeRow extends FrameLayout {

    private final LinearLayout mMenuView;
    private View mContent;
    private SwipeMenu mMenu;
    private int mPosition;
    private int mMenuWidth;

    SwipeRow(Context context) {
        super(context);
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        mMenuView.setVisibility(INVISIBLE);
        addView(mMenuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
    }

    View getContent() {
        return mContent;
    }

    /**
     * Puts the adapter's row view on top of the menu (it is drawn after it).
     */
    void setContent(View content) {
        if (content == mContent) {
            return;
        }
        if (mContent != null) {
            removeView(mContent);
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        addView(content);
        mContent = content;
    }

    /**
     * Builds one button per menu item; a tap on one is passed to the list with its index.
     */
    void setMenu(SwipeMenu menu, int position, final SwipeMenuListView list) {
        mMenu = menu;
        mPosition = position;
        mMenuView.removeAllViews();
        mMenuWidth = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.getIcon());
                button.addView(icon);
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setTextColor(item.getTitleColor());
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                title.setGravity(Gravity.CENTER);
                button.addView(title);
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.onMenuButtonTapped(SwipeRow.this, index);
                }
            });
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mMenuWidth += item.getWidth();
        }
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    /**
     * The row's position in the adapter given to the list (header views not counted).
     */
    int getPosition() {
        return mPosition;
    }

    boolean hasMenu() {
        return mMenuWidth > 0;
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    float getOffset() {
        return mContent == null ? 0 : mContent.getTranslationX();
    }

    /**
     * Slides the row view left by -offset pixels, between closed (0) and fully open
     * (-menu width).
     */
    void setOffset(float offset) {
        float clamped = Math.max(-mMenuWidth, Math.min(0, offset));
        if (mContent != null) {
            mContent.setTranslationX(clamped);
        }
        mMenuView.setVisibility(clamped < 0 ? VISIBLE : INVISIBLE);
    }
}
