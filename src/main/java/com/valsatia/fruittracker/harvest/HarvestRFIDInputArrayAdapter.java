package com.valsatia.fruittracker.harvest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;

import java.util.List;

/**
 * Rows of the RFID earmarks of a harvest event: tracking code, detail and tag counts. The
 * "Create New Earmark" placeholder is shown in grey without counts.
 */
public class HarvestRFIDInputArrayAdapter extends GenericArrayAdapter<HarvestRFIDInputObject> {

    public HarvestRFIDInputArrayAdapter(Context context, int layoutResId, List<HarvestRFIDInputObject> objects) {
        super(context, layoutResId, objects, new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                HarvestRFIDInputObject p = (HarvestRFIDInputObject) object;
                TextView trackingCode = (TextView) v.findViewById(R.id.HRITrackingCode);
                TextView tagCounts = (TextView) v.findViewById(R.id.HRITagCounts);
                trackingCode.setText(p.getTrackingCode());
                ((TextView) v.findViewById(R.id.HRIDetail)).setText(p.getDetail());
                // Every style is set on both branches, because a recycled view may come from the
                // other kind of row.
                if (p.isPlaceholder()) {
                    trackingCode.setTypeface(Typeface.DEFAULT);
                    trackingCode.setTextColor(Color.parseColor("#C4C4C4"));
                    tagCounts.setVisibility(View.GONE);
                } else {
                    trackingCode.setTypeface(Typeface.DEFAULT_BOLD);
                    trackingCode.setTextColor(Color.BLACK);
                    tagCounts.setVisibility(View.VISIBLE);
                    tagCounts.setText(count(p.getHarvested()) + " harvested, " + count(p.getReady()) + " ready, "
                            + count(p.getTotalTags()) + " tags in total");
                }
                return v;
            }
        });
    }

    private static int count(Integer value) {
        return value == null ? 0 : value;
    }
}
