package com.vellavo.skyevents.worldalmanac.data.helpers;

import java.util.Calendar;

/**
 * DateParser class: turns the date and UTC time of a CSV row into a calendar in the user timezone.
 *
 */
public class DateParser {

    /**
     * getCalendar method: reads the event date, month 1-12 and time "HH:MM" in UTC, as the solar
     * eclipses' DateParser does, with the milliseconds cleared.
     * @return the same instant in the device's default time zone
     */
    public static Calendar getCalendar(String year, String month, String day, String time) {
        Calendar localCalendar = com.vellavo.skyevents.solareclipses.data.helpers.DateParser.getCalendar(
                Integer.parseInt(year), Integer.parseInt(month), day, time);
        localCalendar.set(Calendar.MILLISECOND, 0);

        return localCalendar;
    }
}
