/*
 * Shows the activities recorded for one work crew or one employee during the current punch-in, and
 * lets the user stop, delete, edit or add activities and punch out. The crew or employee comes
 * from the launching intent, and isWorkcrew() decides which id is sent to each endpoint and passed
 * on to the next screens. refresh() fetches the screen data, fills the shared activity list and
 * header fields, then updates the views in its UI callback. Stop, delete and punch-out each follow
 * the same pattern: show a progress dialog, run a NetworkTask, parse the JSON status, then call
 * refresh() or close the screen on success.
 */
package com.valsatia.fruittracker.punchclock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FTDateUtils;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.workcrewtimetracker.PunchError;
import com.valsatia.fruittracker.workcrewtimetracker.PunchErrorsDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works in one of two modes chosen by the intent ids: work crew mode when only workcrewId is set,
 * and employee mode otherwise. Most server calls and intents carry just the id for the current
 * mode.
 */
public class ActivityScreen extends AppCompatActivity
{
    private static final String TAG = "ActivityScreen";

    /**
     * Holds the activity itself so that anonymous listeners and network callbacks can pass it
     * wherever a Context is needed.
     */
    private Context c = this;
    /**
     * Shared by every network operation. Each operation overwrites it with the dialog it shows,
     * and each callback dismisses whatever dialog the field holds when the callback runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Backing list given to the adapter. refresh() clears and refills this same list instead of
     * replacing it, then calls notifyDataSetChanged on the adapter.
     */
    private ArrayList<PunchClockActivity> activityList;
    private ActivityAdapter activityAdapter;
    /**
     * Starts empty and is replaced when a refresh response has a "workcrews" object. It feeds the
     * switch-workcrew dialog.
     */
    private ArrayList<SpinnerListItem> workcrews;

    private LinearLayout punchOutLayout;
    private SwipeMenuListView activtyListView;
    private TextView title;
    private TextView punchInTime;
    private TextView punchOutTime;
    private TextView noActivities;
    private Button punchOutButton;
    private ImageButton addActivityButton;
    private FruitTrackerApp app;

    /**
     * Stays null until a refresh response contains "workcrew_id". It is passed to the
     * switch-workcrew dialog as the current selection.
     */
    private String employeeCurrentWorkcrewId;
    /**
     * A value of 0 means the intent did not supply that id. When both are 0, checkValidId() stops
     * the refresh and the punch-out.
     */
    public int workcrewId, contactId;
    /**
     * Copied from the latest refresh response. A punchOutTs of 0 means there is no punch-out yet:
     * the punch-out button stays visible and lunch recording is allowed.
     */
    private long punchInTs, punchOutTs;

    /**
     * Written by the punch-out parser when the server reports a punch error, and read later by the
     * UI callback and the dialog's OK handler.
     */
    private PunchError punchError;
    /**
     * Kept from the latest response that had a "title". The refresh check tests this field, not
     * the response itself.
     */
    private String titleString;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call below, because those views come from this layout.
        setContentView(R.layout.activity_activity_screen);

        app = (FruitTrackerApp) getApplicationContext();

        // Locate the title TextView.
        title = (TextView) findViewById(R.id.title);

        // Locate the punchInTime TextView.
        punchInTime = (TextView) findViewById(R.id.punchInTime);

        // Locate the punch out button and the remaining views.
        punchOutButton = (Button) findViewById(R.id.punchOutButton);
        addActivityButton = (ImageButton) findViewById(R.id.addActivityButton);
        activtyListView = (SwipeMenuListView) findViewById(R.id.activityListView);
        noActivities = (TextView) findViewById(R.id.noActivities);

        punchOutLayout = (LinearLayout) findViewById(R.id.punchOutLayout);
        punchOutTime = (TextView) findViewById(R.id.punchOutTime);

        workcrews = new ArrayList<>();

        Intent intent = getIntent();
        // Both extras default to 0 when absent, and 0 is the "no id" value that isWorkcrew() and
        // checkValidId() test for.
        workcrewId = intent.getIntExtra("EXTRA_WORKCREW_ID", 0);
        contactId = intent.getIntExtra("EXTRA_CONTACT_ID", 0);

