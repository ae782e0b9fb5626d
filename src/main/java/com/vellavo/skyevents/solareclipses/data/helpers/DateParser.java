package com.vellavo.skyevents.solareclipses.data.helpers;

import com.vellavo.skyevents.solareclipses.data.Datum;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * DateParser class: parses the eclipse event date and alters the Datum date properties according to the user timezone.
 *
 */
public class DateParser {

    /**
     * parseDate method: parses the eclipse event date and alters the Datum date properties according to the user timezone.
     * @param datum Datum whose date to adjust
     */
    public static void parseDate(Datum datum) {
        // Each local entry with a non-blank phenomenon gets its own date. Blank entries keep a
        // null date.
        for (Datum.LocalData localDatum : datum.localData) {
            if (! localDatum.phenomenon.trim().isEmpty()) {
                localDatum.date = getCalendar(datum.year, datum.month, localDatum.day, localDatum.time);
            }
        }

        // The eclipse date is that of the first local entry. It is null if that entry's phenomenon
        // is blank.
        datum.date = datum.localData.get(0).date;
    }

    public static Calendar getCalendar(int year, int month, String day, String time) {
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int hour = 0;
        int minute = 0;
        int second = 0;

        if (! time.isEmpty()) {
            // Splits on ':' and '.', so "14:05:30.2" gives 14, 5 and 30, and the fraction is
            // ignored. Missing parts stay 0.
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
        utcCalendar.set(year, month - 1, Integer.parseInt(day), hour, minute, second);

        // The same instant is expressed in the device's default time zone.
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeInMillis(utcCalendar.getTimeInMillis());

        return localCalendar;
    }
}
