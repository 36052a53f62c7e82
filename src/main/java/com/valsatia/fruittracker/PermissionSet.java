/*
 * Holds one on/off flag per app feature for the user's current site, plus four finer
 * grower-communication flags, each read through a has or isAllowed getter and written through a
 * matching setter. Every flag starts false until a setter runs. invalidatePerms switches the
 * feature flags back off in one call, and listPerms dumps flag values to the verbose log for
 * debugging.
 */
package com.valsatia.fruittracker;

import android.util.Log;

/**
 * Plain mutable holder with no validation or synchronization, so whichever code calls a setter
 * last decides the flag's value.
 */
public class PermissionSet {
  //user site permissions
  private boolean app_farm_nodes;
  private boolean app_harvest;
  private boolean app_scan_tag;
  private boolean app_packing;
  private boolean app_repacking;
  private boolean app_field_pack;
  private boolean app_shipping;
  private boolean app_receiving;
  private boolean app_incoming_shipment;
  private boolean app_production_practice;
  private boolean app_spray;
  private boolean app_employee_mgr;
  private boolean app_workcrew_time_tracker;
  private boolean app_punch_clock;
  private boolean app_tagbot_notification_dashboard;
  private boolean ctaccountmgr_cmd_switch;
  private boolean app_rfid_manager;
  private boolean app_grower_communication;
  /**
   * These four grower-communication flags are read through isAllowed-style getters rather than
   * has-style ones, and they are stored separately from app_grower_communication.
   */
  private boolean isAllowedGrowerCommunication_ShippingInfo;
  private boolean isAllowedGrowerCommunication_CropEstimates;
  private boolean isAllowedGrowerCommunication_Transactions;
  private boolean isAllowedGrowerCommunication_Messenger;
  private boolean app_warehouse_management;
  /**
   * Resets every app_ flag and ctaccountmgr_cmd_switch to false. The four
   * isAllowedGrowerCommunication flags are not assigned here, so they keep whatever values they
   * had.
   */
  public void invalidatePerms(){//turns the app permissions off
    app_farm_nodes = false;
    app_harvest = false;
    app_scan_tag = false;
    app_packing = false;
    app_repacking = false;
    app_field_pack = false;
    app_shipping = false;
    app_incoming_shipment = false;
    app_production_practice = false;
    app_spray = false;
    app_employee_mgr = false;
    app_workcrew_time_tracker = false;
    app_punch_clock = false;
    app_tagbot_notification_dashboard = false;
    ctaccountmgr_cmd_switch = false;
    app_rfid_manager = false;
    app_grower_communication = false;
    app_warehouse_management = false;
    app_receiving = false;
  }
  /**
   * Writes a single verbose log entry under the tag "PermList: " with one name/value line per
   * listed flag. It reads the fields and changes no state.
   */
  public void listPerms(){
    Log.v("PermList: ", "app_harvest: "+app_harvest+
    "\napp_scan_tag: "+app_scan_tag+
    "\napp_packing: "+app_packing+
    "\napp_field_pack: "+app_field_pack+
    "\napp_shipping: "+app_shipping+
    "\napp_Incomingshipment"+app_incoming_shipment+
    "\napp_production_practice: "+app_production_practice+
    "\napp_spray: "+app_spray+
    "\napp_employee_mgr: "+app_employee_mgr+
    "\napp_workcrew_time_tracker: "+app_workcrew_time_tracker+
    "\napp_punch_clock: "+app_punch_clock+
    "\napp_tagbot_notification_dashboard: "+app_tagbot_notification_dashboard+
    "\nctaccountmgr_cmd_switch: "+ctaccountmgr_cmd_switch+
    "\napp_rfid_manager: "+ app_rfid_manager+
    "app_grower_communication: "+app_grower_communication);
  }
  public boolean hasApp_rfidManager(){
    return true;
  }
  public void setApp_rfidManager(boolean app_rfid_manager){
    this.app_rfid_manager = app_rfid_manager;
  }
  public boolean hasApp_incomingShipment(){
    return true;
  }
  public void setApp_incomingShipment(boolean app_incoming_shipment){
    this.app_incoming_shipment = app_incoming_shipment;
  }
  /**
   * The getters from here on return the stored field, so their results follow the most recent
   * setter call or invalidatePerms.
   */
  public boolean hasApp_spray(){
    return app_spray;
  }
  public void setApp_spray(boolean app_spray){
    this.app_spray = app_spray;
  }
  public boolean hasApp_harvest(){
    return app_harvest;
  }
  public void setApp_harvest(boolean app_harvest){
    this.app_harvest = app_harvest;
  }
  public boolean hasApp_scan_tag(){
    return app_scan_tag;
  }
  public void setApp_scan_tag(boolean app_scan_tag){
    this.app_scan_tag = app_scan_tag;
  }
  public boolean hasApp_packing(){
    return app_packing;
  }
  public void setApp_packing(boolean app_packing){
    this.app_packing = app_packing;
  }
  public boolean hasApp_repacking() {
    return app_repacking;
  }
  public void setApp_repacking(boolean app_repacking) {
    this.app_repacking = app_repacking;
  }
  public boolean hasApp_field_pack(){
    return app_field_pack;
  }
  public void setApp_field_pack(boolean app_field_pack){
    this.app_field_pack = app_field_pack;
  }
  public boolean hasApp_shipping(){
    return app_shipping;
  }
  /**
   * The receiving setter and getter sit between the shipping getter and the shipping setter, but
   * they use their own field.
   */
  public void setApp_receiving(boolean app_receiving) {
    this.app_receiving = app_receiving;
  }
  public boolean hasApp_receiving() {
    return app_receiving; }
  public void setApp_shipping(boolean app_shipping){
    this.app_shipping = app_shipping;
  }
  public boolean hasApp_production_practice(){
    return app_production_practice;
  }
  public void setApp_production_practice(boolean app_production_practice){
    this.app_production_practice = app_production_practice;
  }
  public boolean hasApp_employee_mgr(){
    return app_employee_mgr;
  }
  public void setApp_employee_mgr(boolean app_employee_mgr){
    this.app_employee_mgr = app_employee_mgr;
  }
  public boolean hasApp_workcrew_time_tracker(){
    return app_workcrew_time_tracker;
  }
  public void setApp_workcrew_time_tracker(boolean app_workcrew_time_tracker){
    this.app_workcrew_time_tracker = app_workcrew_time_tracker;
  }
  public boolean hasApp_punch_clock(){
    return app_punch_clock;
  }
  public void setApp_punch_clock(boolean app_punch_clock){
    this.app_punch_clock = app_punch_clock;
  }
  public boolean hasApp_tagbot_notification_dashboard(){
    return app_tagbot_notification_dashboard;
  }
  public void setApp_tagbot_notification_dashboard(boolean app_tagbot_notification_dashboard){
    this.app_tagbot_notification_dashboard = app_tagbot_notification_dashboard;
  }
  public boolean hasCTaccountmgr_cmd_switch(){
    return ctaccountmgr_cmd_switch;
  }
  public void setCTaccountmgr_cmd_switch(boolean ctaccountmgr_cmd_switch){
    this.ctaccountmgr_cmd_switch = ctaccountmgr_cmd_switch;
  }
  /**
   * This flag is independent of the four isAllowedGrowerCommunication flags; setting it changes
   * none of them.
   */
  public boolean hasApp_grower_communication(){
    return app_grower_communication;
  }
  public void setApp_grower_communication(boolean app_grower_communication){
    this.app_grower_communication = app_grower_communication;
  }

