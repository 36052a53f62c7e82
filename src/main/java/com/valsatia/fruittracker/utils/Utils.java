/*
 * Provides the app's shared static toolkit. It holds constant keys for intents, preferences,
 * request codes and sync states, plus helpers that build dialogs and pickers, turn org.json data
 * into spinner lists and plain lists, render SVG assets and run a few server calls. Each network
 * helper creates a NetworkTask whose AsyncInterface fills fields in parseResults and reads them
 * back in loadIntoUI to drive dialogs or caller callbacks. Login and cached data meet in the
 * default Realm: headlessAuthenticate attaches saveFarmNodeProcessor to its request, so the login
 * response replaces the cached farm nodes that getFarmNodes later reads. saveEmployees replaces
 * the cached employee list in one transaction. Stored credentials and the device token come from
 * the SharedPreferences file named "com.valsatia.fruittracker".
 */
package com.valsatia.fruittracker.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.content.IntentCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.valsatia.fruittracker.LoginActivity;
import com.valsatia.fruittracker.PrinterSpinnerAdapter;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinAdapter;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.harvest.PrinterResultObject;
import com.valsatia.fruittracker.models.CachedEmployee;
import com.valsatia.fruittracker.models.CachedFarmNodeDetailed;
import com.valsatia.fruittracker.models.CachedMaster;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.productionpractice.ActivityObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static, so the class is used without instances; CURRENT_URL is the only field
 * that is not final, which makes it the only shared mutable state the class holds.
 */
public class Utils {

    /**
     * These colours use the #AARRGGBB form that Color.parseColor accepts. Each fill constant
     * repeats the RGB digits of the matching stroke constant and adds an alpha byte in front, so a
     * filled shape is translucent while its outline in the same hue is opaque.
     */
    public static final String DESELECTED_FILL_COLOUR = "#88EEA31D";
    public static final String SELECTED_FILL_COLOUR = "#880000FF";
    public static final String DESELECTED_STROKE_COLOUR = "#EEA31D";
    public static final String SELECTED_STROKE_COLOUR = "#0000FF";

    /**
     * These are plain string keys. GCM_TOKEN is also the SharedPreferences key from which
     * downloadMyEPCs reads this device's identifier, and that value is compared with each tag's
     * device_id.
     */
    public static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
    public static final String REGISTRATION_ERROR = "REGISTRATION_STATUS";
    public static final String SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";
    public static final String GCM_TOKEN = "GCM_TOKEN";
    public static final String MESSAGE_RECEIVED = "MESSAGE_RECEIVED";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Unlike its neighbours, this field is neither final nor initialised, so it is null until
     * something assigns it, and every reader in the process shares the last value written.
     * PREFS_CURRENT_URL below is a separate preference key, not this field.
     */
    public static String CURRENT_URL;

    public static final String LIST_REFRESH = "LIST_REFRESH";

    /**
     * These are intent extra keys. The string values mix package-prefixed and bare forms, so a
     * sender and a receiver only agree if both use these constants rather than typed-out literals.
     */
    public static final String EXTRA_FARM_NODE_INV = "com.valsatia.fruittracker.FARM";
    public static final String EXTRA_FARM_NODE = "com.valsatia.fruittracker.FARM_NODE";

    public static final String EXTRA_CONTACT_ID = "EXTRA_CONTACT_ID";
    public static final String EXTRA_ORG_ID = "EXTRA_ORG_ID";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    public static final String EXTRA_EMPLOYEE_ID = "EXTRA_EMPLOYEE_ID";
    public static final String EXTRA_UPDATING_EMPLOYEE = "EXTRA_UPDATING_EMPLOYEE";
    public static final String EXTRA_RELOG = "com.valsatia.fruittracker.RELOG";
    public static final String EXTRA_IS_SWITCH_ACTIVITY = "EXTRA_IS_SWITCH_ACTIVITY";
    public static final String EXTRA_SCAN_CODE = "com.valsatia.fruittracker.SCAN_CODE";
    public static final String EXTRA_PUBLIC_ADDRESS_ID = "EXTRA_PUBLIC_ADDRESS_ID";
    public static final String EXTRA_ADDRESS_ID = "EXTRA_ADDRESS_ID";
    public static final String EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID";
    public static final String EXTRA_IS_SCAN = "com.valsatia.fruittracker.IS_SCAN";
    /**
     * These display texts are plain strings rather than string resources, so they appear in
     * English whatever the device language.
     */
    public static final String NEW_HARVEST_PLACEHOLDER = "Tap to create a new harvest event...";
    public static final String NEW_SPRAY_PLACEHOLDER = "Tap to create a new spray event...";
    public static final String NEW_PACKING_PLACEHOLDER = "Tap to create a new packing event...";
    public static final String NEW_FIELD_PACKING_PLACEHOLDER = "Tap to create a new field pack event...";
    public static final String NEW_INCOMING_SHIPMENT_PLACEHOLDER = "Tap to create a new incoming shipment event...";
    public static final String NO_SELECTIONS_PLACEHOLDER = "N/A";
    public static final String EXTRA_CALLED_FROM = "com.valsatia.fruittracker.CALLED_FROM";
    public static final String EXTRA_PAYLOAD_ID = "com.valsatia.fruittracker.PAYLOAD";
    public static final String EXTRA_PROD_PRAC_EVENT_ID = "EXTRA_PROD_PRAC_EVENT_ID";
    public static final String EXTRA_PROD_PRAC_UPDATING = "EXTRA_PROD_PRAC_UPDATING";
    public static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    public static final String EXTRA_STATUS = "EXTRA_STATUS";
    public static final String EXTRA_ACTIVITY_ID = "com.valsatia.fruittracker.EXTRA_ACTIVITY_ID";
    public static final String EXTRA_INCOMING_EVENT_ID = "EXTRA_INCOMING_EVENT_ID";
    public static final String EXTRA_TRANSACTION_ID = "EXTRA_TRANSACTION_ID";
    public static final String EXTRA_PUSH_MSG = "EXTRA_PUSH_MSG";
    public static final String EXTRA_PRODUCT = "EXTRA_PRODUCT";
    public static final String EXTRA_INCOMING_LABEL = "EXTRA_INCOMING_LABEL";
    public static final String EXTRA_RECEIVING = "com.valsatia.fruittracker.RECEIVING";
    public static final String EXTRA_HARVEST = "com.valsatia.fruittracker.HARVEST";
    public static final String EXTRA_HARVEST_LABEL = "com.valsatia.fruittracker.HARVEST_LABEL";
    public static final String EXTRA_SPRAY = "com.valsatia.fruittracker.SPRAY";
    public static final String COPY_SPRAY = "com.valsatia.fruittracker.COPY_SPRAY";
    public static final String EXTRA_SHIPPING = "com.valsatia.fruittracker.SHIPPING";
    public static final String EXTRA_PACK = "com.valsatia.fruittracker.PACK";
    public static final String EXTRA_FIELD_PACK = "com.valsatia.fruittracker.FIELD_PACK";
    public static final String EXTRA_REPACK = "com.valsatia.fruittracker.REPACK";
    public static final String EXTRA_EPC = "com.valsatia.fruittracker.EPC";
    public static final String EXTRA_RFID_TAG_ID = "EXTRA_RFID_TAG_ID";
    public static final String EXTRA_CHECKING_STATUS = "com.valsatia.fruittracker.CHECKING_STATUS";
    public static final String EXTRA_IS_RFID = "com.valsatia.fruittracker.RFID";
    public static final String EXTRA_IS_EARMARKED = "com.valsatia.fruittracker.EARMARKED";
    public static final String EXTRA_ALL_NODES = "EXTRA_ALL_NODES";
    public static final String EXTRA_SELECTED_NODES = "EXTRA_SELECTED_NODES";
    public static final String EXTRA_WORKCREW_ID = "EXTRA_WORKCREW_ID";
    public static final String EXTRA_SELECTED_TAGS = "com.valsatia.fruittracker.SELECTED_TAGS";
    public static final String EXTRA_AVAILABLE_TAGS = "com.valsatia.fruittracker.AVAILABLE_TAGS";
    public static final String CHECKED_TAGS = "com.valsatia.fruittracker.CHECKED_TAGS";
    public static final String EXTRA_SCAN_OBJ = "com.valsatia.fruittracker.SCAN_OBJ";
    public static final String EXTRA_ERROR_MSG = "com.valsatia.fruittracker.EXTRA_ERROR_MSG";
    public static final String EXTRA_PARENT_FARM_NODE_ID = "EXTRA_PARENT_FARM_NODE_ID";
    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_PASSWORD = "EXTRA_PASSWORD";
    public static final String EXTRA_PRODUCT_LIST = "EXTRA_PRODUCT_LIST";
    public static final String EXTRA_STYLE_LIST = "EXTRA_STYLE_LIST";
    public static final String EXTRA_AVAILABLE_PALLETS = "EXTRA_AVAILABLE_PALLETS";
    public static final String EXTRA_SHOW_PRODUCT_SELECT = "EXTRA_SHOW_PRODUCT_SELECT";
    public static final String EXTRA_SOURCE_INV = "com.valsatia.fruittracker.SOURCEINV";
    public static final String EXTRA_SOURCE_PALLET = "EXTRA_SOURCE_PALLET";
    public static final String EXTRA_PALLET = "EXTRA_PALLET";
    public static final String EXTRA_PALLET_NUMBER = "EXTRA_PALLET_NUMBER";

