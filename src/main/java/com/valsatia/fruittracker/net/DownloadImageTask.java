/*
 * Fetches an image off the main thread with one request on the shared OkHttp client, then hands
 * the decoded Bitmap to a HandleImageInterface on the UI thread. Before sending, doInBackground
 * adds the org id and app version to the parameters, so the request always carries a form body and
 * goes out as a POST. If the device is offline or any step fails, the result is null and the
 * handler still receives it. Parameters and the URL must be set before execute.
 */
package com.valsatia.fruittracker.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
    private static final String TAG = "DownloadImageTask";

    Context c;
    HandleImageInterface handleImageInterface;
    /**
     * Created by the first addParam call. setNameValuePairs keeps the caller's map itself, so
     * parameters added during execution go into that map.
     */
    HashMap<String, String> nameValuePairs;
    private String strUrl;
    private FruitTrackerApp app;
    private final OkHttpClient client;

    public DownloadImageTask(Context c, String strUrl, HandleImageInterface handleImageInterface) {
        this.strUrl = strUrl;
        this.c = c;
        this.handleImageInterface = handleImageInterface;
        this.app = ((FruitTrackerApp) c.getApplicationContext());
        this.client = app.getClient(); // reuse the shared client
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap mIcon = null;

        // With no network, publishProgress with no values makes onProgressUpdate show the error on
        // the UI thread, and null is returned.
        if (!Utils.isNetworkOnline(c)) {
            publishProgress();
        } else {
            try {
                URL url = new URL(Utils.CURRENT_URL + strUrl);

                // These calls add four entries through addParam, which replaces any value already
                // stored under the same name, so a caller-set orgId or org_id is overwritten.
                // After this the map is never null, so requestBody is always built.
                insertOrgId();
                insertAppVersion();
                RequestBody requestBody = null;

                // Add name value pairs to form body if they exist
                if (nameValuePairs != null) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (String paramName : nameValuePairs.keySet()) {
                        // String.valueOf turns a null value into the text "null", and that text is
                        // what gets sent.
                        formBuilder.add(paramName, String.valueOf(nameValuePairs.get(paramName)));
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
                // The response is closed when the block ends. The HTTP status is not checked, and
                // decodeStream returns null if the body is not a decodable image.
                try (Response response = client.newCall(request).execute()) {
                    InputStream in = response.body().byteStream();
                    mIcon = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mIcon;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        Utils.showErrorMessage(c, "Error", "No network connection.", true);
    }

    /**
     * onPostExecute Bitmap result
     */
    protected void onPostExecute(Bitmap result) {
        // result is null when offline, on failure, or for undecodable data, so the handler must
        // accept null.
        handleImageInterface.handleImage(result);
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

    public HashMap<String, String> getNameValuePairs() {
        return nameValuePairs;
    }

    public void setNameValuePairs(HashMap<String, String> nameValuePairs) {
        this.nameValuePairs = nameValuePairs;
    }

    public void setUrl(String strUrl) {
        this.strUrl = strUrl;
    }
}
