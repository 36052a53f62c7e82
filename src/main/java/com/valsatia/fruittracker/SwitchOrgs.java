/*
 * Lists the organizations the user can switch to, using a generic list base configured with a
 * fetch URL and messages for the loading and empty states. Tapping a row shows a blocking progress
 * dialog and sends a switchAccounts request carrying that row's org id. parseResults reads org_id
 * from the reply into a field of the callback object, and loadIntoUI then stores it as the app's
 * current org and closes the screen. On failure, the screen stays open and shows an error dialog.
 */
package com.valsatia.fruittracker;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;

public class SwitchOrgs extends FTListActivity<OrgListObject> {
  /**
   * Written by each row click and dismissed in loadIntoUI, so it always refers to the dialog from
   * the latest click.
   */
  private ProgressDialog dialog;

  public SwitchOrgs() {
    // Registers OrgListObject as the item type for the generic list base before setUp runs.
    this.setType(OrgListObject.class);
  }

  @Override
  protected void setUp() {
    this.setUrl("/croptracker/action/getOrgList");
    this.setShowNoResultsScreen(true);
    this.setNoResultsMsg("No orgs found");
    this.setNoResultsInstructions("");
    this.setLoadingMsg("Fetching orgs...");
    // The adapter wraps the list returned by getItemList(), so rows reflect whatever that list
    // holds.
    this.setAdapter(new OrgArrayAdapter(this.getxContext(), R.layout.org_list_cell_layout, this.getItemList()));
  }

  @Override
  protected AdapterView.OnItemClickListener onListItemClick() {
    return new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Shown before the request starts, and dismissed in loadIntoUI on both the success and the
        // failure path.
        dialog = ProgressDialog.show(getxContext(), "Switching orgs...", "Please wait...");

        NetworkTask switchOrgs = new NetworkTask(getxContext(), "", new AsyncInterface() {
          // Set by parseResults and read later by loadIntoUI on the same callback object. It stays
          // empty if parsing fails.
          String org_id = "";

          @Override
          public NetworkResultSuccess parseResults(String resultString) {
            NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

            try {
              JSONObject orgObj = new JSONObject(resultString);
              // getString throws if the key is absent, and the catch below turns that into a
              // failed result.
              org_id = orgObj.getString("org_id");

              Log.v("ids", "orgId: "+ org_id);
            } catch (Exception e) {
              getApp().sendErrorMessage(getxContext(), e);
              e.printStackTrace();

              // The exception text becomes the detail shown by the error dialog in loadIntoUI.
              resultSuccess.setErrorMsg(e.getMessage());
              resultSuccess.setSuccess(false);
            }

            return resultSuccess;
          }

          @Override
          public void loadIntoUI(NetworkResultSuccess resultSuccess) {
            dialog.dismiss();

            if (resultSuccess.isSuccess()) {
              // Integer.parseInt runs outside any try, so org_id must be a numeric string; for
              // example, a reply of {"org_id":"42"} sets the current org to 42.
              getApp().setCurrentOrgId(Integer.parseInt(org_id));

              // Closing the activity returns the user to the previous screen now that the new org
              // id is stored.
              finish();
            } else {
              // Error message with server results
              Utils.showErrorMessage(getxContext(), "Error", "Error switching accounts. \nError message: " + resultSuccess.getErrorMsg(), true);
            }
          }
        });

        // The org id comes from the adapter item at the tapped position; for example, a row whose
        // getOrgId() is 7 produces ".../switchAccounts?org_id=7".
        switchOrgs.setUrl("/croptracker/croptracker/action/switchAccounts?org_id=" + ((OrgListObject) getAdapter().getItem(position)).getOrgId());
        switchOrgs.setProcessInBackground(Utils.saveFarmNodeProcessor());
        switchOrgs.setRequiresAuth(false);
        switchOrgs.execute();
      }
    };
  }
}
