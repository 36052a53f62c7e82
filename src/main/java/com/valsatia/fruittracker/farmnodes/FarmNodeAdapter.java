/*
 * Shows farm nodes in an Android list, one row each, and lets the user narrow that list with a
 * text search. Rows are read from a filtered copy, while searches always start from the full list.
 * Each row's options button opens a popup menu that depends on the node's category. The menu
 * either starts an add or edit activity or calls back into the hosting FarmNodeList screen.
 * swapItems replaces the data, and the search filter replaces the copy and then redraws.
 */
package com.valsatia.fruittracker.farmnodes;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.DrawableTextView;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;

public class FarmNodeAdapter extends ArrayAdapter<FarmNode> {

    /**
     * Used to start activities and load row drawables, and cast to FarmNodeList when a menu item
     * is picked, so it must be that screen.
     */
    private Context hostContext;
    /**
     * The full list that every search matches against; it is the caller's own list object, not a
     * copy.
     */
    private ArrayList<FarmNode> originalFarmNodes;
    /**
     * What the list actually shows; getCount and getItem read this list instead of the list given
     * to the superclass.
     */
    private ArrayList<FarmNode> filteredNodes;
    /**
     * Stays false until setIndependentOrg is called, which keeps every options button hidden.
     */
    private boolean independentOrg;

    static class ViewHolder {
        TextView farmNodeName;
        DrawableTextView crop;
        DrawableTextView area;
        DrawableTextView childCount;
        ImageButton options;
    }

