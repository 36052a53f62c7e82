/*
 * Adapter for the input-pallet list that shows each pallet's tag, product, unit count, time, an
 * optional transaction line and a status chip. Pallets that RepackingInputPallets.isPalletInEvent
 * accepts show the pallet icon and their status in a blue chip. All others show a progress spinner
 * and a grey "Loading..." chip. Those two states also set the row view type, so ListView recycles
 * rows only within the same state.
 */
package com.valsatia.fruittracker.repacking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.Chip;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class RepackingInputPalletAdapter extends ArrayAdapter<JSONObject> {
    /**
     * Holds the list passed to the constructor, the same list handed to ArrayAdapter; getView,
     * getCount and getItemViewType read only this field.
     */
    private ArrayList<JSONObject> palletList = null;
    private Drawable palletImage;
    /**
     * View type ids must stay between 0 and getViewTypeCount() - 1, as ListView requires; pallets
     * in the event map to 0, all others to 1.
     */
    public static final int TYPE_UNREPACKABLE = 0;
    public static final int TYPE_DELETABLE = 1;

    public RepackingInputPalletAdapter(Context context, ArrayList<JSONObject> pallets) {
        super(context, R.layout.scanned_pallet_list_item, pallets);
        this.palletList = pallets;

        // API 22 and below use the bundled drawable, while newer versions load the SVG; the
        // drawable is loaded once and shared by every row.
        if(Build.VERSION.SDK_INT <= 22)
            palletImage = ContextCompat.getDrawable(context, R.drawable.ic_pallet);
        else
            palletImage = Utils.getSVGDrawable(context, "packing_icon.svg", null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Recycled views are reused without being inflated again, so every visibility and text
        // below is set on each call.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.scanned_pallet_list_item, null);
        }

        JSONObject pallet = palletList.get(position);
        boolean isPalletInEvent = RepackingInputPallets.isPalletInEvent(pallet);

        ProgressBar progress = (ProgressBar) v.findViewById(R.id.loadingSpinner);
        ImageView image = (ImageView) v.findViewById(R.id.image);

        TextView title = (TextView) v.findViewById(R.id.title);
        TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
        TextView subtitle2 = (TextView) v.findViewById(R.id.subtitle2);
        TextView subtitle3 = (TextView) v.findViewById(R.id.subtitle3);
        TextView time = (TextView) v.findViewById(R.id.time);
        Chip chip = (Chip) v.findViewById(R.id.chip);
        LinearLayout subtitle2Layout = (LinearLayout) v.findViewById(R.id.subtitle2Layout);

        title.setText(Utils.getJsonSafe(pallet, "pallet_tag"));
        subtitle.setText(Utils.getJsonSafe(pallet, "product_name"));
        // Appends a suffix to the raw value, so "12" is shown as "12 Units".
        subtitle3.setText(Utils.getJsonSafe(pallet, "units") + " Units");
        time.setText(Utils.getJsonSafe(pallet, "time"));
        image.setImageDrawable(palletImage);

        String transactionInfo = Utils.getJsonSafe(pallet, "transaction_display");

        // Both branches set visibility because a recycled row may still have the other state.
        if (TextUtils.isEmpty(transactionInfo)) {
            subtitle2Layout.setVisibility(View.GONE);
        } else {
            subtitle2.setText(transactionInfo);
            subtitle2Layout.setVisibility(View.VISIBLE);
        }

        if(isPalletInEvent){
            progress.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);

            chip.setText(Utils.getJsonSafe(pallet, "status"));
            chip.setColor(Color.parseColor("#1c84c6"));

        } else {
            progress.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);

            chip.setText("Loading...");
            chip.setColor(Color.parseColor("#DADADA"));
        }

        return v;
    }

    @Override
    public int getCount() {
        return palletList.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two TYPE_ constants returned by getItemViewType.
        return 2; // list will have 2 data types. One "deletable" and one "unrepackable"
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject pallet = palletList.get(position);
        return RepackingInputPallets.isPalletInEvent(pallet) ? TYPE_UNREPACKABLE : TYPE_DELETABLE;
    }

    public ArrayList<JSONObject> getPalletList() {
        return palletList;
    }

    public void setPalletList(ArrayList<JSONObject> palletList) {
        // Only this field changes, and the list is not told to redraw here.
        this.palletList = palletList;
    }
}
