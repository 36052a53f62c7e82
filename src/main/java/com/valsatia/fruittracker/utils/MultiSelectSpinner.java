package com.valsatia.fruittracker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;

import java.util.ArrayList;

/**
 * A Spinner holding any number of selected items. It shows a summary such as "3 products
 * selected"; a tap opens a checklist with a search box. Each tap on an item calls the
 * OnItemSelectedListener with the item's position and id 1 when it became selected, 0 when it
 * became deselected. Setting a selection from code calls no listener.
 */
public class MultiSelectSpinner<T extends SpinnerListItem> extends Spinner {

    private ArrayList<T> items = new ArrayList<>();
    private boolean[] selected = new boolean[0];
    private String singular = "item";
    private String plural = "items";
    private int threshold;
    private ArrayAdapter<String> summaryAdapter;

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One row holding the summary text. Its id is -1, so the spinner's own selection events
        // never read as a selection (1) or deselection (0).
        summaryAdapter = new ArrayAdapter<String>(getContext(), R.layout.report_spinner_cell_layout) {
            @Override
            public long getItemId(int position) {
                return -1;
            }
        };
        summaryAdapter.add(getSummary());
        setAdapter(summaryAdapter);
    }

    public MultiSelectSpinner<T> setItems(ArrayList<T> items) {
        return setItems(items, null);
    }

    /**
     * Items equal to one in selectedItems (same id) start selected; selectedItems may be null.
     */
    public MultiSelectSpinner<T> setItems(ArrayList<T> items, ArrayList<T> selectedItems) {
        this.items = items;
        selected = new boolean[items.size()];
        if (selectedItems != null) {
            setSelection(selectedItems);
        } else {
            refreshSummary();
        }
        return this;
    }

    /**
     * The words used in the summary, e.g. "product" and "products".
     */
    public MultiSelectSpinner<T> setItemStrings(String singular, String plural) {
        this.singular = singular;
        this.plural = plural;
        refreshSummary();
        return this;
    }

    /**
     * The number of characters typed in the search box before the checklist is filtered.
     */
    public MultiSelectSpinner<T> setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    /**
     * Selects exactly the items equal to these (same id).
     */
    public void setSelection(ArrayList<T> selection) {
        for (int i = 0; i < items.size(); i++) {
            selected[i] = selection.contains(items.get(i));
        }
        refreshSummary();
    }

    public void setSelectionByIdList(ArrayList<String> ids) {
        for (int i = 0; i < items.size(); i++) {
            selected[i] = ids.contains(items.get(i).getId());
        }
        refreshSummary();
    }

    public void setSelectionByItemList(ArrayList<String> labels) {
        for (int i = 0; i < items.size(); i++) {
            selected[i] = labels.contains(items.get(i).getItem());
        }
        refreshSummary();
    }

    public void selectNone() {
        selected = new boolean[items.size()];
        refreshSummary();
    }

    public ArrayList<T> getSelectedItemsAsArrayList() {
        ArrayList<T> selectedItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                selectedItems.add(items.get(i));
            }
        }
        return selectedItems;
    }

    public ArrayList<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (T item : getSelectedItemsAsArrayList()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * The item at this position of the list set with setItems, not the summary row.
     */
    @Override
    public T getItemAtPosition(int position) {
        return items.get(position);
    }

    @Override
    public boolean performClick() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.searchable_spinner_dialog, null);
        final EditText query = (EditText) dialogView.findViewById(R.id.searchableSpinnerQuery);
        final ListView list = (ListView) dialogView.findViewById(R.id.searchableSpinnerList);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // positions maps each shown row back to its position in items.
        final ArrayList<Integer> positions = new ArrayList<>();
        final ArrayAdapter<String> labels = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice);
        list.setAdapter(labels);
        filter("", positions, labels, list);

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.length() >= threshold ? s.toString() : "", positions, labels, list);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                int position = positions.get(row);
                selected[position] = !selected[position];
                list.setItemChecked(row, selected[position]);
                refreshSummary();
                if (getOnItemSelectedListener() != null) {
                    getOnItemSelectedListener().onItemSelected(MultiSelectSpinner.this, view, position, selected[position] ? 1 : 0);
                }
            }
        });

        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.multi_select_title, plural))
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        return true;
    }

    /**
     * Refills the checklist with the items whose label contains the query (any case).
     */
    private void filter(String query, ArrayList<Integer> positions, ArrayAdapter<String> labels, ListView list) {
        positions.clear();
        labels.clear();
        String lowerQuery = query.toLowerCase();
        for (int i = 0; i < items.size(); i++) {
            String label = String.valueOf(items.get(i).getItem());
            if (label.toLowerCase().contains(lowerQuery)) {
                positions.add(i);
                labels.add(label);
            }
        }
        labels.notifyDataSetChanged();
        for (int row = 0; row < positions.size(); row++) {
            list.setItemChecked(row, selected[positions.get(row)]);
        }
    }

    private String getSummary() {
        int count = getSelectedItemsAsArrayList().size();
        if (count == 0) {
            return getContext().getString(R.string.multi_select_none, plural);
        }
        return getContext().getString(R.string.multi_select_count, count, count == 1 ? singular : plural);
    }

    private void refreshSummary() {
        summaryAdapter.clear();
        summaryAdapter.add(getSummary());
    }
}
