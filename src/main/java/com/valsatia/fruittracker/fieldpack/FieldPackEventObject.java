/*
 * Field pack event record, adding nothing beyond PackEventObject's id-and-date constructor.
 */
package com.valsatia.fruittracker.fieldpack;

import com.valsatia.fruittracker.pack.PackEventObject;

public class FieldPackEventObject extends PackEventObject {

    public FieldPackEventObject(String eventId, String date) {
        super(eventId, date);
    }

}
