/*
 * Second registration page, which lists one PackagePricingLayout card per package and keeps at
 * most one of them checked. After the form data downloads, the activity adds the cards with
 * setPackagesInLayout and then preselects one by subscription key. Every card gets a listener that
 * unchecks all other cards when one becomes checked. getSelectedPackage scans the container for
 * the checked card, and validate and getData both rely on that scan.
 */
package com.valsatia.fruittracker.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageSelection extends FTWizardPage {

    private LinearLayout packagesContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.package_selection, container, false);
        packagesContainer = view.findViewById(R.id.packagesContainer);
        return view;
    }

    /**
     * Cards are appended to whatever the container already holds, and the container exists only
     * after onCreateView.
     */
    public void setPackagesInLayout(List<RegistrationPackage> registrationPackages){
        for (RegistrationPackage pkg : registrationPackages){
            PackagePricingLayout packagePricingLayout = new PackagePricingLayout(getContext(), pkg);
            packagePricingLayout.setOnPackgeSelectedListener(onPackageSelected());
            packagesContainer.addView(packagePricingLayout);
        }
    }

    /**
     * Checking a match triggers the cards' listener, which unchecks the rest. If no card's key
     * matches, the current state is left as it is.
     */
    public void setSelectedPackage(String subscriptionKey){
        for (int i=0; i < packagesContainer.getChildCount(); i++) {
            PackagePricingLayout pkgLayout = (PackagePricingLayout) packagesContainer.getChildAt(i);
            // Every child is cast to a package card, since setPackagesInLayout is what adds the
            // children.
            if (pkgLayout.getPackage().getSubscriptionKey().equals(subscriptionKey)){
                pkgLayout.setChecked(true);
            }
        }
    }

    /**
     * Returns the package of the first checked card, or null when none is checked.
     */
    public RegistrationPackage getSelectedPackage(){
        for (int i=0; i < packagesContainer.getChildCount(); i++) {
            PackagePricingLayout pkgLayout = (PackagePricingLayout) packagesContainer.getChildAt(i);
            if (pkgLayout.isChecked()){
                return pkgLayout.getPackage();
            }
        }
        return null;
    }

    private PackageSelectedListener onPackageSelected(){
        return new PackageSelectedListener() {
            @Override
            public void onPackageSelected(RegistrationPackage pkg, boolean checked) {
                // Only a check event clears the others. For example, A is checked and B is
                // clicked: B's setChecked(true) calls here, A and any other cards are set
                // unchecked, and their own callbacks carry false and do nothing.
                if (checked){
                    for (int i=0; i < packagesContainer.getChildCount(); i++){
                        PackagePricingLayout pkgLayout = (PackagePricingLayout) packagesContainer.getChildAt(i);
                        // Compared with equals, which matches on subscription key.
                        if (!pkgLayout.getPackage().equals(pkg)){
                            pkgLayout.setChecked(false);
                        }
                    }
                }
            }
        };
    }

    @Override
    public JSONObject getData(){
        JSONObject infoForm = new JSONObject();
        try {
            // Reads the checked package's key; validate returns false while no package is checked.
            infoForm.put("package_key", getSelectedPackage().getSubscriptionKey());
        } catch (JSONException e){
            e.printStackTrace();
        }

        return infoForm;
    }

    @Override
    public boolean validate(){
        // Starts false and becomes true only when a package is checked; otherwise an error dialog
        // asks the user to pick one.
        boolean valid = false;

        if (getSelectedPackage() == null){
            Utils.showErrorMessage(getContext(), "No Package Selected",
                    "Please select a package to complete your registration", false);
        } else {
            valid = true;
        }

        return valid;
    }

}
