/*
 * One row of the almanac list: either an event with text, description and two icon values, or a
 * month header that carries only a date.
 */
package com.vellavo.skyevents.worldalmanac.data;

import java.util.Calendar;

public class Datum {
    public long id;
    public int iconLeft;
    public int iconRight;
    public boolean showDetails;
    public String description;
    public String event;
    public Calendar date;

    public Datum(Calendar date, String event, String description, int iconLeft, int iconRight) {
        // Event ids are millisecond timestamps.
        this.id = date.getTimeInMillis();
        this.date = date;
        this.event = event;
        this.description = description;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.showDetails = false;
    }

    public Datum(Calendar date) { // To show headers (months or years)
        // generate a "unique" id to detect headers
        id = date.get(Calendar.YEAR)*100 + date.get(Calendar.MONTH);
        this.date = date;
        this.event = null;
        this.description = null;
        this.iconLeft = 0;
        this.iconRight = 0;
    }
}