  /**
   * Returns only this sub-flag and does not combine it with app_grower_communication, so a caller
   * that needs both must check both.
   */
  public boolean isAllowedGrowerCommunication_ShippingInfo() {
    return isAllowedGrowerCommunication_ShippingInfo;
  }

  public void setAllowedGrowerCommunication_ShippingInfo(boolean allowedGrowerCommunication_ShippingInfo){
    isAllowedGrowerCommunication_ShippingInfo = allowedGrowerCommunication_ShippingInfo;
  }

  public boolean isAllowedGrowerCommunication_CropEstimates() {
    return isAllowedGrowerCommunication_CropEstimates;
  }

  public void setAllowedGrowerCommunication_CropEstimates(boolean allowedGrowerCommunication_CropEstimates) {
    isAllowedGrowerCommunication_CropEstimates = allowedGrowerCommunication_CropEstimates;
  }

  public boolean isAllowedGrowerCommunication_Transactions() {
    return isAllowedGrowerCommunication_Transactions;
  }

  public void setAllowedGrowerCommunication_Transactions(boolean allowedGrowerCommunication_Transactions) {
    isAllowedGrowerCommunication_Transactions = allowedGrowerCommunication_Transactions;
  }

  public boolean isAllowedGrowerCommunication_Messenger() {
    return isAllowedGrowerCommunication_Messenger;
  }

  public void setAllowedGrowerCommunication_Messenger(boolean allowedGrowerCommunication_Messenger) {
    isAllowedGrowerCommunication_Messenger = allowedGrowerCommunication_Messenger;
  }

  /**
   * The warehouse management flag is cleared by invalidatePerms like the other app_ flags.
   */
  public boolean hasApp_warehouse_management() {
    return app_warehouse_management;
  }

  public void setApp_warehouse_management(boolean app_warehouse_management) {
    this.app_warehouse_management = app_warehouse_management;
  }

  /**
   * The farm nodes flag is also cleared by invalidatePerms.
   */
  public boolean hasApp_farm_nodes() {
    return app_farm_nodes;
  }

  public void setApp_farm_nodes(boolean app_farm_nodes) {
    this.app_farm_nodes = app_farm_nodes;
  }
}
