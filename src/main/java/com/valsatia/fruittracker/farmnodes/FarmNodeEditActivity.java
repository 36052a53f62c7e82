/*
 * Fetches a farm node's form from the server when the screen opens, fills the shared name and
 * notes, and hands the reply to the subclass through loadFields; the save menu item later posts
 * the node back. The form request's parseResults stores the parsed reply and node in the
 * listener's own fields, and loadIntoUI then reads them, so the two callbacks share that state.
 * Subclasses find their own views inside loadFields, which runs only after a successful load, and
 * putFields reads those views when saving. Whether farmNodeId is present decides between adding
 * and editing in the title, the load and the save.
 */
package com.valsatia.fruittracker.farmnodes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;

/**
 * Common part of the farm, block and row editors. FarmNodeAdapter starts them with
 * EXTRA_PARENT_FARM_NODE_ID to add a node under that parent, or with Utils.EXTRA_FARM_NODE to edit
 * that node. The name and notes are common; each level fills and sends its own fields. A save
 * replies with the organisation's farm nodes, which replace the cached blocks.
 */
public abstract class FarmNodeEditActivity extends FTActivity {

    /**
     * Set when editing, null when adding.
     */
    protected String farmNodeId;
    /**
     * Set when adding, null when editing.
     */
    protected String parentId;
    private EditText name;
    private EditText notes;

    /**
     * Layout with at least the farmNodeNameInput and farmNodeNotes views, which onCreate looks up.
     */
    protected abstract int getLayoutId();

    /**
     * "Farm", "Block" or "Row", for titles and messages.
     */
    protected abstract String getLevelName();

    /**
     * Fills the level's own fields from the form reply. node is null when adding.
     */
    protected abstract void loadFields(FarmNode node, JSONObject form);

    /**
     * Adds the level's own fields to the save request.
     */
    protected abstract void putFields(NetworkTask saveFarmNode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        name = (EditText) findViewById(R.id.farmNodeNameInput);
        notes = (EditText) findViewById(R.id.farmNodeNotes);

        // Both extras are read every time; isEditing looks only at farmNodeId, and parentId is
        // sent only by the add branch of save and in the form query.
        farmNodeId = getIntent().getStringExtra(Utils.EXTRA_FARM_NODE);
        parentId = getIntent().getStringExtra(Utils.EXTRA_PARENT_FARM_NODE_ID);

        if (getSupportActionBar() != null) {
            // For example "Edit Block" or "Add Row".
            getSupportActionBar().setTitle((isEditing() ? "Edit " : "Add ") + getLevelName());
        }

        showProgressDialog("Loading " + getLevelName().toLowerCase() + "...", "Please wait...");
        // The reply is a JSON object; when editing it must hold a farm_node object, and the whole
        // object also goes to loadFields for the level's own entries, such as FarmActivity's
        // address line.
        NetworkTask getFarmNodeForm = new NetworkTask(c, "/croptracker/farmnodes/action/getFarmNodeForm?farm_node_id=" + farmNodeId + "&parent_id=" + parentId, new AsyncInterface() {
            // Written by parseResults and read by loadIntoUI; farmNode stays null when adding, and
            // that null is what loadFields receives.
            JSONObject form;
            FarmNode farmNode;

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    form = new JSONObject(resultString);
                    // Editing needs the node; an unknown id fails the load.
                    if (isEditing()) {
                        farmNode = new Gson().fromJson(form.getJSONObject("farm_node").toString(), FarmNode.class);
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing farm_node when editing, becomes a
                    // failed result carrying the exception message.
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                dismissProgressDialog();
                if (resultSuccess.isSuccess()) {
                    if (farmNode != null) {
                        name.setText(farmNode.getFarmNodeName());
                        notes.setText(farmNode.getNotes());
                    }
                    // Called when adding as well, with a null node, so every level can still set
                    // up its own views and listeners.
                    loadFields(farmNode, form);
                } else {
                    Utils.showErrorMessage(c, "Error", "Error retrieving " + getLevelName().toLowerCase() + " information. \nError message: " + resultSuccess.getErrorMsg(), true);
                }
            }
        });
        getFarmNodeForm.execute((Void) null);
    }

    protected boolean isEditing() {
        // TextUtils.isEmpty treats both null and "" as adding.
        return !TextUtils.isEmpty(farmNodeId);
    }

    /**
     * Checks the name, then sends the common fields followed by the level's own; on success the
     * screen closes, on failure it stays open with what was entered.
     */
    private void save() {
        // A name of only spaces counts as empty: the error shows on the field and nothing is sent.
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            name.setError("A name is required");
            return;
        }
        showProgressDialog("Saving " + getLevelName().toLowerCase() + "...", "Please wait...");
        NetworkTask saveFarmNode = new NetworkTask(c, "/croptracker/farmnodes/action/saveFarmNode", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                // Success only when the reply's status is exactly "success"; any other status text
                // becomes the error message.
                return FarmNodeList.parseStatus(resultString);
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                dismissProgressDialog();
                if (resultSuccess.isSuccess()) {
                    Toast.makeText(c, getLevelName() + " saved", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Utils.showErrorMessage(c, "Error saving " + getLevelName().toLowerCase(), resultSuccess.getErrorMsg(), false);
                }
            }
        });
        // Only one of the two ids is sent, so an edit never sends parent_id.
        if (isEditing()) {
            saveFarmNode.addParam("farm_node_id", farmNodeId);
        } else {
            saveFarmNode.addParam("parent_id", parentId);
        }
        saveFarmNode.addParam("farm_node_name", name.getText().toString().trim());
        // Notes are sent as typed, without the trim the name gets.
        saveFarmNode.addParam("notes", notes.getText().toString());
        // The level's params come after the common ones; FarmActivity, for example, adds its
        // address ids only when it has one.
        putFields(saveFarmNode);
        // The same background processor FarmNodeList sets on its replant and delete requests.
        saveFarmNode.setProcessInBackground(Utils.saveFarmNodeProcessor());
        saveFarmNode.execute((Void) null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
