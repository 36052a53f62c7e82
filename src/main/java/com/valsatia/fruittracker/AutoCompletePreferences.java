/*
 * Keeps the last values entered on the harvest and shipping forms, plus a few view settings, in
 * one SharedPreferences store held by the single field. Every setter writes straight away with
 * apply(), whatever the autocomplete flags say. Each harvest or shipping field getter first reads
 * its group's autocomplete flag. When that flag is false, the getter returns the fallback default
 * instead of the stored value, so turning autocomplete off hides saved entries without erasing
 * them. This class reads the flags but never writes them.
 */
package com.valsatia.fruittracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Callers can build any number of instances; all instances backed by the same store see the same
 * values, because nothing is cached in memory.
 */
public class AutoCompletePreferences {
    /**
     * Assigned only by the constructors; every getter and setter goes through it, so it must be
     * non-null before any other call.
     */
    private SharedPreferences prefs;

    /**
     * Each constant is a storage key. Changing a key's string orphans any value already saved
     * under the old string, and the getter then returns its default.
     */
    private static final String HARVEST_VOLUME = "HARVEST_VOLUME";
    private static final String HARVEST_VOLUME_UNITS = "HARVEST_VOLUME_UNITS";
    private static final String HARVEST_WEIGHT = "HARVEST_WEIGHT";
    private static final String HARVEST_WEIGHT_UNITS = "HARVEST_WEIGHT_UNITS";
    private static final String HARVEST_SIZE = "HARVEST_SIZE";
    private static final String HARVEST_SIZE_UNITS = "HARVEST_SIZE_UNITS";
    private static final String HARVEST_TAGBOT_IDS = "HARVEST_TAGBOT_IDS";

    /**
     * These six keys hold whether a harvest table is shown; each getter defaults to true when the
     * key has never been written.
     */
    private static final String HARVEST_SHOW_VOLUME_TABLE = "HARVEST_SHOW_VOLUME_TABLE";
    private static final String HARVEST_SHOW_WEIGHT_TABLE = "HARVEST_SHOW_WEIGHT_TABLE";
    private static final String HARVEST_SHOW_SIZE_TABLE = "HARVEST_SHOW_SIZE_TABLE";
    private static final String HARVEST_SHOW_STORAGE_TABLE = "HARVEST_SHOW_STORAGE_TABLE";
    private static final String HARVEST_SHOW_LABEL_TABLE = "HARVEST_SHOW_LABEL_TABLE";
    private static final String HARVEST_SHOW_MANAGEMENT_TABLE = "HARVEST_SHOW_MANAGEMENT_TABLE";

    private static final String SHIP_AMOUNT = "SHIP_AMOUNT";
    private static final String SHIP_TRUCK = "SHIP_TRUCK";
    private static final String SHIP_TRAILER = "SHIP_TRAILER";
    private static final String SHIP_CUSTOMER = "SHIP_CUSTOMER";
    private static final String SHIP_DESTINATION = "SHIP_DESTINATION";
    private static final String SHIP_LOADINGBAY = "SHIP_LOADINGBAY";
    private static final String SHIP_PONUMBER = "SHIP_PONUMBER";
    private static final String SHIP_WAYBILL = "SHIP_WAYBILL";
    private static final String SHIP_NOTES = "SHIP_NOTES";
    private static final String SHIP_CREATEANOTHER = "SHIP_CREATEANOTHER";

    private static final String ESTIMATES_WEIGHT_UNITS = "ESTIMATES_WEIGHT_UNITS";

    private static final String SHIPPING_EVENT_FILTER_SHIPPED = "SHIPPING_EVENT_FILTER_SHIPPED";

    private static final String SPLIT_DESTINATION_PALLET_TYPE = "SPLIT_DESTINATION_PALLET_TYPE";

