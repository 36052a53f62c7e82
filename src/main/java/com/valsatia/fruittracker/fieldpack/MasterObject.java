/*
 * Gson data holder for one master record. Each String field is bound to a snake_case JSON key
 * through @SerializedName and marked with @Expose, so it is kept even by a Gson instance that
 * excludes fields without @Expose. The accessors only get and set their field, and toString prints
 * every field for logging.
 */
package com.valsatia.fruittracker.fieldpack;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MasterObject
{
	@SerializedName("master_id")
	@Expose
	private String masterId;
	
	@SerializedName("org_id")
	@Expose
	private String orgId;
	
	@SerializedName("product_id")
	@Expose
	private String productId;
	
	@SerializedName("product_name")
	@Expose
	private String productName;
	
	@SerializedName("style_name")
	@Expose
	private String styleName;
	
	@SerializedName("farm_node_id")
	@Expose
	private String farmNodeId;
	
	/**
	 * Both timestamps are kept as the raw strings from the JSON, with no date parsing or
	 * validation.
	 */
	@SerializedName("packed_timestamp")
	@Expose
	private String packedTimestamp;
	
	@SerializedName("added_timestamp")
	@Expose
	private String addedTimestamp;
	
	@SerializedName("scan_code")
	@Expose
	private String scanCode;
	
	@SerializedName("contact_id")
	@Expose
	private String contactId;
	
	@SerializedName("contact_name")
	@Expose
	private String contactName;
	
	public String getMasterId()
	{
		return masterId;
	}
	
	public void setMasterId(String masterId)
	{
		this.masterId = masterId;
	}
	
	public String getOrgId()
	{
		return orgId;
	}
	
	public void setOrgId(String orgId)
	{
		this.orgId = orgId;
	}
	
	public String getProductId()
	{
		return productId;
	}
	
	public void setProductId(String productId)
	{
		this.productId = productId;
	}
	
	public String getFarmNodeId()
	{
		return farmNodeId;
	}
	
	public void setFarmNodeId(String farmNodeId)
	{
		this.farmNodeId = farmNodeId;
	}
	
	public String getPackedTimestamp()
	{
		return packedTimestamp;
	}
	
	public void setPackedTimestamp(String packedTimestamp)
	{
		this.packedTimestamp = packedTimestamp;
	}
	
	public String getScanCode()
	{
		return scanCode;
	}
	
	public void setScanCode(String scanCode)
	{
		this.scanCode = scanCode;
	}
	
	public String getContactId()
	{
		return contactId;
	}
	
	public void setContactId(String contactId)
	{
		this.contactId = contactId;
	}
	
	public String getContactName()
	{
		return contactName;
	}
	
	public void setContactName(String contactName)
	{
		this.contactName = contactName;
	}
	
	public String getProductName()
	{
		return productName;
	}
	
	public void setProductName(String productName)
	{
		this.productName = productName;
	}
	
	public String getStyleName()
	{
		return styleName;
	}
	
	public void setStyleName(String styleName)
	{
		this.styleName = styleName;
	}
	
	public String getAddedTimestamp()
	{
		return addedTimestamp;
	}

	public void setAddedTimestamp(String addedTimestamp)
	{
		this.addedTimestamp = addedTimestamp;
	}

	/**
	 * Lists all eleven fields in declaration order; a null field prints as 'null' inside the
	 * quotes.
	 */
	@Override
	public String toString()
	{
		return "MasterObject{" +
			"masterId='" + masterId + '\'' +
			", orgId='" + orgId + '\'' +
			", productId='" + productId + '\'' +
			", productName='" + productName + '\'' +
			", styleName='" + styleName + '\'' +
			", farmNodeId='" + farmNodeId + '\'' +
			", packedTimestamp='" + packedTimestamp + '\'' +
			", addedTimestamp='" + addedTimestamp + '\'' +
			", scanCode='" + scanCode + '\'' +
			", contactId='" + contactId + '\'' +
			", contactName='" + contactName + '\'' +
			'}';
	}
}
