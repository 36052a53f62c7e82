/*
 * Backs a list of scanned pallets held as JSON objects. It keeps two lists: originalPalletList, a
 * shallow copy taken at construction that every filter pass reads, and filteredPallets, which is
 * what getCount, getItem and getView show. It starts as the caller's own list. Filtering keeps
 * pallets whose transaction_id equals the constraint exactly, swaps in the result, notifies the
 * list view and then calls the FilterListener. Pallets flagged "placeholder" draw as in-progress
 * rows with a spinner and a grey "Unloading..." chip, while the others show the pallet icon and a
 * blue status chip.
 */
package com.valsatia.fruittracker.receiving;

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
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.shipping.FilterListener;
import com.valsatia.fruittracker.utils.Chip;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReceivingPalletAdapter extends ArrayAdapter<JSONObject> {

    /**
     * Shallow copy taken at construction. Later edits to the caller's list are not reflected here
     * unless setOriginalPalletList replaces it.
     */
    private ArrayList<JSONObject> originalPalletList;
    /**
     * Starts as the very list the caller passed, so the caller's additions appear until the first
     * filter result replaces this reference.
     */
    private ArrayList<JSONObject> filteredPallets;
    /**
     * Loaded once per adapter and shared by every row.
     */
    private Drawable palletImage;
    private FilterListener filterListener;
    /**
     * The values returned by getItemViewType: placeholder pallets are TYPE_DELETABLE (1), all
     * others TYPE_LOADABLE (0).
     */
    public static final int TYPE_LOADABLE = 0;
    public static final int TYPE_DELETABLE = 1;

    public ReceivingPalletAdapter(Context context, ArrayList<JSONObject> pallets, FilterListener filterListener) {
        super(context, R.layout.scanned_pallet_list_item, pallets);
        this.filteredPallets = pallets;
        // clone copies the list, not the JSONObjects, so both lists share the same pallet objects.
        this.originalPalletList = (ArrayList<JSONObject>)pallets.clone();
        // API 22 and below use the bundled drawable resource, and newer versions load the SVG
        // asset through Utils.
        if (Build.VERSION.SDK_INT <= 22) {
            palletImage = ContextCompat.getDrawable(context, R.drawable.ic_pallet);
        }
        else {
            palletImage = Utils.getSVGDrawable(context, "packing_icon.svg", null);
        }
        this.filterListener = filterListener;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants, though both types inflate the same layout.
        return 2;
    }

    @Override
    public int getCount() {
        return filteredPallets.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return filteredPallets.get(position);
    }

    public int getItemViewType(int position) {
        // For example, {"placeholder": true} gives 1 and a pallet without the flag gives 0.
        if (Utils.getJsonBooleanSafe(filteredPallets.get(position), "placeholder")) {
            return TYPE_DELETABLE;
        }
        else{
            return TYPE_LOADABLE;
        }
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
                // A null or empty constraint skips matching and returns every original pallet.
                if (!TextUtils.isEmpty(constraint)) {
                    ArrayList<JSONObject> suggestions = new ArrayList<>();
                    for (JSONObject pallet : originalPalletList) {
                        // The comparison is exact string equality, so constraint "42" matches
                        // transaction_id "42" but not "420".
                        if (Utils.getJsonSafe(pallet, "transaction_id").equals(constraint.toString())) {
                            suggestions.add(pallet);
                        }
                    }
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                } else {
                    // A fresh copy, so later edits to filteredPallets don't alter
                    // originalPalletList.
                    filterResults.values = new ArrayList<>(originalPalletList);
                    filterResults.count = originalPalletList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the reference, so after the first filter the caller's list is no longer
                // the one displayed.
                filteredPallets = (ArrayList<JSONObject>) results.values;
                notifyDataSetChanged();
                // The listener runs after notifyDataSetChanged on every publish, including one
                // with no matches.
                filterListener.onListFiltered();
            }
        };
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when possible. Every field below is reset for the current pallet, so a
        // recycled row shows no stale values.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.scanned_pallet_list_item, null);
        }
        JSONObject pallet = filteredPallets.get(position);
        boolean isPlaceholder = Utils.getJsonBooleanSafe(pallet, "placeholder");
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.loadingSpinner);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        TextView subtitle2 = (TextView) convertView.findViewById(R.id.subtitle2);
        TextView subtitle3 = (TextView) convertView.findViewById(R.id.subtitle3);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        Chip chip = (Chip) convertView.findViewById(R.id.chip);
        LinearLayout subtitle2Layout = (LinearLayout) convertView.findViewById(R.id.subtitle2Layout);
        title.setText(Utils.getJsonSafe(pallet, "pallet_tag"));
        subtitle.setText(Utils.getJsonSafe(pallet, "product_name"));
        // For example, units "12" displays as "12 Units".
        subtitle3.setText(Utils.getJsonSafe(pallet, "units") + " Units");
        time.setText(Utils.getJsonSafe(pallet, "time"));
        image.setImageDrawable(palletImage);
        String transactionInfo = Utils.getJsonSafe(pallet, "transaction_display");
        // An empty transaction_display hides the whole subtitle2 row rather than leaving a blank
        // line.
        if (TextUtils.isEmpty(transactionInfo)) {
            subtitle2Layout.setVisibility(View.GONE);
        } else {
            subtitle2.setText(transactionInfo);
            subtitle2Layout.setVisibility(View.VISIBLE);
        }

        // A placeholder swaps the pallet image for the spinner; the else branch restores both,
        // since convertView may come from a placeholder row.
        if (isPlaceholder) {
            progress.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            chip.setText("Unloading...");
            chip.setColor(Color.parseColor("#DADADA"));
        } else {
            progress.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            chip.setText(Utils.getJsonSafe(pallet, "status"));
            chip.setColor(Color.parseColor("#1c84c6"));
        }

        return convertView;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<JSONObject> getFilteredPallets() {
        return filteredPallets;
    }

    /**
     * Does not call notifyDataSetChanged; callers must do so for the view to update.
     */
    public void setFilteredPallets(ArrayList<JSONObject> filteredPallets) {
        this.filteredPallets = filteredPallets;
    }

    public ArrayList<JSONObject> getOriginalPalletList() {
        return originalPalletList;
    }

    /**
     * The next filter pass reads from this list; the displayed list is unchanged until then.
     */
    public void setOriginalPalletList(ArrayList<JSONObject> originalPalletList) {
        this.originalPalletList = originalPalletList;
    }
}
