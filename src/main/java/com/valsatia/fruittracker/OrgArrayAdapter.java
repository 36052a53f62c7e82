/*
 * Hands GenericArrayAdapter a binder that sets the orgName TextView inside the view it is given to
 * the organisation's name.
 */
package com.valsatia.fruittracker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of the switch-accounts list: one organisation name per row.
 */
public class OrgArrayAdapter extends GenericArrayAdapter<OrgListObject> {

    public OrgArrayAdapter(Context context, int layoutResId, ArrayList<OrgListObject> orgs) {
        // The binder casts each object to OrgListObject, so the list must hold only those.
        super(context, layoutResId, orgs, new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                ((TextView) v.findViewById(R.id.orgName)).setText(((OrgListObject) object).getOrgName());
                return v;
            }
        });
    }
}
