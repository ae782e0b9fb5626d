/*
 * Reads the bundled asset data/<year>.csv with OpenCSV and returns every row as a string array, or
 * an empty list if the file cannot be opened or read.
 */
package com.vellavo.skyevents.worldalmanac.data.helpers;

import com.vellavo.aaf.application.AAFActivity;
import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CSVReaderHelper {
    public static List<String[]> getCSVFileEntries(AAFActivity activity, int year) {
        CSVReader csvReader = null;
        try {
            csvReader = new CSVReader(new InputStreamReader(activity.getAssets().open("data/"+year+".csv")));
            // The rows are returned from inside try, and the finally block still closes the reader
            // afterwards.
            return csvReader.readAll();
        } catch (IOException e) {
            // A missing year file yields an empty list, so the caller shows no events instead of
            // failing.
            return new ArrayList<>();
        }
        finally {
            // The reader is null when opening the asset threw before it was created.
            if (csvReader != null) {
                try {
                    csvReader.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
    }


}
