/*
 * Runs the sign-in screen: it fills the email field, and the password field only when the remember
 * box was ticked, from shared preferences, and sends submits to attemptLogin. attemptLogin either
 * shows an unsupported-app dialog leading to the store, or validates both fields, asks the server
 * whether the installed version is current, and then posts the credentials through
 * executeLoginRequest. A successful login copies the account details into the application object,
 * starts its sync thread and swaps this screen for the dashboard. onCreate starts push
 * registration, and a local broadcast receiver shows its error text in a dialog. A hidden five-tap
 * gesture picks the server base URL, kept in Utils.CURRENT_URL and in preferences.
 */
package com.valsatia.fruittracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatia.fruittracker.gcm.RegistrationIntentService;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.registration.RegistrationActivity;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.OnVersionCheckComplete;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.utils.VersionChecker;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";
    public final static String EXTRA_HTTPCLIENT = "com.valsatia.fruittracker.HTTPCLIENT";
    /**
     * Preference keys for the saved email, saved password and remember flag, all in the
     * "com.valsatia.fruittracker" preferences file opened in onCreate.
     */
    public final static String PREFS_EMAIL = "com.valsatia.fruittracker.email";
    public final static String PREFS_PASSWORD = "com.valsatia.fruittracker.password";
    public final static String PREFS_REMEMBER = "com.valsatia.fruittracker.remember";
    /**
     * Assigned in onCreate after the tap listener is installed; the listener reads it only once
     * the dialog is tapped, by which time it is set.
     */
    public SharedPreferences prefs;

    /**
     * Copied from the text fields in attemptLogin and read back by executeLoginRequest for both
     * the request body and the saved preferences.
     */
    private String mEmail;
    /**
     * Left null when the remember box is unticked at startup, so the password field is set from
     * null in that case.
     */
    private String mPassword;
    private EditText mEmailView;
    private EditText mPasswordView;
    private TextView mErrorMsg;
    /**
     * Error text passed in by the launching intent and shown in red on startup; a login parse
     * failure also overwrites it.
     */
    private String errorMsg;
    public Context context = this;
    private ProgressDialog progressDialog;
    private Button registerButton;
    private Button easterEggButton;
    private ImageView logoImage;
    /**
     * Tap counter and start time of the current tap run for the URL gesture; startMillis is zero
     * until the first release.
     */
    private int count = 0;
    private long startMillis = 0;
    private FruitTrackerApp app;
    private BroadcastReceiver pushMsgBroadcastReceiver;
    /**
     * Written by the login parseResults from the response and read by its loadIntoUI when filling
     * the application object.
     */
    public int masterOrgId;
    public int userId;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // GCMRegistration start
        Intent i = new Intent(context, RegistrationIntentService.class);
        // Starts push registration; its outcome comes back as a local "REGISTRATION_COMPLETE"
        // broadcast to the receiver registered at the end of this method.
        startService(i);
        // GCMRegistration ends

        errorMsg = getIntent().getStringExtra("com.valsatia.fruittracker.EXTRA_ERROR_MSG");
        app = (FruitTrackerApp) getApplicationContext();
        easterEggButton = (Button) findViewById(R.id.easterEggButton);
        registerButton = (Button) findViewById(R.id.registerButton);
        logoImage = (ImageView) findViewById(R.id.logoImage);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(context, RegistrationActivity.class), Utils.LOGIN_REQUEST_REGISTER);
            }
        });

        /**
         * The Easter egg for this activity is tapping the easter egg button 5 times
         * within 3 seconds in order to set which URL to hit
         */
        easterEggButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only finger releases count as taps; the listener returns true for them and false
                // for every other action.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    long now = System.currentTimeMillis();
                    // startMillis marks the first tap of a run and is not moved by later taps, so
                    // all five taps must land within 3000 ms of that first one. Example: releases
                    // at 0, 800, 1500, 2300 and 2900 ms give count 5; a release at 3100 ms
                    // restarts the run with count 1.
                    if (startMillis == 0 || now - startMillis > 3000) {
                        startMillis = now;
                        count = 1;
                    } else {
                        count++;
                    }
                    // Exact match, so a sixth tap inside the same window raises count to 6 and
                    // opens nothing.
                    if (count == 5) {
                        final CharSequence[] items = {
                                "http://dev1.tracker.example",
                                "http://dev1.tracker7.example",
                                "http://dev2.tracker7.example",
                                "https://stage.tracker.example",
                                "https://app.tracker.example",
                                "http://dev3.tracker7.example",
                                "http://dev4.tracker.example"
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Select a URL");
                        // Preselects the entry equal to Utils.CURRENT_URL; with no match the first
                        // entry stays checked.
                        int selectedURL = 0;

                        for (int i = 0; i < items.length; i++) {
                            if (items[i].equals(Utils.CURRENT_URL)){
                                selectedURL = i;
                            }
                        }

                        builder.setSingleChoiceItems(items, selectedURL, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                Utils.CURRENT_URL = items[item].toString();
                                // The choice takes effect and is saved as soon as an item is
                                // tapped; OK only closes the dialog.
                                prefs.edit().putString("PREFS_CURRENT_URL", Utils.CURRENT_URL).apply();
                            }
                        })
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog dialog = builder.create();
                        // Touches outside do not close the dialog, leaving OK or back as the ways
                        // out.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                    return true;
                }
                return false;
            }
        });

        prefs = getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE);

        rememberPassword = (CheckBox) findViewById(R.id.rememberMe);
        // Restores the last saved remember choice, defaulting to unticked on first run.
        rememberPassword.setChecked(prefs.getBoolean(PREFS_REMEMBER, false));
        mErrorMsg = (TextView) findViewById(R.id.errorMsg);
        if (errorMsg != null) {
            mErrorMsg.setVisibility(View.VISIBLE);
            mErrorMsg.setTextColor(Color.RED);
            mErrorMsg.setText(errorMsg);
        }
        // The email is always restored; the password only when the remember box came back ticked.
        mEmail = prefs.getString(PREFS_EMAIL, "");
        if (rememberPassword.isChecked()) {
            mPassword = prefs.getString(PREFS_PASSWORD, "");
        }

        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);

        mEmailView.setText(mEmail);
        mPasswordView.setText(mPassword);

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the IME action id from the layout or a hardware enter key submits the
                // form.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        pushMsgBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action check only guards against empty actions; the dialog appears only when
                // the REGISTRATION_STATUS extra carries text.
                if (intent.getAction() != null && !TextUtils.isEmpty(intent.getAction())) {
                    String errorMsg = intent.getStringExtra("REGISTRATION_STATUS");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Utils.showErrorMessage(LoginActivity.this, "Error registering device for push notifications", "Error message: " + errorMsg, true);
                    }
                }
            }
        };
        // Local registration, so only broadcasts sent in this process through
        // LocalBroadcastManager reach the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(pushMsgBroadcastReceiver, new IntentFilter("REGISTRATION_COMPLETE"));
    }

    public CheckBox rememberPassword;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // finish() runs before the dashboard opens and before the store link opens, so the
        // receiver is released on those paths too.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pushMsgBroadcastReceiver);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pushMsgBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    /**
     * Entry point for the sign-in button, the keyboard action and a successful registration
     * result.
     */
    public void attemptLogin() {

        // This branch shows a dialog for the store listing; its button finishes this activity and
        // then opens the market link.
        if (!"appletracker".equals("croptracker")) {
            Utils.showSimpleDialog(context, "Unsupported App", "The 'appletracker' app version is no longer supported. Please install the Croptracker app from the Play Store.", "Go to Play Store",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            finish();
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.valsatia.croptracker")));
                        }
                    });
        } else {
            // Clears errors left from a previous attempt before checking again.
            mEmailView.setError(null);
            mPasswordView.setError(null);

            mEmail = mEmailView.getText().toString();
            mPassword = mPasswordView.getText().toString();

            boolean cancel = false;
            View focusView = null;

            // Password is checked before email, so when both are empty the email field receives
            // focus.
            if (TextUtils.isEmpty(mPassword)) {
                mPasswordView.setError(getString(R.string.error_field_required));
                focusView = mPasswordView;
                cancel = true;
            }

            if (TextUtils.isEmpty(mEmail)) {
                mEmailView.setError(getString(R.string.error_field_required));
                focusView = mEmailView;
                cancel = true;
            }

            if (cancel) {
                focusView.requestFocus();
            } else {
                // The dialog stays up until loadIntoUI dismisses it on one of its branches.
                progressDialog = ProgressDialog.show(context, "Checking app version...", "Please wait...");
                // Reports the installed version in the query string; the reply is expected to hold
                // an "isUpToDate" boolean and an "allowedVersions" array, or an "error" string.
                NetworkTask isAppUpToDate = new NetworkTask(context, "/croptracker/public/action/isAppUpToDate?appType=Android&versionInstalled=1.191", new AsyncInterface() {

                    // Filled by parseResults and read afterwards by loadIntoUI and the version
                    // checker callback; both default to the outdated, empty case.
                    boolean isUpToDate = false;
                    JSONArray allowedVersions = new JSONArray();

                    @Override
                    public NetworkResultSuccess parseResults(String resultString) {
                        NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                        try {
                            JSONObject jsonObject = new JSONObject(resultString);
                            // A reply with "error" fails the check and carries the server text;
                            // otherwise success is left at the NetworkResultSuccess default.
                            if (jsonObject.has("error")) {
                                resultSuccess.setSuccess(false);
                                resultSuccess.setErrorMsg(jsonObject.getString("error"));
                            } else {
                                isUpToDate = jsonObject.getBoolean("isUpToDate");
                                allowedVersions = jsonObject.getJSONArray("allowedVersions");
                            }

                        } catch (Exception e) {
                            // A malformed reply or a missing key is reported through the app, and
                            // its exception message becomes the error shown to the user.
                            app.sendErrorMessage(context, e);
                            e.printStackTrace();
                            resultSuccess.setErrorMsg(e.getMessage());
                            resultSuccess.setSuccess(false);
                        }

                        return resultSuccess;
                    }

                    @Override
                    public void loadIntoUI(final NetworkResultSuccess resultSuccess) {
                        if (resultSuccess.isSuccess()) {
                            // An up-to-date app goes straight to login; otherwise the current
                            // store version is fetched before any message is shown.
                            if (isUpToDate) {
                                progressDialog.dismiss();
                                executeLoginRequest();
                            } else {

                                new VersionChecker(new OnVersionCheckComplete() {
                                    @Override
                                    public void onVersionCheckComplete(String currentStoreVersion) {
                                        progressDialog.dismiss();
                                        boolean isCurrentStoreVersionAllowed = false;
                                        try {
                                            // Marks the store version allowed when any entry's
                                            // non-empty version_code equals it. Example:
                                            // allowedVersions [{"version_code":"1.190"}] with
                                            // store version "1.190" gives true and the plain
                                            // update message.
                                            for (int i = 0; i < allowedVersions.length(); i++) {
                                                JSONObject version = allowedVersions.getJSONObject(i);
                                                if (!TextUtils.isEmpty(version.getString("version_code")) && version.getString("version_code").equals(currentStoreVersion)) {
                                                    isCurrentStoreVersionAllowed = true;
                                                }
                                            }
                                            // A non-allowed store version means the update has not
                                            // yet reached the user, so a regional rollout message
                                            // replaces the plain update prompt.
                                            String msg = isCurrentStoreVersionAllowed ?
                                                    "Please download the newest update from the Play Store."
                                                    : "The newest update is currently being deployed to your region. Please visit the Play Store to download the update when it becomes available.";
                                            new AlertDialog.Builder(context)
                                                    .setTitle("Outdated app")
                                                    .setMessage(msg)
                                                    .setPositiveButton("Go to Play Store", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                                                    Uri.parse("market://details?id=" + getPackageName())));
                                                        }
                                                    })
                                                    .setIcon(R.drawable.ic_info_black_48dp)
                                                    .show();
                                        } catch (Exception e) {
                                            // An entry without version_code or a non-object entry
                                            // lands here, and the plain update prompt is shown
                                            // instead.
                                            e.printStackTrace();

                                            new AlertDialog.Builder(context)
                                                    .setTitle("Outdated app")
                                                    .setMessage("Please download the newest update from the Play Store.")
                                                    .setPositiveButton("Go to Play Store", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                                                    Uri.parse("market://details?id=" + getPackageName())));
                                                        }
                                                    })
                                                    .setIcon(R.drawable.ic_info_black_48dp)
                                                    .show();
                                        }
                                    }
                                }).execute((String) null);
                            }
                        } else {
                            // A failed version check does not block login: the dialog cannot be
                            // cancelled, and its only button proceeds to executeLoginRequest.
                            progressDialog.dismiss();
                            new AlertDialog.Builder(context)
                                    .setTitle("Error checking app version")
                                    .setMessage("Unable to check if your app is up to date." +
                                            " Error message: " + resultSuccess.getErrorMsg() +
                                            "\r\n\r\nYou may continue to log in.")
                                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            executeLoginRequest();
                                        }
                                    })
                                    .setCancelable(false)
                                    .setIcon(R.drawable.ic_info_black_48dp)
                                    .show();
                        }
                    }
                });
                isAppUpToDate.setRequiresAuth(false);
                isAppUpToDate.execute((Void) null);
            }
        }
    }

    /**
     * Second step of sign-in, reached only through the version check in attemptLogin; it posts the
     * username and password from mEmail and mPassword.
     */
    private void executeLoginRequest() {
        progressDialog = ProgressDialog.show(context, "Logging in...", "Please wait...");
        NetworkTask login = new NetworkTask(context, "/croptracker/action/login", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    // getString throws when "isLoggedIn" is missing, so that case ends in the
                    // catch block as a failure.
                    String isLoggedIn = jsonObject.getString("isLoggedIn");
                    // Any non-empty value other than "false" counts as logged in. Example: "true"
                    // succeeds; "false" fails and reads "message".
                    resultSuccess.setSuccess(!TextUtils.isEmpty(isLoggedIn) && !isLoggedIn.equals("false"));

                    if (!resultSuccess.isSuccess()) {
                        String loginMessage = jsonObject.getString("message");
                        resultSuccess.setErrorMsg(loginMessage);
                    } else {
                        // Both ids arrive as strings; a non-numeric value throws
                        // NumberFormatException and turns the login into a failure.
                        masterOrgId = Integer.parseInt(jsonObject.getString("defaultOrgId"));
                        userId = Integer.parseInt(jsonObject.getString("userId"));
                    }
                } catch (Exception e) {
                    app.sendErrorMessage(context, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                    // Keeps the exception text in the field as well as in the result.
                    errorMsg = e.getMessage();
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess success) {
                if (success.isSuccess()) {
                    progressDialog.dismiss();
                    // Email and the remember flag are always saved; the password is written only
                    // while the box is ticked.
                    prefs.edit().putString(PREFS_EMAIL, mEmail).apply();
                    prefs.edit().putBoolean(PREFS_REMEMBER, rememberPassword.isChecked()).apply();
                    if (rememberPassword.isChecked()) {
                        prefs.edit().putString(PREFS_PASSWORD, mPassword).apply();
                    }

                    // Closing this screen first means back from the dashboard does not return to
                    // sign-in.
                    finish();
                    Intent intent = new Intent(context, Dashboard.class);

                    // The application object receives the credentials and ids before the sync
                    // thread starts, and the dashboard opens after both.
                    app.setEmail(mEmail);
                    app.setPassword(mPassword);
                    app.setMasterOrgId(masterOrgId);
                    app.setCurrentOrgId(masterOrgId);
                    app.setUserId(userId);
                    app.setTrackerUserId(String.valueOf(userId));

                    app.getMasterSyncHandler().startSyncThread();

                    context.startActivity(intent);
                } else {
                    progressDialog.dismiss();
                    String loginMessage = success.getErrorMsg();
                    // Only a message containing that exact server phrase is shown as a
                    // bad-credentials error; every other failure, including a null message, is
                    // reported as a communication problem with the text appended when present.
                    if (!TextUtils.isEmpty(loginMessage) && loginMessage.contains("invalid username password supplied")) {
                        LoginActivity.showErrorMessage(context, "Error logging in", "Invalid username or password");
                    } else {
                        LoginActivity.showErrorMessage(context, "Error logging in", "Unable to communicate with server." + (loginMessage != null ? (" Error message: " + loginMessage) : ""));
                    }
                }
            }
        });

        // Credentials go as named pairs under "username" and "password".
        HashMap<String, String> loginInfo = new HashMap<>();
        loginInfo.put("username", mEmail);
        loginInfo.put("password", mPassword);
        login.setNameValuePairs(loginInfo);
        login.setProcessInBackground(Utils.saveFarmNodeProcessor());
        login.setRequiresAuth(false);
        login.execute((Void) null);
    }

    /**
     * Shared alert with a single OK button that only dismisses it.
     */
    public static void showErrorMessage(Context c, String title, String message) {

        new AlertDialog.Builder(c)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration returns the new email and password; both must be non-empty before the form
        // is filled and submitted automatically.
        if (requestCode == Utils.LOGIN_REQUEST_REGISTER) {
            if (resultCode == RESULT_OK) {
                String email = data.getStringExtra("EXTRA_EMAIL");
                String password = data.getStringExtra("EXTRA_PASSWORD");
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                    mEmailView.setText(email);
                    mPasswordView.setText(password);
                    attemptLogin();
                }
            }
        }
    }
}
