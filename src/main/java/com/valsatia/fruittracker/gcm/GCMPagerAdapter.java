/*
 * Supplies ViewPager pages, one per PushMessage in the list it was given. instantiateItem inflates
 * a card, applies the message's background if it has one, and stacks one FontFitTextView per list
 * item, sized by layout weight. Because getItemPosition always answers POSITION_NONE, every
 * notifyDataSetChanged rebuilds all pages from the current list.
 */
package com.valsatia.fruittracker.gcm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FontFitTextView;

import java.util.ArrayList;

public class GCMPagerAdapter extends PagerAdapter{
    /**
     * Held by reference, so additions the caller makes show up after notifyDataSetChanged.
     */
    private ArrayList<PushMessage> itemList;
    private Context c;
    private Typeface tf;

    public GCMPagerAdapter(ArrayList<PushMessage> itemList, Context c, Typeface tf){
        this.itemList = itemList;
        this.c = c;
        this.tf = tf;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is enough to match
        // them.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object){
        // Forces ViewPager to destroy and re-create every page on a data change, so edited or
        // reordered messages are redrawn at the cost of re-inflating.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View view = LayoutInflater.from(c).inflate(R.layout.google_cloud_message_card, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.msgLayout);
        PushMessage pushMessage = itemList.get(position);
        if(pushMessage.getBackground() != null){
            layout.setBackground(pushMessage.getBackground());
        }
        int i = 0;
        int noElements = pushMessage.getListItems().size();
        // The weights always add up to the item count when there are two or more items, because
        // 0.8 plus 1.2 equals 2; with a single item the lone row gets 0.8 of a sum of 1.
        layout.setWeightSum(noElements);
        for(String item : pushMessage.getListItems()){
            FontFitTextView tv = new FontFitTextView(c);
            tv.setTypeface(tf);
            // The first row gets weight 0.8, the last 1.2 and the others 1. With 3 items that makes
            // 0.8, 1 and 1.2 against a sum of 3.
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, i == 0?(float).8:i == noElements - 1?(float)1.2:1));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setText(item);
            layout.addView(tv);
            i++;
        }
        // The view was inflated without a parent, so it only joins the pager here.
        collection.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root view returned by instantiateItem, which this cast takes to be a
        // LinearLayout.
        container.removeView((LinearLayout) object);
    }

}
