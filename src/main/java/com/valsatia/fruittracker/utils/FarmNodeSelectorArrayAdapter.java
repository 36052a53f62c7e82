package com.valsatia.fruittracker.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

import java.util.ArrayList;

/**
 * This is the adapter used to display the FarmNodes in a list view format along with a
 * checkbox, in order to determine its selected state upon loading. Additional code was written to make it work as a filterable
 * ArrayAdapter.
 */

public class FarmNodeSelectorArrayAdapter extends ArrayAdapter<FarmNodeObject> implements CompoundButton.OnCheckedChangeListener {
    private ArrayList<FarmNodeObject> objects; //this is the local arraylist holder
    private ArrayList<FarmNodeObject> itemsAll; //this is all objects, will be used to set for the basis.

    public FarmNodeSelectorArrayAdapter(Context context, int resourceId, ArrayList<FarmNodeObject> objects){
        super(context, resourceId, objects);
        // objects is the same list handed to ArrayAdapter, so clear() and add() in publishResults
        // rewrite it. itemsAll is a shallow copy of it, so filtering always searches the full
        // starting set. Both lists hold the same node objects, so a selection change shows in
        // each.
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
            v = vi.inflate(R.layout.farm_node_list_cell_layout, null);//we only want to work with the filtered subset..
            holder = new ViewHolder();
            holder.farmNodeName = (TextView) v.findViewById(R.id.farmNodeName);
            holder.farmName = (TextView) v.findViewById(R.id.farmName);
            holder.variety = (TextView) v.findViewById(R.id.variety);
            holder.selected = (CheckBox) v.findViewById(R.id.farmNodeCheckbox);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // position indexes the currently filtered list, not itemsAll.
        FarmNodeObject h = objects.get(position);
        // Detach the listener before resetting the box, or a recycled view would fire
        // onCheckedChanged with the previous row's id tag and change that node.
        holder.selected.setOnCheckedChangeListener(null);
        holder.selected.setChecked(false);
        if (h != null) {
            holder.farmNodeName.setText(h.getFarmNodeName());
            holder.farmName.setText(h.getFarmName());
            holder.variety.setText(h.getVariety());
            holder.selected.setChecked(h.getSelected());
            // Locked nodes show a disabled box; setAllChecked skips them too.
            holder.selected.setEnabled(!h.isLocked());
            // onCheckedChanged uses this tag to find the node, so it must be set before the
            // listener is attached.
            holder.selected.setTag(h.getFarmNodeId());
            holder.selected.setOnCheckedChangeListener(this);
            TextView farmNodeName = (TextView) v.findViewById(R.id.farmNodeName);
            TextView variety = (TextView) v.findViewById(R.id.variety);
            TextView farmName = (TextView) v.findViewById(R.id.farmName);
            // A node "Row 3" under block "Block A" shows as "Row 3 (Block A)". A null or empty
            // block name shows just "Row 3".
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
                    // Each filter run builds its own list, so the published one is never edited later.
                    ArrayList<FarmNodeObject> suggestions = new ArrayList<>(); //hold the suggestions
                    for (FarmNodeObject farmNode : itemsAll){
                        // Matching is a case-insensitive substring test on the query string, so an
                        // empty constraint matches every node. Selected nodes are always kept, so
                        // filtering never hides a checked node.
                        if(farmNode.getQueryString().toLowerCase().contains(constraint.toString().toLowerCase()) || farmNode.getSelected()){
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
                if (results != null && filteredList != null) {
                    // clear() and add() edit the list shared with objects, so after this objects
                    // holds only the filtered nodes.
                    FarmNodeSelectorArrayAdapter.this.clear(); //flush it
                    for(FarmNodeObject c:filteredList) {
                        FarmNodeSelectorArrayAdapter.this.add(c); //add the objects
                    }
                    FarmNodeSelectorArrayAdapter.this.notifyDataSetChanged(); //notify something changed -- yup
                }
            }
        };
        return nameFilter;
    }

    /**
     * Ids are stored as strings, so 42 matches "42". Returns the first match in the current list,
     * and false if the id is not listed.
     */
    public boolean isChecked(int farmNodeId) {
        for (FarmNodeObject item : objects) {
            if (item.getFarmNodeId().equals(String.valueOf(farmNodeId))) {
                return item.getSelected();
            }
        }
        return false;
    }

    /**
     * Updates every listed node with this id. Nodes filtered out of the current list are not
     * touched.
     */
    public void setChecked(int farmNodeId, boolean isChecked) {
        for (FarmNodeObject item : objects) {
            if (item.getFarmNodeId().equals(String.valueOf(farmNodeId))) {
                item.setSelected(isChecked);
            }
        }
    }

    /**
     * Locked nodes keep their state. This does not call notifyDataSetChanged.
     */
    public void setAllChecked(boolean checked) {
        for (FarmNodeObject item : objects) {
            if (!item.isLocked())
                item.setSelected(checked);
        }
    }

    public void toggle(int tagId) {
        setChecked(tagId, !isChecked(tagId));
    }

    static class ViewHolder {
        TextView farmNodeName, farmName, variety;
        CheckBox selected;
    }

    /**
     * The tag is the farm node id set in getView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        for (FarmNodeObject item : objects) {
            if (item.getFarmNodeId().equals(String.valueOf(buttonView.getTag()))) {
                item.setSelected(isChecked);
            }
        }
    }

    /**
     * The count follows objects, so it tracks filtering and swapItems.
     */
    @Override
    public int getCount() {
        return objects.size();
    }

    //collects the currently selected farm nodes
    public ArrayList<FarmNodeObject> loadReturnList(){
        // Only nodes in the current list are returned, in list order.
        ArrayList<FarmNodeObject> returnList = new ArrayList<>();
        for(FarmNodeObject obj : objects){
            if(obj.getSelected()){
                returnList.add(obj);
            }
        }
        return returnList;

    }

    /**
     * This is the full set from construction, not the filtered list.
     */
    public ArrayList<FarmNodeObject> getFarmNodesAll(){
        return itemsAll;
    }

    /**
     * Only the field read by getView, getCount and the check methods is replaced. itemsAll is left
     * as is, so filtering still searches the set given to the constructor.
     */
    public void swapItems(ArrayList<FarmNodeObject> objects){
        this.objects = objects; //swap in new
        notifyDataSetChanged();//need to notify that we changed....
    }

}
