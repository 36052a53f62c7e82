/*
 * Builds the first registration page, which collects login, name and organisation details plus a
 * country and region, and turns them into the JSON the register request sends. Its spinners draw
 * on lists the hosting RegistrationActivity downloads. The country spinner is filled when the view
 * is created and again through setSpinnerData once the download succeeds, and each country
 * selection refills the region spinner with that country's regions. validate marks every missing
 * field and mismatched passwords in one pass, and getData reads the current inputs.
 */
package com.valsatia.fruittracker.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.utils.ExecutePageChange;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoForm extends FTWizardPage {

    private ScrollView scrollView;
    private SearchableSpinner country;
    private SearchableSpinner region;
    private EditText email;
    private EditText password;
    private EditText passwordConfirm;
    private EditText orgName;
    private EditText firstName;
    private EditText lastName;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.info_form, container, false);
        scrollView = view.findViewById(R.id.scrollView);
        email = view.findViewById(R.id.email);
        password = view.findViewById(R.id.password);
        passwordConfirm = view.findViewById(R.id.password_confirm);
        orgName = view.findViewById(R.id.org_name);
        firstName = view.findViewById(R.id.first_name);
        lastName = view.findViewById(R.id.last_name);
        country = view.findViewById(R.id.country);
        region = view.findViewById(R.id.region);

        // The listener is attached before the spinner is filled, and setSpinnerData repeats both
        // steps in the same order.
        country.setOnItemSelectedListener(onCountrySelected());

        // At first creation the download may not have finished, so the activity's country list can
        // still be the empty list it starts with; setSpinnerData fills the spinner again later.
        Utils.setDataInSpinner(country, ((RegistrationActivity)getWizard()).getCountries(), getContext(), null, true);

        return view;
    }

    private AdapterView.OnItemSelectedListener onCountrySelected(){
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reloads the regions for whichever country is now selected; getRegions falls back
                // to all regions when the selection has no id.
                Utils.setDataInSpinner(region, getRegions(), getContext(), null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }

    @Override
    public void onPageChangeRequested(int indexOfRequestedPage, ExecutePageChange executePageChange){
        // dismiss the keyboard before changing page
        InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's token rather than one field's, so the keyboard is hidden whichever
        // field on the page has focus.
        in.hideSoftInputFromWindow(getWizard().getWindow().getDecorView().getWindowToken(), 0);

        super.onPageChangeRequested(indexOfRequestedPage, executePageChange);
    }

    @Override
    public JSONObject getData(){
        // Keys are the field names of the registration request, and country and region hold the
        // selected items' ids rather than their labels. A JSONException is only logged, and the
        // object is returned with whatever was put before it.
        JSONObject infoForm = new JSONObject();
        try {
            infoForm.put("email", email.getText().toString());
            infoForm.put("password", password.getText().toString());
            infoForm.put("confirm_password", passwordConfirm.getText().toString());
            infoForm.put("organisation_name", orgName.getText().toString());
            infoForm.put("first_name", firstName.getText().toString());
            infoForm.put("last_name", lastName.getText().toString());
            infoForm.put("country", Utils.getSelectedSpinnerItemId(country));
            infoForm.put("region", Utils.getSelectedSpinnerItemId(region));
        } catch (JSONException e){
            e.printStackTrace();
        }

        return infoForm;
    }

    @Override
    public boolean validate(){
        // Every check runs even after one fails, so all problems are marked at once, and each
        // failing field scrolls the view, with the last scroll winning. For example, with only
        // region and last name empty, the view scrolls to region and then to last name, ending
        // there.
        boolean valid = true;

        if (TextUtils.isEmpty(Utils.getSelectedSpinnerItemId(country))){
            Utils.setSpinnerError(country, "Required");
            scrollView.smoothScrollTo(0, country.getTop());
            valid = false;
        }

        if (TextUtils.isEmpty(Utils.getSelectedSpinnerItemId(region))){
            Utils.setSpinnerError(region, "Required");
            scrollView.smoothScrollTo(0, region.getTop());
            valid = false;
        }

        // checked bottom-up so the scroll view ends at the topmost empty field
        for (EditText firstErrorField : Arrays.asList(lastName, firstName, orgName, passwordConfirm, password, email)) {
            if (TextUtils.isEmpty(firstErrorField.getText().toString())) {
                firstErrorField.setError("Required");
                scrollView.smoothScrollTo(0, firstErrorField.getTop());
                valid = false;
            }
        }

        String passwordString = password.getText().toString();
        String passwordConfirmString = passwordConfirm.getText().toString();
        // Mismatch is tested only when both passwords are filled, so it does not replace the
        // Required message on an empty one.
        if (!TextUtils.isEmpty(passwordString) && !TextUtils.isEmpty(passwordConfirmString)
                && !passwordString.equals(passwordConfirmString)) {
            password.setError("Passwords don't match");
            passwordConfirm.setError("Passwords don't match");
            valid = false;
        }

        // Once everything passes, this clears any mismatch messages left on the password fields by
        // an earlier failed attempt.
        if (valid){
            password.setError(null);
            passwordConfirm.setError(null);
        }

        return valid;
    }

    /**
     * With an empty id (nothing chosen), the activity returns the merged list of all regions. Any
     * other id returns that country's list from the map, or null when the map has no entry for it.
     */
    public ArrayList<SpinnerListItem> getRegions(){
        String selectedCountryId = Utils.getSelectedSpinnerItemId(country);
        return ((RegistrationActivity)getWizard()).getRegionsByCountryId(selectedCountryId);
    }

    /**
     * The activity calls this after the form data downloads successfully, repeating the spinner
     * setup from onCreateView against the filled country list. It uses the country field, so the
     * view must already exist.
     */
    public void setSpinnerData() {
        country.setOnItemSelectedListener(onCountrySelected());
        Utils.setDataInSpinner(country, ((RegistrationActivity)getWizard()).getCountries(), getContext(), null, true);
    }
}