        activityList = new ArrayList<>();
        // The AdapterViewInterface fills each recycled row view from one PunchClockActivity and
        // returns the same view.
        activityAdapter = new ActivityAdapter(c, R.layout.punch_clock_activity, activityList, new AdapterViewInterface()
        {
            @Override
            public View getView(View v, Object object)
            {
                PunchClockActivity activityObj = (PunchClockActivity) object;

                TextView duration = (TextView) v.findViewById(R.id.duration);
                ImageView inProgress = (ImageView) v.findViewById(R.id.inProgress);
                TextView farmNodeName = (TextView) v.findViewById(R.id.farmNodeName);
                TextView time = (TextView) v.findViewById(R.id.time);
                TextView activity = (TextView) v.findViewById(R.id.activity);

                // Joins the farm node and category with " | " only when both are present. For
                // example, "Block 4" and "Pruning" give "Block 4 | Pruning", "Block 4" and an
                // empty category give "Block 4", and an empty node name shows the category alone.
                if(!TextUtils.isEmpty(activityObj.getFarmNodeName()))
                {
                    farmNodeName.setText(activityObj.getFarmNodeName() + (TextUtils.isEmpty(activityObj.getCategoryLabel()) ? "" : " | " + activityObj.getCategoryLabel()));
                }
                else farmNodeName.setText(activityObj.getCategoryLabel());

                activity.setText(activityObj.getActivityType());

                // An end timestamp of 0 marks an activity that is still running. It shows the
                // in-progress icon and the text "start - open" instead of a duration.
                if(activityObj.getEndTimestamp() == 0) // This is an in progress item
                {
                    duration.setVisibility(View.GONE);
                    inProgress.setVisibility(View.VISIBLE);
                    // Still active, show the start time as open
                    time.setText(FTDateUtils.timestampToTimeOfDay(activityObj.getStartTimestamp(), true) + " - " + getString(R.string.open));
                }
                else
                {
                    duration.setVisibility(View.VISIBLE);
                    inProgress.setVisibility(View.GONE);
                    time.setText(FTDateUtils.timestampToTimeOfDay(activityObj.getStartTimestamp(), true) + " - " + FTDateUtils.timestampToTimeOfDay(activityObj.getEndTimestamp(), true));
                    // Passes the elapsed time as end minus start. For example, a start of 3600 and
                    // an end of 9000 give 5400, in the same unit as the stored timestamps.
                    duration.setText(FTDateUtils.getDurationBreakdown(activityObj.getEndTimestamp() - activityObj.getStartTimestamp()));
                }

                return v;
            }
        });

        activtyListView.setAdapter(activityAdapter);

        // create menu
        activtyListView.setMenuCreator(menuCreator());

