package com.vellavo.skyevents.worldalmanac.data.helpers;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * DateParser class: turns the date and UTC time of a CSV row into a calendar in the user timezone.
 *
 */
public class DateParser {

    /**
     * getCalendar method: reads the event date, month 1-12 and time "HH:MM" in UTC.
     * @return the same instant in the device's default time zone
     */
    public static Calendar getCalendar(String year, String month, String day, String time) {
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int hour = 0;
        int minute = 0;
        int second = 0;

        if (! time.isEmpty()) {
            // Splits on ':' and '.', so "09:01" gives 9 h 1 min 0 s. Missing parts stay 0.
            StringTokenizer timeTokenizer = new StringTokenizer(time, ":.");

            if (timeTokenizer.hasMoreTokens()) {
                hour = Integer.parseInt(timeTokenizer.nextToken());
            }

            if (timeTokenizer.hasMoreTokens()) {
                minute = Integer.parseInt(timeTokenizer.nextToken());
            }

            if (timeTokenizer.hasMoreTokens()) {
                second = Integer.parseInt(timeTokenizer.nextToken());
            }
        }

        // The data month is 1-based while Calendar months are 0-based. The time is read as UTC.
        utcCalendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), hour, minute, second);
        utcCalendar.set(Calendar.MILLISECOND, 0);

        // The same instant is expressed in the device's default time zone.
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeInMillis(utcCalendar.getTimeInMillis());

        return localCalendar;
    }
}
