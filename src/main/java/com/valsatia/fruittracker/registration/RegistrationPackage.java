/*
 * Holds one package from the registration form download, filled by Gson using the JSON names in
 * its @SerializedName annotations. Package cards read the title, price, plain-text description and
 * hide flag for display. Identity rests on the subscription key: equals and hashCode both use it,
 * and that is how the package page tells cards apart.
 */
package com.valsatia.fruittracker.registration;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegistrationPackage {

    @SerializedName("label") @Expose private String title;
    @SerializedName("rate") @Expose private String price;
    @SerializedName("description") @Expose private String description;
    @SerializedName("subscription_key") @Expose private String subscriptionKey;
    @SerializedName("html") @Expose private String html;
    @SerializedName("html_short") @Expose private String html_short;
    @SerializedName("plaintext_description") @Expose private String plaintextDescription;
    /**
     * Kept as the raw string from the JSON; hideRate interprets it.
     */
    @SerializedName("hide_rate") @Expose private String hide_rate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubscriptionKey() {
        return subscriptionKey;
    }

    public void setSubscriptionKey(String subscriptionKey) {
        this.subscriptionKey = subscriptionKey;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getHtml_short() {
        return html_short;
    }

    public void setHtml_short(String html_short) {
        this.html_short = html_short;
    }

    public String getPlaintextDescription() {
        return plaintextDescription;
    }

    public void setPlaintextDescription(String plaintextDescription) {
        this.plaintextDescription = plaintextDescription;
    }

    /**
     * True only for exactly "1"; null, empty, "0" and "true" all give false.
     */
    public boolean hideRate(){
        return !TextUtils.isEmpty(hide_rate) && hide_rate.equals("1");
    }

    /**
     * Two packages are equal when their subscription keys are equal. This object's key must not be
     * null, but the other object's key may be.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof RegistrationPackage))
            return false;
        RegistrationPackage that = (RegistrationPackage) o;
        return subscriptionKey.equals(that.subscriptionKey);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both use only the subscription key.
        return subscriptionKey.hashCode();
    }
}