    /**
     * These are activity request codes, and a result is matched back to its request by this
     * number, so the codes must differ. The codes in this class fill every value from 100 to 132
     * exactly once, so a new code needs a value outside that range.
     */
    public static final int REQUEST_EMPLOYEE_EDIT = 113;
    public static final int REQUEST_PROD_PRAC_EDIT = 112;
    public static final int REQUEST_BULK_PUNCH_SCANNER = 125;

    public static final int EMPLOYEE_REQUEST_CAMERA = 114;
    public static final int EMPLOYEE_REQUEST_CROP = 115;
    public static final int EMPLOYEE_REQUEST_GALLERY = 116;


    /**
     * These are preference keys. hasNotificationPref reads the packing, harvest and storage
     * notification keys with a default of true.
     */
    public static final String PREFS_PLAY_BEEP = "PREFS_PLAY_BEEP";

    public static final String PREFS_FIELDPACK_USE_FRONT_CAMERA = "PREFS_FIELDPACK_USE_FRONT_CAMERA";
    public static final String PREFS_CURRENT_URL = "PREFS_CURRENT_URL";
    public static final String PREFS_STORAGE_NOTIFICATIONS = "PREFS_STORAGE_NOTIFICATIONS";
    public static final String PREFS_HARVEST_NOTIFICATIONS = "PREFS_HARVEST_NOTIFICATIONS";
    public static final String PREFS_PACK_NOTIFICATIONS = "PREFS_PACK_NOTIFICATIONS";
    public static final String PREFS_FAMOUS_PALLET_CHANGE_NOTIFICATIONS = "PREFS_FAMOUS_PALLET_CHANGE_NOTIFICATIONS";

    public static final String PREFS_ASSET_TRACKING = "PREFS_ASSET_TRACKING";
    public static final String PREFS_ASSET_TRACKING_MIN_DISTANCE = "PREFS_ASSET_TRACKING_MIN_DISTANCE";
    public static final String PREFS_ASSET_TRACKING_INTERVAL = "PREFS_ASSET_TRACKING_INTERVAL";

    public static final String PREFS_AUTOCOMPLETE_PALLET = "PREFS_AUTOCOMPLETE_PALLET";
    public static final String PREFS_AUTOCOMPLETE_HARVEST = "PREFS_AUTOCOMPLETE_HARVEST";
    public static final String PREFS_AUTOCOMPLETE_SHIPPING = "PREFS_AUTOCOMPLETE_SHIPPING";

    public static final String GROWER_CROP_ESTIMATE = "GROWER_CROP_ESTIMATE";
    public static final String GROWER_ESTIMATE_TIMESTAMP = "GROWER_ESTIMATE_TIMESTAMP";

    public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";

    /**
     * These request codes for the harvest, earmark and RFID flows share the 100 to 132 range noted
     * above.
     */
    public static final int HARVEST_INPUT_REQUEST_RFID = 101;
    public static final int HARVEST_INPUT_REQUEST_EARMARK = 100;
    public static final int HARVEST_INPUT_REQUEST_HARVESTREPORT = 102;

    public static final int EARMARK_REQUEST_HARVESTREPORT = 103;
    public static final int RFID_EARMARK_REQUEST_HARVESTREPORT = 104;
    public static final int RFID_REQUEST_EARMARK = 105;
    public static final int RFID_REQUEST_HARVESTREPORT = 106;
    public static final int RFID_REQUEST_SCANNER = 107;
    public static final int RFID_CHECK_REQUEST_HARVESTREPORT = 108;
    public static final int RFID_REQUEST_QR_EPC_SCANNER = 124;

    /**
     * The TYPE_ values are compared with ActivityObject.getType(). getParentWorkcrew,
     * recalculateParentWorkcrewTotal and getChildActivities use them to tell workcrew header rows
     * from activity rows.
     */
    public static final String REFRESH_INPUT_QUEUE = "REFRESH_INPUT_QUEUE";
    public static final String TYPE_WORKCREW_HEADER = "workcrew_header";
    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_PRODUCTION_PRACTICE = "production_practice";
    public static final int REQUEST_BARCODE_SCANNER = 109;
    public static final int REQUEST_BARCODE_RESULT_LIST = 110;
    public static final int REQUEST_SCANNER_HARVREPORT = 111;
    public static final int REQUEST_SWITCH_ORGS = 119;
    public static final int ACTION_PLAY_SERVICES_DIALOG = 118;
    public static final int DEFAULT_ACTIVITY_DURATION = 60;
    public static final int REQUEST_FARM_NODE_LIST = 117;
    public static final int PACK_REQUEST_EVENT_SELECTOR = 120;
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    public static final int NOTIFICATION_REQUEST_DASHBOARD = 122;
    public static final int REQUEST_FARM_NODE_MAP_SELECTOR = 121;
    public static final int REQUEST_PALLET_SELECTOR = 126;
    public static final int PALLET_ACTION = 127;
    public static final int REPACK_REQUEST_PALLET_CREATE = 129;
    public static final int SHIPPING_REQUEST_SPLIT = 128;
    public static final int REQUEST_PALLET_EDIT = 130;
    public static final int LOGIN_REQUEST_REGISTER = 131;
    public static final int REQUEST_ADDRESS = 132;

    /**
     * This notification id is fixed, and the platform's NotificationManager replaces an earlier
     * notification posted with the same id instead of adding another.
     */
    public static final int FAMOUS_PALLET_NOTIFICATION_ID = 1;


    public static final String SYNC_FINISHED = "SYNC_FINISHED";

    /**
     * These are sync status values stored on cached records. getPalletMasterCount counts records
     * in the synced and unsynced states and leaves out the error state.
     */
    public static final String SYNC_STATUS_UNSYNCED= "SYNC_STATUS_UNSYNCED";

    public static final String SYNC_STATUS_SYNCED= "SYNC_STATUS_SYNCED";

    public static final String SYNC_STATUS_ERROR= "SYNC_STATUS_ERROR";

    public static final String REQUEST_CODE = "REQUEST_CODE";

    public static final String SELECTED_PALLET_TAGS = "SELECTED_PALLET_TAGS";

    public static final String SCANNED_EMPLOYEE_BADGES = "SCANNED_EMPLOYEE_BADGES";

    public static final String NO_NETWORK = "No network connection.";

    /**
     * Holds nineteen hex colours in #RRGGBB form for Color.parseColor. Valid indexes run from 0 to
     * 18, so a caller cycling through them can take an index modulo materialColors.length.
     */
    public static final String[] materialColors = new String[]{
            "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800",
            "#FF5722", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
            "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#795548", "#9E9E9E",
            "#607D8B"
    };

    /**
     * Holds ten green shades in the same #RRGGBB form, with valid indexes from 0 to 9.
     */
    public static final String[] materialGreens = new String[]{
            "#1B5E20", "#2E7D32", "#388E3C", "#43A047", "#4CAF50",
            "#66BB6A", "#81C784", "#A5D6A7", "#C8E6C9", "#E8F5E9"
    };


    /**
     * Builds repeated bracketed array parameters: key "ids" with ["4","7"] gives
     * "&ids[]=4&ids[]=7". The leading "&" lets the result be appended after an existing query
     * string, and a null or empty list gives "". Neither the key nor the values are encoded here;
     * encode() can be applied to values before they are passed in.
     */
    public static String buildQueryStringArray(String key, ArrayList<String> valueArray) {
        String url = "";
        if (valueArray == null || valueArray.size() == 0)
            return url;
        for (String item : valueArray) {
            url += "&" + key + "[]=" + item;
        }
        return url;
    }

    /**
     * Shows a modal alert that back presses and outside taps cannot cancel, so OK is the only way
     * out. With finishActivity true, OK finishes the host instead of dismissing the dialog, which
     * requires c to be an Activity because of the cast. With false, any Context that can host a
     * dialog works.
     */
    public static void showErrorMessage(final Context c, String title, String message, final boolean finishActivity) {

        new AlertDialog.Builder(c)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishActivity) {
                            ((Activity) c).finish();
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .setIcon(R.drawable.ic_info_black_48dp).show();
    }

