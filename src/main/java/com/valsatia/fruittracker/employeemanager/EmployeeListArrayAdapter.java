/*
 * Shows employees as rows of name and subtitle and narrows them by a name search. It keeps three
 * lists: objects, the same list handed to ArrayAdapter, which getView reads and the filter's clear
 * and add rewrite; itemsAll, a copy taken at construction that every search runs over; and
 * suggestions, the latest matches. Because itemsAll is copied once, a search finds only employees
 * that were in the list when the adapter was built.
 */
package com.valsatia.fruittracker.employeemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

import java.util.ArrayList;

public class EmployeeListArrayAdapter extends ArrayAdapter<EmployeeObject> {
    private ArrayList<EmployeeObject> objects;
    private ArrayList<EmployeeObject> itemsAll;
    private ArrayList<EmployeeObject> suggestions;
    private static final String TAG = "EmployeeAdapter";

    public EmployeeListArrayAdapter(final Context context, final int textViewResourceId, final ArrayList<EmployeeObject> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        // Shallow copy: a separate list holding the same EmployeeObject instances.
        this.itemsAll = (ArrayList<EmployeeObject>) objects.clone();
        this.suggestions = new ArrayList<>();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Recycled rows are reused and only missing ones are inflated; the name and subtitle are
        // reset for each non-null employee, so a reused row shows the current one.
        View view = convertView;
        if (view == null) {
            final LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.employee_list_cell_layout, null);
        }

        // Reads objects, so after a filter run this is the filtered list.
        final EmployeeObject employee = objects.get(position);
        if (employee != null) {
            final TextView employeeName = (TextView) view.findViewById(R.id.ELEmployeeName);
            final TextView subtitle3 = (TextView) view.findViewById(R.id.ELSubtitle3);

            employeeName.setText(employee.getEmployeeName());
            subtitle3.setText(employee.getSubtitle3());
        }

        return view;
    }
    @Override
    public Filter getFilter() {
        Filter nameFilter = new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                // Turns a chosen suggestion back into text as the employee name.
                return ((EmployeeObject) resultValue).getEmployeeName();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults;
                // Case-insensitive substring match on the name; for example "ann" matches
                // "Joanna". suggestions is a new list on each call.
                if (constraint != null) {
                    suggestions = new ArrayList<>();
                    for (EmployeeObject employee : itemsAll) {
                        if (employee.getEmployeeName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestions.add(employee);
                        }
                    }
                    filterResults  = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }else{
                    filterResults = new FilterResults();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults filterResults) {
                if (filterResults != null) {
                    // Replaces the adapter contents with the matches and redraws, so the rows
                    // shown stay filtered until the next filter run.
                    ArrayList<EmployeeObject> filteredList = (ArrayList<EmployeeObject>) filterResults.values;
                    clear();
                    for (EmployeeObject c : filteredList) {
                        add(c);
                    }
                    notifyDataSetChanged();
                }
            }
        };
        return nameFilter;
    }


}