    /**
     * Lets the caller choose the store, such as a test double. The autocomplete flags are then
     * read from that same store too.
     */
    public AutoCompletePreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Opens the app's private preferences file, named after the package string. Any other code
     * opening that name in the same app shares these values.
     */
    public AutoCompletePreferences(Context c) {
        this.prefs = c.getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true when the flag is absent, so autocomplete is on until something stores
     * false. The shipping getters repeat this same lookup inline rather than calling this method.
     */
    public boolean hasShipPref() {
        return prefs.getBoolean("PREFS_AUTOCOMPLETE_SHIPPING", true);
    }

    public boolean hasHarvestPref() {
        return prefs.getBoolean("PREFS_AUTOCOMPLETE_HARVEST", true);
    }

    public boolean hasPalletPref() {
        return prefs.getBoolean("PREFS_AUTOCOMPLETE_PALLET", true);
    }

    /**
     * With the harvest flag false, this returns "" even if "12" is stored. With the flag true and
     * nothing stored, it also returns "".
     */
    public String getHarvest_volume() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_HARVEST", true))? prefs.getString(HARVEST_VOLUME, ""): "";
    }

    public void setHarvest_volume(String volume) {
        prefs.edit().putString(HARVEST_VOLUME, volume).apply();
    }

    public String getHarvest_volumeUnits() {
        // Units are kept as strings and fall back to "0", not "", both when nothing is stored and
        // when harvest autocomplete is off.
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_HARVEST", true))? prefs.getString(HARVEST_VOLUME_UNITS, "0"): "0";
    }

    public void setHarvest_volumeUnits(String volumeUnits) {
        prefs.edit().putString(HARVEST_VOLUME_UNITS, volumeUnits).apply();
    }

