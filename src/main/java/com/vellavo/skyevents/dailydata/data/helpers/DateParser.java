/*
 * Turns each sun and moon event time into a Calendar in the device's default time zone, reading
 * the time as UTC on the requested day. The previous-day and next-day lists are left untouched.
 */
package com.vellavo.skyevents.dailydata.data.helpers;

import com.vellavo.skyevents.dailydata.data.ApiDatum;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DateParser {

	public static void parseDate(ApiDatum apiDatum, Calendar calendar) {

		for (ApiDatum.LocalDatum sunLocalDatum : apiDatum.sundata)
			sunLocalDatum.date = getCalendar(calendar, sunLocalDatum.time);

		for (ApiDatum.LocalDatum moonLocalDatum : apiDatum.moondata)
			moonLocalDatum.date = getCalendar(calendar, moonLocalDatum.time);

	}

	private static Calendar getCalendar(Calendar calendar, String time) {

		Calendar utcDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		int hours = 0;
		int minutes = 0;
		int seconds = 0;

		// An empty time gives midnight. Otherwise "14:35" splits on colons and dots into hours 14,
		// minutes 35 and seconds 0, and a non-numeric part makes parseInt throw.
		if (! time.isEmpty()) {

			StringTokenizer tokenizer = new StringTokenizer(time, ":.");

			if (tokenizer.hasMoreTokens())
				hours = Integer.parseInt(tokenizer.nextToken());

			if (tokenizer.hasMoreTokens())
				minutes = Integer.parseInt(tokenizer.nextToken());

			if (tokenizer.hasMoreTokens())
				seconds = Integer.parseInt(tokenizer.nextToken());

		}

		utcDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hours, minutes, seconds);

		// The result is the same instant as the UTC value, expressed in the default zone.
		Calendar localeDate = Calendar.getInstance();
		localeDate.setTimeInMillis(utcDate.getTimeInMillis());

		return localeDate;

	}

}
