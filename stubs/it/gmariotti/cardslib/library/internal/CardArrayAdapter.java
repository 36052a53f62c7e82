/*
 * Stand-in for cardslib's CardArrayAdapter (it.gmariotti.cardslib), which is not served. Written
 * from the app's callers: an adapter over the caller's own list of cards, which the caller clears
 * and refills and then calls notifyDataSetChanged. The list view shows the cards as they were at
 * the last notifyDataSetChanged (or at construction), so a change not yet announced cannot put the
 * list view out of step with its adapter.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardArrayAdapter extends BaseAdapter {

    private final List<Card> mCards;
    private final List<Card> mShown = new ArrayList<>();

    public CardArrayAdapter(Context context, List<Card> cards) {
        mCards = cards;
        mShown.addAll(cards);
    }

    @Override
    public void notifyDataSetChanged() {
        mShown.clear();
        mShown.addAll(mCards);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public Card getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(convertView, parent);
    }
}
