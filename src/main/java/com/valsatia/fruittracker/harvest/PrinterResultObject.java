/*
 * Holds one printer that Gson reads from the printer list reply, or that app code builds through
 * the constructor.
 */
package com.valsatia.fruittracker.harvest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One cloud printer of the getPrinters reply. The id is a number; callers read it as text, and
 * "0" marks the placeholder rows the app adds itself.
 */
public class PrinterResultObject {

  /**
   * Kept as an int, so getPrinterId turns it into text on each call.
   */
  @SerializedName("printer_id")
  @Expose
  private int printerId;
  /**
   * Only printerId and displayName have getters; the other parsed fields cannot be read outside
   * this class.
   */
  @SerializedName("name")
  @Expose
  private String name;
  @SerializedName("description")
  @Expose
  private String description;
  @SerializedName("proxy")
  @Expose
  private String proxy;
  @SerializedName("type")
  @Expose
  private String type;
  @SerializedName("display_name")
  @Expose
  private String displayName;
  @SerializedName("status")
  @Expose
  private String status;
  @SerializedName("connection_status")
  @Expose
  private String connectionStatus;
  @SerializedName("owner_id")
  @Expose
  private String ownerId;

  /**
   * Builds a printer in code rather than from JSON; every field has to be given.
   */
  public PrinterResultObject(int printerId, String name, String description, String proxy, String type,
                             String displayName, String status, String connectionStatus, String ownerId) {
    this.printerId = printerId;
    this.name = name;
    this.description = description;
    this.proxy = proxy;
    this.type = type;
    this.displayName = displayName;
    this.status = status;
    this.connectionStatus = connectionStatus;
    this.ownerId = ownerId;
  }

  public String getPrinterId() {
    // For example, 42 gives "42", and a placeholder's 0 gives "0".
    return String.valueOf(printerId);
  }

  public String getDisplayName() {
    return displayName;
  }
}