        // Capture listview menu item click
        activtyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d(TAG, activityAdapter.getItem(position).toString());
                PunchClockActivity activity = (PunchClockActivity) activityAdapter.getItem(position);
                if(isWorkcrew())
                    startActivity(new Intent(c, EditActivity.class)
                            .putExtra("EXTRA_WORKCREW_ID", workcrewId)
                            .putExtra("com.valsatia.fruittracker.EXTRA_ACTIVITY_ID", activity.getActivityScheduleId())
                    );
                else
                    startActivity(new Intent(c, EditActivity.class)
                            .putExtra("EXTRA_CONTACT_ID", contactId)
                            .putExtra("com.valsatia.fruittracker.EXTRA_ACTIVITY_ID", activity.getActivityScheduleId())
                    );
            }
        });

        // set item swipe listener
        activtyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            // The index of the tapped menu item is not used. Each row's menu has a single item, so
            // the row's view type alone decides whether this is a stop or a delete.
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                final PunchClockActivity activity = (PunchClockActivity) activityAdapter.getItem(position);
                switch (activityAdapter.getItemViewType(position))
                {
                    case 0: // Stop
                        progressDialog = ProgressDialog.show(c, getString(R.string.stopping_activity), getString(R.string.please_wait));
                        // Builds the stop request with the end time in whole seconds, from integer
                        // division of the millisecond clock. For example, 90500 ms is sent as
                        // end_ts=90.
                        NetworkTask stopActivity = new NetworkTask(c, "/croptracker/workschedule/action/stopActivity?"
                            + (isWorkcrew() ? "workcrew_id=" + workcrewId : "contact_id=" + contactId) + "&activityScheduleId=" + activity.getActivityScheduleId() + "&end_ts=" + System.currentTimeMillis()/1000,
                                new AsyncInterface()
                                {
                                    @Override
                                    public NetworkResultSuccess parseResults(String resultString)
                                    {
                                        NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                                        try
                                        {
                                            JSONObject resultObj = new JSONObject(resultString);

                                            // A reply without "status" counts as a failure and
                                            // carries the raw response in the error text. A status
                                            // of "error" counts as a failure with the server's
                                            // message. Any other status leaves the result as
                                            // constructed.
                                            if (!resultObj.has("status"))
                                            {
                                                resultSuccess.setSuccess(false);
                                                resultSuccess.setErrorMsg("An unknown error occured while attempting to stop this activity. \n\nDebug Info: " + resultString);
                                            }
                                            else if (resultObj.getString("status").equals("error"))
                                            {
                                                resultSuccess.setErrorMsg(resultObj.getString("message"));
                                                resultSuccess.setSuccess(false);
                                            }
                                        }
                                        catch(Exception e)
                                        {
                                            app.sendErrorMessage(c, e);
                                            e.printStackTrace();
                                            resultSuccess.setErrorMsg(e.getMessage());
                                            resultSuccess.setSuccess(false);
                                        }

                                        return resultSuccess;
                                    }

                                    @Override
                                    public void loadIntoUI(NetworkResultSuccess resultSuccess)
                                    {
                                        // On success, refresh() reloads the list so the stopped
                                        // activity shows its end time and duration.
                                        progressDialog.dismiss();
                                        if(resultSuccess.isSuccess()) refresh();
                                        else
                                            Utils.showErrorMessage(c, getString(R.string.error_stopping_activity),
                                                    resultSuccess.getErrorMsg(), false);
                                    }
                                }
                        );
                        stopActivity.execute((Void)null);
                        break;
                    case 1: // Delete
                        // Deleting asks for confirmation first. The network call runs only from
                        // the positive button, and "no" just closes the dialog.
                        new AlertDialog.Builder(c)
                                .setTitle("Confirm")
                            .setMessage(R.string.confirm_delete_activity)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    progressDialog = ProgressDialog.show(c, getString(R.string.deleting_activity), "Please wait...");
                                    // Puts activityScheduleId first and appends the mode id with
                                    // "&", which is the reverse of the stop URL's order.
                                    NetworkTask deleteActivity = new NetworkTask(c, "/croptracker/workschedule/action/deleteActivity?activityScheduleId=" + activity.getActivityScheduleId()
                                            + (isWorkcrew() ? "&workcrew_id=" + workcrewId : "&contact_id=" + contactId),
                                            new AsyncInterface()
                                            {
                                                @Override
                                                public NetworkResultSuccess parseResults(String resultString)
                                                {
                                                    NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                                                    try
                                                    {
                                                        JSONObject resultObj = new JSONObject(resultString);

                                                        if (!resultObj.has("status"))
                                                        {
                                                            resultSuccess.setSuccess(false);
                                                            resultSuccess.setErrorMsg("An unknown error occured while attempting to delete this activity. \n\nDebug Info: " + resultString);
                                                        }
                                                        else if (resultObj.getString("status").equals("error"))
                                                        {
                                                            resultSuccess.setErrorMsg(resultObj.getString("message"));
                                                            resultSuccess.setSuccess(false);
                                                        }
                                                    }
                                                    catch(Exception e)
                                                    {
                                                        app.sendErrorMessage(c, e);
                                                        e.printStackTrace();
                                                        resultSuccess.setErrorMsg(e.getMessage());
                                                        resultSuccess.setSuccess(false);
                                                    }

                                                    return resultSuccess;
                                                }

                                                @Override
                                                public void loadIntoUI(NetworkResultSuccess resultSuccess)
                                                {
                                                    progressDialog.dismiss();
                                                    if(resultSuccess.isSuccess()) refresh();
                                                    else
                                                        Utils.showErrorMessage(c, getString(R.string.error_deleting_activity),
                                                                resultSuccess.getErrorMsg(), false);
                                                }
                                            }
                                    );
                                    deleteActivity.execute((Void)null);
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        punchOutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Does nothing when neither id is set. checkValidId() has already shown the
                // invalid-id error in that case.
                if(checkValidId())
                {
                    new AlertDialog.Builder(c)
                            .setTitle(R.string.confirm)
                            .setMessage(R.string.confirm_punch_out)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    progressDialog = ProgressDialog.show(c, getString(R.string.please_wait), getString(R.string.punching_out));
                                    // Clears any error left from an earlier attempt, so the
                                    // callback only reacts to an error parsed from this response.
                                    punchError = null;
                                    // Created with an empty URL. The real endpoint is set just
                                    // before execute, once the mode is known.
                                    NetworkTask punchOut = new NetworkTask(c, "", new AsyncInterface()
                                    {
                                        @Override
                                        public NetworkResultSuccess parseResults(String resultString)
                                        {
                                            NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                                            try
                                            {
                                                JSONObject resultObj = new JSONObject(resultString);

                                                if (!resultObj.has("status"))
                                                {
                                                    resultSuccess.setSuccess(false);
                                                    resultSuccess.setErrorMsg(getString(R.string.unknown_punch_error, resultString));
                                                }
                                                else if (resultObj.getString("status").equals("error"))
                                                {
                                                    JSONObject error = resultObj.getJSONObject("error");
                                                    String errorType = error.getString("error");
                                                    String contactName = error.getString("name");
                                                    String selectedTime = error.getString("time");
                                                    String constrainingTime = error.getString("constr_time");
                                                    punchError = new PunchError(errorType, contactName, selectedTime, constrainingTime);
                                                }
                                            }
                                            catch(Exception e)
                                            {
                                                app.sendErrorMessage(c, e);
                                                e.printStackTrace();
                                                resultSuccess.setErrorMsg(e.getMessage());
                                                resultSuccess.setSuccess(false);
                                            }

                                            return resultSuccess;
                                        }

                                        @Override
                                        public void loadIntoUI(NetworkResultSuccess resultSuccess)
                                        {
                                            progressDialog.dismiss();
                                            if (resultSuccess.isSuccess())
                                            {
                                                // With a punch error present, the screen closes only
                                                // when the user confirms a warning. For any other
                                                // error the dialog closes and the screen stays open.
                                                if (punchError != null)
                                                {
                                                    ArrayList<PunchError> punchErrors = new ArrayList<>();
                                                    punchErrors.add(punchError);

                                                    final PunchErrorsDialog errorDialog = new PunchErrorsDialog(c, punchErrors);
                                                    errorDialog.setOnOkClicked(new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            dialog.dismiss();
                                                            if(punchError.isWarning()) {
                                                                Toast.makeText(c, R.string.punch_out_success, Toast.LENGTH_LONG).show();
                                                                finish();
                                                            }
                                                        }
                                                    });
                                                    errorDialog.displayForm();
                                                }
                                                else
                                                {
                                                    Toast.makeText(c, R.string.punch_out_success, Toast.LENGTH_LONG).show();
                                                    finish();
                                                }
                                            }
                                            else
                                            {
                                                Utils.showErrorMessage(c, "Error", "An error occurred while attempting to punch out. \nError message: " + resultSuccess.getErrorMsg(), false);
                                            }
                                        }
                                    });

                                    // Work crews and single employees punch out through different
                                    // endpoints, each given the current time in seconds and
                                    // direction "out".
                                    if (isWorkcrew())
                                    {
                                        punchOut.setUrl("/croptracker/workschedule/action/punchWorkcrew?workcrew_id=" + workcrewId + "&punch_direction=out&timestamp=" + System.currentTimeMillis()/1000);
                                    }
                                    else
                                    {
                                        punchOut.setUrl("/croptracker/workschedule/action/punchEmployee?contact_id=" + contactId + "&punch_direction=out&timestamp=" + System.currentTimeMillis()/1000);
                                    }

                                    punchOut.execute((Void)null);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });

        // Opens RecordActivity for the current crew or employee. The new activity appears after
        // onRestart() calls refresh() on return.
        addActivityButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(isWorkcrew()) startActivity(new Intent(c, RecordActivity.class).putExtra("EXTRA_WORKCREW_ID", workcrewId));
                else startActivity(new Intent(c, RecordActivity.class).putExtra("EXTRA_CONTACT_ID", contactId));
            }
        });

        // Loads the screen data once the views, adapter and listeners are all in place, since the
        // callbacks use them.
        refresh();
    }

    /**
     * Runs when the activity comes back after being stopped, for example on return from
     * EditActivity or RecordActivity, so edits made there show up.
     */
    @Override
    protected void onRestart()
    {
        refresh();
        super.onRestart();
    }

    /**
     * Loads activities, title, punch times and workcrew data for the current mode. parseResults
     * fills the fields and the UI callback applies them, closing the screen if a punch-out is
     * already recorded.
     */
    public void refresh()
    {
        // Shows the invalid-id error and skips the request when both ids are 0.
        if(!checkValidId()) return;
        progressDialog = ProgressDialog.show(c, "Please wait...", "Fetching " + (isWorkcrew() ? "workcrew" : "employee") + " data");

        NetworkTask getActivitiesScreen = new NetworkTask(c, "/croptracker/workschedule/action/getActivitiesScreen?"
                + (isWorkcrew() ? "workcrew_id=" + workcrewId : "contact_id=" + contactId),
                            new AsyncInterface()
                            {
                                @Override
                                public NetworkResultSuccess parseResults(String resultString)
                                {
                                    NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                                    // Cleared before parsing, so a failed parse leaves the list
                                    // empty rather than mixing old and new rows.
                                    activityList.clear();

                                    try
                                    {
                                        JSONObject resultObj = new JSONObject(resultString);

                                        // Check if any activities exists
                                        if(!resultObj.has("activities") || resultObj.getJSONArray("activities").length() == 0)
                                        {
                                            noActivities.setVisibility(View.VISIBLE);
                                            activtyListView.setVisibility(View.GONE);
                                        }
                                        else
                                        {
                                            JSONArray jsonActivities = resultObj.getJSONArray("activities");
                                            for (int i=0; i<jsonActivities.length(); i++)
                                            {
                                                // Each array element is turned back into a JSON
                                                // string and mapped onto PunchClockActivity by field
                                                // name with Gson.
                                                activityList.add(new Gson().fromJson(jsonActivities.getJSONObject(i).toString(),PunchClockActivity.class));
                                            }
                                            noActivities.setVisibility(View.GONE);
                                            activtyListView.setVisibility(View.VISIBLE);
                                        }

                                        // Get punch data points and check them for validity
                                        if(resultObj.has("title")) titleString = resultObj.getString("title");
                                                    if(resultObj.has("punch_in_timestamp"))
                                        punchInTs = resultObj.getLong("punch_in_timestamp");
                                                    if(resultObj.has("punch_out_timestamp"))
                                        punchOutTs = resultObj.getLong("punch_out_timestamp");

                                        // The response is rejected unless a title is known and
                                        // both punch timestamps are present. A punch_out_timestamp
                                        // of 0 still passes this check, because only the key's
                                        // presence is tested.
                                        if(TextUtils.isEmpty(titleString) || !resultObj.has("punch_in_timestamp") || !resultObj.has("punch_out_timestamp"))
                                        {
                                                        resultSuccess.setErrorMsg("An error occurred while fetching " + (isWorkcrew() ? "workcrew" : "employee") + " data. \n\nDebug info: " + resultObj);
                                                        resultSuccess.setSuccess(false);
                                        }

                                        // Fill up workcrews list for workcrew switch and selected workcrew data
                                        if(resultObj.has("workcrews")) workcrews = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("workcrews"), false);
                                        // Read as a string and handed unchanged to the
                                        // switch-workcrew dialog as the current selection.
                                        if(resultObj.has("workcrew_id")) employeeCurrentWorkcrewId = resultObj.getString("workcrew_id");
                                    }
                                    catch(Exception e)
                                    {
                                        app.sendErrorMessage(c, e);
                                        e.printStackTrace();
                                        resultSuccess.setErrorMsg(e.getMessage());
                                        resultSuccess.setSuccess(false);
                                    }

                                    return resultSuccess;
                                }

                                @Override
                                public void loadIntoUI(NetworkResultSuccess resultSuccess)
                                {
                                    progressDialog.dismiss();
                                    if(resultSuccess.isSuccess())
                                    {
                                        // The list and header update only on success. After a
                                        // failed refresh the views keep their previous contents.
                                        activityAdapter.notifyDataSetChanged();
                                        title.setText(titleString);

                                        // Show the punch in time.
                                        punchInTime.setText(FTDateUtils.timestampToTimeOfDay(punchInTs, true));

                                        // Show/Hide punchOutButton depending on if they have punched out
                                        if(punchOutTs == 0)
                                        {
                                            punchOutLayout.setVisibility(View.GONE);
                                            punchOutButton.setVisibility(View.VISIBLE);
                                        }
                                        else
                                        {
                                            // Already punched out. Show toast then close
                                            Toast.makeText(c, "Punched out at " + FTDateUtils.timestampToTimeOfDay(punchOutTs, true), Toast.LENGTH_LONG).show();
                                            // A non-zero punch-out time means the crew or employee
                                            // has already punched out, so the screen reports the
                                            // time and closes.
                                            finish();
                                        }
                                    }
                                    else
                                    {
                                        Utils.showErrorMessage(c, "Error" , resultSuccess.getErrorMsg(), true);
                                    }
                                }
                            }
                );
        getActivitiesScreen.execute((Void)null);
    }

    /**
     * Builds the swipe menu for each row view type: type 0 gets a "stop" item and type 1 gets a
     * "delete" item. Any other type gets an empty menu.
     */
    private SwipeMenuCreator menuCreator()
    {
        return new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                switch (menu.getViewType())
                {
                    case 0: // Stop
                        SwipeMenuItem stopItem = new SwipeMenuItem(c);
                        stopItem.setBackground(new ColorDrawable(Color.parseColor("#F44336")));
                        // Both items share the same red background, width 140, white title and
                        // title size 14, and differ only in icon and title.
                        stopItem.setWidth(140);
                        stopItem.setIcon(R.drawable.ic_octagon_white_36dp);
                        stopItem.setTitleColor(Color.WHITE);
                        stopItem.setTitle(getString(R.string.stop));
                        stopItem.setTitleSize(14);
                        menu.addMenuItem(stopItem);
                        break;
                    case 1: // Delete
                        SwipeMenuItem deleteItem = new SwipeMenuItem(c);
                        deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F44336")));
                        deleteItem.setWidth(140);
                        deleteItem.setIcon(R.drawable.ic_delete_white_24dp);
                        deleteItem.setTitleColor(Color.WHITE);
                        deleteItem.setTitle(R.string.delete);
                        deleteItem.setTitleSize(14);
                        menu.addMenuItem(deleteItem);
                        break;

                }
            }
        };
    }

    /**
     * Returns false and shows an error when the intent supplied neither id. Callers must return
     * without making a request in that case.
     */
    private boolean checkValidId()
    {
        if(workcrewId == 0 && contactId == 0)
        {
            // This can't work without a workcrew or contact id
            Utils.showErrorMessage(c, getString(R.string.invalid_id), getString(R.string.invalid_id_description), true);
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_screen_menu, menu);
        // Switching workcrew is only offered in employee mode. In work crew mode the item is
        // hidden.
        menu.findItem(R.id.switch_workcrew).setVisible(!isWorkcrew()); // if viewing single employee this should not be visible
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            case R.id.activity_refresh:
                refresh();
                handled = true;
                break;
            case R.id.lunch:
                // Recording lunch is refused once a punch-out time is known. Before the first
                // successful refresh, punchOutTs is still 0, so the lunch dialog opens.
                if(punchOutTs != 0)
                    Utils.showErrorMessage(c, getString(R.string.oops), getString(R.string.cannot_record_lunch_punched_out), false);
                else
                {
                    LunchDialog lunchDialog = new LunchDialog(c);
                    lunchDialog.showDialog();
                }
                handled = true;
                break;
            case R.id.switch_workcrew:
                // Uses the workcrew list and current workcrew id from the latest refresh. Both are
                // still empty or null if no response has supplied them.
                SwitchWorkcrewDialog switchWorkcrewDialog = new SwitchWorkcrewDialog(c);
                switchWorkcrewDialog.showDialog(workcrews, employeeCurrentWorkcrewId);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * True only when workcrewId is set and contactId is 0. For example, (5, 0) is work crew mode,
     * (0, 7) and (5, 7) are employee mode, and (0, 0) is also false.
     */
    public boolean isWorkcrew()
    {
        return workcrewId != 0 && contactId == 0;
    }
}
