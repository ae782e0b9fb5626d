/*
 * Sends a one-day sun and moon request for a date and a position. On success it turns the answer
 * into display rows and hands them to the activity, tagged with the caller's query id. An error
 * flag and a failed request both report a failure with that same id.
 */
package com.vellavo.skyevents.dailydata.data;

import com.vellavo.skyevents.R;
import com.vellavo.skyevents.dailydata.DailyDataActivity;
import com.vellavo.skyevents.dailydata.data.helpers.DateParser;
import com.vellavo.skyevents.dailydata.data.helpers.DatumParser;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Calendar;
import java.util.List;

public class DataProvider {

	public synchronized void getDataSet(final DailyDataActivity activity, final Calendar calendar, double currentLatitude, double currentLongitude, final long queryId) {

		// Calendar months start at zero, so one is added. MONTH 0 becomes 1, which gives
		// month/day/year with no zero padding.
		String date = (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.YEAR);

		activity.logger.logMessage(getClass(), "Request: http://api.usno.navy.mil/rstt/oneday?date=" + date + "&coords=" + currentLatitude + "," + currentLongitude);
		activity.performRequest("http://api.usno.navy.mil/rstt/oneday?date=" + date + "&coords=" + currentLatitude + "," + currentLongitude, ApiDatum.class, new RequestListener<ApiDatum>() {

            @Override
            public void onRequestSuccess(ApiDatum apiDatum) {

    			activity.logger.logMessage(DataProvider.class, "Response: " + apiDatum);

				// An answer with the error flag holds no sun or moon data: the query failed.
				if (apiDatum.error) {
					activity.onApiCallFailure(queryId);
					return;
				}

            	// Parse dates.
            	DateParser.parseDate(apiDatum, calendar);

            	// Parse and send data.
            	List<Datum> data = DatumParser.parse(activity, activity.getString(R.string.language), apiDatum);
            	// queryId is handed back unchanged, so the activity can tell which request this
            	// answer belongs to.
            	activity.onApiCallSuccess(queryId, data);

            }

			@Override
			public void onRequestFailure(SpiceException spiceException) {

				activity.logger.logMessage(DataProvider.class, "Error: " + spiceException.getMessage());
				// A transport or mapping failure ends the same way as an answer carrying the error
				// flag.
				activity.onApiCallFailure(queryId);

			}


        });

	}

}
