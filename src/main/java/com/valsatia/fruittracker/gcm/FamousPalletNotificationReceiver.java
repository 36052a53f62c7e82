/*
 * Shows the details of a famous pallet change in an activity, reading them from the Bundle that
 * GCMListener attaches under "NOTIFICATION_DATA" when it builds the system notification. onCreate
 * looks up each view, fills the tag, units, label and source customer rows with old and new
 * values, and hides the comparison layout when the change is a removal. When no bundle arrived, it
 * hides the comparison and shows an error instead. The done button only closes the activity.
 */
package com.valsatia.fruittracker.gcm;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.Utils;

public class FamousPalletNotificationReceiver extends AppCompatActivity {
    private Context c;
    private Bundle notificationData;
    private TextView title, tagId, unitsOld, unitsNew, labelOld, labelNew, sourceCustomerOld, sourceCustomerNew;
    private Button doneButton;
    private RelativeLayout changesLayout;

    public FamousPalletNotificationReceiver() {
        // Keeps the activity itself as a Context so the error path below can pass it to
        // Utils.showErrorMessage.
        this.c = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_view);
        // GCMListener stores the whole received push bundle under this key, so the keys read below
        // are the push message's own fields.
        notificationData = this.getIntent().getBundleExtra("NOTIFICATION_DATA");
        getSupportActionBar().setTitle("Famous Pallet Notification");
        title = (TextView) findViewById(R.id.title);
        tagId = (TextView) findViewById(R.id.tagId);
        unitsOld = (TextView) findViewById(R.id.units_old);
        unitsNew = (TextView) findViewById(R.id.units_new);
        labelOld = (TextView) findViewById(R.id.label_old);
        labelNew = (TextView) findViewById(R.id.label_new);
        sourceCustomerOld = (TextView) findViewById(R.id.source_customer_old);
        sourceCustomerNew = (TextView) findViewById(R.id.source_customer_new);
        doneButton = (Button) findViewById(R.id.done_button);
        changesLayout = (RelativeLayout)findViewById(R.id.changes_layout);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(notificationData != null){
            // Only the exact string "true" counts as a removal; any other value is treated as an
            // update and leaves the old/new rows visible.
            if(notificationData.getString("removed").equals("true")){
                changesLayout.setVisibility(View.GONE);
            }
            // For example, with removed "false" and org_name "Orchard A" the title reads "The
            // following Famous Tag has been updated for Orchard A".
            title.setText("The following Famous Tag has been " + (notificationData.getString("removed").equals("true")?"removed":"updated") + " for " + notificationData.getString("org_name"));
            tagId.setText(notificationData.getString("pallet_tag"));
            unitsOld.setText(notificationData.getString("old_units"));
            unitsNew.setText(notificationData.getString("new_units"));
            labelOld.setText(notificationData.getString("old_label"));
            labelNew.setText(notificationData.getString("new_label"));
            sourceCustomerOld.setText(notificationData.getString("old_source_customer"));
            sourceCustomerNew.setText(notificationData.getString("new_source_customer"));
        }
        else{
            // With no data there is nothing to compare, so the change rows are hidden before the
            // error dialog is raised.
            changesLayout.setVisibility(View.GONE);
            Utils.showErrorMessage(c, "Error displaying notification", "Notification data was null", true);
        }
    }
}
