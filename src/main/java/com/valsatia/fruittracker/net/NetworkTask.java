package com.valsatia.fruittracker.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.valsatia.fruittracker.LoginActivity;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.OnHeadlessAuthenticate;
import com.valsatia.fruittracker.utils.ProcessInBackground;
import com.valsatia.fruittracker.utils.Utils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Runs one POST to Utils.CURRENT_URL + strUrl off the main thread: multipart when image data is
 * set, otherwise form-encoded. onPostExecute then shows the offline error, re-authenticates and
 * replays, or passes the outcome to callback.
 */
public class NetworkTask extends AsyncTask<Void, Integer, String> {
    private static final String TAG = "NetworkTask";
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private static String AUTH_REQUIRED = "AUTH_REQUIRED"; // result when a (re)login is needed
    String result = "";
    Context c;
    AsyncInterface callback;
    HashMap<String, String> nameValuePairs;
    HashMap<String, ArrayList<String>> arrayParams; // array params, sent as repeated "key[]" fields
    private FruitTrackerApp app;
    private String strUrl;
    private String bmpPath;
    private String imageFileName;
    private String imageKey;
    private boolean requiresAuth = true;
    private boolean showErrors = true;
    /**
     * Set when the server JSON carries a non-empty "exception" or the call throws. onPostExecute
     * then skips parseResults and reports a failed result holding the message.
     */
    private boolean exception = false;
    private ProcessInBackground processInBackground;
    private boolean shouldAutoRelog = true;
    private OkHttpClient client;

    public NetworkTask(Context c, String strUrl, AsyncInterface callback) {
        this.strUrl = strUrl;
        this.c = c;
        this.callback = callback;
        app = ((FruitTrackerApp) c.getApplicationContext());
        this.client = app.getClient(); // reuse the shared client
    }

    /**
     * Returns the response body or one of two sentinel strings, "No network connection." and
     * AUTH_REQUIRED, which onPostExecute matches by value. A body equal to either is handled the
     * same way.
     */
    protected String doInBackground(Void... params) {

        if (!Utils.isNetworkOnline(c)) {
            return "No network connection.";
        }

        // Checked before any params are built, so an authenticated request is never sent with
        // orgId 0.
        if (app.getCurrentOrgId() == 0 && requestRequiresAuth()) {
            // org id doesnt exist yet, just return auth required, it will try again and grab orgId for next request
            Log.d(TAG, "app.getCurrentOrgId() is 0");
            return AUTH_REQUIRED;
        }

        try {
            URL url = new URL(Utils.CURRENT_URL + strUrl);
            Log.d(TAG, "Connecting to: " + url);

            // appType, versionInstalled and deviceId are added to every request, so nameValuePairs
            // is non-null from here on and the request is always a POST. A caller's values under
            // these names are replaced.
            if (requestRequiresAuth()) {
                insertOrgId();
            }
            insertAppVersion();
            insertDeviceId();

            RequestBody requestBody = null;

            // If we have image data set up multipart upload and add the other params to the multipart object.
            if (bmpPath != null) {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                // setImageData must supply imageKey and imageFileName along with the path. OkHttp
                // reads the file when the body is written, so it must still exist during
                // execute().
                multipartBuilder.addFormDataPart(imageKey, imageFileName,
                        RequestBody.create(MEDIA_TYPE_PNG, new File(bmpPath)));

                // add other form fields
                for (String paramName : nameValuePairs.keySet()){
                    multipartBuilder.addFormDataPart(paramName, String.valueOf(nameValuePairs.get(paramName)));
                }

                // Add array params if they exist
                if (arrayParams != null) {
                    for (String paramName : arrayParams.keySet()) {
                        for (String item : arrayParams.get(paramName)) {
                            // All items in same array have same param name with [] appended to denote array
                            multipartBuilder.addFormDataPart(paramName + "[]", item);
                        }
                    }
                }

                requestBody = multipartBuilder.build();
            } else if (nameValuePairs != null) {
                // Normal request with no file to upload, no multipart needed
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (String paramName : nameValuePairs.keySet()) {
                    formBuilder.add(paramName, String.valueOf(nameValuePairs.get(paramName)));
                }

                // Add array params if they exist
                if (arrayParams != null) {
                    // Each list item becomes its own field: ids = ["4", "7"] is sent as
                    // ids[]=4&ids[]=7.
                    for (String paramName : arrayParams.keySet()) {
                        for (String item : arrayParams.get(paramName)) {
                            // All items in same array have same param name with [] appended to denote array
                            formBuilder.add(paramName + "[]", item);
                        }
                    }
                }

                requestBody = formBuilder.build();
            }

            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .addHeader("X_APP_API", "1.2")
                    .addHeader("X_APP_API_VERSION", "1.2")
                    .addHeader("X_APP_API_APPLICATION_ID", "FruitTracker");

            // If we have request body, this is a POST. Otherwise, it is a GET request.
            if (requestBody != null) {
                builder.post(requestBody);
            }

            Request request = builder.build();
            // execute() blocks and does not throw for HTTP error statuses. The body is read either
            // way and classified by its content.
            Response response = client.newCall(request).execute();
            result = response.body().string();
            Log.d(TAG, "Result string from " + url + " : " + result);

            if (Utils.isDBError(result)) {
                app.sendErrorMessage(c, result);
            }

            // A body that is not a JSON object throws here and is ignored. A non-empty "exception"
            // returns early, skipping the auth check and processInBackground.
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("exception") && !jsonObject.getString("exception").isEmpty()) {
                    result = jsonObject.getString("exception");
                    exception = true;
                    app.sendErrorMessage(c, jsonObject.getString("exception"));
                    return result;
                }
            } catch (Exception ignored) {
            }