    public String getHarvest_weight() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_HARVEST", true))? prefs.getString(HARVEST_WEIGHT, ""): "";
    }

    public void setHarvest_weight(String weight) {
        prefs.edit().putString(HARVEST_WEIGHT, weight).apply();
    }

    public String getHarvest_weightUnits() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_HARVEST", true))? prefs.getString(HARVEST_WEIGHT_UNITS, "0"): "0";
    }

    public void setHarvest_weightUnits(String weightUnits) {
        prefs.edit().putString(HARVEST_WEIGHT_UNITS, weightUnits).apply();
    }

    public String getHarvest_size() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_HARVEST", true))? prefs.getString(HARVEST_SIZE, ""): "";
    }

    public void setHarvest_size(String size) {
        prefs.edit().putString(HARVEST_SIZE, size).apply();
    }

    public String getHarvest_sizeUnits() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_HARVEST", true))? prefs.getString(HARVEST_SIZE_UNITS, "0"): "0";
    }

    public void setHarvest_sizeUnits(String sizeUnits) {
        prefs.edit().putString(HARVEST_SIZE_UNITS, sizeUnits).apply();
    }

    /**
     * Returns an empty list when the flag is off or nothing is stored. The order follows HashSet
     * iteration, not the order the ids were saved in.
     */
    public ArrayList<String> getHarvest_tagbotIds() {
        Set<String> tagbotIds;
        if (prefs.getBoolean("PREFS_AUTOCOMPLETE_HARVEST", true))
            tagbotIds = prefs.getStringSet(HARVEST_TAGBOT_IDS, new HashSet<String>());
        else
            tagbotIds = new HashSet<>();
        // Copying into a new list means a caller that edits the result does not touch the set
        // returned by getStringSet.
        ArrayList<String> selectedTagbotIds = new ArrayList<>();
        for (String id: tagbotIds)
            selectedTagbotIds.add(id);
        return selectedTagbotIds;
    }

    /**
     * A null list throws NullPointerException in the loop. Duplicates collapse: ["A", "A", "B"] is
     * stored as {A, B}, so reading it back gives two ids in no fixed order.
     */
    public void setHarvest_tagbotIds(ArrayList<String> selectedTagbotIds) {
        // A fresh set is built each time instead of editing a previously read set, so putStringSet
        // always receives a new object.
        Set<String> newSet = new HashSet<>();
        for (String id: selectedTagbotIds) {
            newSet.add(id);
        }
        prefs.edit().putStringSet(HARVEST_TAGBOT_IDS, newSet).apply();
    }

    public void setHarvest_showVolumeTable(boolean show) {
        // Each table-visibility setter and getter logs at verbose level with a short tag per
        // table. These settings are not gated by any autocomplete flag.
        Log.v("setting v table", ""+show);
        prefs.edit().putBoolean(HARVEST_SHOW_VOLUME_TABLE, show).apply();
    }

    public boolean getHarvest_showVolumeTable() {
        // Reads the stored value twice, once for the log and once for the result. Both reads use
        // the same default of true.
        Log.v("getting v table", ""+prefs.getBoolean(HARVEST_SHOW_VOLUME_TABLE, true));
        return prefs.getBoolean(HARVEST_SHOW_VOLUME_TABLE, true);
    }

    public void setHarvest_showWeightTable(boolean show) {
        Log.v("setting w table", ""+show);
        prefs.edit().putBoolean(HARVEST_SHOW_WEIGHT_TABLE, show).apply();
    }

    public boolean getHarvest_showWeightTable() {
        Log.v("getting w table", ""+prefs.getBoolean(HARVEST_SHOW_WEIGHT_TABLE, true));
        return prefs.getBoolean(HARVEST_SHOW_WEIGHT_TABLE, true);
    }

    public void setHarvest_showSizeTable(boolean show) {
        Log.v("setting s table", ""+show);
        prefs.edit().putBoolean(HARVEST_SHOW_SIZE_TABLE, show).apply();
    }

    public boolean getHarvest_showSizeTable() {
        Log.v("getting s table", ""+prefs.getBoolean(HARVEST_SHOW_SIZE_TABLE, true));
        return prefs.getBoolean(HARVEST_SHOW_SIZE_TABLE, true);
    }

    public void setHarvest_showStorageTable(boolean show) {
        Log.v("setting st table", ""+show);
        prefs.edit().putBoolean(HARVEST_SHOW_STORAGE_TABLE, show).apply();
    }

    public boolean getHarvest_showStorageTable() {
        Log.v("getting st table", ""+prefs.getBoolean(HARVEST_SHOW_STORAGE_TABLE, true));
        return prefs.getBoolean(HARVEST_SHOW_STORAGE_TABLE, true);
    }

    public void setHarvest_showLabelTable(boolean show) {
        Log.v("setting l table", ""+show);
        prefs.edit().putBoolean(HARVEST_SHOW_LABEL_TABLE, show).apply();
    }

    public boolean getHarvest_showLabelTable() {
        Log.v("getting l table", ""+prefs.getBoolean(HARVEST_SHOW_LABEL_TABLE, true));
        return prefs.getBoolean(HARVEST_SHOW_LABEL_TABLE, true);
    }

    public void setHarvest_showManagementTable(boolean show) {
        Log.v("setting m table", ""+show);
        prefs.edit().putBoolean(HARVEST_SHOW_MANAGEMENT_TABLE, show).apply();
    }

    public boolean getHarvest_showManagementTable() {
        Log.v("getting m table", ""+prefs.getBoolean(HARVEST_SHOW_MANAGEMENT_TABLE, true));
        return prefs.getBoolean(HARVEST_SHOW_MANAGEMENT_TABLE, true);
    }

    public String getShip_amount() {
        // Unlike the other shipping fields, the amount falls back to "0" rather than "", both when
        // it was never saved and when shipping autocomplete is off.
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_SHIPPING", true))? prefs.getString(SHIP_AMOUNT, "0"): "0";
    }

    public void setShip_amount(String amount) {
        prefs.edit().putString(SHIP_AMOUNT, amount).apply();
    }

    public String getShip_truck() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_SHIPPING", true))? prefs.getString(SHIP_TRUCK, ""): "";
    }

    public void setShip_truck(String truck) {
        prefs.edit().putString(SHIP_TRUCK, truck).apply();
    }

    public String getShip_trailer() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_SHIPPING", true))? prefs.getString(SHIP_TRAILER, ""): "";
    }

    public void setShip_trailer(String trailer) {
        prefs.edit().putString(SHIP_TRAILER, trailer).apply();
    }

    public String getShip_customer() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_SHIPPING", true))? prefs.getString(SHIP_CUSTOMER, ""): "";
    }

    public void setShip_customer(String customer) {
        prefs.edit().putString(SHIP_CUSTOMER, customer).apply();
    }

    public String getShip_destination() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_SHIPPING", true))? prefs.getString(SHIP_DESTINATION, ""): "";
    }

    public void setShip_destination(String dest) {
        prefs.edit().putString(SHIP_DESTINATION, dest).apply();
    }

    public String getShip_loadingBay() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_SHIPPING", true))? prefs.getString(SHIP_LOADINGBAY, ""): "";
    }

    public void setShip_loadingBay(String loadingBay) {
        prefs.edit().putString(SHIP_LOADINGBAY, loadingBay).apply();
    }

    public String getShip_poNumber() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_SHIPPING", true))? prefs.getString(SHIP_PONUMBER, ""): "";
    }

    public void setShip_poNumber(String poNumber) {
        prefs.edit().putString(SHIP_PONUMBER, poNumber).apply();
    }

    public String getShip_wayBill() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_SHIPPING", true))? prefs.getString(SHIP_WAYBILL, ""): "";
    }

    /**
     * Pairs with getShip_wayBill despite the different capitalization; both use the SHIP_WAYBILL
     * key.
     */
    public void setShip_waybill(String waybill) {
        prefs.edit().putString(SHIP_WAYBILL, waybill).apply();
    }

    public String getShip_notes() {
        return (prefs.getBoolean("PREFS_AUTOCOMPLETE_SHIPPING", true))? prefs.getString(SHIP_NOTES, ""): "";
    }

    public void setShip_notes(String notes) {
        prefs.edit().putString(SHIP_NOTES, notes).apply();
    }

    /**
     * Not gated by the shipping autocomplete flag and defaults to false, so this choice persists
     * even with autocomplete off.
     */
    public boolean getShip_createAnother() {
        return prefs.getBoolean(SHIP_CREATEANOTHER, false);
    }

    public void setShip_createAnother(boolean createAnother) {
        prefs.edit().putBoolean(SHIP_CREATEANOTHER, createAnother).apply();
    }

    /**
     * Not gated by any flag, and defaults to "" rather than the "0" used by the harvest unit
     * getters, so callers must handle an empty unit string.
     */
    public String getEstimatesWeightUnits() {
        return prefs.getString(ESTIMATES_WEIGHT_UNITS, "");
    }

    public void setEstimatesWeightUnits(String weightUnits) {
        prefs.edit().putString(ESTIMATES_WEIGHT_UNITS, weightUnits).apply();
    }

    /**
     * Defaults to false, meaning shipped events are not filtered until this is explicitly set.
     */
    public boolean shouldFilterShippedEvents() {
        return prefs.getBoolean(SHIPPING_EVENT_FILTER_SHIPPED, false);
    }

    public void setFilterShippedEvents(boolean shouldFilter) {
        prefs.edit().putBoolean(SHIPPING_EVENT_FILTER_SHIPPED, shouldFilter).apply();
    }

    /**
     * Holds a pallet type id as a string and defaults to "" when unset. It is read regardless of
     * the pallet autocomplete flag that hasPalletPref reports.
     */
    public String getSplitDestinationPalletType() {
        return prefs.getString(SPLIT_DESTINATION_PALLET_TYPE, "");
    }

    public void setSplitDestinationPalletType(String palletTypeId) {
        prefs.edit().putString(SPLIT_DESTINATION_PALLET_TYPE, palletTypeId).apply();
    }
}
