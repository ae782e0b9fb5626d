/*
 * Holds the one-day sun and moon answer as mapped from the response by the request in
 * DataProvider. DateParser and DatumParser later rewrite some of its fields in place.
 */
package com.vellavo.skyevents.dailydata.data;

import java.util.Calendar;
import java.util.List;

@SuppressWarnings("unused")
public class ApiDatum {

    public boolean error;
    public String apiversion;
    public int year;
    public int month;
    public int day;
    public String dayofweek;
    public boolean datechanged;
    public String tz;
    public String lon;
    public String lat;
	public List<LocalDatum> sundata;
	public List<LocalDatum> moondata;
	public String curphase;
	public List<LocalDatum> prevsundata;
	public List<LocalDatum> nextsundata;
	public List<LocalDatum> prevmoondata;
	public List<LocalDatum> nextmoondata;
	public PhaseDatum closestphase;
	public String fracillum;

    public static class LocalDatum {

		public String phen;
		public String time;
        /**
         * Not part of the response. DateParser fills it from time, but only for sundata and
         * moondata entries.
         */
        public Calendar date;

    }

	public static class PhaseDatum {

		public String date;
		public String phase;
		public String time;

	}

}
