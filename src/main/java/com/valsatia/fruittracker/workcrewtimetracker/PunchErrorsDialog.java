/*
 * Lists PunchError entries in a dialog the user cannot cancel, using PunchErrorsAdapter with one
 * cell layout per entry. The Ok listener is chosen when displayForm builds the dialog, so
 * setOnOkClicked only has effect if called before that. With no custom listener, Ok dismisses the
 * dialog and refreshes the list, which requires c to be a WorkcrewTrackerList.
 */
package com.valsatia.fruittracker.workcrewtimetracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.valsatia.fruittracker.R;

import java.util.ArrayList;

public class PunchErrorsDialog {
    private Context c;
    private PunchErrorsAdapter adapter;//use a custom layout
    private ListView lv;
    private ArrayList<PunchError> errorList;
    private DialogInterface.OnClickListener onOkClicked;

    public PunchErrorsDialog(Context c, ArrayList<PunchError> errorList) {
        super();
        this.c = c;
        this.errorList = errorList;
    }

    public void displayForm() {

        LayoutInflater inflater = LayoutInflater.from(c);//this is used to inflate/show the XML part.
        View promptsView = inflater.inflate(R.layout.punch_errors_dialog, null);//there is no parent view here

        AlertDialog d = new AlertDialog.Builder(c)
                .setView(promptsView)
                .setTitle("The following issue occured")
                .setCancelable(false)
                .setPositiveButton("Ok", getOnOkClicked() == null ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((WorkcrewTrackerList) c).refresh();
                    }
                } : getOnOkClicked())
                .create();

        lv = (ListView) promptsView.findViewById(R.id.errorList);
        // The adapter reads errorList itself rather than a copy.
        adapter = new PunchErrorsAdapter(c, R.layout.punch_error_list_cell_layout, errorList);
        lv.setAdapter(adapter);
        d.show();
    }

    public DialogInterface.OnClickListener getOnOkClicked() {
        return onOkClicked;
    }

    public void setOnOkClicked(DialogInterface.OnClickListener onOkClicked) {
        this.onOkClicked = onOkClicked;
    }
}
