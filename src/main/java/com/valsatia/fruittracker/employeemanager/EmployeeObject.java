package com.valsatia.fruittracker.employeemanager;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsatia.fruittracker.utils.Utils;

/**
 * One employee (a contact of the organisation) mapped from JSON by Gson: the rows of
 * contact/getEmployees, the "employee" of populateEmployeeForm and the values of
 * workschedule/getWorkcrewEmployeeList. The keys are the ones the employee form saves.
 */
public class EmployeeObject {

    @Expose
    @SerializedName("contact_id")
    private String contactId;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    @Expose
    @SerializedName("employee_number")
    private String employeeNumber;

    @Expose
    @SerializedName("telephone")
    private String telephone;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("region")
    private String region;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("addr_1")
    private String address;

    /**
     * Null or "" when the employee has no photo.
     */
    @Expose
    @SerializedName("media_id")
    private String mediaId;

    /**
     * Null when no pay schedule is set.
     */
    @Expose
    @SerializedName("pay_schedule_id")
    private String payScheduleId;

    /**
     * The punch record the work-crew tracker adjusts.
     */
    @Expose
    @SerializedName("payroll_schedule_contact_id")
    private String payrollScheduleContactId;

    /**
     * Punch times as "MMMM d, yyyy, hh:mm a"; missing means none.
     */
    @Expose
    @SerializedName("punch_in")
    private String punchIn;

    @Expose
    @SerializedName("punch_out")
    private String punchOut;

    @Expose
    @SerializedName("punched_in")
    private boolean punchedIn;

    /**
     * Local selection flag of the work-crew tracker list; never sent or read.
     */
    private transient boolean selected;

    public String getContactId() {
        return contactId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * "Last, First" (or the one name given), never null: the lists sort and filter by it.
     */
    public String getEmployeeName() {
        return Utils.buildEmployeeName(firstName == null ? "" : firstName, lastName == null ? "" : lastName);
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getPayScheduleId() {
        return payScheduleId;
    }

    public String getPayrollScheduleContactId() {
        return payrollScheduleContactId;
    }

    /**
     * "N/A" when there is no punch-in.
     */
    public String getPunchIn() {
        return TextUtils.isEmpty(punchIn) ? "N/A" : punchIn;
    }

    /**
     * "N/A" when there is no punch-out.
     */
    public String getPunchOut() {
        return TextUtils.isEmpty(punchOut) ? "N/A" : punchOut;
    }

    public boolean isPunchedIn() {
        return punchedIn;
    }

    /**
     * The list row's second line: the employee number, or "" without one.
     */
    public String getSubtitle3() {
        return TextUtils.isEmpty(employeeNumber) ? "" : "Employee #" + employeeNumber;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
