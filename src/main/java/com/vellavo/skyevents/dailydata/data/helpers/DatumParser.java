/*
 * Prepares the parsed answer for display. It fills a missing current phase from the closest phase
 * and renames that phase in French when the language resource is "fr". It then swaps each
 * phenomenon code for a localized string and packs the sun and moon lists into two Datum rows. The
 * given ApiDatum is changed in place, so the lists in the returned rows are the same objects.
 */
package com.vellavo.skyevents.dailydata.data.helpers;

import com.vellavo.aaf.application.AAFActivity;
import com.vellavo.skyevents.R;
import com.vellavo.skyevents.dailydata.data.ApiDatum;
import com.vellavo.skyevents.dailydata.data.Datum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatumParser {

    /**
     * These maps link phenomenon codes to string resource ids. The sun and moon maps share the
     * same ten keys.
     */
    private static Map<String, Integer> SUN_TRANSLATIONS = new HashMap<>();
    private static Map<String, Integer> MOON_TRANSLATIONS = new HashMap<>();

    static {

        SUN_TRANSLATIONS.put("BC", R.string.dailyDataActivity_sunBC);
        SUN_TRANSLATIONS.put("R", R.string.dailyDataActivity_sunR);
        SUN_TRANSLATIONS.put("U", R.string.dailyDataActivity_sunU);
        SUN_TRANSLATIONS.put("S", R.string.dailyDataActivity_sunS);
        SUN_TRANSLATIONS.put("EC", R.string.dailyDataActivity_sunEC);
        SUN_TRANSLATIONS.put("L", R.string.dailyDataActivity_sunL);
        SUN_TRANSLATIONS.put("**", R.string.dailyDataActivity_sun1);
        SUN_TRANSLATIONS.put("--", R.string.dailyDataActivity_sun2);
        SUN_TRANSLATIONS.put("^^", R.string.dailyDataActivity_sun3);
        SUN_TRANSLATIONS.put("~~", R.string.dailyDataActivity_sun4);

        MOON_TRANSLATIONS.put("BC", R.string.dailyDataActivity_moonBC);
        MOON_TRANSLATIONS.put("R", R.string.dailyDataActivity_moonR);
        MOON_TRANSLATIONS.put("U", R.string.dailyDataActivity_moonU);
        MOON_TRANSLATIONS.put("S", R.string.dailyDataActivity_moonS);
        MOON_TRANSLATIONS.put("EC", R.string.dailyDataActivity_moonEC);
        MOON_TRANSLATIONS.put("L", R.string.dailyDataActivity_moonL);
        MOON_TRANSLATIONS.put("**", R.string.dailyDataActivity_moon1);
        MOON_TRANSLATIONS.put("--", R.string.dailyDataActivity_moon2);
        MOON_TRANSLATIONS.put("^^", R.string.dailyDataActivity_moon3);
        MOON_TRANSLATIONS.put("~~", R.string.dailyDataActivity_moon4);

    }

	/**
	 * If curphase is null or empty, closestphase must not be null, or reading its phase throws.
	 * The fallback can still leave curphase null, which is why the French branch checks for null.
	 */
	@SuppressWarnings("ConstantConditions")
	public static List<Datum> parse(AAFActivity activity, String language, ApiDatum apiDatum) {

		/**
		 * Current moon phase, translated to French if needed.
		 */

		if ((apiDatum.curphase == null) || apiDatum.curphase.isEmpty())
			apiDatum.curphase = apiDatum.closestphase.phase;

		if (language.equals("fr")) {

			if (apiDatum.curphase != null) {

				// Only the eight English names listed are renamed; any other value passes through
				// unchanged.
				switch (apiDatum.curphase) {

					case "Waxing Crescent":
						apiDatum.curphase = "Premier croissant";
						break;

					case "Waxing Gibbous":
						apiDatum.curphase = "Lune gibbeuse croissante";
						break;

					case "Waning Gibbous":
						apiDatum.curphase = "Lune gibbeuse d\u00e9croissante";
						break;

					case "Waning Crescent":
						apiDatum.curphase = "Dernier croissant";
						break;

					case "New Moon":
						apiDatum.curphase = "Nouvelle lune";
						break;

					case "First Quarter":
						apiDatum.curphase = "Premier quartier";
						break;

					case "Full Moon":
						apiDatum.curphase = "Pleine lune";
						break;

					case "Last Quarter":
						apiDatum.curphase = "Dernier quartier";
						break;

				}

			}

		}

		List<Datum> data = new ArrayList<>();

        /**
         * Phenomena translations.
         */

        for (ApiDatum.LocalDatum sunLocalDatum : apiDatum.sundata)
            sunLocalDatum.phen = activity.getString(SUN_TRANSLATIONS.get(sunLocalDatum.phen));

        // As in the sun loop above, every phen must be a key of its map. An unknown code makes get
        // return null, and unboxing that for getString throws.
        for (ApiDatum.LocalDatum moonLocalDatum : apiDatum.moondata)
            moonLocalDatum.phen = activity.getString(MOON_TRANSLATIONS.get(moonLocalDatum.phen));
		
		// The sun row comes first and carries no phase or illumination. The moon row comes second.
		data.add(new Datum(R.drawable.ic_sun, activity.getString(R.string.dailyDataActivity_sunData), null, null, apiDatum.sundata));
		data.add(new Datum(R.drawable.ic_moon, activity.getString(R.string.dailyDataActivity_moonData), apiDatum.curphase, apiDatum.fracillum, apiDatum.moondata));

		return data;
		
	}
	
}