    /**
     * The message is parsed with Html.fromHtml, so tags such as <b> render, and a literal "<" or
     * "&" must be written as an entity. The optional run is posted to a Handler on the clicking
     * thread rather than called directly, so it runs after this click callback has returned and
     * dismiss() has been called. The dialog stays cancelable, so closing it with back skips run.
     */
    public static void showInfo(Context c, String title, String message, final Runnable run) {
        new AlertDialog.Builder(c)
                .setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (run != null) {
                            Handler handler = new Handler();
                            handler.post(run);
                        }
                    }
                })
                .setIcon(R.drawable.ic_info_black_48dp).show();
    }

    /**
     * Builds a two-button confirmation in which the caller supplies the positive label and
     * handler, while Cancel only dismisses. A null or empty message is left off, so the dialog
     * then shows only the title and buttons.
     */
    public static void showSimpleDialog(Context c, String title, String message, String positiveButtonString, DialogInterface.OnClickListener onOkClicked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c)
                .setTitle(title)
                .setPositiveButton(positiveButtonString, onOkClicked)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }

                });
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);
        builder.show();
    }

    /**
     * Counts the device as online only when the active network reports State.CONNECTED. No active
     * network, a network still connecting, or any exception from the lookup all give false.
     */
    public static boolean isNetworkOnline(Context c) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /*
    URL Encodes a string, doesn't encode null
     */
    public static String encode(String uri) {
        // A null input gives "" rather than null. URLEncoder applies form encoding, so "a b&c"
        // becomes "a+b%26c". Every Java runtime must support UTF-8, so the catch branch is not
        // expected to run; if it did, the result would still be "".
        String encoded = "";
        if (uri == null) {
            return encoded;
        }
        try {
            encoded = URLEncoder.encode(uri, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * A null response counts as needing login, and so does any text containing "authentication
     * required" or an isLoggedIn false flag, written with or without a space after the colon. The
     * second clause exempts a response whose message reports invalid credentials:
     * {"isLoggedIn":false,"message":"invalid username password supplied"} gives false, so a wrong
     * password is not handled as an expired session. Matching is exact and case-sensitive.
     */
    public static boolean isAuthRequired(String result) {
        return (result == null || result.contains("authentication required") || result.contains("\"isLoggedIn\": false") || result.contains("\"isLoggedIn\":false")) &&
                (result == null || !result.contains("\"message\":\"invalid username password supplied"));
    }

    /**
     * Returns true only when the text parses as a JSON object that has a debugInfo key. Null,
     * empty text, JSON arrays and malformed text all give false.
     */
    public static boolean isDBError(String dbError) {
        boolean isDBError = false;
        if (!TextUtils.isEmpty(dbError)) {
            try {
                JSONObject errorObj = new JSONObject(dbError);
                isDBError = errorObj.has("debugInfo");
            } catch (JSONException e) {
                isDBError = false;
            }
        }
        return isDBError;
    }

    /**
     * Restarts the app at LoginActivity. makeRestartActivityTask builds an intent that clears the
     * current task and makes the login screen its root, and it includes the new-task flag needed
     * to start an activity from the application context. The timeout text is attached under
     * EXTRA_ERROR_MSG.
     */
    public static void showappTimeoutMessage(Context c) {


        Intent intent = new Intent(c.getApplicationContext(), LoginActivity.class);
        ComponentName cn = intent.getComponent();
        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
        mainIntent.putExtra(Utils.EXTRA_ERROR_MSG, "Your session has timed out. Please log back in.");
        c.getApplicationContext().startActivity(mainIntent);

    }

    /**
     * Logs in again without user input, using the email and password saved in SharedPreferences.
     * If either is empty, the callback fails at once with no network request; email is checked
     * first, so when both are missing the email message is reported. On success, the app object
     * receives the org and user ids and the master sync thread is started before
     * onAuthenticateSuccess runs. c must belong to the FruitTrackerApp application, because its
     * application context is cast.
     */
    public static void headlessAuthenticate(final Context c, final OnHeadlessAuthenticate auth) {

        final FruitTrackerApp app = (FruitTrackerApp) c.getApplicationContext();

        NetworkTask login = new NetworkTask(c, "/croptracker/action/login", new AsyncInterface() {
            // These fields carry the parsed ids from parseResults to loadIntoUI on this callback
            // object. They stay 0 when login fails and are read only on success.
            int masterOrgId = 0;
            int userId = 0;

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {

                    JSONObject jsonObject = new JSONObject(resultString);
                    String isLoggedIn = jsonObject.getString("isLoggedIn");
                    // Login counts as successful when isLoggedIn is present, non-empty and not the
                    // text "false". Android's org.json getString turns a boolean false into
                    // "false", so the JSON boolean and string forms are treated alike. A missing
                    // isLoggedIn key throws and lands in the catch below.
                    resultSuccess.setSuccess(!TextUtils.isEmpty(isLoggedIn) && !isLoggedIn.equals("false"));
                    if (!resultSuccess.isSuccess()) {
                        String loginMessage = jsonObject.getString("message");
                        resultSuccess.setErrorMsg(loginMessage);
                    } else {
                        // Both ids may arrive as text or numbers and are parsed with
                        // Integer.parseInt. A non-numeric value throws NumberFormatException,
                        // which the catch below turns into a failed login carrying the exception
                        // message.
                        masterOrgId = Integer.parseInt(jsonObject.getString("defaultOrgId"));
                        userId = Integer.parseInt(jsonObject.getString("userId"));
                    }
                } catch (Exception e) {
                    // Each parsing failure is reported through app.sendErrorMessage and turned
                    // into an unsuccessful result, so loadIntoUI passes the exception message to
                    // onAuthenticateFail.
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess success) {

                if (success.isSuccess()) {
                    // Both the master org and the current org are set to the login's default org,
                    // so after a silent re-login the app is back in that org, whichever org was
                    // current before.
                    app.setMasterOrgId(masterOrgId);
                    app.setCurrentOrgId(masterOrgId);
                    app.setUserId(userId);

                    //Set a unique identifier to used to collect analytics
                    app.setTrackerUserId(String.valueOf(userId));

                    //Starts the new master sync record fetcher within the app
                    app.getMasterSyncHandler().startSyncThread();
                    // The ids and the tracker id are stored before startSyncThread and this
                    // callback run, so code started from either point reads the new session values
                    // from app.
                    auth.onAuthenticateSuccess();

                } else {
                    auth.onAuthenticateFail(success.getErrorMsg());
                }
            }
        });

        // Credentials come from the same preferences file whose GCM_TOKEN entry downloadMyEPCs
        // uses. Missing keys fall back to "", which the checks below treat as absent.
        SharedPreferences prefs = c.getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE);

        String email = prefs.getString("com.valsatia.fruittracker.email", "");
        String pass = prefs.getString("com.valsatia.fruittracker.password", "");

        if (TextUtils.isEmpty(email)) {
            auth.onAuthenticateFail("Could not auto-login: no email was provided. Please log in manually.");
        } else if (TextUtils.isEmpty(pass)) {
            auth.onAuthenticateFail("Could not auto-login: no password was provided. Please log in manually.");
        } else {
            HashMap<String, String> loginInfo = new HashMap<>();
            loginInfo.put("username", email);
            loginInfo.put("password", pass);
            // The credentials go out as name/value pairs, and the request is marked as not needing
            // an existing session. It gets saveFarmNodeProcessor as its background processor, so
            // the login response also refreshes the cached farm nodes when it contains farm_nodes.
            login.setNameValuePairs(loginInfo);
            login.setRequiresAuth(false);
            login.setProcessInBackground(saveFarmNodeProcessor());
            // Casting null to Void passes one null argument to the varargs execute rather than a
            // null array, the usual form for a task that takes no parameters.
            login.execute((Void)null);
        }


    }

    /**
     * A plain type test, so null and a JSONObject both give false.
     */
    public static boolean isJSONArray(Object obj) {
        return obj instanceof JSONArray;
    }

    /**
     * JSONTokener.nextValue reads only the first JSON value, so "[1,2]" gives true, "{}" gives
     * false, and text after a leading array is not inspected. Null, empty or malformed input gives
     * false.
     */
    public static boolean isJSONArray(String str) {

        boolean arr = false;
        if (!TextUtils.isEmpty(str)) {
            try {
                Object json = new JSONTokener(str).nextValue();
                arr = json instanceof JSONArray;

            } catch (JSONException e) {
            }
        }
        return arr;
    }


    /**
     * Searches linearly and returns the label of the first item whose id equals id, or "" when
     * none matches. Every item must have a non-null id, because equals is called on it.
     */
    public static String getNameById(ArrayList<SpinnerListItem> items, String id) {
        for (SpinnerListItem item : items) {

            if (item.getId().equals(id)) {
                return item.getItem();
            }


        }
        return "";
    }


    /**
     * Returns the ids in list order, so index i here belongs to index i of the array from
     * getSpinnerListItemValues.
     */
    public static JSONArray getSpinnerListItemIds(ArrayList<SpinnerListItem> items) {
        JSONArray jItems = new JSONArray();
        for (SpinnerListItem item : items) {
            jItems.put(item.getId());
        }
        return jItems;
    }

    /**
     * Returns the labels in the same order as getSpinnerListItemIds, so the two arrays line up by
     * index.
     */
    public static JSONArray getSpinnerListItemValues(ArrayList<SpinnerListItem> items) {

        JSONArray jItems = new JSONArray();
        for (SpinnerListItem item : items) {
            jItems.put(item.getItem());
        }
        return jItems;
    }

    /**
     * Each key becomes an item id and its value's string form becomes the label, with the HTML
     * entity &#176; replaced by the degree sign so it shows as a symbol. Sorting with
     * AlphanumComparator happens before the placeholder is added, so the placeholder stays first.
     * If reading fails partway, the items built so far are kept and the placeholder is still
     * inserted, with its text taken through the static FruitTrackerApp.c context.
     * getSelectedSpinnerItemId maps the placeholder id "-1" to "".
     */
    public static ArrayList<SpinnerListItem> jsonToSpinnerListItemArray(JSONObject jsonObj, boolean addPlaceholder, boolean sort) {
        ArrayList<SpinnerListItem> itemList = new ArrayList<SpinnerListItem>();
        try {
            Iterator<?> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String item = jsonObj.get(key).toString().replace("&#176;", "\u00B0");
                itemList.add(new SpinnerListItem(key, item));
            }

            if (sort)
                Collections.sort(itemList, new AlphanumComparator());

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (addPlaceholder)
            itemList.add(0, new SpinnerListItem("-1", FruitTrackerApp.c.getString(R.string.please_choose)));
        return itemList;
    }

    /**
     * This convenience form always sorts.
     */
    public static ArrayList<SpinnerListItem> jsonToSpinnerListItemArray(JSONObject jsonObj, boolean addPlaceholder) {
        return jsonToSpinnerListItemArray(jsonObj, addPlaceholder, true);
    }

    /**
     * Expects each top-level key to hold an array of objects that carry idKey and itemKey, and
     * maps each key to its list of items. A group's list goes into the map only after all its
     * elements are read. So when an element fails, earlier groups remain, the failing group is
     * missing, and later groups are not read.
     */
    public static HashMap<String, ArrayList<SpinnerListItem>> jsonToNestedSpinnerItems(JSONObject jsonObj, String idKey, String itemKey) {
        HashMap<String, ArrayList<SpinnerListItem>> outerList = new HashMap<String, ArrayList<SpinnerListItem>>();
        try {
            Iterator<?> keys = jsonObj.keys();
            while (keys.hasNext()) {
                ArrayList<SpinnerListItem> innerList = new ArrayList<SpinnerListItem>();
                String parentId = (String) keys.next();
                JSONArray item = jsonObj.getJSONArray(parentId);
                for (int i = 0; i < item.length(); i++) {
                    innerList.add(new SpinnerListItem(item.getJSONObject(i).getString(idKey), item.getJSONObject(i).getString(itemKey)));
                }
                outerList.put(parentId, innerList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outerList;
    }

    /**
     * Appends each element's string form to prefix, so [1,2] with prefix "#" gives ["#1","#2"]. A
     * null array gives an empty list, and a failure stops the loop while keeping the earlier
     * elements.
     */
    public static ArrayList<String> jsonToArrayList(JSONArray jsonArray, String prefix) {
        ArrayList<String> returnList = new ArrayList<>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    returnList.add(prefix + jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnList;
    }

    public static ArrayList<String> jsonToArrayList(JSONArray jsonArray) {
        return jsonToArrayList(jsonArray, "");
    }

    /**
     * Flattens an object recursively: string values are collected, nested objects recurse, and
     * nested arrays go through the array overload, which turns every element into text. Keys are
     * dropped, and numbers or booleans directly under an object are skipped. For
     * {"a":"x","b":5,"c":[1,"y"],"d":{"e":"z"}} the result holds "x", "1", "y" and "z" in key
     * iteration order.
     */
    public static ArrayList<String> jsonToArrayList(JSONObject jsonObj) {
        ArrayList<String> returnList = new ArrayList<>();
        try {
            Iterator<?> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object o = jsonObj.get(key);
                if (o instanceof JSONArray) {
                    returnList.addAll(jsonToArrayList((JSONArray) o));
                } else if (o instanceof JSONObject) {
                    returnList.addAll(jsonToArrayList((JSONObject) o));
                } else if (o instanceof String) {
                    returnList.add(o.toString());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnList;
    }

    /**
     * Each element is fetched in its own try, so elements that are not objects are skipped and the
     * rest are still collected: [{"a":1},"x",{"b":2}] yields two objects. The array itself must be
     * non-null.
     */
    public static ArrayList<JSONObject> jsonArrayToArrayList(JSONArray jsonArray) {
        ArrayList<JSONObject> returnList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                returnList.add(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return returnList;
    }

    /**
     * PictureDrawable draws through Canvas.drawPicture, which hardware-accelerated canvases do not
     * support on older Android releases, so the view is switched to a software layer first.
     * assetPath is relative to the app's assets folder.
     */
    public static void setSVGInImageView(Context c, ImageView imgView, String assetPath) {

        imgView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        final AssetManager assetMgr = c.getAssets();
        SVG svg = null;
        try {
            svg = SVG.getFromAsset(assetMgr, assetPath);
        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable placeholderDrawable = new PictureDrawable(svg.renderToPicture());
        imgView.setImageDrawable(placeholderDrawable);

    }

    /**
     * Works like the three-argument form but tints the picture when color is given.
     * Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException for other
     * text, which is not caught here.
     */
    public static void setSVGInImageView(Context c, ImageView imgView, String assetPath, String color) {

        imgView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        final AssetManager assetMgr = c.getAssets();
        SVG svg = null;
        try {
            svg = SVG.getFromAsset(assetMgr, assetPath);
        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable placeholderDrawable = new PictureDrawable(svg.renderToPicture());
        if (color != null)
            placeholderDrawable.setTint(Color.parseColor(color));
        imgView.setImageDrawable(placeholderDrawable);

    }

    /**
     * Returns null when the asset cannot be read or parsed, so callers must check the result. The
     * colour is applied with a MULTIPLY colour filter rather than the tint used in
     * setSVGInImageView, so it multiplies the SVG's own colours: white areas take the given
     * colour, black stays black, and mid tones darken it.
     */
    public static Drawable getSVGDrawable(Context c, String assetPath, String color) {

        AssetManager assets = c.getAssets();
        Drawable drawable = null;

        try {
            SVG svg = SVG.getFromAsset(assets, assetPath);
            drawable = new PictureDrawable(svg.renderToPicture());
        } catch (SVGParseException | IOException e) {
            e.printStackTrace();
            return null;
        }
        if (color != null) {
            drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);

        }

        return drawable;
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is, so changes to the result also change the
     * drawable. Other drawables are drawn onto a new ARGB_8888 bitmap at their intrinsic size;
     * those with no intrinsic size, such as a ColorDrawable reporting -1, get a 1x1 bitmap.
     * setBounds leaves the drawable's bounds changed after the call.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise, a user-recoverable problem
     * shows the Play services error dialog, whose result comes back with request code
     * ACTION_PLAY_SERVICES_DIALOG, and any other problem shows a toast and finishes the screen.
     * Both failure paths cast c to Activity.
     */
    public static boolean isGooglePlayInstalled(Context c) {
        boolean googlePlayInstalled = true;

        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(c);
        if (resultCode != ConnectionResult.SUCCESS) {
            googlePlayInstalled = false;
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) c,
                        ACTION_PLAY_SERVICES_DIALOG).show();
            } else {
                Toast.makeText(c.getApplicationContext(), "Google Play Service is not installed", Toast.LENGTH_SHORT).show();
                ((Activity) c).finish();
            }
        }

        return googlePlayInstalled;
    }

    /**
     * The JSON form goes through jsonToSpinnerListItemArray with sorting on, so selectId is looked
     * up in the sorted list.
     */
    public static void setDataInSpinner(Spinner spinner, JSONObject json, boolean addPlaceholder, Context c, String selectId) {
        ArrayList<SpinnerListItem> spinnerListItems = Utils.jsonToSpinnerListItemArray(json, addPlaceholder);
        setDataInSpinner(spinner, spinnerListItems, c, selectId);
    }

    public static void setDataInSpinner(Spinner spinner, ArrayList<SpinnerListItem> spinnerList, Context c, String selectId) {
        setDataInSpinner(spinner, spinnerList, c, selectId, false);
    }

    /**
     * A new adapter replaces the old one on each call. With an empty selectId or "0", every pass
     * selects position 0. Otherwise each item whose id matches selects its position, so with
     * duplicate ids the last one wins, and with no match the spinner keeps the new adapter's
     * starting position. The boolean goes to Spinner.setSelection(int, boolean), whose second
     * parameter the platform defines as animate.
     */
    public static void setDataInSpinner(Spinner spinner, ArrayList<SpinnerListItem> spinnerList, Context c, String selectId, boolean triggerChangeOnFirstSetSelection) {
        SpinAdapter spinAdapter = new SpinAdapter(c, R.layout.report_spinner_cell_layout, spinnerList);
        spinner.setAdapter(spinAdapter);

        //Set the default selected index based on the ID passed in
        for (SpinnerListItem item : spinnerList) {
            if (TextUtils.isEmpty(selectId) || selectId.equals("0")) {
                spinner.setSelection(0, triggerChangeOnFirstSetSelection);
                continue;
            }

            if (item.getId().equals(selectId)) {
                spinner.setSelection(spinAdapter.getPosition(item), triggerChangeOnFirstSetSelection);
            }
        }
    }

    /*
    Sets a spinner to display a value based on the id
     */
    public static void setSpinnerSelection(Spinner spinner, String id) {
        // The spinner must already hold a SpinAdapter. The item found by getItemWithID is turned
        // into a position and selected with the animate flag set.
        SpinAdapter a = ((SpinAdapter) spinner.getAdapter());
        spinner.setSelection(a.getPosition(a.getItemWithID(id)), true);
    }

    /**
     * Puts an error on the R.id.SpinnerText view inside the selected row, which shows the standard
     * TextView error icon. A null spinner is ignored. With no selected view, or a row layout
     * without that id, the call throws inside the try and nothing is shown.
     */
    public static void setSpinnerError(Spinner spinner, String errorMsg) {
        if (spinner != null) {
            try {
                TextView spinnerText = (TextView) spinner.getSelectedView().findViewById(R.id.SpinnerText);
                spinnerText.setError(errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A threshold of 1 makes suggestions appear after the first typed character. The adapter is
     * rebuilt on every call, and an empty selectedItem leaves the field's current text untouched.
     */
    public static void setAutocompleteData(AutoCompleteTextView field, ArrayList<String> autocompleteValues, Context c, String selectedItem) {
        ArrayAdapter<String> autoCompleteAdatper = new ArrayAdapter<>(
                c, android.R.layout.select_dialog_item, autocompleteValues);
        field.setAdapter(autoCompleteAdatper);
        field.setThreshold(1);
        if (!TextUtils.isEmpty(selectedItem))
            field.setText(selectedItem);
    }

    /**
     * The dialog opens on today's date, not on the date already in the button. onDateSet receives
     * a zero-based month, which matches the GregorianCalendar constructor, so it is passed through
     * unchanged. Picking the fifth of March writes "05-Mar-" followed by the four-digit year, with
     * the month abbreviation in the device's default locale.
     */
    public static View.OnClickListener datePickerListener(final Context c, final Button button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cal = Calendar.getInstance();
                int mYear = cal.get(Calendar.YEAR); // current year
                int mMonth = cal.get(Calendar.MONTH); // current month
                int mDay = cal.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                DatePickerDialog dialog = new DatePickerDialog(c,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // set selected date into the button
                                int mYear = year;
                                int mMonth = monthOfYear;
                                int mDay = dayOfMonth;
                                String format = "dd-MMM-yyyy";
                                SimpleDateFormat sdf = new SimpleDateFormat(format);
                                String formattedDate = sdf.format(new GregorianCalendar(mYear, mMonth, mDay).getTime());
                                button.setText(formattedDate);
                            }
                        }, mYear, mMonth, mDay);
                dialog.show();
            }
        };
    }

    /**
     * Walks the tree depth first and returns matches in layout order. ViewGroups are searched into
     * but never compared with tag themselves, so a tagged container is not returned. Tags are
     * compared with equals, so a String tag matches an equal String.
     */
    public static List<View> findViewsWithTag(ViewGroup root, Object tag) {
        List<View> allViews = new ArrayList<View>();
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = root.getChildAt(i);
            if (childView instanceof ViewGroup) {
                allViews.addAll(findViewsWithTag((ViewGroup) childView, tag));
            } else {
                Object tagView = childView.getTag();
                if (tagView != null && tagView.equals(tag)) {
                    allViews.add(childView);
                }
            }
        }
        return allViews;
    }

    /**
     * The picker starts at the time FTDateUtils parses from the button's current text and shows a
     * 12-hour clock. The text is written only while the picker view is still shown, so a callback
     * arriving after the picker has left the screen leaves the button alone. With isClearable, a
     * neutral Clear button resets the text to the tap_to_select string.
     */
    public static View.OnClickListener timePickerListener(final Context c, final Button button, final boolean isClearable) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TimePickerDialog timePicker = new TimePickerDialog(c, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (view.isShown()) {
                            button.setText(FTDateUtils.hoursMinutesToTime(hourOfDay, minute));
                        }
                    }
                }, FTDateUtils.stringHoursMinutesToHoursOfDay(button.getText().toString()), FTDateUtils.stringHoursMinutesToMinutes(button.getText().toString()), false);

                if (isClearable) {
                    timePicker.setButton(DialogInterface.BUTTON_NEUTRAL, c.getString(R.string.clear), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            button.setText(c.getString(R.string.tap_to_select));
                        }
                    });
                }

                timePicker.show();
            }
        };
    }

    /**
     * Save and Cancel are created with null listeners and then given View click listeners in
     * onShow, because getButton returns them only after the dialog is shown. Handling clicks this
     * way means the dialog closes only through the explicit dismiss calls. One date pattern both
     * parses the button's text into the pickers and formats the chosen value back.
     */
    public static View.OnClickListener dateTimePickerListener(final Context c, final Button button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(c);
                View promptsView = li.inflate(R.layout.datetimepicker, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c)
                        .setView(promptsView)
                        .setTitle(R.string.choose_a_date_and_time)
                        .setPositiveButton(R.string.save, null)
                        .setNegativeButton(android.R.string.cancel, null);

                final AlertDialog d = alertDialogBuilder.create();
                final DatePicker date = (DatePicker) promptsView.findViewById(R.id.NS_Date);
                final TimePicker time = (TimePicker) promptsView.findViewById(R.id.NS_Time);

                d.setOnShowListener(new DialogInterface.OnShowListener() {
                    // One formatter serves both parsing and formatting, so text written by Save
                    // parses back exactly the next time the dialog opens. Month abbreviations
                    // follow the default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");

                    @Override
                    public void onShow(DialogInterface dialog) {

                        Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negative = d.getButton(AlertDialog.BUTTON_NEGATIVE);

                        //Set the default time for the date and time picker
                        try {
                            // If the button text does not match the pattern, parse throws, the
                            // error is printed, and the pickers keep their own starting values.
                            Calendar calendar = Calendar.getInstance();
                            String defaultDateString = button.getText().toString();
                            calendar.setTime(sdf.parse(defaultDateString));    //Format is '01-Jan-2016 00:00'
                            date.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            time.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                            time.setCurrentMinute(calendar.get(Calendar.MINUTE));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                int day = date.getDayOfMonth();
                                int month = date.getMonth();
                                int year = date.getYear();
                                int hour = time.getCurrentHour();
                                int minute = time.getCurrentMinute();

                                // Calendar.getInstance starts from the current moment and set
                                // replaces only the date, hour and minute, so the seconds stay
                                // from now; the pattern leaves them out of the text.
                                Calendar cal = Calendar.getInstance();
                                cal.set(year, month, day, hour, minute);

                                String formattedDate = sdf.format(cal.getTime());
                                button.setText(formattedDate);
                                d.dismiss();
                            }
                        });

                        negative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                            }
                        });
                    }
                });

                d.show();
            }
        };
    }

    /**
     * Returns "" when nothing is selected or when the "-1" placeholder from
     * jsonToSpinnerListItemArray is selected, so callers can treat both as no choice. The selected
     * item must be a SpinnerListItem.
     */
    public static String getSelectedSpinnerItemId(Spinner spinner) {
        String s = "";
        if (spinner.getSelectedItem() != null) {
            SpinnerListItem item = (SpinnerListItem) spinner.getSelectedItem();
            s = item.getId().equals("-1") ? "" : item.getId();
        }
        return s;
    }

    /**
     * Unlike the id lookup, this returns the placeholder's label as is, so with the placeholder
     * selected it gives the please_choose text rather than "".
     */
    public static String getSelectedSpinnerItemString(Spinner spinner) {
        String item = "";
        if (spinner.getSelectedItem() != null) {
            SpinnerListItem spinnerListItem = (SpinnerListItem) spinner.getSelectedItem();
            item = spinnerListItem.getItem();
        }
        return item;
    }

    /**
     * routedToSpeaker holds the result of isWiredHeadsetOn. When it is true, the audio mode is
     * switched to in-call with speakerphone on, so the sound plays through the loudspeaker. After
     * playback completes, 500 ms pass before the player is released and, if the route was changed,
     * speakerphone is turned off and the mode set back to normal.
     */
    public static void playProcessSound(Context c) {
        final AudioManager am;
        am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        final boolean routedToSpeaker = am.isWiredHeadsetOn();
        if (routedToSpeaker == true) {
            am.setMode(AudioManager.MODE_IN_CALL);
            am.setSpeakerphoneOn(true);
        }
        final MediaPlayer mp = MediaPlayer.create(c, R.raw.tagbot_scan_proc);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Handler getClear = new Handler();
                getClear.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mp.release();
                        if (routedToSpeaker) {
                            am.setSpeakerphoneOn(false);
                            am.setMode(AudioManager.MODE_NORMAL);
                        }

                    }
                }, 500);
            }
        });
        mp.start();
    }

    /**
     * Reads the number between the first character and the first space, so "#3 Move" gives 3 and
     * "x12 Split" gives 12. A label with no space makes indexOf return -1 and substring throw, and
     * non-digit text fails parseInt; both cases return the default 1.
     */
    public static int parsePalletMenuOption(String itemLabel) {

        int option = 1;
        try {
            int idxSpace = itemLabel.indexOf(" ");
            option = Integer.parseInt(itemLabel.substring(1, idxSpace));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("numb", "" + option);
        return option;
    }

    /**
     * Maps an event type to its notification switch. "packing", "harvest" and "storage" read their
     * preference with a default of true, so an unset preference allows notifications. Any other
     * type, null or empty gives false.
     */
    public static boolean hasNotificationPref(String type, SharedPreferences prefs) {
        boolean hasPref = false;
        Log.v("hasNotificationPref", "" + type);
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("packing")) {
                hasPref = prefs.getBoolean(Utils.PREFS_PACK_NOTIFICATIONS, true);
            } else if (type.equals("harvest")) {
                hasPref = prefs.getBoolean(Utils.PREFS_HARVEST_NOTIFICATIONS, true);
            } else if (type.equals("storage")) {
                hasPref = prefs.getBoolean(Utils.PREFS_STORAGE_NOTIFICATIONS, true);
            }
        }
        return hasPref;
    }

    /**
     * Asks for confirmation, then shows a progress dialog and calls deleteEvent with the id in the
     * query string. Only a status of exactly "success" counts; any other status text becomes the
     * error message in an error dialog. On success a toast appears and run is posted to a Handler,
     * with no null check before posting, unlike showInfo. The progress dialog is dismissed on both
     * paths.
     */
    public static void deleteEvent(final int eventId, final Context c, final FruitTrackerApp app, final Runnable run) {

        new AlertDialog.Builder(c)
                .setTitle("Are you sure you want to delete this event?")
                .setMessage("Deleting this event will remove it and all of its associated data permanently from the system.")
                .setPositiveButton("Yes, delete event", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        final ProgressDialog progressDialog = ProgressDialog.show(c, "Loading...", "Please wait...");
                        NetworkTask deleteEvent = new NetworkTask(c, "/croptracker/croptracker/action/deleteEvent?event_id=" + eventId, new AsyncInterface() {
                            @Override
                            public NetworkResultSuccess parseResults(String resultString) {
                                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                                try {
                                    JSONObject jsonObject = new JSONObject(resultString);
                                    String status = jsonObject.getString("status");
                                    // The result is marked failed only here or in the catch;
                                    // otherwise it keeps the state NetworkResultSuccess starts
                                    // with.
                                    if (!status.equals("success")) {
                                        resultSuccess.setErrorMsg(status);
                                        resultSuccess.setSuccess(false);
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

                                if (resultSuccess.isSuccess()) {

                                    progressDialog.dismiss();
                                    Toast.makeText(c, "Event deleted", Toast.LENGTH_LONG).show();

                                    Handler handler = new Handler();
                                    handler.post(run);

                                } else{
                                    progressDialog.dismiss();
                                    Utils.showErrorMessage(c, "Error deleting event", resultSuccess.getErrorMsg(), false);
                                }
                            }
                        });
                        deleteEvent.execute((Void)null);

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    /**
     * Converts farm nodes into spinner items in the same order, using each node's id and name, and
     * adds no placeholder.
     */
    public static ArrayList<SpinnerListItem> farmNodesToSpinnerListItem(ArrayList<FarmNodeObject> farmNodes) {
        ArrayList<SpinnerListItem> farmNodeSpinner = new ArrayList<>();
        for (FarmNodeObject farmNode : farmNodes) {
            farmNodeSpinner.add(new SpinnerListItem(farmNode.getFarmNodeId(), farmNode.getFarmNodeName()));
        }

        return farmNodeSpinner;
    }


    /**
     * Returns the first header row whose workcrew id equals the activity's, or null when the crew
     * has no header in the list. Every row's type and each header's workcrew id must be non-null,
     * because equals is called on them.
     */
    public static ActivityObject getParentWorkcrew(ArrayList<ActivityObject> list, ActivityObject activity) {
        for (ActivityObject object : list) {
            if (object.getType().equals(Utils.TYPE_WORKCREW_HEADER) && object.getWorkcrewId().equals(activity.getWorkcrewId())) {
                return object;
            }
        }
        return null;
    }

    /**
     * Sums getDuration over the activity rows of the header's crew, skipping headers and other row
     * types, so activities of 30 and 45 give 75. The total is only returned, not stored on the
     * header.
     */
    public static int recalculateParentWorkcrewTotal(ActivityObject parentWorkcrew, ArrayList<ActivityObject> listAll) {
        int total = 0;

        for (ActivityObject obj : listAll) {
            if (obj.getType().equals(Utils.TYPE_ACTIVITY) && obj.getWorkcrewId().equals(parentWorkcrew.getWorkcrewId())) {
                total += obj.getDuration();
            }
        }

        return total;
    }

    /**
     * Uses the same filter as recalculateParentWorkcrewTotal and returns the matching activity
     * rows in list order.
     */
    public static ArrayList<ActivityObject> getChildActivities(String workcrewId, ArrayList<ActivityObject> listAll) {
        ArrayList<ActivityObject> returnList = new ArrayList<>();
        for (ActivityObject obj : listAll) {
            if (obj.getType().equals(Utils.TYPE_ACTIVITY) && obj.getWorkcrewId().equals(workcrewId)) {
                returnList.add(obj);
            }
        }
        return returnList;
    }

    /**
     * Form-encodes each pair as key=value and joins them with "&", using the first flag so no
     * leading separator appears: {"a b":"1&2"} gives "a+b=1%262". HashMap iteration order is
     * unspecified, so parameter order may differ between calls. Keys and values must be non-null
     * for URLEncoder.
     */
    public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)

                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Shows a progress dialog, fetches the printer list, and maps each array element to a
     * PrinterResultObject with Gson. With no printers, an info dialog says where printers are set
     * up. Otherwise a list dialog backed by PrinterSpinnerAdapter calls handlePrinterSelected with
     * the tapped printer's id, and AlertDialog closes a list dialog after an item tap. A parse
     * failure shows an error dialog instead, even if some printers were already read.
     */
    public static void displayCloudPrinters(final Context context, final OnPrinterSelected onPrinterSelected) {

        final FruitTrackerApp app = (FruitTrackerApp) context.getApplicationContext();
        final ProgressDialog progress = ProgressDialog.show(context, "Fetching Google Cloud Printers...", "Please wait...");

        NetworkTask getPrinters = new NetworkTask(context, "/croptracker/cloudprint/action/getPrinters", new AsyncInterface() {
            // The list is filled by parseResults and read in loadIntoUI. The adapter is kept as a
            // field so the item-click handler can look up the tapped printer by position.
            ArrayList<PrinterResultObject> labelPrintersArray = new ArrayList<>();
            PrinterSpinnerAdapter adapter;
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess success = new NetworkResultSuccess();
                try{
                    JSONArray jsonArray = new JSONArray(resultString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        labelPrintersArray.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), PrinterResultObject.class));
                    }
                } catch (Exception e) {
                    app.sendErrorMessage(context, e);
                    success.setErrorMsg(e.getMessage());
                    success.setSuccess(false);
                }

                return success;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess success) {
                if(success.isSuccess()){
                    progress.dismiss();
                    if(labelPrintersArray.isEmpty()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("No printers found");
                        builder.setMessage("Please use the Fruit Tracker website to configure Google Cloud Printers.");
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }else{
                        adapter = new PrinterSpinnerAdapter(context, R.layout.report_printer_spinner_cell_layout, labelPrintersArray);

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Select a printer");
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onPrinterSelected.handlePrinterSelected(adapter.getItem(which).getPrinterId());
                            }
                        });
                        builder.show();
                    }

                }else{
                    progress.dismiss();
                    Utils.showErrorMessage(context, "Error retrieving list of printers", "Error message: " + success.getErrorMsg(), false);
                }

            }
        });
        getPrinters.execute((Void)null);


    }

    /**
     * Opens the default Realm for this call and closes it in finally, so every path, including the
     * return, releases it. Each result is copied into a FarmNodeObject, because RealmResults and
     * their objects can no longer be read once the Realm is closed. orgId and the type ids are
     * stored as strings, so the comparisons are on text. The rows come from the cache that
     * saveFarmNodeProcessor writes.
     */
    public static ArrayList<FarmNodeObject> getFarmNodes(String orgId) {

        Realm realm = Realm.getDefaultInstance();

        try {
            // Query the cached farm nodes of the organization, leaving out node types 1 and 6
            RealmResults<CachedFarmNodeDetailed> results = realm.where(CachedFarmNodeDetailed.class)
                    .equalTo("orgId", orgId)
                    .notEqualTo("farmNodeTypeId", "1")
                    .notEqualTo("farmNodeTypeId", "6")
                    .findAll();

            Log.d("Utils", "getFarmNodes: " + results.size());
            // Copy the query into a collection so it can be returned form the function
            ArrayList<FarmNodeObject> farmNodes = new ArrayList<>();
            for (CachedFarmNodeDetailed cachedFarmNodeDetailed : results) {
                FarmNodeObject farmNodeObject = new FarmNodeObject(cachedFarmNodeDetailed);
                farmNodes.add(farmNodeObject);
            }

            return farmNodes;
        } finally {
            realm.close();
        }
    }

    /**
     * Returns the processor that headlessAuthenticate attaches to its login request, and progress
     * updates are ignored. When the response has a farm_nodes object, every cached node for every
     * org is deleted, then each node is written in its own transaction. An exception cancels any
     * open transaction, but nodes committed earlier remain, so the cache can hold part of the
     * list. A response without farm_nodes leaves the cache untouched, while an empty farm_nodes
     * object empties it.
     */
    public static ProcessInBackground saveFarmNodeProcessor() {
        return new ProcessInBackground(){
            @Override
            public void progressListener(Integer... values) {}

            @Override
            public void processResultString(String resultString) {
                Realm realm = Realm.getDefaultInstance();

                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    if (resultObj.has("farm_nodes")) {

                        // Clear the cached farm nodes before storing the ones from the server
                        RealmResults<CachedFarmNodeDetailed> results = realm.where(CachedFarmNodeDetailed.class).findAll();
                        realm.beginTransaction();
                        // clear() on RealmResults removes the matched objects from the Realm
                        // itself, not just from the result list, so it must run inside the
                        // transaction.
                        results.clear();
                        realm.commitTransaction();

                        JSONObject farmNodesJson = resultObj.getJSONObject("farm_nodes");
                        Iterator<String> farmNodeKeys = farmNodesJson.keys();


                        while (farmNodeKeys.hasNext()) {
                            String farmNodeId = farmNodeKeys.next();
                            JSONObject farmNodeJson = farmNodesJson.getJSONObject(farmNodeId);

                            CachedFarmNodeDetailed cachedNode = new CachedFarmNodeDetailed();
                            // Each field is set only when its key is present, so a missing key
                            // leaves the new object's default value rather than throwing.
                            if (farmNodeJson.has("farm_node_id"))
                                cachedNode.setFarmNodeId(farmNodeJson.getString("farm_node_id"));
                            if (farmNodeJson.has("org_id"))
                                cachedNode.setOrgId(farmNodeJson.getString("org_id"));
                            if (farmNodeJson.has("farm_node_type_id"))
                                cachedNode.setFarmNodeTypeId(farmNodeJson.getString("farm_node_type_id"));
                            if (farmNodeJson.has("farm_node_type_label"))
                                cachedNode.setFarmNodeTypeLabel(farmNodeJson.getString("farm_node_type_label"));
                            if (farmNodeJson.has("parent_id"))
                                cachedNode.setParentId(farmNodeJson.getString("parent_id"));
                            if (farmNodeJson.has("crop_type_id"))
                                cachedNode.setCropTypeId(farmNodeJson.getString("crop_type_id"));
                            if (farmNodeJson.has("crop_type_label"))
                                cachedNode.setCropTypeLabel(farmNodeJson.getString("crop_type_label"));
                            if (farmNodeJson.has("block_id"))
                                cachedNode.setBlockId(farmNodeJson.getString("block_id"));
                            if (farmNodeJson.has("variety_id"))
                                cachedNode.setVarietyId(farmNodeJson.getString("variety_id"));
                            if (farmNodeJson.has("variety"))
                                cachedNode.setVariety(farmNodeJson.getString("variety"));
                            if (farmNodeJson.has("farm_node_name"))
                                cachedNode.setFarmNodeName(farmNodeJson.getString("farm_node_name"));
                            if (farmNodeJson.has("farm_id"))
                                cachedNode.setFarmId(farmNodeJson.getString("farm_id"));
                            if (farmNodeJson.has("farm_name"))
                                cachedNode.setFarmName(farmNodeJson.getString("farm_name"));
                            if (farmNodeJson.has("parent_block_name"))
                                cachedNode.setParentBlockName(farmNodeJson.getString("parent_block_name"));
                            if (farmNodeJson.has("phi"))
                                cachedNode.setPhi(farmNodeJson.getString("phi"));
                            if (farmNodeJson.has("rei"))
                                cachedNode.setRei(farmNodeJson.getString("rei"));

                            realm.beginTransaction();
                            // copyToRealmOrUpdate inserts the node or overwrites the stored object
                            // with the same primary key, so a duplicate id later in the response
                            // replaces the earlier one.
                            realm.copyToRealmOrUpdate(cachedNode);
                            realm.commitTransaction();
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The cancel runs only when a transaction is open, because Realm throws when
                    // cancelTransaction is called outside one.
                    if(realm.isInTransaction()){
                        realm.cancelTransaction();
                    }
                } finally {
                    realm.close();
                }
            }
        };
    }
    /**
     * Replaces the whole cached employee list in one transaction, so if any employee fails the
     * transaction is cancelled and the previous list stays as it was. A JSONException, such as a
     * missing required key, is rethrown after the cancel; other exceptions are printed and
     * swallowed. Names are stored as "Last, First (number)", so first "A", last "B" and number "7"
     * give "B, A (7)".
     */
    public static void saveEmployees(JSONArray jsonEmployees) throws JSONException {
        Realm realm = Realm.getDefaultInstance();

        try {
            // Delete all contacts
            realm.beginTransaction();
            RealmResults<CachedEmployee> cachedEmployees = realm.where(CachedEmployee.class).findAll();
            if (cachedEmployees != null)
                cachedEmployees.clear();

            for (int i = 0; i < jsonEmployees.length(); i++) {
                JSONObject contact = jsonEmployees.getJSONObject(i);

                CachedEmployee cachedEmployee = realm.createObject(CachedEmployee.class);
                cachedEmployee.setContactId(contact.getInt("contact_id"));
                cachedEmployee.setScanCode(contact.getString("employee_number"));
                String employeeName = Utils.buildEmployeeName(contact.getString("first_name"), contact.getString("last_name"));
                cachedEmployee.setName(employeeName + " (" + contact.getString("employee_number") + ")");

                // The timestamps go through safeParseLong, so empty or non-numeric text is stored
                // as 0, while a missing key still throws from getString.
                cachedEmployee.setPunchInTs(safeParseLong(contact.getString("punchInTs")));
                cachedEmployee.setPunchOutTs(safeParseLong(contact.getString("punchOutTs")));
                cachedEmployee.setActivityStartTs(safeParseLong(contact.getString("activityStartTs")));
                cachedEmployee.setActivityEndTs(safeParseLong(contact.getString("activityEndTs")));
                cachedEmployee.setActivityName(contact.getString("activityName"));
                cachedEmployee.setFarmNodeName(contact.getString("farmNodeName"));
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction())
                realm.cancelTransaction();
            if (e instanceof JSONException)
                throw (JSONException) e;
        } finally {
            realm.close();
        }
    }

    /**
     * Returns a JSON array of id strings such as ["12","40"]. The ids are quoted because they are
     * converted with String.valueOf before Gson serialises the list.
     */
    public static String cachedEmployeesToContactIDArray(ArrayList<CachedEmployee> cachedEmployees) {

        ArrayList<String> idArray = new ArrayList<>();
        for (CachedEmployee employee : cachedEmployees) {
            idArray.add(String.valueOf(employee.getContactId()));
        }


        Gson gson = new Gson();
        return gson.toJson(idArray);
    }

    /**
     * Copies every key of toAppend into master, overwriting keys both share, and returns the same
     * master object, not a copy, so nested values are shared between the two. A null toAppend
     * leaves master unchanged, and a failure partway keeps the keys copied so far.
     */
    public static JSONObject appendToJSONObject(JSONObject master, JSONObject toAppend) {

        if (toAppend != null) {
            Iterator i = toAppend.keys();
            try {
                while (i.hasNext()) {
                    String key = (String) i.next();
                    master.put(key, toAppend.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return master;
    }

    public static String getJsonSafe(JSONObject obj, String key){
        return getJsonSafe(obj, key, "");
    }

    /**
     * The defaultValue parameter doubles as the result and is replaced only when getString
     * succeeds, so a missing key, a null obj or any other exception returns the default. Android's
     * getString turns numbers into text, so 5 comes back as "5".
     */
    public static String getJsonSafe(JSONObject obj, String key, String defaultValue){
        try {
            defaultValue = obj.getString(key);
        }catch(Exception e){}
        return defaultValue;
    }

    /**
     * Returns false for a missing key, a null object or a value getBoolean cannot read, so a
     * stored false looks the same as a failure.
     */
    public static boolean getJsonBooleanSafe(JSONObject json, String key){
        boolean result = false;
        try{
            result = json.getBoolean(key);
        }catch(Exception e){}
        return result;
    }

    /**
     * Returns 0 for null, empty or unparsable text, so "2.5" gives 2.5 and "abc" gives 0, and a
     * real 0 cannot be told apart from a failure.
     */
    public static double safeParseDouble(String strDouble){
        double result = 0;
        try{
            result = Double.parseDouble(strDouble);
        }catch(Exception e){

        }
        return result;
    }

    /**
     * Behaves like safeParseDouble, but Long.parseLong rejects decimals, so "12" gives 12 and
     * "12.0" gives 0.
     */
    public static long safeParseLong(String strLong){
        long result = 0;
        try{
            result = Long.parseLong(strLong);
        }catch(Exception e){

        }
        return result;
    }

    /**
     * Counts the masters on the pallet whose status is synced or unsynced, leaving out error
     * records. beginGroup and endGroup keep or() limited to the two status tests, so every counted
     * record also matches palletId. The caller's Realm is used and is neither opened nor closed
     * here.
     */
    public static int getPalletMasterCount(int palletId, Realm realm) {
        return realm.where(CachedMaster.class).equalTo("palletId", palletId).beginGroup().equalTo("syncStatus", Utils.SYNC_STATUS_SYNCED).or().equalTo("syncStatus", Utils.SYNC_STATUS_UNSYNCED).endGroup().findAll().size();
    }

    /**
     * The device id is the stored GCM_TOKEN, or "" when none is stored. Each tag's EPC is
     * normalised with formatEPC and then sorted into a list. Tags whose device_id equals a
     * non-empty token go to thisDeviceEPCs, and all others, including tags with no device_id, go
     * to orgDeviceEPCs. onDownloadFinish is called even after a failure, with whatever was sorted
     * before it and no error flag.
     */
    public static void downloadMyEPCs(Context c, final TagDownloadListener downloadListener) {
        final String deviceId = c.getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE).getString(Utils.GCM_TOKEN, "");

        Utils.downloadMyEPCs(c, new AsyncInterface() {
            ArrayList<String> thisDeviceEPCs = new ArrayList<>();
            ArrayList<String> orgDeviceEPCs = new ArrayList<>();

            @Override
            public NetworkResultSuccess parseResults(String resultString) {

                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONArray deviceRFIDTags = new JSONArray(resultString);
                    for (int i = 0; i < deviceRFIDTags.length(); i++) {
                        JSONObject deviceRFIDTag = deviceRFIDTags.getJSONObject(i);
                        String epc = Utils.formatEPC(deviceRFIDTag.getString("epc"));
                        String rfidTagDeviceID = getJsonSafe(deviceRFIDTag, "device_id");
                        //Sort the EPCs into the arraylists based on if the RFID tag is associated to this device
                        if (!TextUtils.isEmpty(rfidTagDeviceID) && rfidTagDeviceID.equals(deviceId)) {
                            thisDeviceEPCs.add(epc);
                        } else {
                            orgDeviceEPCs.add(epc);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                downloadListener.onDownloadFinish(thisDeviceEPCs, orgDeviceEPCs);
            }
        });

    }

    /**
     * Sends the stored GCM_TOKEN as device_id and leaves the response to the given AsyncInterface.
     * The listener overload above reads the same token again for its matching.
     */
    public static void downloadMyEPCs(Context c, AsyncInterface asyncInterface) {
        final String deviceId = c.getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE).getString(Utils.GCM_TOKEN, "");

        NetworkTask getDeviceRFIDTags = new NetworkTask(c, "/croptracker/croptracker/action/getDeviceRFIDTags", asyncInterface);
        getDeviceRFIDTags.addParam("device_id", deviceId);
        getDeviceRFIDTags.execute((Void)null);

    }

    /**
     * Finds every leaf view tagged "collapseButton" under view with findViewsWithTag, so view must
     * be a ViewGroup and each match an ImageButton. On tap, the first view tagged
     * "collapsableLayout" within the button's parent fades out over 500 ms and becomes GONE at the
     * end. When it is not visible, it is shown at alpha 0 and fades in. The button icon switches
     * between down and up arrows to match.
     */
    public static void registerCollapsableViewListenerOnImageButton(View view){

        for(final View v : Utils.findViewsWithTag((ViewGroup) view, "collapseButton")){
            if(v != null) {
                final ImageButton collapseButton = (ImageButton) v;
                collapseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //FYI will not work if button layout is not correct
                        final View collapsable = ((ViewGroup) collapseButton.getParent()).findViewWithTag("collapsableLayout");

                        if (collapsable != null) {
                            if (collapsable.getVisibility() == View.VISIBLE) {
                                collapsable.animate()
                                        .alpha(0.0f)
                                        .setDuration(500)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                collapsable.setVisibility(View.GONE);
                                            }
                                        });
                                collapseButton.setImageResource(R.drawable.arrow_down_drop_circle_outline);
                            } else {
                                collapsable.setVisibility(View.VISIBLE);
                                collapsable.setAlpha(0.0f);
                                // A ViewPropertyAnimator keeps its listener for later animations,
                                // so without clearing it the fade-out listener would set the view
                                // to GONE again when this fade-in ends.
                                collapsable.animate().setListener(null) // Remove any previous listener
                                        .setDuration(500)
                                        .alpha(1.0f);
                                collapseButton.setImageResource(R.drawable.arrow_up_drop_circle_outline);
                            }
                        }

                    }
                });
            }
        }

    }

    /**
     * Uses the same toggle as the ImageButton variant, driven by a single view tagged
     * "collapseTriggerView", with the arrow shown on the "collapseIndicator" ImageView inside it.
     * onViewCollapse fires when the fade-out ends and the view is GONE, while onViewExpand fires
     * as soon as the fade-in starts. The listener may be null, and without a trigger view nothing
     * is registered.
     */
    public static void registerCollapsableViewListener(View view, final CollapseListener collapseListener) {
        final View collapseTriggerView = view.findViewWithTag("collapseTriggerView");
        if(collapseTriggerView != null) {
            final ImageView collapseIndicator = (ImageView)collapseTriggerView.findViewWithTag("collapseIndicator");

            collapseTriggerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View viewToCollapse = ((ViewGroup) collapseTriggerView.getParent()).findViewWithTag("collapsableLayout");

                    if (viewToCollapse != null) {
                        if (viewToCollapse.getVisibility() == View.VISIBLE) {
                            viewToCollapse.animate()
                                    .alpha(0.0f)
                                    .setDuration(500)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            viewToCollapse.setVisibility(View.GONE);
                                            if(collapseListener!=null){
                                                collapseListener.onViewCollapse();
                                            }
                                        }
                                    });
                            collapseIndicator.setImageResource(R.drawable.arrow_down_drop_circle_outline);
                        } else {
                            viewToCollapse.setVisibility(View.VISIBLE);
                            viewToCollapse.setAlpha(0.0f);
                            // As in the ImageButton variant, clearing the listener keeps an
                            // earlier fade-out from hiding the view again when this fade-in ends.
                            viewToCollapse.animate().setListener(null) // Remove any previous listener
                                    .setDuration(500)
                                    .alpha(1.0f);
                            collapseIndicator.setImageResource(R.drawable.arrow_up_drop_circle_outline);
                            Log.d("Utils", "its visible, call onViewExpand");
                            if(collapseListener!=null){
                                collapseListener.onViewExpand();
                            }
                        }
                    }

                }
            });
        }

    }

    /**
     * Gives "Last, First" when both parts are non-empty. If either is empty no comma is added, so
     * last "B" with an empty first gives "B", and an empty last with first "A" gives "A".
     */
    public static String buildEmployeeName(String firstName, String lastName) {
        return lastName + ((!TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(firstName)) ? ", " : "") + firstName;
    }

    /**
     * Removes spaces, then keeps at most the last 24 characters, so a 30-character code keeps its
     * final 24 and a 20-character one is returned whole. Null or empty input is returned
     * unchanged. downloadMyEPCs applies this to every downloaded EPC, so both EPC lists hold this
     * form.
     */
    public static String formatEPC(String epc) {
        if (TextUtils.isEmpty(epc)) {
            return epc;
        }
        epc = epc.replace(" ", "");
        epc = epc.substring(Math.max(0, epc.length() - 24)); // Get last 24 characters of the string
        return epc;
    }

    /**
     * Returns true at the first object whose objectKey value, read as a string, equals
     * desiredValue. Elements that are not objects or lack the key are skipped, and the array must
     * be non-null.
     */
    public static boolean arrayContainsValueAtKey(JSONArray jsonArray, String objectKey, String desiredValue) {
        for (int i = 0; i < jsonArray.length(); i++) {
           try{
               JSONObject object = jsonArray.getJSONObject(i);
               if (object.getString(objectKey).equals(desiredValue)) {
                   return true;
               }
           }catch(Exception e){}
        }
        return false;
    }

    /**
     * Drops null and empty strings before joining, so joinNonEmpty(", ", "A", "", null, "B") gives
     * "A, B", and input that is all empty gives "".
     */
    public static String joinNonEmpty(String delimiter, String... strings) {
        ArrayList<String> emptiesRemoved = new ArrayList<String>();
        for(String str : strings){
            if(!TextUtils.isEmpty(str))
                emptiesRemoved.add(str);
        }
        return TextUtils.join(delimiter, emptiesRemoved);
    }
}
