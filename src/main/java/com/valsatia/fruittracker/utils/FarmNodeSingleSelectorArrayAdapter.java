package com.valsatia.fruittracker.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

import java.util.ArrayList;

/**
 * This is the adapter used to display the FarmNodes in a list view format for selecting a
 * single farm node. Additional code was written to make it work as a filterable
 * ArrayAdapter.
 */

public class FarmNodeSingleSelectorArrayAdapter extends ArrayAdapter<FarmNodeObject> {
    private ArrayList<FarmNodeObject> objects; //this is the local arraylist holder
    private ArrayList<FarmNodeObject> itemsAll; //this is all objects, will be used to set for the basis.

    public FarmNodeSingleSelectorArrayAdapter(Context context, int resourceId, ArrayList<FarmNodeObject> objects){
        super(context, resourceId, objects);
        // objects is the same list handed to ArrayAdapter, so clear() and add() in publishResults
        // rewrite it. The itemsAll clone keeps the full set to search against.
        this.objects = objects;
        //lets make a shallow copy of the objects list in itemsAll
        itemsAll = (ArrayList<FarmNodeObject>) objects.clone(); //this will be used to query against...

    }


    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        //this is a viewholder pattern, maybe this will improve scrolling experience as well..
        ViewHolder holder = null;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.farm_node_single_selector_item, null);//we only want to work with the filtered subset..
            holder = new ViewHolder();
            holder.farmNodeName = (TextView) v.findViewById(R.id.farmNodeName);
            holder.farmName = (TextView) v.findViewById(R.id.farmName);
            holder.variety = (TextView) v.findViewById(R.id.variety);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // position indexes the currently filtered list.
        FarmNodeObject h = objects.get(position);
        if (h != null) {
            holder.farmNodeName.setText(h.getFarmNodeName());
            holder.farmName.setText(h.getFarmName());
            holder.variety.setText(h.getVariety());
            TextView farmNodeName = (TextView) v.findViewById(R.id.farmNodeName);
            TextView variety = (TextView) v.findViewById(R.id.variety);
            TextView farmName = (TextView) v.findViewById(R.id.farmName);
            // A node "Row 3" under block "Block A" shows as "Row 3 (Block A)". A null or empty
            // block name shows just the name.
            farmNodeName.setText(h.getFarmNodeName() + (TextUtils.isEmpty(h.getParentBlockName()) ? "" : " (" + h.getParentBlockName() + ")"));
            farmName.setText(h.getFarmName());
            // This overwrites the variety text set above. A null crop label or variety becomes
            // "N/A", e.g. "N/A - Gala".
            variety.setText((h.getCropTypeLabel() != null ? h.getCropTypeLabel() : "N/A") + " - " + (h.getVariety() != null ? h.getVariety() : "N/A"));
        }
        return v;
    }

    @Override
    public Filter getFilter(){
        Filter nameFilter = new Filter(){
            @Override
            public String convertResultToString(Object resultValue){
                return ((FarmNodeObject) resultValue).getQueryString(); //returns it as a string
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint){
                FilterResults results;
                if (constraint != null) {
                    // each filter run builds its own suggestions list.
                    ArrayList<FarmNodeObject> suggestions = new ArrayList<>(); //fresh list for this run
                    for (FarmNodeObject farmNode : itemsAll){
                        // Case-insensitive substring match on the query string only. An empty
                        // constraint keeps every node. Unlike the multi-select adapter, no node is
                        // kept because it is selected.
                        if(farmNode.getQueryString().toLowerCase().contains(constraint.toString().toLowerCase())){
                            suggestions.add(farmNode);
                        }
                    }
                    results = new FilterResults();
                    results.values = suggestions;
                    results.count = suggestions.size();
                } else {
                    results = new FilterResults();
                }
                return results;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results){
                ArrayList<FarmNodeObject> filteredList=(ArrayList<FarmNodeObject>)results.values;
                // This edits the list shared with objects, so objects becomes the filtered subset
                // that getCount and getView read.
                if (filteredList != null) {
                    FarmNodeSingleSelectorArrayAdapter.this.clear(); //flush it
                    for(FarmNodeObject c:filteredList) {
                        FarmNodeSingleSelectorArrayAdapter.this.add(c); //add the objects
                    }
                }
                FarmNodeSingleSelectorArrayAdapter.this.notifyDataSetChanged(); //notify something changed -- yup

            }
        };
        return nameFilter;
    }

    static class ViewHolder {
        TextView farmNodeName, farmName, variety;
    }
    @Override
    public int getCount() {
        return objects.size();
    }


}
