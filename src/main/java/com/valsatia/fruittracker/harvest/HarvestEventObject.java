/*
 * Holds one harvest event row as read from JSON by Gson and shown by the list screen. Each field
 * carries @Expose, and all except date also carry a @SerializedName that maps a snake_case JSON
 * key. Date uses Gson's default key, which is its field name "date". The list builds its
 * placeholder row through the constructor, which leaves the summary, comments and notes null.
 */
package com.valsatia.fruittracker.harvest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HarvestEventObject {
    public HarvestEventObject(String eventId, String date, int readyTags, int usedTags) {
        this.eventId = eventId;
        this.date = date;
        this.readyTags = readyTags;
        this.usedTags = usedTags;
    }

    @Expose
    @SerializedName("farm_node_summary")
    private String farmNodeSummary;
    public String getFarmNodeSummary(){return this.farmNodeSummary;}
    public void setFarmNodeSummary(String farmNodeSummary){this.farmNodeSummary = farmNodeSummary;}

    @Expose
    @SerializedName("comments")
    private String comments;
    public String getComments() {return comments;}
    public void setComments(String comments) {this.comments = comments;}

    @Expose
    @SerializedName("notes")
    private String notes;
    public String getNotes() {return notes;}
    public void setNotes(String notes) {this.notes = notes;}

    @Expose
    @SerializedName("ready_tags")
    private int readyTags;
    public int getReadyTags(){
        return readyTags;
    }
    public void setReadyTags(int readyTags){
        this.readyTags = readyTags;
    }

    @Expose
    @SerializedName("used_tags")
    private int usedTags;
    public int getUsedTags(){
        return usedTags;
    }
    public void setUsedTags(int usedTags){
        this.usedTags = usedTags;
    }

    /**
     * Kept as a string; the list parses it to an int when it opens the wizard.
     */
    @Expose
    @SerializedName("event_id")
    private String eventId;
    public String getEventId() {
        return eventId;
    }
    public void setEventId(String eventId){
        this.eventId = eventId;
    }


    @Expose
    private String date;
    public String getDate() {
        return date;
    }
    public void setDate(String date){
        this.date = date;
    }

}
