/*
 * Shows pallet JSON objects in a list and narrows them to one transaction through its Filter. The
 * constructor keeps the passed list as the displayed list and a shallow clone as the source for
 * filtering; getView, getCount, getItem and getItemViewType all read the displayed list, which
 * publishResults replaces before reporting to the FilterListener. Each row shows tag, product,
 * units, time and optional transaction text, with its chip and icon depending on is_event_pallet.
 */
package com.valsatia.fruittracker.shipping;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.Chip;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShippingPalletAdapter extends ArrayAdapter<JSONObject> {

    public ShippingPalletAdapter(Context c, ArrayList<JSONObject> palletList, FilterListener filterListener) {
        super(c, R.layout.scanned_pallet_list_item, palletList);
        // filteredPallets starts as the same list object given to super, while originalPalletList
        // is a separate shallow copy, so later adds or removes on the caller's list do not reach
        // the filter source.
        filteredPallets = palletList;
        originalPalletList = (ArrayList<JSONObject>) palletList.clone();

        // API 22 and below use the bundled pallet drawable; newer versions load the SVG asset
        // through Utils. One drawable instance is shared by every row.
        if(Build.VERSION.SDK_INT <= 22) {
            palletImage = ContextCompat.getDrawable(c, R.drawable.ic_pallet);
        } else {
            palletImage = Utils.getSVGDrawable(c, "packing_icon.svg", null);
        }

        this.filterListener = filterListener;
    }

    private ArrayList<JSONObject> filteredPallets, originalPalletList;
    /**
     * Row view types returned by getItemViewType; getViewTypeCount must stay at 2 to cover both
     * values.
     */
    public static final int TYPE_UNLOADABLE = 0, TYPE_DELETABLE = 1;
    private Drawable palletImage;
    private FilterListener filterListener;

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        View itemView = vi;

        // A recycled view is reused as is; every field is set below, so no text or visibility from
        // its previous pallet remains.
        if (vi == null)
            itemView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.scanned_pallet_list_item, null);
        JSONObject palletObject = filteredPallets.get(position);

        // This flag drives both the chip state below and the view type in getItemViewType.
        boolean isPalletInEvent = Utils.getJsonBooleanSafe(palletObject, "is_event_pallet");

        ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.loadingSpinner);
        ImageView image = (ImageView) itemView.findViewById(R.id.image);
        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        TextView subtitle2 = (TextView) itemView.findViewById(R.id.subtitle2);
        TextView subtitle3 = (TextView) itemView.findViewById(R.id.subtitle3);
        TextView time = (TextView) itemView.findViewById(R.id.time);

        Chip chip = (Chip) itemView.findViewById(R.id.chip);
        LinearLayout subtitle2Layout = (LinearLayout) itemView.findViewById(R.id.subtitle2Layout);

        title.setText(Utils.getJsonSafe(palletObject, "pallet_tag"));
        subtitle.setText(Utils.getJsonSafe(palletObject, "product_name"));
        subtitle3.setText(Utils.getJsonSafe(palletObject, "units") + " Units");
        time.setText(Utils.getJsonSafe(palletObject, "time"));
        image.setImageDrawable(palletImage);
        String transactionInfo = Utils.getJsonSafe(palletObject, "transaction_display");
        // Hides the whole transaction line when the pallet has no transaction_display text.
        if(TextUtils.isEmpty(transactionInfo)){
            subtitle2Layout.setVisibility(View.GONE);
        } else {
            subtitle2.setText(transactionInfo);
            subtitle2Layout.setVisibility(View.VISIBLE);
        }

        // Pallets already in the event show the icon and a blue chip carrying their status; others
        // show a spinner instead and a grey "Loading..." chip.
        if(isPalletInEvent) {
            progress.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            chip.setText(Utils.getJsonSafe(palletObject, "status"));
            chip.setColor(Color.parseColor("#1c84c6"));
        } else {
            progress.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            chip.setText("Loading...");
            chip.setColor(Color.parseColor("#DADADA"));
        }

        return itemView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                return resultValue.toString();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A non-empty constraint keeps only pallets whose transaction_id equals it
                // exactly, e.g. "15" keeps id 15 but not 150; an empty or null constraint returns
                // a copy of the full original list.
                if (!TextUtils.isEmpty(constraint)) {
                    ArrayList<JSONObject> suggestions = new ArrayList<>();
                    for (JSONObject object : originalPalletList) {
                        if (Utils.getJsonSafe(object, "transaction_id").equals(constraint.toString())) {
                            suggestions.add(object);
                        }
                    }
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                else {
                    filterResults.values = new ArrayList<>(originalPalletList);
                    filterResults.count = originalPalletList.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list, redraws, then notifies the listener, which can
                // already read the updated getFilteredPallets or getCount.
                filteredPallets = (ArrayList<JSONObject>) results.values;
                notifyDataSetChanged();
                //Tell the listener
                filterListener.onListFiltered();
            }
        };
    }

    @Override
    public int getCount() {
        return filteredPallets.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Pallets in the event are TYPE_UNLOADABLE, all others TYPE_DELETABLE.
        return Utils.getJsonBooleanSafe(filteredPallets.get(position), "is_event_pallet")
                ? TYPE_UNLOADABLE : TYPE_DELETABLE;
    }

    @Override
    public
    @Nullable
    JSONObject getItem(int position) {
        return filteredPallets.get(position);
    }

    public ArrayList<JSONObject> getFilteredPallets() {
        return filteredPallets;
    }

    /**
     * Does not call notifyDataSetChanged; the list redraws only when the caller does.
     */
    public void setFilteredPallets(ArrayList<JSONObject> filteredPallets) {
        this.filteredPallets = filteredPallets;
    }

    public ArrayList<JSONObject> getOriginalPalletList() {
        return originalPalletList;
    }

    /**
     * Changes the list that later filter passes search; the displayed list is untouched until the
     * next filter runs.
     */
    public void setOriginalPalletList(ArrayList<JSONObject> originalPalletList) {
        this.originalPalletList = originalPalletList;
    }
}
