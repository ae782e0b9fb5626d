/*
 * Holds one eclipse answer as Jackson deserialises it from JSON, with snake_case keys mapped
 * through annotations. The same class also serves as a month-header row when it is built from a
 * Calendar alone. date is set later from the first local-data entry, and getId derives the row id
 * from it, so date must be set before getId is called.
 */
package com.vellavo.skyevents.solareclipses.data;

import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Datum class: solar eclipse data as given by the US Naval Observatory.
 *
 */
public class Datum {

    public String apiversion;
    public int day;
    public String deltaT;
    @JsonProperty("duration_of_totality")
    public String durationOfTotality;
    @JsonProperty("duration_of_annularity")
    public String durationOfAnnularity;
    public String duration;
    public String lon;
    @JsonProperty("local_data")
    public List<LocalData> localData;
    public String lat;
    public String description;
    public boolean error;
    public String height;
    public Calendar date;
    public boolean showDetails;

    public int month;
    public String magnitude;
    public String obscuration;
    public String event;
    public String tz;
    public int year;

    public Datum() {

    }

    /**
     * Header constructor: only date is set, and every other field keeps its default, for example
     * localData stays null.
     */
    public Datum(Calendar date) {
        this.date = date;
    }

    /**
     * Two rows at the same instant share an id.
     */
    public long getId() {
        return date.getTimeInMillis();
    }

    public static class LocalData {
        public String day;
        public String time;
        public String phenomenon;
        public String altitude;
        public String azimuth;
        public String position_angle;
        public String vertex_angle;
        public Calendar date;

        @Override
        public String toString() {
            return phenomenon + ": " + time;
        }
    }

    @Override
    public String toString() {
        StringBuffer toStringBuffer = new StringBuffer("Datum: " + error + "; " + apiversion + "; " + year + "; ");

        toStringBuffer.append("[");

        // Each entry prints as "phenomenon: time" followed by " -- ".
        for (LocalData datum : localData) {
            toStringBuffer.append(datum.toString() + " -- ");
        }

        toStringBuffer.append("]");

        return toStringBuffer.toString();
    }
}
