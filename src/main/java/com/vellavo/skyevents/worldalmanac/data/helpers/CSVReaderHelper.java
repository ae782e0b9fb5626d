package com.vellavo.skyevents.worldalmanac.data.helpers;

import com.vellavo.aaf.application.AAFActivity;
import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CSVReaderHelper {
    public static List<String[]> getCSVFileEntries(AAFActivity activity, int year) {
        CSVReader localCSVReader = null;
        try {
            // Each year's data lives in its own asset, data/<year>.csv.
            localCSVReader = new CSVReader(new InputStreamReader(activity.getAssets().open("data/"+year+".csv")));
            List<String[]> res = localCSVReader.readAll();
            return res;
        } catch (IOException e) {
            return new ArrayList<>();
        }
        finally {
            if (localCSVReader != null) {
                try {
                    // Failures while closing are ignored; the data has already been read.
                    localCSVReader.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
    }


}
