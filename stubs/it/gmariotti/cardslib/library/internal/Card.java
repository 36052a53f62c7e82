/*
 * Stand-in for cardslib's Card (it.gmariotti.cardslib), which is not served. Written from the
 * app's callers: a card made with an inner layout, which its subclass fills in
 * setupInnerViewElements, and a click listener fired when its row is tapped.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Card {

    /**
     * Told of a tap on the card's row, with the card and the row view.
     */
    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    private int mInnerLayout;
    private OnCardClickListener mOnClickListener;

    public Card(Context context, int innerLayout) {
        mInnerLayout = innerLayout;
    }

    /**
     * Fills the inner layout. parent is the card's row and view the inflated inner layout, which
     * may be a recycled one that an earlier card of the same layout filled.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public void setOnClickListener(OnCardClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Returns the row for this card: convertView when it holds the same inner layout, else a new
     * row with the inner layout inflated into it. The inner views are set up on every call.
     */
    View getView(View convertView, ViewGroup parent) {
        FrameLayout row;
        View inner;
        if (convertView instanceof FrameLayout && Integer.valueOf(mInnerLayout).equals(convertView.getTag())) {
            row = (FrameLayout) convertView;
            inner = row.getChildAt(0);
        } else {
            row = new FrameLayout(parent.getContext());
            row.setTag(mInnerLayout);
            int pad = Math.round(4 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            inner = LayoutInflater.from(parent.getContext()).inflate(mInnerLayout, row, false);
            row.addView(inner);
        }
        setupInnerViewElements(row, inner);
        if (mOnClickListener != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(Card.this, v);
                }
            });
        } else {
            row.setOnClickListener(null);
            row.setClickable(false);
        }
        return row;
    }
}
