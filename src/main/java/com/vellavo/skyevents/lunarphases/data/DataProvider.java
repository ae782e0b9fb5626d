package com.vellavo.skyevents.lunarphases.data;

import com.vellavo.skyevents.R;
import com.vellavo.skyevents.lunarphases.LunarPhasesActivity;
import com.vellavo.skyevents.worldalmanac.data.Datum;
import com.vellavo.skyevents.worldalmanac.data.helpers.CSVReaderHelper;
import com.vellavo.skyevents.worldalmanac.data.helpers.DateParser;
import com.vellavo.skyevents.worldalmanac.data.helpers.EventDatumParser;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * DataProvider class: get lunar phases data from the CSV file and parse them
 * into a list of Datum.
 *
 */
public class DataProvider {

    /**
     * Column indexes into each CSV row. Rows whose TIME cell is empty are skipped.
     */
    private static final int TIME = 3;
    private static final int DAY = 1;
    private static final int EVENT = 4;
    private static final int MONTH = 6;
    private static final int YEAR = 7;

    /**
     * getDataSet method: get the data set
     * @param year the year to query
     * @param historyMode true if the past phases are wanted, false if the future ones are wanted
     * @return a list of lunar phases data
     */
    public List<Datum> getDataSet(LunarPhasesActivity activity, int year, boolean historyMode) {
        return getDataSet(activity, year, historyMode, null);
    }

    /**
     * getDataSet method: get the data set
     * @param year the year to query
     * @param historyMode true if the past phases are wanted, false if the future ones are wanted
     * @return a list of lunar phases data
     */
    public List<Datum> getDataSet(LunarPhasesActivity activity, int year, boolean historyMode, String searchQuery) {
        Calendar now = Calendar.getInstance();
        activity.logger.logMessage(this.getClass(), "Start search for " + year + " and query: " + searchQuery);

        String language = activity.getString(R.string.language);
        String diacriticalInsensitiveSearchQuery = null;

        if (searchQuery != null) {
            searchQuery = searchQuery.trim().toLowerCase();
            diacriticalInsensitiveSearchQuery = removeDiacriticalMarks(searchQuery);
        }

        // Accents are ignored only for French. Both the query and the event name are stripped of
        // diacritics before matching. Other languages match the lowercased text as is.
        boolean matchQueryWithoutDiacritics = language.equals("fr");

        List<Datum> data = new ArrayList<>();

        List<String[]> csvFileEntries = CSVReaderHelper.getCSVFileEntries(activity, year);

        int lastMonth = -1;
        int lastYear = -1;

        for (String[] currentRow : csvFileEntries) {
            if (! currentRow[TIME].isEmpty()) {
                // Only these four principal phases are kept. Any other event value in the file is
                // dropped.
                if (currentRow[EVENT].equals("New Moon") || currentRow[EVENT].equals("First Quarter")
                        || currentRow[EVENT].equals("Full Moon") || currentRow[EVENT].equals("Last Quarter")) {
                    Calendar dateCalendar = DateParser.getCalendar(currentRow[YEAR], currentRow[MONTH],
                            currentRow[DAY], currentRow[TIME]);

                    // Future mode keeps events at or after now, and history mode keeps events at
                    // or before now. An event exactly at now passes in either mode.
                    if ((! historyMode && dateCalendar.getTimeInMillis() >= now.getTimeInMillis())
                            || (historyMode && dateCalendar.getTimeInMillis() <= now.getTimeInMillis())) {
                        Datum datum = EventDatumParser.getDatum(language, dateCalendar, currentRow[EVENT]);

                        if (searchQuery == null || searchQuery.isEmpty()
                                || (matchQueryWithoutDiacritics && removeDiacriticalMarks(datum.event.toLowerCase()).contains(diacriticalInsensitiveSearchQuery))
                                || (! matchQueryWithoutDiacritics && datum.event.toLowerCase().contains(searchQuery))) {
                            // Add month header if required.
                            if (lastMonth != dateCalendar.get(Calendar.MONTH) || lastYear != dateCalendar.get(Calendar.YEAR)) {
                                // Month and year are compared together, so the same month in a
                                // different year still gets its own header.
                                lastMonth = dateCalendar.get(Calendar.MONTH);
                                lastYear = dateCalendar.get(Calendar.YEAR);

                                // History mode builds the list newest first. Each new month header
                                // goes to index 0 and its events go to index 1, right after it.
                                // For rows in ascending order Jan 5, Jan 20, Feb 3 the result is
                                // [Feb, Feb 3, Jan, Jan 20, Jan 5].
                                if (historyMode) {
                                    data.add(0, new Datum(dateCalendar));
                                } else {
                                    data.add(new Datum(dateCalendar));
                                }
                            }

                            if (historyMode) {
                                data.add(1, datum);
                            } else {
                                data.add(datum);
                            }
                        }
                    }
                }
            }
        }

        activity.logger.logMessage(this.getClass(), "End search for query: " + searchQuery);

        return data;
    }

    /**
     * NFD splits an accented letter into its base letter plus a combining mark, and the marks are
     * then removed, so "é" becomes "e".
     */
    private String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
