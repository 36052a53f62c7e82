/*
 * Hosts the two-page registration wizard and handles its server calls. onCreate adds the info and
 * package pages and starts downloading the form data. parseResults stores countries, per-country
 * regions, a merged region list and the packages in this activity's fields. loadIntoUI then pushes
 * them into the pages, which also read the lists back through getCountries and
 * getRegionsByCountryId. save posts the combined page data and, on success, hands the entered
 * email and password back in the result intent before finishing.
 */
package com.valsatia.fruittracker.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.AlphanumComparator;
import com.valsatia.fruittracker.utils.FTWizard;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationActivity extends FTWizard {

    private static final String TAG = "RegistrationActivity";
    /**
     * Empty until the download replaces it with the parsed list.
     */
    private ArrayList<SpinnerListItem> countries;
    /**
     * Regions of every country in one sorted list, with a placeholder at index 0; offered when no
     * country is chosen.
     */
    private ArrayList<SpinnerListItem> regions;
    /**
     * Maps each country id to that country's region list, as parsed from the regions object.
     */
    private HashMap<String, ArrayList<SpinnerListItem>> regionsByCountryId;
    /**
     * Filled in response order by parseResults and handed to the package page in loadIntoUI.
     */
    private ArrayList<RegistrationPackage> registrationPackages;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        countries = new ArrayList<>();
        regions = new ArrayList<>();
        regionsByCountryId = new HashMap<>();
        registrationPackages = new ArrayList<>();

        // The download starts before the pages are added, and its results reach the pages only in
        // loadIntoUI, through getPage.
        downloadFormData();

        addPage(InfoForm.class, "1. Info");
        addPage(PackageSelection.class, "2. Package");
    }

    private void downloadFormData() {
        showProgressDialog("Loading", "Please wait...");
        NetworkTask getRegistrationForm = new NetworkTask(c, "/user/register/action/getRegistrationForm", new AsyncInterface() {

            // Kept in the callback so loadIntoUI can preselect the package named by the response's
            // selectedPackage.
            String selectedPackage = "FIELDPACK";

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // All four keys must be present; if any is missing, the load fails with the
                    // generic registration error.
                    if (resultObj.has("countries") && resultObj.has("regions") && resultObj.has("packages") && resultObj.has("selectedPackage")) {
                        countries = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("countries"), true);
                        JSONObject regionsJSON = resultObj.getJSONObject("regions");
                        Iterator<String>  countryIds = regionsJSON.keys();
                        while (countryIds.hasNext()) {
                            String countryId = countryIds.next();
                            // Each country's region object is parsed twice with different flags:
                            // one result is stored for that country, and the other is merged into
                            // the all-regions list.
                            ArrayList<SpinnerListItem> countryRegionsWithPlaceholder = Utils.jsonToSpinnerListItemArray(regionsJSON.getJSONObject(countryId), true);
                            regionsByCountryId.put(countryId, countryRegionsWithPlaceholder);
                            ArrayList<SpinnerListItem> countryRegions = Utils.jsonToSpinnerListItemArray(regionsJSON.getJSONObject(countryId), false, false);
                            regions.addAll(countryRegions);
                        }
                        // Sorting happens once, after every country's regions have been merged.
                        Collections.sort(regions, new AlphanumComparator());
                        // add the placeholder after sorting so that it stays at the start
                        regions.add(0, new SpinnerListItem("-1", getString(R.string.please_choose)));

                        JSONArray packages = resultObj.getJSONArray("packages");
                        for (int i=0; i< packages.length(); i++){
                            // Gson maps each array element onto the @SerializedName fields of
                            // RegistrationPackage.
                            registrationPackages.add(new Gson().fromJson(packages.getJSONObject(i).toString(), RegistrationPackage.class));
                        }

                        selectedPackage = resultObj.getString("selectedPackage");

                    } else {
                        resultSuccess.setSuccess(false);
                        resultSuccess.setErrorMsg(getString(R.string.unknown_registration_error));
                    }

                } catch (Exception e){
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(getString(R.string.unknown_registration_error) + "\n\nError message: " +  e.getMessage());
                    resultSuccess.setSuccess(false);
                }

                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                // Order matters here: the package cards must be added before setSelectedPackage
                // can find one by key.
                if (resultSuccess.isSuccess()) {
                    ((InfoForm)getPage(0)).setSpinnerData();
                    ((PackageSelection)getPage(1)).setPackagesInLayout(registrationPackages);
                    ((PackageSelection)getPage(1)).setSelectedPackage(selectedPackage);
                    dismissProgressDialog();
                } else {
                    // On failure, the progress dialog is closed before the error dialog is shown.
                    dismissProgressDialog();
                    Utils.showErrorMessage(c, "Error downloading registration form", resultSuccess.getErrorMsg(), true);
                }
            }
        });

        getRegistrationForm.setRequiresAuth(false);
        getRegistrationForm.execute((Void) null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.registration;
    }

    @Override
    public String getSaveString() {
        return "Register";
    }

    @Override
    public boolean wrapPagerHeight() {
        return true;
    }

    @Override
    public void save() {
        // Declared final so the completion callback can read the email and password that were
        // sent.
        final JSONObject wizardData = getWizardData(false, false, false);
        showProgressDialog("Creating your account", "This may take several seconds. You will be automatically logged in upon completion, please wait...");

        NetworkTask registerUser = new NetworkTask(c, "/user/register/action/insertRegistration", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // Server-side validation errors arrive as an object, and its messages are
                    // joined one per line, so two errors show as two lines in the dialog.
                    if (resultObj.has("errors")){
                        ArrayList<String> aErrorMessages = Utils.jsonToArrayList(resultObj.getJSONObject("errors"));
                        resultSuccess.setSuccess(false);
                        resultSuccess.setErrorMsg(TextUtils.join("\n", aErrorMessages));
                    } else if (!resultObj.has("org_id") || !resultObj.has("usr_id")){
                        resultSuccess.setSuccess(false);
                        resultSuccess.setErrorMsg(getString(R.string.unknown_registration_error));
                    }
                } catch (Exception e){
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(getString(R.string.unknown_registration_error) + "\n\nError message: " +  e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                dismissProgressDialog();
                if (resultSuccess.isSuccess()){
                    Toast.makeText(c, "Registration successful, logging in...", Toast.LENGTH_LONG).show();
                    // The submitted email and password go back to the launching activity in the
                    // result extras, in line with the toast saying that login follows.
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_EMAIL", Utils.getJsonSafe(wizardData, "email"))
                                                    .putExtra("EXTRA_PASSWORD", Utils.getJsonSafe(wizardData, "password")));
                    finish();
                } else {
                    Utils.showErrorMessage(c, "Unable to complete registration", resultSuccess.getErrorMsg(), false);
                }
            }
        });

        // The whole wizard JSON is sent as one string parameter named registration.
        registerUser.addParam("registration", wizardData.toString());
        registerUser.setRequiresAuth(false);
        registerUser.execute((Void) null);

    }

    @Override
    public boolean validateOnPageExit() {
        return true;
    }

    @Override
    public int getPageCount() {
        // Matches the two pages added in onCreate.
        return 2;
    }

    public ArrayList<SpinnerListItem> getCountries(){
        return countries;
    }

    public ArrayList<SpinnerListItem> getRegionsByCountryId(String countryId){
        // A null or empty id gives the merged list, and an id with no entry in the map gives null.
        return TextUtils.isEmpty(countryId) ? regions : regionsByCountryId.get(countryId);
    }
}
