/*
 * Holds one tag read as a bot reports it: the EPC, the read, response and send timestamps, the
 * antenna and the raw response text. Equality and hashing use the EPC alone, so two reads of the
 * same EPC with different timestamps compare equal. TagBroadcastProcessor relies on this when it
 * looks a tag up in a bot's beeped-tag map and in the bot's current tag list.
 */
package com.valsatia.fruittracker.warehouse.tagbotlistener;

public class Tag {
    private String epc;
    private long lastReadTimestamp;
    private long responseTime;
    private long firstRead;
    private String antenna;
    private long lastSent;
    private String response;

    public Tag(String epc, long lastReadTimestamp, long responseTime, long firstRead, String antenna, long lastSent, String response) {
        this.epc = epc;
        this.lastReadTimestamp = lastReadTimestamp;
        this.responseTime = responseTime;
        this.firstRead = firstRead;
        this.antenna = antenna;
        this.lastSent = lastSent;
        this.response = response;
    }

    /**
     * Sets only the EPC; the long fields stay 0 and antenna and response stay null. That is still
     * enough for equals and hashCode lookups.
     */
    public Tag(String epc) {
        this.epc = epc;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public long getFirstRead() {
        return firstRead;
    }

    public void setFirstRead(long firstRead) {
        this.firstRead = firstRead;
    }

    public long getLastSent() {
        return lastSent;
    }

    public void setLastSent(long lastSent) {
        this.lastSent = lastSent;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public long getLastReadTimestamp() {
        return lastReadTimestamp;
    }

    public void setLastReadTimestamp(long lastReadTimestamp) {
        this.lastReadTimestamp = lastReadTimestamp;
    }

    public String getAntenna() {
        return antenna;
    }

    public void setAntenna(String antenna) {
        this.antenna = antenna;
    }

    @Override
    public String toString() {
        return "Tag{" +
                "epc='" + epc + '\'' +
                ", lastReadTimestamp=" + lastReadTimestamp +
                ", responseTime=" + responseTime +
                ", firstRead=" + firstRead +
                ", antenna='" + antenna + '\'' +
                ", lastSent=" + lastSent +
                ", response='" + response + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tag)) return false;

        Tag tag = (Tag) o;

        // A null EPC equals only another null EPC; every other field is ignored.
        return epc != null ? epc.equals(tag.epc) : tag.epc == null;

    }

    @Override
    public int hashCode() {
        // Hashes only the EPC, with 0 for null, matching equals so that equal tags land in the
        // same HashMap bucket.
        int result = epc != null ? epc.hashCode() : 0;
        return result;
    }
}