    public FarmNodeAdapter(Context context, ArrayList<FarmNode> farmNodes) {
        super(context, R.layout.farm_node, farmNodes);
        this.hostContext = context;
        this.originalFarmNodes = farmNodes;
        // A shallow clone, so a search can replace the visible list without changing the caller's
        // list.
        this.filteredNodes = (ArrayList<FarmNode>) farmNodes.clone();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder; // view lookup cache stored in tag
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            //Inflate the list layout
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row is not attached here; the ListView adds it
            // itself.
            convertView = inflater.inflate(R.layout.farm_node, null);

            // Get the controls
            viewHolder = new ViewHolder();
            viewHolder.farmNodeName = (TextView) convertView.findViewById(R.id.farmNodeName);
            viewHolder.crop = (DrawableTextView) convertView.findViewById(R.id.crop);
            viewHolder.area = (DrawableTextView) convertView.findViewById(R.id.area);
            viewHolder.childCount = (DrawableTextView) convertView.findViewById(R.id.childCount);
            viewHolder.options = (ImageButton) convertView.findViewById(R.id.options);
            // The holder is kept on the row so a recycled row can skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            // row was already created, just grab the view holder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Get the view and fill it in
        final FarmNode farmNode = filteredNodes.get(position);
        // A node with crop X and variety Y shows "X - Y", and "N/A" when the join gives an empty
        // string.
        String cropString = Utils.joinNonEmpty(" - ", farmNode.getCrop(), farmNode.getVariety());
        viewHolder.farmNodeName.setText(farmNode.getFarmNodeName());
        viewHolder.crop.setText(TextUtils.isEmpty(cropString) ? "N/A" : cropString);
        // The unit label is added even when the area falls back to "N/A".
        viewHolder.area.setText((TextUtils.isEmpty(farmNode.getGrowingAreaConverted()) ? "N/A" : farmNode.getGrowingAreaConverted()) + " " + farmNode.getGrowingAreaUnitLabel());
        // Adds an "s" unless the count is exactly 1: a count of 3 with child type string "Z" shows
        // "3 Zs", and a count of 0 shows "0 Zs".
        viewHolder.childCount.setText(farmNode.getChildCount() + " " + farmNode.getChildTypeString() + (farmNode.getChildCount() == 1 ? "" : "s"));
        viewHolder.childCount.setImage(ContextCompat.getDrawable(hostContext, farmNode.getChildIcon()));
        // Options show only for nodes that are not ad hoc, and only when independentOrg is set.
        viewHolder.options.setVisibility(!farmNode.isAdhoc() && independentOrg ? View.VISIBLE : View.GONE);

        // Don't show number of children for rows
        if (farmNode.getFarmNodeCategory().equals(FarmNode.FarmNodeCategories.ROW)) {
            viewHolder.childCount.setVisibility(View.GONE);
        } else {
            // Set back to visible on purpose, because a recycled row may have been a row node that
            // hid it.
            viewHolder.childCount.setVisibility(View.VISIBLE);
        }

        //Hook up the options listeners
        switch (farmNode.getFarmNodeCategory()) {
            // The listener is set on every bind, so a recycled button opens the menu for the node
            // now shown, not the earlier one.
            case ORG:
                viewHolder.options.setOnClickListener(getFarmNodeOptionsMenu(farmNode, R.menu.farmmgr_org));
                break;
            case FARM:
                viewHolder.options.setOnClickListener(getFarmNodeOptionsMenu(farmNode, R.menu.farmmgr_farm));
                break;
            case BLOCK:
                viewHolder.options.setOnClickListener(getFarmNodeOptionsMenu(farmNode, R.menu.farmmgr_block));
                break;
            case ROW:
                viewHolder.options.setOnClickListener(getFarmNodeOptionsMenu(farmNode, R.menu.farmmgr_row));
                break;
        }

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * The popup is built only on click, using this node and this menu resource; every item is
     * handled here and reported as consumed by returning true.
     */
    private View.OnClickListener getFarmNodeOptionsMenu(final FarmNode farmNode, final int menuResourceId) {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(FarmNodeAdapter.this.getContext(), v);
                popup.getMenuInflater().inflate(menuResourceId, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // This cast runs for every menu item, including add and edit, so a host
                        // that is not a FarmNodeList throws here.
                        final FarmNodeList farmNodeList = (FarmNodeList) FarmNodeAdapter.this.hostContext;

                        switch (item.getItemId()) {
                            case R.id.add: {
                                Intent intent = new Intent(FarmNodeAdapter.this.hostContext, farmNode.getAddChildActivity());
                                // The new activity gets the id of this node as the parent of the
                                // child it will create.
                                intent.putExtra("EXTRA_PARENT_FARM_NODE_ID", farmNode.getFarmNodeId());
                                FarmNodeAdapter.this.hostContext.startActivity(intent);
                                break;
                            }
                            case R.id.edit: {
                                Intent intent = new Intent(FarmNodeAdapter.this.hostContext, farmNode.getEditActivity());
                                // Edit sends the node's own id under a different extra key than
                                // add uses.
                                intent.putExtra("com.valsatia.fruittracker.FARM_NODE", farmNode.getFarmNodeId());
                                FarmNodeAdapter.this.hostContext.startActivity(intent);
                                break;
                            }
                            case R.id.replant:
                                farmNodeList.replantFarmNode(farmNode);
                                break;
                            case R.id.delete:
                                farmNodeList.deleteFarmNode(farmNode, new FarmNodeList.DeleteListener() {
                                    public void onDeleteSuccess() {
                                        // The list reloads only after the delete succeeds.
                                        farmNodeList.refresh();
                                    }
                                });
                                break;
                        }
                        return true;
                    }
                });
                popup.show(); //showing popup menu
            }
        };
    }

    @Nullable
    @Override
    public FarmNode getItem(int position) {
        return filteredNodes.get(position);
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread.
        // Only the worker step reads originalFarmNodes, and only the UI step replaces
        // filteredNodes.
        Filter filter = new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                return resultValue.toString();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                if (!TextUtils.isEmpty(constraint)) {
                    ArrayList<FarmNode> suggestions = new ArrayList<>();
                    for (FarmNode farmNode : originalFarmNodes) {
                        //If the search term appears in the farm node query string, add the farm node to the result
                        if (farmNode.getQueryString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestions.add(farmNode);
                        }
                    }
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();

                } else {
                    // An empty or null search gives a fresh copy of the full list, so every node
                    // shows again.
                    filterResults.values = new ArrayList<>(originalFarmNodes);
                    filterResults.count = originalFarmNodes.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredNodes = (ArrayList<FarmNode>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    public void swapItems(ArrayList<FarmNode> newFarmNodes) {
        // Both lists are replaced, so any active search text stops applying until the filter runs
        // again.
        originalFarmNodes = newFarmNodes;
        filteredNodes = (ArrayList<FarmNode>) originalFarmNodes.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredNodes.size();
    }

    public ArrayList<FarmNode> getOriginalFarmNodes() {
        // Returns the live list, not a copy.
        return originalFarmNodes;
    }

    public void setOriginalFarmNodes(ArrayList<FarmNode> originalFarmNodes) {
        // Does not refresh what is shown; the new list is used by the next search or swap.
        this.originalFarmNodes = originalFarmNodes;
    }

    public ArrayList<FarmNode> getFilteredNodes() {
        return filteredNodes;
    }

    public void setFilteredNodes(ArrayList<FarmNode> filteredNodes) {
        // The list redraws with this data at its next redraw, since this setter does not call
        // notifyDataSetChanged.
        this.filteredNodes = filteredNodes;
    }

    public boolean isIndependentOrg() {
        return independentOrg;
    }

    public void setIndependentOrg(boolean independentOrg) {
        // Only rows bound after this call use the new value, because the setter does not redraw
        // the list.
        this.independentOrg = independentOrg;
    }
}
