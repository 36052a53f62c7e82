/*
 * Fills one row view per PunchError through the AdapterViewInterface callback that
 * GenericArrayAdapter is given. The callback finds the three child views by id, then sets the
 * image, title, title colour and description from the error. The context captured by the
 * constructor is used only to resolve the title colour.
 */
package com.valsatia.fruittracker.workcrewtimetracker;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of PunchErrorsDialog: the error's image, title and description. Warnings (the punch was
 * made) are titled in amber, errors (it was not) in red.
 */
public class PunchErrorsAdapter extends GenericArrayAdapter<PunchError> {

    public PunchErrorsAdapter(final Context context, int resource, ArrayList<PunchError> errors) {
        super(context, resource, errors, new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                PunchError error = (PunchError) object;
                ImageView image = (ImageView) v.findViewById(R.id.errorImage);
                TextView title = (TextView) v.findViewById(R.id.errorTitle);
                TextView description = (TextView) v.findViewById(R.id.errorDescription);

                // 0 means an error type without an image.
                int imageResId = error.getErrorImageResourceId();
                // The image is hidden with GONE so it takes no space. In the other case it is set
                // back to VISIBLE, so a view that was hidden for an image-less error shows the
                // image again.
                if (imageResId == 0) {
                    image.setVisibility(View.GONE);
                } else {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(imageResId);
                }
                title.setText(error.getErrorTitle());
                title.setTextColor(ContextCompat.getColor(context, error.isWarning() ? R.color.punch_warning_amber : R.color.punch_out_red));
                description.setText(error.getErrorDesc());
                return v;
            }
        });
    }
}
