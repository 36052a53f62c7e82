/*
 * Binds each earmarked farm node to a row by filling three text views through GenericArrayAdapter.
 */
package com.valsatia.fruittracker.harvest;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;

import java.util.List;

/**
 * Rows of the earmarked farm nodes of a harvest event: block name, variety and tracking code.
 */
public class HarvestEarmarkedArrayAdapter extends GenericArrayAdapter<HarvestEarmarkedObject> {

    public HarvestEarmarkedArrayAdapter(Context context, int layoutResId, List<HarvestEarmarkedObject> objects) {
        // All of the binding lives in the interface passed to the superclass; this class keeps no
        // state of its own.
        super(context, layoutResId, objects, new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                // The cast relies on the list holding only HarvestEarmarkedObject items, as the
                // constructor's parameter type requires. Only text is set, so a reused row simply
                // has its three values overwritten.
                HarvestEarmarkedObject p = (HarvestEarmarkedObject) object;
                ((TextView) v.findViewById(R.id.HMFarmNodeName)).setText(p.getFarmNodeName());
                ((TextView) v.findViewById(R.id.HMVariety)).setText(p.getVariety());
                ((TextView) v.findViewById(R.id.HMTrackingCode)).setText(p.getTrackingCode());
                return v;
            }
        });
    }
}
