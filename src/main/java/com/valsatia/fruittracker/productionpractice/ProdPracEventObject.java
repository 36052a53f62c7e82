package com.valsatia.fruittracker.productionpractice;

import com.valsatia.fruittracker.spray.SprayEventObject;

/**
 * Production practice kind of event row: the same event_id, date and HTML summary as a spray event
 * row. It exists so the production practice list and adapter have their own element type.
 */
public class ProdPracEventObject extends SprayEventObject {

    public ProdPracEventObject(String eventId, String date, String summary) {
        super(eventId, date);
        setSummary(summary);
    }
}
