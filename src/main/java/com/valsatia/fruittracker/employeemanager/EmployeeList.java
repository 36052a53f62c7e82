/*
 * Configures the shared list screen for employees and links it to the edit screen. setUp gives the
 * endpoint, the loading and empty-list messages, the row adapter and a sort by name. Tapping a row
 * opens EmployeeEdit in update mode for that contact, and the menu either opens it in insert mode
 * or reloads the list.
 */
package com.valsatia.fruittracker.employeemanager;

import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.valsatia.fruittracker.FTListActivity;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.Utils;

import java.util.Comparator;

public class EmployeeList extends FTListActivity<EmployeeObject> {

    public EmployeeList(){
        setType(EmployeeObject.class);
    }

    @Override
    protected void setUp() {
        setUrl("/croptracker/contact/action/getEmployees");
        setShowNoResultsScreen(true);
        setLoadingMsg("Loading employee list...");
        setNoResultsMsg("No employees found");
        setNoResultsInstructions("Use the <b><big>+</big></b> button to add an employee");
        setHasLoadMore(false);
        // The adapter is built on getItemList(), so its rows are whatever that list holds.
        setAdapter(new EmployeeListArrayAdapter(getxContext(), R.layout.employee_list_cell_layout, getItemList()));
        // Sorts by employee name with String.compareTo, which is case-sensitive, so for example
        // "Zoe" sorts before "adam".
        setComparator(new Comparator<EmployeeObject>() {
            @Override
            public int compare(EmployeeObject lhs, EmployeeObject rhs) {
                return lhs.getEmployeeName().compareTo(rhs.getEmployeeName());
            }
        });
    }

    @Override
    protected AdapterView.OnItemClickListener onListItemClick() {
        return new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's contact id becomes EXTRA_EMPLOYEE_ID and EXTRA_UPDATING_EMPLOYEE is
                // true, which puts EmployeeEdit in update mode; the first name is only logged.
                String employeeId = ((EmployeeObject)getAdapter().getItem(position)).getContactId();
                String employeeName = ((EmployeeObject)getAdapter().getItem(position)).getFirstName();
                Log.v("employee: ", employeeId + ", "+employeeName);
                Intent intent = new Intent(view.getContext(), EmployeeEdit.class);
                intent.putExtra("EXTRA_EMPLOYEE_ID", employeeId);
                intent.putExtra("EXTRA_UPDATING_EMPLOYEE", true);
                startActivityForResult(intent, Utils.REQUEST_EMPLOYEE_EDIT);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.employee_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled = true;
        switch (item.getItemId()){
            case R.id.add_new_employee:
        /*start another activity to create a contact*/
                Intent i = new Intent(this, EmployeeEdit.class);
                // No employee id is sent, so EmployeeEdit runs in insert mode.
                i.putExtra("EXTRA_UPDATING_EMPLOYEE", false);
                startActivityForResult(i, Utils.REQUEST_EMPLOYEE_EDIT);
                break;
            case R.id.employee_refresh:
                refresh(false);
                break;
            default:
                // Other items go to the base class, whose return value decides whether they count
                // as handled.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
