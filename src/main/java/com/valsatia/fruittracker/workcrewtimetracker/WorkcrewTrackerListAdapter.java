/*
 * Shows employees as rows with a name, punch times, a punched-in badge and a selection checkbox,
 * and keeps each employee's selected flag in step with that row's checkbox. The list passed in is
 * both ArrayAdapter's backing list and objects, while itemsAll is a copy taken at construction
 * that the filter reads from. Filtering rebuilds the backing list from that copy, keeping
 * employees whose names contain the query plus any already selected, so selected employees are
 * never hidden. Selection changes per row through onCheckedChanged, by contact id, or for the
 * whole current list, and getSelectedEmployees reports the result to the activity.
 */
package com.valsatia.fruittracker.workcrewtimetracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.employeemanager.EmployeeObject;

import java.util.ArrayList;

public class WorkcrewTrackerListAdapter extends ArrayAdapter<EmployeeObject> implements CompoundButton.OnCheckedChangeListener{

	/**
	 * The same list object that ArrayAdapter's clear and add modify, so getCount, the selection
	 * methods and getSelectedEmployees all see the filtered contents.
	 */
	private ArrayList<EmployeeObject> objects;
	  
	  /**
	   * A shallow copy, so it holds the same EmployeeObject instances and sees selection changes
	   * made on visible rows, but not employees added to the list after construction.
	   */
	  private ArrayList<EmployeeObject> itemsAll;

	  public WorkcrewTrackerListAdapter(Context context, int textViewResourceId, ArrayList<EmployeeObject> objects) {
	    super(context, textViewResourceId, objects);
	    this.objects = objects;
	    this.itemsAll = (ArrayList<EmployeeObject>) objects.clone();
	  }

	  /**
	   * ViewHolder pattern for recycled rows.
	   */
	  @SuppressLint("InflateParams")
	@Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
	      // A non-null convertView is a recycled row, and its ViewHolder is read back from the tag
	      // instead of inflating and looking up the views again.
	      View v = convertView;

	      ViewHolder holder;

	      //Used when the user scrolls and this may be a recycled row
	      if (v == null) {
	          LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	          v = vi.inflate(R.layout.workcrew_tracker_list_cell_layout, null);
	          holder = new ViewHolder();
	          holder.employeeName = (TextView) v.findViewById(R.id.employeeName);
	          holder.punchedIn = (TextView) v.findViewById(R.id.punchedIn);
	          holder.punchedOut = (TextView) v.findViewById(R.id.punchedOut);
	          holder.selected = (CheckBox) v.findViewById(R.id.selectedCheckBox);
	          v.setTag(holder);
	       }
	      else {
	      	  holder = (ViewHolder) v.getTag();
	       }

	      EmployeeObject h = objects.get(position);
	      // The listener is removed before the checked state is set, so filling a recycled row
	      // cannot fire onCheckedChanged and write a stale or initial value into an employee.
	      holder.selected.setOnCheckedChangeListener(null);
	      // A null entry leaves the row unchecked and without a listener.
	      holder.selected.setChecked(false); //Initial value
	      
	      if (h != null) {
             

              holder.employeeName.setText(h.getEmployeeName());
              holder.punchedIn.setText("Punched in: "+h.getPunchIn());
              holder.punchedOut.setText("Punched out: "+h.getPunchOut());
              holder.selected.setChecked(h.getSelected());
              holder.selected.setEnabled(true);
		      // The contact id is stored on the checkbox so onCheckedChanged can find the employee
		      // this row shows.
		      holder.selected.setTag(h.getContactId());
	          // Attached only after the checkbox already shows the model's state.
	          holder.selected.setOnCheckedChangeListener(this);
              
              TextView employeeName = (TextView)v.findViewById(R.id.employeeName);
              TextView punchedIn = (TextView)v.findViewById(R.id.punchedIn);
              TextView punchedOut = (TextView)v.findViewById(R.id.punchedOut);
              TextView punchedInIcon = (TextView)v.findViewById(R.id.punchedInIcon);
              employeeName.setText(h.getEmployeeName());
              punchedIn.setText("Punched in: "+h.getPunchIn());
              punchedOut.setText("Punched out: "+h.getPunchOut());
              // The badge's text, background and text color all follow isPunchedIn.
              if(h.isPunchedIn()){
              	punchedInIcon.setText("Punched In");
              	punchedInIcon.setBackgroundResource(R.drawable.border_ui_green);
              	punchedInIcon.setTextColor(Color.parseColor("#004C1A"));
              }
              else{
            	  punchedInIcon.setText("Punched Out");
            	  punchedInIcon.setBackgroundResource(R.drawable.border_ui_red);
            	  punchedInIcon.setTextColor(Color.parseColor("#990000"));
              }
	      }

