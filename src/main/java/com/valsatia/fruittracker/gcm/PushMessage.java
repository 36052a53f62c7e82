/*
 * Holds one push notification's stream, type, title, description and tag, and flattens them into
 * an ordered list of display strings when it is built. The constructor splits the title and the
 * description on "<br>", and splits each description piece again at its first comma. The list is
 * fixed once the constructor ends, because no setter rebuilds it. Instances are Java-serializable,
 * but the Drawable background is not saved.
 */
package com.valsatia.fruittracker.gcm;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PushMessage implements Serializable
{
    public PushMessage(String stream, String type, String messageTitle, String messageDesc, String tag)
    {
        this.stream = stream;
        this.type = type;
        this.messageTitle = messageTitle;
        this.messageDesc = messageDesc;
        this.tag = tag;

        // The field initializer has already created listItems, so the tag is always the first
        // entry, and it is added even when it is null or empty.
        listItems.add(tag);
        // A title without "<br>", including a null or empty one, is added whole. Otherwise only
        // its non-empty pieces are added, so "A<br><br>B" gives "A" and "B".
        if (!TextUtils.isEmpty(messageTitle) && messageTitle.contains("<br>"))
        {
            String[] titleParts = messageTitle.split("<br>");
            for (int i = 0; i < titleParts.length; i++)
                if (!TextUtils.isEmpty(titleParts[i]))
                    listItems.add(titleParts[i]);
        }
        else
            listItems.add(messageTitle);
        // messageDesc must not be null, because split is called on it directly. Empty pieces, such
        // as the first one from a leading "<br>", are skipped below.
        String[] parts = messageDesc.split("<br>");
        for (int i = 0; i < parts.length; i++)
        {
            if (!TextUtils.isEmpty(parts[i]))
            {
                if (parts[i].contains(","))
                {
                    // Only the first comma counts, and the character right after it is dropped.
                    // "Farm A, 10:30" has its comma at 6, so it gives "Farm A" and "10:30". A
                    // piece that starts with a comma yields an empty location, which is skipped.
                    String loc = parts[i].substring(0, parts[i].indexOf(","));
                    String date;
                    // This guards a piece that ends with its comma, such as "Farm A," (comma at 6,
                    // length 7, 8 > 7). Without it, substring would start past the end.
                    if(parts[i].indexOf(",") + 2 > parts[i].length())
                        date = "";
                    else
                        date = parts[i].substring(parts[i].indexOf(",") + 2, parts[i].length());
                    if (!TextUtils.isEmpty(loc))
                        listItems.add(loc);
                    if (!TextUtils.isEmpty(date))
                        listItems.add(date);
                }
                else
                    listItems.add(parts[i]);
            }
        }
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageDesc() {
        return messageDesc;
    }

    public void setMessageDesc(String messageDesc) {
        this.messageDesc = messageDesc;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Returns the live list, so changes made by a caller alter this message's items.
     */
    public ArrayList<String> getListItems() {
        return listItems;
    }

    public void setListItems(ArrayList<String> listItems) {
        this.listItems = listItems;
    }

    private String stream;
    private String type;
    private String messageTitle;
    private String messageDesc;
    private String tag;
    /**
     * Because it is transient, a deserialized copy has a null background until it is set again.
     */
    private transient Drawable background;
    private ArrayList<String> listItems = new ArrayList<String>();

    private static final long serialVersionUID = -3630981419025406822L;

    public String getFormattedMsg()
    {
        // Throws if the description has been set to null.
        return messageDesc.replace("<br>", "\n");
    }

    public String toString()
    {
        return "Stream: "+stream+". Type: "+type+". MessageTitle: "+messageTitle+". MessageDesc"+messageDesc+". Tag: "+tag;
    }
}
