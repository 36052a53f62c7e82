/*
 * Supplies the queue pager's pages, one card per queued inventory item, built in code. Each card
 * always has a tag line, followed by a location name, an aisle/row/rack line and a tracking code
 * only when those are present. Each line gets a layout weight and the card's weight sum is their
 * total, so the lines share the card's height in proportion. The activity calls swapItems with
 * each newly parsed list, and because getItemPosition reports every page as gone, notifying
 * rebuilds all cards from that list.
 */
package com.valsatia.fruittracker.gcm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FontFitTextView;

import java.util.ArrayList;

public class InputQueuePagerAdapter extends PagerAdapter {

    private ArrayList<QueuedInventoryItem> queuedInventory;
    private Context c;
    private Typeface tf;

    /**
     * Stores the given list reference; swapItems later points this field at a different list.
     */
    public InputQueuePagerAdapter(ArrayList<QueuedInventoryItem> queuedInventory, Context c, Typeface tf) {
        this.queuedInventory = queuedInventory;
        this.c = c;
        this.tf = tf;
    }

    @Override
    public int getCount() {
        return queuedInventory.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    // Forces all pages to be rebuilt on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(c);
        View view = inflater.inflate(R.layout.input_queue_card, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.msgLayout);

        // Starts at 1.0 for the tag line, which every card has, and grows with each optional line
        // that is added.
        double weightSum = 1.0;
        QueuedInventoryItem item = queuedInventory.get(position);

        FontFitTextView tag = new FontFitTextView(c);
        tag.setTypeface(tf);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1
        );
        tag.setLayoutParams(params);
        tag.setGravity(Gravity.CENTER);
        tag.setTextColor(Color.BLACK);
        // An item without a label still gets a card, shown as "No tag".
        tag.setText(TextUtils.isEmpty(item.getOrgRfidtagLabel()) ? "No tag" : "Tag # " + item.getOrgRfidtagLabel());
        layout.addView(tag);

        if (!TextUtils.isEmpty(item.getLocationName())) {
            FontFitTextView locationLine1 = new FontFitTextView(c);
            locationLine1.setTypeface(tf);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    0.75f
            );
            locationLine1.setLayoutParams(params1);
            locationLine1.setGravity(Gravity.CENTER);
            locationLine1.setTextColor(Color.BLACK);
            locationLine1.setText(item.getLocationName());
            layout.addView(locationLine1);
            weightSum += 0.75;
        }
        String locationLine2String = buildLocationLine2(item);
        if (!TextUtils.isEmpty(locationLine2String)) {
            FontFitTextView locationLine2 = new FontFitTextView(c);
            locationLine2.setTypeface(tf);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    0.75f
            );
            locationLine2.setLayoutParams(params2);
            locationLine2.setGravity(Gravity.CENTER);
            locationLine2.setTextColor(Color.BLACK);
            locationLine2.setText(locationLine2String);
            layout.addView(locationLine2);
            weightSum += 0.75;
        }

        if (!TextUtils.isEmpty(item.getTrackingCode())) {
            FontFitTextView trackingCode = new FontFitTextView(c);
            trackingCode.setTypeface(tf);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    0.5f
            );
            trackingCode.setLayoutParams(params3);
            trackingCode.setGravity(Gravity.CENTER);
            trackingCode.setTextColor(Color.BLACK);
            trackingCode.setText(item.getTrackingCode());
            layout.addView(trackingCode);
            weightSum += 0.5;
        }

        // Example: an item with a location name and a tracking code but no aisle, row or rack
        // gives 1 + 0.75 + 0.5 = 2.25, so the tag line gets about 44% of the height and the
        // tracking code about 22%.
        layout.setWeightSum((float) weightSum);

        // The page is added to the container before it is returned, because the pager only
        // displays views that the adapter has added.
        collection.addView(view);
        return view;
    }

    /**
     * Joins the non-empty aisle, row and rack names with ", ". For example, aisle "b", an empty
     * row and rack "middle" give "b, middle"; if all three are empty the result is "", which the
     * caller treats as no line.
     */
    private String buildLocationLine2(QueuedInventoryItem item) {
        String locationLine2 = "";
        String[] aStrings = {item.getAisleName(), item.getRowName(), item.getRackName()};
        boolean firstTime = true;
        for (String s: aStrings) {
            if (!TextUtils.isEmpty(s)) {
                if (firstTime) {
                    firstTime = false;
                } else {
                    locationLine2 += ", ";
                }
                locationLine2 += s;
            }
        }
        return locationLine2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, since the key object is that view.
        container.removeView((LinearLayout) object);
    }

    /**
     * Needed because the activity replaces its list on every parse instead of changing it in
     * place.
     */
    public void swapItems(ArrayList<QueuedInventoryItem> objects) {
        this.queuedInventory = objects;
        notifyDataSetChanged();
    }

}
