package com.valsatia.fruittracker.pack;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of getPalletOutputList: a "product" header, or a "pallet" of that product. Ids are
 * Strings because they are passed on as String extras. Title and subtitle are HTML.
 */
public class PackOutputObject {

    @Expose
    private String type;
    public String getType() { return type; }

    @Expose
    @SerializedName("product_id")
    private String productId;
    public String getProductId() { return productId; }

    @Expose
    @SerializedName("pallet_id")
    private String palletId;
    public String getPalletId() { return palletId; }

    @Expose
    private String title;
    public String getTitle() { return title; }

    @Expose
    private String subtitle;
    public String getSubtitle() { return subtitle; }

    @Expose
    @SerializedName("product_title")
    private String productTitle;
    public String getProductTitle() { return productTitle; }

    @Expose
    @SerializedName("pallet_tag")
    private String palletTag;
    public String getPalletTag() { return palletTag; }

    @Expose
    private String units;
    public String getUnits() { return units; }

    @Expose
    private String capacity;
    public String getCapacity() { return capacity; }
}