            // If auth is required: re-attempt login for authenticated requests,
            // otherwise show the timeout message
            if (Utils.isAuthRequired(result)) {
                // Returning AUTH_REQUIRED makes onPostExecute log in again and replay. Requests
                // without auth fall through and still reach callback.
                if (shouldAutoRelog && requestRequiresAuth()) {
                    return AUTH_REQUIRED;
                }
                if (showErrors && !(c instanceof LoginActivity))
                    Utils.showappTimeoutMessage(c);
            }

            // Runs on the worker thread before onPostExecute. Its failure is logged and does not
            // change result.
            if (processInBackground != null) { // Need to run process on background thread
                if (!TextUtils.isEmpty(result)) {
                    try {
                        processInBackground.processResultString(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // getMessage() can be null; the flag still sends a failed result to callback.
            result = e.getMessage();
            exception = true;
            e.printStackTrace();
            app.sendErrorMessage(c, e);
        }
        return result;
    }

    /**
     * onPostExecute string result
     */
    protected void onPostExecute(String result) {

        if (!TextUtils.isEmpty(result) && result.equals("No network connection.")) {
            if (showErrors)
                Utils.showErrorMessage(c, "Error", "No network connection.", true);
        } else if (!TextUtils.isEmpty(result) && result.equals(AUTH_REQUIRED)) {
            Utils.headlessAuthenticate(c, new OnHeadlessAuthenticate() {
                @Override
                public void onAuthenticateSuccess() {
                    // reattempt this same process again and attach to parent now
                    NetworkTask reAttempt = new NetworkTask(c, strUrl, callback);
                    // The replay shares both param maps, so params added by this run are sent
                    // again; addParam replaces by name, so orgId is refreshed. requiresAuth and
                    // shouldAutoRelog return to their defaults.
                    reAttempt.setShowErrors(isShowErrors());
                    reAttempt.setProcessInBackground(getProcessInBackground());
                    reAttempt.setImageData(bmpPath, imageFileName, imageKey);
                    reAttempt.setNameValuePairs(getNameValuePairs());
                    reAttempt.arrayParams = arrayParams;
                    reAttempt.execute();
                }

                @Override
                public void onAuthenticateFail(String errmsg) {
                    if (showErrors) // If errors are disabled, then fail quietly
                        Utils.showappTimeoutMessage(c);
                    // otherwise we continue on as though nothing happened (UI, etc)
                }
            });
        } else if (exception) {
            callback.loadIntoUI(new NetworkResultSuccess(false, result));
        } else {
            callback.loadIntoUI(callback.parseResults(result));
        }
    }

    /**
     * onProgressUpdate to processInBackground progress listener
     */
    protected void onProgressUpdate(Integer... values) {
        if (processInBackground != null) {
            processInBackground.progressListener(values);
        }
    }

    public HashMap<String, String> getNameValuePairs() {
        return nameValuePairs;
    }

    public void setNameValuePairs(HashMap<String, String> nameValuePairs) {
        this.nameValuePairs = nameValuePairs;
    }

    public void setUrl(String strUrl) {
        this.strUrl = strUrl;
    }

    public String getBmp() {
        return bmpPath;
    }

    /**
     * A non-null path switches the request to multipart. imageKey names the file field and
     * imageFileName is the file name sent.
     */
    public void setImageData(String path, String imageFileName, String imageKey) {
        this.bmpPath = path;
        this.imageFileName = imageFileName;
        this.imageKey = imageKey;
    }

    public boolean isShowErrors() {
        return showErrors;
    }

    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }

    public ProcessInBackground getProcessInBackground() {
        return processInBackground;
    }

    public void setProcessInBackground(ProcessInBackground processInBackground) {
        this.processInBackground = processInBackground;
    }

    /**
     * Add param to name value pairs
     */
    public void addParam(String paramName, String paramVal) {
        if (this.nameValuePairs == null) {
            HashMap<String, String> m = new HashMap<>();
            m.put(paramName, paramVal);
            setNameValuePairs(m);
        } else {
            nameValuePairs.put(paramName, paramVal);
        }
    }

    /**
     * Add array param
     */
    public void addParam(String paramName, ArrayList<String> values) {
        // Replaces any earlier list under the same name. The list is kept by reference.
        if (arrayParams == null) {
            arrayParams = new HashMap<>();
        }
        arrayParams.put(paramName, values);
    }

    /**
     * insert orgId into params list
     */
    private void insertOrgId() {
        Log.d(TAG, "insertOrgId: " + app.getCurrentOrgId());
        addParam("orgId", String.valueOf(app.getCurrentOrgId()));
        addParam("org_id", String.valueOf(app.getCurrentOrgId()));
    }

    /**
     * Add app version info to params
     */
    private void insertAppVersion() {
        addParam("appType", "Android");
        addParam("versionInstalled", "1.191");
    }

    /**
     * Insert Device ID into params
     */
    private void insertDeviceId() {
        SharedPreferences sp = c.getSharedPreferences("com.valsatia.fruittracker",
                Context.MODE_PRIVATE);
        String GCMToken = sp.getString("GCM_TOKEN", "");

        addParam("deviceId", GCMToken);
    }

    /**
     * When false, the orgId check, the orgId params and the automatic re-login are all skipped.
     */
    public boolean requestRequiresAuth() {
        return requiresAuth;
    }

    public void setRequiresAuth(boolean requiresAuth) {
        this.requiresAuth = requiresAuth;
    }

    /**
     * Exposes the protected publishProgress so code outside the task, such as processInBackground,
     * can report progress. The values reach onProgressUpdate on the main thread.
     */
    public void publish(Integer... values) {
        publishProgress(values);
    }
}
