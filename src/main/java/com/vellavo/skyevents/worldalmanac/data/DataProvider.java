/*
 * Builds the rows of the almanac list for one year. Rows of the year's CSV file that have a time
 * are turned into dated events, and only future or only past events are kept, measured against the
 * current moment. Any text filter is then applied to the event text. A header Datum is added
 * whenever month or year changes. In history mode each row is inserted at the front, so a
 * chronological file comes out newest first.
 */
package com.vellavo.skyevents.worldalmanac.data;

import com.vellavo.skyevents.R;
import com.vellavo.skyevents.worldalmanac.WorldAlmanacActivity;
import com.vellavo.skyevents.worldalmanac.data.helpers.CSVReaderHelper;
import com.vellavo.skyevents.worldalmanac.data.helpers.DateParser;
import com.vellavo.skyevents.worldalmanac.data.helpers.EventDatumParser;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataProvider {
    /**
     * Column indexes into each CSV row, used by getDataSet.
     */
    private static final int DAY = 1;
    private static final int MONTH = 6;
    private static final int TIME = 3;
    private static final int EVENT = 4;
    private static final int YEAR = 7;


    public List<Datum> getDataSet(WorldAlmanacActivity activity, int displayYear, boolean showHistory) {
        return getDataSet(activity, displayYear, showHistory, null);
    }

    public List<Datum> getDataSet(WorldAlmanacActivity activity, int displayYear, boolean showHistory, String filter) {
        Calendar rightNow = Calendar.getInstance();
        activity.logger.logMessage(getClass(), "Start search for " + displayYear + " and query: " + filter);
        String language = activity.getString(R.string.language);
        // Stays null when there is no filter; it is only read when a filter is set.
        String filterNoDiacritics = null ;
        if (filter != null) {
            filter = filter.trim().toLowerCase();
            filterNoDiacritics = removeDiacriticalMarks(filter);
        }
        
        // Diacritic-insensitive matching is used only when the language resource is "fr", so a
        // query like "ete" then matches "Été".
        boolean noDiacritics = language.equals("fr");
        List<Datum> dataset = new ArrayList<>();
        List<String[]> csvData = CSVReaderHelper.getCSVFileEntries(activity, displayYear);
        int month = -1;
        int year = -1 ;
        for (String[] csvLine : csvData) {
            // Rows with an empty time column are skipped entirely and never become events or
            // headers.
            if (!csvLine[TIME].isEmpty()) {
                Calendar eventTime = DateParser.getCalendar(csvLine[YEAR], csvLine[MONTH], csvLine[DAY], csvLine[TIME]);
                // An event timed exactly at the current millisecond passes in both modes.
                if ((!showHistory && (eventTime.getTimeInMillis() >= rightNow.getTimeInMillis())) ||
                        (showHistory && (eventTime.getTimeInMillis() <= rightNow.getTimeInMillis()))) {
                    Datum datum = EventDatumParser.getDatum(language, eventTime, csvLine[EVENT]);

                    // If a filter was set, check if it is contained in the event text. Do not contemplate other fields
                    if (filter == null || filter.isEmpty() || (noDiacritics && removeDiacriticalMarks(datum.event.toLowerCase()).contains(filterNoDiacritics)) || (!noDiacritics && datum.event.toLowerCase().contains(filter))) {
                        // Year is compared too, so January of the next year still gets its own
                        // header after December.
                        if (month != eventTime.get(Calendar.MONTH) || year != eventTime.get(Calendar.YEAR)) {
                            month = eventTime.get(Calendar.MONTH);
                            year = eventTime.get(Calendar.YEAR);
                            // Each new header goes to index 0; events then go to index 1, just
                            // below the newest header. For chronological input this reverses both
                            // the months and the events within each month.
                            if (showHistory) dataset.add(0, new Datum(eventTime));
                            else dataset.add(new Datum(eventTime));
                        }
                        if (showHistory) dataset.add(1, datum);
                        else dataset.add(datum);
                    }
                }
            }
        }
        activity.logger.logMessage(getClass(), "End search for query: " + filter);
        return dataset;
    }


    /**
     * NFD splits accented letters into a base letter plus combining marks, which the regex then
     * strips, so "é" becomes "e".
     */
    private String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }


}
