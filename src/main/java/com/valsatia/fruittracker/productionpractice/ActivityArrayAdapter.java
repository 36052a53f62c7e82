/*
 * Binds a flat list of ActivityObject rows to a list view, where "workcrew_header" rows show a
 * crew's total against its schedule limit and all other rows show one editable activity. Header
 * rows fetch their limit from the server whenever maxDuration is the sentinel -1, and store it
 * back into the shared row, which triggers a redraw. Edits, removals and server-calculated
 * durations all change the same objects list, which is also the adapter's backing list, and then
 * call notifyDataSetChanged so headers re-total their child rows. The two picker buttons' text is
 * read fresh on each request as the date range, and notifyNewDatesSet resets every header so the
 * limits are fetched again.
 */
package com.valsatia.fruittracker.productionpractice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ActivityArrayAdapter extends ArrayAdapter<ActivityObject> {

    /**
     * Same list passed to super, so changes here change the adapter's own contents and count.
     */
    private ArrayList<ActivityObject> objects;
    private int textViewResourceId;
    private Context context;
    /**
     * Only the button text is used, sent as startDate on every request.
     */
    private Button startTimePicker;
    /**
     * Only the button text is used, sent as endDate on every request.
     */
    private Button endTimePicker;
    private String eventId;
    private FruitTrackerApp app;

    public ActivityArrayAdapter(Context context, int textViewResourceId, ArrayList<ActivityObject> objects, Button startTimePicker, Button endTimePicker, String eventId, FruitTrackerApp app) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.textViewResourceId = textViewResourceId;
        this.context = context;
        this.startTimePicker = startTimePicker;
        this.endTimePicker = endTimePicker;
        this.eventId = eventId;
        this.app = app;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the row layout's own layout params from the parent
            // are not applied.
            v = vi.inflate(textViewResourceId, null);
            // Lookups are cached once per inflated view; both the header and activity layouts live
            // in each row and are toggled by visibility, so any recycled view can show either
            // kind.
            holder = new ViewHolder();
            holder.workcrewLayout = (RelativeLayout) v.findViewById(R.id.workcrew_layout);
            holder.activityLayout = (RelativeLayout) v.findViewById(R.id.activity_layout);
            holder.workcrewName = (TextView) v.findViewById(R.id.workcrew_name);
            holder.calculateDurations = (Button) v.findViewById(R.id.calculate_durations);
            holder.timeSummary = (TextView) v.findViewById(R.id.time_summary);
            holder.usePayrollSchedule = (CheckBox) v.findViewById(R.id.use_payroll_schedule);
            holder.removeActivity = (ImageButton) v.findViewById(R.id.activity_remove_button);
            holder.activityDuration = (EditText) v.findViewById(R.id.activity_duration);
            holder.activity = (TextView) v.findViewById(R.id.activity);
            holder.category = (TextView) v.findViewById(R.id.category);
            holder.equipment = (TextView) v.findViewById(R.id.equipment);
            holder.block = (TextView) v.findViewById(R.id.block);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // A null entry skips all binding and returns the view with whatever a recycled row last
        // showed.
        final ActivityObject h = objects.get(position);
        // Clears the previous listener first, so setting the checked state below on a recycled
        // view cannot fire a listener bound to another row.
        holder.usePayrollSchedule.setOnCheckedChangeListener(null);
        holder.usePayrollSchedule.setSelected(false);
        if (h != null) {
            if (h.getType().equals("workcrew_header")) {
                // -1 marks a limit not yet known; while it stays -1 (request pending or failed),
                // each redraw of this row starts another request.
                if (h.getMaxDuration() == -1) {
                    //noinspection Convert2Lambda
                    NetworkTask getWorkCrewScheduleDuration = new NetworkTask(context, "/croptracker/productionpractice/action/getWorkCrewScheduleDuration", new AsyncInterface() {
                        // Holds the parsed limit between parseResults and loadIntoUI, since only
                        // the success flag is passed between them.
                        int maxDuration = 0;

                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                            NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                            try {
                                // Integer division by 60, e.g. a response of " 5430 " trims to
                                // 5430 and gives 90, shown as minutes.
                                maxDuration = Integer.parseInt(resultString.trim()) / 60;
                            } catch (Exception e) {
                                e.printStackTrace();
                                resultSuccess.setErrorMsg(e.getMessage());
                                // On a parse failure loadIntoUI leaves maxDuration at -1, so the
                                // header keeps showing "(calculating...)".
                                resultSuccess.setSuccess(false);
                            }
                            return resultSuccess;
                        }

                        @Override
                        public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                            if (resultSuccess.isSuccess()) {
                                // Storing into the row object, not the holder, keeps the value
                                // valid even if this view has since been recycled for another
                                // position.
                                h.setMaxDuration(maxDuration);
                                notifyDataSetChanged();
                            }
                        }
                    });
                    HashMap<String, String> nameValuePairs = new HashMap<>();
                    nameValuePairs.put("workCrewId", h.getWorkcrewId());
                    nameValuePairs.put("startDate", startTimePicker.getText().toString());
                    nameValuePairs.put("endDate", endTimePicker.getText().toString());
                    nameValuePairs.put("bUsePayroll", h.isUsingPayroll() ? "1" : "0");
                    nameValuePairs.put("eventId", eventId);
                    getWorkCrewScheduleDuration.setNameValuePairs(nameValuePairs);
                    getWorkCrewScheduleDuration.execute((Void) null);
                }
                holder.workcrewLayout.setVisibility(View.VISIBLE);
                holder.activityLayout.setVisibility(View.GONE);
                holder.workcrewName.setText(h.getWorkcrewLabel());
                int total = h.getTotalDuration(objects);
                // Red only once the limit is known; e.g. total 120 against a limit of 90 is red,
                // while any total with a limit of -1 stays black.
                if (h.getMaxDuration() != -1 && total > h.getMaxDuration()) {
                    holder.timeSummary.setTextColor(Color.RED);
                } else {
                    holder.timeSummary.setTextColor(Color.BLACK);
                }
                // total workcrew time / max schedule duration of the work crew
                holder.timeSummary.setText(total + " / " + (h.getMaxDuration() == -1 ? "(calculating...)" : h.getMaxDuration()) + " minutes");
                holder.usePayrollSchedule.setChecked(h.isUsingPayroll());
                //noinspection Convert2Lambda
                holder.usePayrollSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Updated before the request is built so bUsePayroll below sends the new
                        // choice, and the limit is re-fetched for that schedule.
                        h.setUsePayroll(isChecked);
                        //noinspection Convert2Lambda
                        NetworkTask getWorkCrewScheduleDuration = new NetworkTask(context, "/croptracker/productionpractice/action/getWorkCrewScheduleDuration", new AsyncInterface() {
                            int maxDuration = 0;

                            @Override
                            public NetworkResultSuccess parseResults(String resultString) {
                                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                                try {
                                    maxDuration = Integer.parseInt(resultString.trim()) / 60;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    resultSuccess.setErrorMsg(e.getMessage());
                                    resultSuccess.setSuccess(false);
                                }
                                return resultSuccess;
                            }

                            @Override
                            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                                if (resultSuccess.isSuccess()) {
                                    h.setMaxDuration(maxDuration);
                                    notifyDataSetChanged();
                                }
                            }
                        });
                        HashMap<String, String> nameValuePairs = new HashMap<>();
                        nameValuePairs.put("workCrewId", h.getWorkcrewId());
                        nameValuePairs.put("startDate", startTimePicker.getText().toString());
                        nameValuePairs.put("endDate", endTimePicker.getText().toString());
                        nameValuePairs.put("bUsePayroll", h.isUsingPayroll() ? "1" : "0");
                        nameValuePairs.put("eventId", eventId);
                        getWorkCrewScheduleDuration.setNameValuePairs(nameValuePairs);
                        getWorkCrewScheduleDuration.execute((Void) null);
                    }
                });
                //noinspection Convert2Lambda
                holder.calculateDurations.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //noinspection Convert2Lambda
                        NetworkTask calcDurations = new NetworkTask(context, "/croptracker/productionpractice/action/getCalculatedActivityDurations", new AsyncInterface() {

                            @Override
                            public NetworkResultSuccess parseResults(String resultString) {
                                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                                try {
                                    // Expects a JSON object keyed by farm node id with integer
                                    // durations, e.g. {"12":45} sets 45 on every "activity" row of
                                    // this crew whose farm node id is "12".
                                    JSONObject resultObject = new JSONObject(resultString);
                                    Iterator<?> farmNodeKeys = resultObject.keys();
                                    while (farmNodeKeys.hasNext()) {
                                        String farmNodeId = (String) farmNodeKeys.next();
                                        int duration = resultObject.getInt(farmNodeId);
                                        for (ActivityObject obj : objects) {
                                            // Rows of other crews or without a matching node keep
                                            // their current duration.
                                            if (obj.getType().equals("activity") && obj.getFarmNodeId().equals(farmNodeId) && obj.getWorkcrewId().equals(h.getWorkcrewId())) {
                                                obj.setDuration(duration);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Durations already set before an exception stay set, but
                                    // without a success result loadIntoUI does not redraw.
                                    app.sendErrorMessage(context, e);
                                    e.printStackTrace();
                                    resultSuccess.setErrorMsg(e.getMessage());
                                    resultSuccess.setSuccess(false);
                                }
                                return resultSuccess;
                            }

                            @Override
                            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                                if (resultSuccess.isSuccess()) {
                                    notifyDataSetChanged();
                                }
                            }
                        });
                        HashMap<String, String> nameValuePairs = new HashMap<>();
                        nameValuePairs.put("workCrewId", h.getWorkcrewId());
                        nameValuePairs.put("startDate", startTimePicker.getText().toString());
                        nameValuePairs.put("endDate", endTimePicker.getText().toString());
                        nameValuePairs.put("bUsePayroll", h.isUsingPayroll() ? "1" : "0");
                        nameValuePairs.put("eventId", eventId);
                        nameValuePairs.put("requestData", new Gson().toJson(Utils.getChildActivities(h.getWorkcrewId(), objects)));
                        calcDurations.setNameValuePairs(nameValuePairs);
                        calcDurations.execute((Void) null);
                    }
                });
            } else {
                holder.workcrewLayout.setVisibility(View.GONE);
                holder.activityLayout.setVisibility(View.VISIBLE);
                // The field shows the stored duration, so a rejected entry is shown as 0 after the
                // redraw.
                holder.activityDuration.setText(String.valueOf(h.getDuration()));
                holder.activity.setText(Html.fromHtml("<b>Activity: </b>" + h.getActivityType()));
                holder.category.setText(Html.fromHtml("<b>Category: </b>" + (TextUtils.isEmpty(h.getCategoryLabel()) ? "N/A" : h.getCategoryLabel())));
                holder.equipment.setText(Html.fromHtml("<b>Equipment: </b>" + h.getEquipmentString()));
                holder.block.setText(Html.fromHtml("<b>Block: </b>" + h.getFarmNodeName()));
                //noinspection Convert2Lambda
                holder.removeActivity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes at once without the confirmation that removeItem shows.
                        remove(h);
                    }
                });
                //noinspection Convert2Lambda
                holder.activityDuration.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Commits on the search or done IME actions, or on an Enter key press;
                        // other key events are ignored.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            // Empty or non-numeric input both store 0; non-numeric input also
                            // shows a toast.
                            int duration = 0;
                            if (!TextUtils.isEmpty(holder.activityDuration.getText().toString())) {
                                try {
                                    duration = Integer.parseInt(holder.activityDuration.getText().toString());
                                } catch (Exception e) {
                                    Toast.makeText(context, "Please enter numbers only!", Toast.LENGTH_SHORT).show();
                                }
                            }
                            h.setDuration(duration);
                            notifyDataSetChanged();
                        }
                        // Returning false leaves the event unconsumed, so the keyboard's default
                        // handling of the action still runs.
                        return false;
                    }
                });
                //noinspection Convert2Lambda
                holder.activityDuration.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            // Routes focus loss through the editor-action listener above, so a
                            // value typed without pressing done is still saved.
                            holder.activityDuration.onEditorAction(EditorInfo.IME_ACTION_DONE);
                        }
                    }
                });
            }
        }

        return v;
    }

    /**
     * Per-view cache of child views, stored in the view's tag.
     */
    static class ViewHolder {
        RelativeLayout workcrewLayout;
        RelativeLayout activityLayout;
        TextView workcrewName;
        TextView timeSummary;
        Button calculateDurations;
        CheckBox usePayrollSchedule;
        EditText activityDuration;
        ImageButton removeActivity;
        TextView activity;
        TextView category;
        TextView equipment;
        TextView block;
    }

    /**
     * Confirming variant of remove: the item is removed only when the positive button is pressed.
     */
    public void removeItem(final ActivityObject item) {
        new AlertDialog.Builder(context)
                .setTitle("Remove input")
                .setMessage("Are you sure you want to remove this input?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        remove(item);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public void remove(ActivityObject object) {
        // Removes from the shared list directly, so the adapter count drops and totals for the
        // item's crew change on the redraw.
        objects.remove(object);
        notifyDataSetChanged();
    }

    /**
     * Resets every header's limit to -1 so the redraw shows "(calculating...)" and getView
     * refetches each limit with the pickers' current dates.
     */
    public void notifyNewDatesSet() {
        for (ActivityObject obj : objects) {
            if (obj.getType().equals("workcrew_header")) {
                obj.setMaxDuration(-1);
            }
        }
        notifyDataSetChanged();
    }
}
