package com.valsatia.fruittracker;

import com.google.gson.annotations.SerializedName;

/**
 * One organisation of the getOrgList reply, e.g. {"org_id": "12", "org_name": "North Orchards"}.
 */
public class OrgListObject {

    @SerializedName("org_id")
    private String orgId;
    @SerializedName("org_name")
    private String orgName;

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }
}
