package com.valsatia.fruittracker.utils;

import android.support.v4.app.Fragment;
import android.util.Log;

import org.json.JSONObject;

/**
 * Base for a wizard page. The wizard calls validate and getData, and it routes page changes
 * through onPageChangeRequested.
 */
public abstract class FTWizardPage extends Fragment implements PageChangeInterface {
    private static final String TAG = "FTWizardPage";
    private FTWizard wizard;

    /**
     * Allows for a page to execute code when the page becomes visible
     */
    public void onPageDisplayed() {
    }

    /**
     * Override to defer or cancel. The change occurs only if execute() is called.
     */
    @Override public void onPageChangeRequested(int indexOfRequestedPage,
            ExecutePageChange executePageChange) {
        Log.d(TAG, "onPageChangeRequested: default");
        //By default do nothing, just allow the change to occur
        executePageChange.execute();
    }

    /**
     * Returns the wizard this page is contained within
     *
     * @return FTWizard the wizard instance
     */
    public FTWizard getWizard() {
        return wizard;
    }

    public void setWizard(FTWizard wizard) {
        this.wizard = wizard;
    }

    public abstract JSONObject getData();

    public abstract boolean validate();

}
