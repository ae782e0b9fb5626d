/*
 * Sends one asynchronous eclipse request per entry of a fixed date list for the given coordinates,
 * and fills a shared list as answers arrive in any order. getDataSet resets the counters, stores
 * the query id and returns the list object that the callbacks fill. Each accepted answer is
 * inserted in date order, with a month header row when the neighbouring entry calls for one, and
 * the adapter is told of every insertion. Callbacks carrying an older query id are ignored. When
 * successes plus failures of the current query reach the request count, the activity's
 * onApiCallsCompleted is called.
 */
package com.vellavo.skyevents.solareclipses.data;

import com.vellavo.skyevents.R;
import com.vellavo.skyevents.solareclipses.SolarEclipsesActivity;
import com.vellavo.skyevents.solareclipses.data.helpers.DateParser;
import com.vellavo.skyevents.solareclipses.data.helpers.DatumTranslator;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * DataProvider class: provides the data for the solar eclipses list.
 *
 */
public class DataProvider {

    /**
     * Each string is sent as the date parameter in month/day/year form. The array length fixes how
     * many requests and completions a query waits for.
     */
    private static final String[] ECLIPSE_DATES = new String[] {
            "2/26/2017",
            "8/21/2017",
            "2/15/2018",
            "7/13/2018",
            "8/11/2018",
            "1/6/2019",
            "7/2/2019",
            "12/26/2019",
            "6/21/2020",
            "12/14/2020",
            "6/10/2021",
            "12/4/2021",
            "4/30/2022",
            "10/25/2022",
            "4/20/2023",
            "10/14/2023",
            "4/8/2024",
            "10/2/2024"
    };

    /**
     * Callbacks insert into this list, which is the same object getDataSet returns, so the
     * caller's list grows as answers come in.
     */
    private List<Datum> data;
    /**
     * Counts both successes and failures of the current query.
     */
    private int completedApiCalls;
    private int totalApiCalls;
    /**
     * Id of the latest query. Each callback compares the id it captured with this field to drop
     * answers from superseded queries.
     */
    private long queryId;
    public int nextEventPosition;

    public DataProvider() {

    }

    /**
     * getDataSet method: performs requests to the US Naval Observatory eclipse server to get the solar
     * eclipses data for the given coordinates and returns the data.
     * @param currentLatitude current latitude
     * @param currentLongitude current longitude
     * @return list of events
     */
    public synchronized List<Datum> getDataSet(final SolarEclipsesActivity activity, final SolarEclipsesActivity.SolarEclipsesActivityRecyclerViewAdapter adapter,
                                               final double currentLatitude, final double currentLongitude, final long queryId) {
        // This must be stored before any request is sent, so that callbacks of this query find a
        // matching id.
        this.queryId = queryId;
        totalApiCalls = 0;
        completedApiCalls = 0;
        nextEventPosition = 0;

        // Each call makes a fresh list. Older callbacks reach it only through this field, and
        // their id check keeps them from writing to it.
        data = new ArrayList<>();
        String currentDate;

        for (int i = 0; i < ECLIPSE_DATES.length; i++) {
            currentDate = ECLIPSE_DATES[i];
            totalApiCalls++;

            activity.logger.logMessage(this.getClass(), "Request: http://api.usno.navy.mil/eclipses/solar?date=" + currentDate + "&coords=" + currentLatitude + "," + currentLongitude);

            activity.performRequest("http://api.usno.navy.mil/eclipses/solar?date=" + currentDate + "&coords=" + currentLatitude + "," + currentLongitude, Datum.class,
                    new RequestListener<Datum>() {
                        @Override
                        public void onRequestSuccess(Datum datum) {
                            // An answer with the error flag (no eclipse seen from here that day)
                            // holds no local data, so it counts as a failed date.
                            if (datum.error) {
                                onRequestFailure(new SpiceException("Error answer"));
                                return;
                            }
                            activity.logger.logMessage(DataProvider.class, "Response: " + datum);

                            // Only answers for the latest query id are parsed, inserted and
                            // counted.
                            if (queryId == DataProvider.this.queryId) {
                                // Sets datum.date to the first local-data entry converted to local
                                // time; the ordering below relies on it.
                                DateParser.parseDate(datum);
                                DatumTranslator.translate(activity.getString(R.string.language), datum);

                                // Scans linearly past every entry, headers included, dated at or
                                // before this event. For example, an answer earlier than every
                                // entry leaves position at 0; if the entry there is another
                                // month's header, a new header goes in at 0 and the event at 1.
                                int position = 0;

                                // Finds the right spot for the new day events.
                                while (position < data.size() && datum.date.getTimeInMillis() >= data.get(position).date.getTimeInMillis()) {
                                    position++;
                                }

                                // Displays a list of months apart from the lists of events.
                                if (position >= data.size() || datum.date.get(Calendar.MONTH) != data.get(position).date.get(Calendar.MONTH)
                                        || datum.date.get(Calendar.YEAR) != data.get(position).date.get(Calendar.YEAR)) {
                                    // The header is dated to day 1 at 00:00:00 local time, so it
                                    // sorts ahead of that month's events in later scans.
                                    Calendar monthCalendar = Calendar.getInstance();
                                    monthCalendar.set(datum.date.get(Calendar.YEAR), datum.date.get(Calendar.MONTH), 1, 0,0,0);
                                    data.add(position, new Datum(monthCalendar));
                                    // First notify the inserted row, then rebind every row from it
                                    // to the end, since their positions have shifted.
                                    adapter.notifyItemInserted(position);
                                    adapter.notifyItemRangeChanged(position, data.size() - position);
                                    // Steps past the header so the event lands right after it.
                                    position++;
                                }

                                // Adds the current event.
                                data.add(position, datum);
                                adapter.notifyItemInserted(position);
                                adapter.notifyItemRangeChanged(position, data.size() - position);

                                // The count rises only after the row is in, so completion is
                                // reported after the last insertion.
                                completedApiCalls++;

                                // Equality with totalApiCalls fires once per query, with successes
                                // and failures counted alike.
                                if (completedApiCalls == totalApiCalls) {
                                    activity.onApiCallsCompleted();
                                }
                            }
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            activity.logger.logMessage(DataProvider.class, "Error: " + spiceException.getMessage());

                            // Stale failures are ignored like stale successes, so old requests
                            // never advance a new query's count.
                            if (queryId == DataProvider.this.queryId) {
                                completedApiCalls++;

                                if (completedApiCalls == totalApiCalls) {
                                    activity.onApiCallsCompleted();
                                }
                            }
                        }
                    });
        }

        // This is the same object the callbacks fill, so its contents can change after it is
        // returned.
        return data;
    }
}
