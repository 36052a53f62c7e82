package com.valsatia.fruittracker.farmnodes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Farm Manager screen: the organisation, its farms, blocks and rows in tree order, with a
 * search box. Each row's options menu (FarmNodeAdapter) adds a child, edits, replants or deletes
 * the node. The list reloads whenever the screen comes back from an editor.
 */
public class FarmNodeList extends FTActivity {

    private static final String TAG = "FarmNodeList";

    /**
     * Told when a node was deleted on the server.
     */
    public interface DeleteListener {
        void onDeleteSuccess();
    }

    private FarmNodeAdapter adapter;
    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.farm_node_list);

        searchEditText = (EditText) findViewById(R.id.farmNodeQuery);
        ListView listView = (ListView) findViewById(R.id.farmNodeListView);

        // The adapter casts its context to this screen for the replant and delete menu items.
        adapter = new FarmNodeAdapter(c, new ArrayList<FarmNode>());
        listView.setAdapter(adapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //The adapter holds the search logic, see FarmNodeAdapter.getFilter
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        refresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a farm, block or row editor: show what was saved.
        refresh();
    }

    /**
     * Reloads every node of the current organisation. A search in progress is applied again to the
     * new list.
     */
    public void refresh() {
        showProgressDialog("Loading farms...", "Please wait...");
        NetworkTask getFarmNodes = new NetworkTask(c, "/croptracker/farmnodes/action/getFarmNodes", new AsyncInterface() {
            ArrayList<FarmNode> farmNodes = new ArrayList<>();
            boolean independentOrg;

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // Nodes of an organisation run by another (e.g. an association) are read-only.
                    independentOrg = resultObj.getBoolean("independent_org");
                    JSONArray nodes = resultObj.getJSONArray("farm_nodes");
                    Gson gson = new Gson();
                    for (int i = 0; i < nodes.length(); i++) {
                        farmNodes.add(gson.fromJson(nodes.getJSONObject(i).toString(), FarmNode.class));
                    }
                } catch (Exception e) {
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
                    adapter.setIndependentOrg(independentOrg);
                    adapter.swapItems(farmNodes);
                    if (!TextUtils.isEmpty(searchEditText.getText())) {
                        adapter.getFilter().filter(searchEditText.getText());
                    }
                } else {
                    Utils.showErrorMessage(c, "Error retrieving farms", "Error message: " + resultSuccess.getErrorMsg(), false);
                }
            }
        });
        getFarmNodes.execute((Void) null);
    }

    /**
     * After a confirmation, the block is closed and a new block with its details takes its place.
     */
    public void replantFarmNode(final FarmNode farmNode) {
        new AlertDialog.Builder(c)
                .setTitle("Replant " + farmNode.getFarmNodeName() + "?")
                .setMessage("The block will be closed and a new block with the same details will take its place. Its history stays with the old block.")
                .setPositiveButton("Yes, replant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendFarmNodeAction("replantFarmNode", farmNode, "Replanting...", farmNode.getFarmNodeName() + " replanted", new Runnable() {
                            @Override
                            public void run() {
                                refresh();
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * After a confirmation, deletes the node with everything under it. The listener runs only when
     * the server confirms.
     */
    public void deleteFarmNode(final FarmNode farmNode, final DeleteListener deleteListener) {
        new AlertDialog.Builder(c)
                .setTitle("Are you sure you want to delete " + farmNode.getFarmNodeName() + "?")
                .setMessage("Deleting it will also delete everything it contains.")
                .setPositiveButton("Yes, delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendFarmNodeAction("deleteFarmNode", farmNode, "Deleting...", farmNode.getFarmNodeName() + " deleted", new Runnable() {
                            @Override
                            public void run() {
                                deleteListener.onDeleteSuccess();
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Posts one farm-node action. The reply carries the organisation's farm nodes, which replace
     * the cached blocks the other screens choose from.
     */
    private void sendFarmNodeAction(String action, FarmNode farmNode, String progressTitle, final String successMsg, final Runnable onSuccess) {
        showProgressDialog(progressTitle, "Please wait...");
        NetworkTask farmNodeAction = new NetworkTask(c, "/croptracker/farmnodes/action/" + action + "?farm_node_id=" + farmNode.getFarmNodeId(), new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                return parseStatus(resultString);
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                dismissProgressDialog();
                if (resultSuccess.isSuccess()) {
                    Toast.makeText(c, successMsg, Toast.LENGTH_SHORT).show();
                    onSuccess.run();
                } else {
                    Utils.showErrorMessage(c, "Error", resultSuccess.getErrorMsg(), false);
                }
            }
        });
        farmNodeAction.setProcessInBackground(Utils.saveFarmNodeProcessor());
        farmNodeAction.execute((Void) null);
    }

    /**
     * Reads the reply of a farm-node change: {"status":"success"}, or the status text is the
     * error shown.
     */
    static NetworkResultSuccess parseStatus(String resultString) {
        NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
        try {
            String status = new JSONObject(resultString).getString("status");
            if (!status.equals("success")) {
                resultSuccess.setErrorMsg(status);
                resultSuccess.setSuccess(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultSuccess.setErrorMsg(e.getMessage());
            resultSuccess.setSuccess(false);
        }
        return resultSuccess;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
