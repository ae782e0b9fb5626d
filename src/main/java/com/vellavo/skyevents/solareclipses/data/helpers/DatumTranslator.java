/*
 * Rewrites a datum's display strings in place for a language code. For "fr", the known English
 * descriptions and phenomena become French labels; for any other code, " at this Location" is
 * removed from the description. Both branches prefix the duration, magnitude and obscuration
 * values with a label. Because of those prefixes, calling it twice on one datum would stack the
 * labels.
 */
package com.vellavo.skyevents.solareclipses.data.helpers;

import com.vellavo.skyevents.solareclipses.data.Datum;

/**
 * DatumTranslator class: translates a datum in English to French if the application language is French.
 *
 */
public class DatumTranslator {

    private static final String FRENCH = "fr";

    /**
     * translate method: translates a given datum in English to French.
     * @param datum Datum to translate
     */
    public static void translate(String language, Datum datum) {
        // Every code other than "fr", whether English or not, takes the English branch.
        if (language.equals(FRENCH)) {
            // A description that matches none of the three strings stays in English. The equals
            // calls need a non-null description.
            if (datum.description.equals("Sun in Partial Eclipse at this Location")) {
                datum.description = "Eclipse solaire partielle";
            } else if (datum.description.equals("Sun in Total Eclipse at this Location")) {
                datum.description = "Eclipse solaire totale";
            } else if (datum.description.equals("Sun in Annular Eclipse at this Location")) {
                datum.description = "Eclipse solaire annulaire";
            }

            // Unlisted phenomena, including empty ones, stay unchanged.
            for (Datum.LocalData localData : datum.localData) {
                if (localData.phenomenon.equals("Eclipse Begins")) {
                    localData.phenomenon = "Commencement de l'éclipse";
                } else if (localData.phenomenon.equals("Eclipse Ends")) {
                    localData.phenomenon = "Fin de l'éclipse";
                } else if (localData.phenomenon.equals("Totality Begins")) {
                    localData.phenomenon = "Début de la totalité";
                } else if (localData.phenomenon.equals("Totality Ends")) {
                    localData.phenomenon = "Fin de la totalité";
                } else if (localData.phenomenon.equals("Maximum Eclipse")) {
                    localData.phenomenon = "Maximum de l'éclipse";
                } else if (localData.phenomenon.equals("Sunrise")) {
                    localData.phenomenon = "Lever du Soleil";
                } else if (localData.phenomenon.equals("Sunset")) {
                    localData.phenomenon = "Coucher du Soleil";
                }
            }

            datum.duration = "Durée : " + datum.duration;
            // Null is kept instead of being prefixed, so a missing value does not turn into text
            // ending in "null".
            datum.durationOfTotality = (datum.durationOfTotality == null) ? null : "Durée de la totalité : " + datum.durationOfTotality;
            datum.durationOfAnnularity = (datum.durationOfAnnularity == null) ? null : "Durée de l'annularité : " + datum.durationOfAnnularity;
            datum.magnitude = "Magnitude : " + datum.magnitude;
            datum.obscuration = "Degré d'obscuration : " + datum.obscuration;
        } else {
            // For example, "Sun in Total Eclipse at this Location" becomes "Sun in Total Eclipse".
            datum.description = datum.description.replace(" at this Location", "");
            datum.duration = "Duration: " + datum.duration;
            datum.durationOfTotality = (datum.durationOfTotality == null) ? null : "Duration of totality: " + datum.durationOfTotality;
            datum.durationOfAnnularity = (datum.durationOfAnnularity == null) ? null : "Duration of annularity : " + datum.durationOfAnnularity;
            datum.magnitude = "Magnitude: " + datum.magnitude;
            datum.obscuration = "Obscuration: " + datum.obscuration;
        }
    }
}
