/*
 * Shows pallet JSON objects as checkable list rows and keeps each row's check state in that
 * pallet's own "selected" field. The constructor keeps the given list as the shown list and a
 * shallow copy as the full list. The filter searches the full list and passes its result to
 * swapItems, which replaces the shown list and refreshes the view. Because both lists hold the
 * same JSONObject instances, a check made while filtered is still there when the filter is
 * cleared. loadReturnList then reads the shown list to produce the scan codes of checked pallets.
 */
package com.valsatia.fruittracker.shipping;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.Chip;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class PalletSelectorArrayAdapter extends ArrayAdapter<JSONObject> implements CompoundButton.OnCheckedChangeListener{
    private Drawable palletImage;
    private static final String TAG = "PalletSelectorAdapter";
    /**
     * Rows currently shown; getView and getCount read this list, not the one handed to the
     * superclass, so swapItems alone changes what is displayed.
     */
    private ArrayList<JSONObject> pallets;
    /**
     * Search base for the filter; it is assigned only in the constructor.
     */
    private ArrayList<JSONObject> originalPalletList;

    public PalletSelectorArrayAdapter(Context context, int textViewResourceId,  ArrayList<JSONObject> pallets) {
        super(context, textViewResourceId, pallets);

        this.pallets = pallets;
        // ArrayList.clone copies only the list, so both lists share the pallet objects and a
        // selection written to one is seen through the other.
        this.originalPalletList = (ArrayList<JSONObject>) pallets.clone();

        // Devices at API 22 or lower get the bundled drawable; newer ones load the SVG asset.
        if(Build.VERSION.SDK_INT <= 22) {
            palletImage = ContextCompat.getDrawable(context, R.drawable.ic_pallet);
        } else {
            palletImage = Utils.getSVGDrawable(context, "packing_icon.svg", null);
        }
    }

    static class ViewHolder {
        Chip chip;
        ImageView image;
        TextView title;
        TextView subtitle;
        TextView subtitle2;
        LinearLayout subtitle2Layout;
        TextView subtitle3;
        TextView time;
        CheckBox selected;
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.selectable_pallet_list_item, null);

            // Initialize the ViewHolder
            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.subtitle2 = (TextView) convertView.findViewById(R.id.subtitle2);
            holder.subtitle2Layout = (LinearLayout) convertView.findViewById(R.id.subtitle2Layout);
            holder.subtitle3 = (TextView) convertView.findViewById(R.id.subtitle3);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.chip = (Chip) convertView.findViewById(R.id.chip);
            holder.selected = (CheckBox) convertView.findViewById(R.id.selected);

            convertView.setTag(holder);
        } else {
            // Recycle existing view
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject pallet = pallets.get(position);

        // Clear the previous data
        holder.selected.setOnCheckedChangeListener(null);
        holder.selected.setChecked(false);

        // Attach the data for this row
        holder.title.setText(Utils.getJsonSafe(pallet, "pallet_tag"));
        holder.subtitle.setText(Utils.getJsonSafe(pallet, "product_name"));
        holder.subtitle3.setText(Utils.getJsonSafe(pallet, "units") + " Units");
        holder.time.setText(Utils.getJsonSafe(pallet, "time"));
        holder.image.setImageDrawable(palletImage);
        holder.chip.setText(Utils.getJsonSafe(pallet,"status"));
        holder.chip.setColor(Color.parseColor("#1c84c6"));

        holder.selected.setChecked(Utils.getJsonBooleanSafe(pallet, "selected"));
        // The pallet_id tag is how onCheckedChanged finds the pallet behind the box that was
        // toggled.
        holder.selected.setTag(Utils.getJsonSafe(pallet, "pallet_id"));

        // Reattached only after the state is set, so binding a row never counts as a user change.
        holder.selected.setOnCheckedChangeListener(this);

        // set the transaction info optionally
        String transactionInfo = Utils.getJsonSafe(pallet, "transaction_display");

        // Rows without transaction text hide the whole subtitle2 layout rather than showing an
        // empty line.
        if(TextUtils.isEmpty(transactionInfo)) {
            holder.subtitle2Layout.setVisibility(View.GONE);
        } else {
            holder.subtitle2.setText(transactionInfo);
            holder.subtitle2Layout.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter nameFilter = new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                return resultValue.toString();
            }

            @Override
            protected FilterResults performFiltering( CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // Matching is a case-insensitive substring test on the joined fields from
                // buildPalletQueryString, and checked pallets always pass, so a selection never
                // drops out of view. For example "gala" matches product name "Gala Apples"; an
                // empty or null constraint returns the full list.
                if (!TextUtils.isEmpty(constraint)) {
                    ArrayList<JSONObject> suggestions = new ArrayList<>();

                    for (JSONObject pallet : originalPalletList) {
                        // search using the pallet query string & also allow for inclusion if selected=true
                        if(buildPalletQueryString(pallet).toLowerCase().contains(constraint.toString().toLowerCase()) || Utils.getJsonBooleanSafe(pallet, "selected")) {
                            suggestions.add(pallet);
                        }
                    }

                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                } else {
                    // The full list object itself is passed on, so after clearing the filter the
                    // shown and full lists are the same instance.
                    filterResults.values = originalPalletList;
                    filterResults.count = originalPalletList.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering; the result list becomes the shown
                // list.
                swapItems((ArrayList<JSONObject>) results.values);
            }
        };
        return nameFilter;
    }

    /**
     * Sets "selected" only on pallets in the shown list, so pallets hidden by the current filter
     * keep their flag; no refresh of the rows is requested here.
     */
    public void setAllChecked(boolean checked){
        for(JSONObject object : pallets) {
            try {
                object.put("selected", checked);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Every pallet whose pallet_id string equals the box's tag is updated, so duplicate ids
        // change together; String.valueOf turns a null tag into "null".
        for(JSONObject pallet : pallets){
            if(Utils.getJsonSafe(pallet, "pallet_id").equals(String.valueOf(buttonView.getTag()))){
                try {
                    pallet.put("selected", isChecked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return pallets.size();
    }

    /**
     * Collects scan_code of each checked pallet in the shown list; because the filter always keeps
     * checked pallets, checks made before filtering are still counted.
     */
    public ArrayList<String> loadReturnList(){
        ArrayList<String> returnList = new ArrayList<String>();

        for(JSONObject pallet : pallets) {
            if(Utils.getJsonBooleanSafe(pallet, "selected")){
                returnList.add(Utils.getJsonSafe(pallet, "scan_code"));
            }
        }

        return returnList;
    }

    /**
     * Fields are joined with no separator, so a match can span two of them: tag "P1" followed by
     * units "20" gives "P120", which the query "120" matches.
     */
    private String buildPalletQueryString(JSONObject pallet){
        String queryString = "";

        queryString += Utils.getJsonSafe(pallet,"product_name");
        queryString += Utils.getJsonSafe(pallet,"pallet_tag");
        queryString += Utils.getJsonSafe(pallet,"units");
        queryString += Utils.getJsonSafe(pallet,"time");
        queryString += Utils.getJsonSafe(pallet,"status");

        return queryString;
    }

    /**
     * The list held by ArrayAdapter is left unchanged; getCount and getView rely on this field
     * instead.
     */
    public void swapItems(ArrayList<JSONObject> objects) {
        this.pallets = objects;
        notifyDataSetChanged();
    }


}