	      return v;
	  }

	  @Override
	  public Filter getFilter() {
	      Filter nameFilter = new Filter() {
	          @Override
	          public String convertResultToString(Object resultValue) {
	              return ((EmployeeObject) resultValue).getEmployeeName();
	          }

	          @Override
	          protected FilterResults performFiltering(CharSequence constraint) {
	              FilterResults results;
	              // A null constraint returns empty results whose values are null, which
	              // publishResults skips, so the list stays as it was.
	              if(constraint != null) { 
	                  ArrayList<EmployeeObject> suggestions = new ArrayList<EmployeeObject>();
	                  // The match is a case-insensitive substring test: query "an" keeps "Dana"
	                  // and "ANN", an empty query keeps everyone, and selected employees pass
	                  // whatever the query.
	                  for (EmployeeObject employee : itemsAll) {
	                      //Selected employees always stay visible
	                      if(employee.getEmployeeName().toLowerCase().contains(constraint.toString().toLowerCase()) || employee.getSelected()){
	                          suggestions.add(employee);
	                      }
	                  }
	                  results = new FilterResults();
	                  results.values = suggestions;
	                  results.count = suggestions.size();
	              }
	              else {
	                  results = new FilterResults();
	              }
	              return results;
	          }

	          @Override
	          protected void publishResults(CharSequence constraint, FilterResults results) { 
	              // Replaces the backing list with the matches in itemsAll order, so the sort
	              // applied before construction is kept.
	              ArrayList<EmployeeObject> filteredList = (ArrayList<EmployeeObject>) results.values;
	              if(results != null && filteredList != null) { 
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
	  
	  /**
	   * The int id is compared as text, so 42 matches "42" but not "042"; it returns the first
	   * match's flag, or false when no employee in the current list matches.
	   */
	  public boolean isChecked(int contactId) {
          for (EmployeeObject item : objects) {
              if(item.getContactId().equals(String.valueOf(contactId))){
                  return item.getSelected();
              }
          }
          return false;
      }

      /**
       * Updates every employee in the current list that has this id, not just the first.
       */
      public void setChecked(int contactId, boolean isChecked){
          for (EmployeeObject item : objects) {
              if(item.getContactId().equals(String.valueOf(contactId))){
                  item.setSelected(isChecked);
              }
          }
      }
      
      /**
       * Covers only the current, possibly filtered list; the caller has to call
       * notifyDataSetChanged for the rows to redraw.
       */
      public void setAllChecked(boolean checked){
    	 for(EmployeeObject o :objects){
    		o.setSelected(checked); 
    	 }
      }
      
      /**
       * The new value is the opposite of the first matching employee's flag, and it is then
       * applied to every match.
       */
      public void toggle(int contactId){
    	  setChecked(contactId, !isChecked(contactId));
      }

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	  for (EmployeeObject item : objects) {
              if(item.getContactId().equals(String.valueOf(buttonView.getTag()))){
                  item.setSelected(isChecked);
              }
          }
      }

      static class ViewHolder {
          TextView employeeName;
          TextView punchedIn;
          TextView punchedOut;
          CheckBox selected;
      }

	  @Override
	  public int getCount(){
		  // Counts the current filtered list, which publishResults rewrites through clear and add.
		  return objects.size();
	  }
	  
	  /**
	   * Builds a new list of selected employees in display order, looking only at the current
	   * filtered list.
	   */
	  public ArrayList<EmployeeObject> getSelectedEmployees(){
		  ArrayList<EmployeeObject> employeeList = new ArrayList<EmployeeObject>();
		  for(EmployeeObject obj : objects){
			  if(obj.getSelected()){
				  employeeList.add(obj);
			  }
		  }
		  return employeeList;
	  }
	  
	 
}
