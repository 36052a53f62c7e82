/*
 * Shows output pallets as rows of scanned_pallet_list_item, filling each row from fields of the
 * pallet's JSON object. Rows are read from the adapter's own palletList field rather than from
 * ArrayAdapter's storage, so getView and getCount always follow whatever list setPalletList last
 * installed.
 */
package com.valsatia.fruittracker.repacking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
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

public class RepackingOutputPalletAdapter extends ArrayAdapter<JSONObject> {
    /**
     * The constructor passes this same list to the superclass, but setPalletList changes only this
     * field. After a swap, callers must call notifyDataSetChanged, and ArrayAdapter methods such
     * as getItem keep using the old list.
     */
    private ArrayList<JSONObject> palletList;
    private Drawable palletImage;

    public RepackingOutputPalletAdapter(Context context, ArrayList<JSONObject> pallets) {
        super(context, R.layout.scanned_pallet_list_item, pallets);
        this.palletList = pallets;
        // API 22 and below use the bundled pallet drawable, and newer versions load the SVG; one
        // drawable is shared by every row.
        if (Build.VERSION.SDK_INT <= 22) {
            palletImage = ContextCompat.getDrawable(context, R.drawable.ic_pallet);
        } else {
            palletImage = Utils.getSVGDrawable(context, "packing_icon.svg", null);
        }
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as is; every view below is set again, so no value from an
        // earlier pallet stays.
        if (convertView == null)
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.scanned_pallet_list_item, null);

        JSONObject pallet = palletList.get(position);

        // Find the row's views
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.loadingSpinner);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        TextView subtitle2 = (TextView) convertView.findViewById(R.id.subtitle2);
        TextView subtitle3 = (TextView) convertView.findViewById(R.id.subtitle3);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        Chip chip = (Chip) convertView.findViewById(R.id.chip);
        LinearLayout subtitle2Layout = (LinearLayout) convertView.findViewById(R.id.subtitle2Layout);

        // Bind data to views
        title.setText(Utils.getJsonSafe(pallet, "pallet_tag"));
        subtitle.setText(Utils.getJsonSafe(pallet, "product_name"));
        subtitle3.setText(Utils.getJsonSafe(pallet, "units") + " Units");
        time.setText(Utils.getJsonSafe(pallet, "time"));
        image.setImageDrawable(palletImage);

        String transactionInfo = Utils.getJsonSafe(pallet, "transaction_display");
        // An empty or missing transaction_display hides the whole second subtitle line.
        if (TextUtils.isEmpty(transactionInfo)) {
            subtitle2Layout.setVisibility(View.GONE);
        } else {
            subtitle2.setText(transactionInfo);
            subtitle2Layout.setVisibility(View.VISIBLE);
        }
        // The loading spinner is always hidden and the image always shown, since rows are bound
        // only from loaded data.
        progress.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
        chip.setText(Utils.getJsonSafe(pallet, "status"));
        // The chip shows the status text in one fixed color whatever the status is.
        chip.setColor(Color.parseColor("#1c84c6"));

        return convertView;
    }

    @Override
    public int getCount() {
        return palletList.size();
    }


    public ArrayList<JSONObject> getPalletList() {
        return palletList;
    }

    public void setPalletList(ArrayList<JSONObject> palletList) {
        this.palletList = palletList;
    }

}
