/*
 * Extends the generic array adapter so a list of punch clock activities uses two row layouts,
 * choosing the in-progress or finished row by whether each activity has an end timestamp.
 */
package com.valsatia.fruittracker.punchclock;

import android.content.Context;

import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;

import java.util.List;

public class ActivityAdapter extends GenericArrayAdapter {
    public static final int TYPE_FINISHED = 1;
    public static final int TYPE_IN_PROGRESS = 0;

    public ActivityAdapter(Context c, int viewResourceId, List<PunchClockActivity> objects, AdapterViewInterface getViewInterface) {
        super(c, viewResourceId, objects, getViewInterface);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        PunchClockActivity activity = (PunchClockActivity) getObjects().get(position);

        // An end timestamp of 0 marks a running activity and gives type 0; any other value gives
        // type 1, and both fall within the count of 2 above.
        return (activity.getEndTimestamp() == 0) ? TYPE_IN_PROGRESS : TYPE_FINISHED;
    }
}
