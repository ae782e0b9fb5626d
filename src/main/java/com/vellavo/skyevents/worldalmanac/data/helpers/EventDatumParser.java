/*
 * Builds a Datum from a raw English event label, a language code and a date, giving a display
 * title, an explanatory description and left and right drawable ids. getDatum runs one if/else-if
 * chain over the label: the four main lunar phases must match exactly, and every later branch
 * matches a substring. The first branch that matches picks the icons and, when the language is
 * "fr", rewrites the title and picks the French description. Labels that match no named branch go
 * to a last branch that reads hyphenated body pairs as conjunctions. After the chain, a missing
 * right icon becomes the planet icon, and the date is handed to Datum unchanged.
 */
package com.vellavo.skyevents.worldalmanac.data.helpers;

import com.vellavo.skyevents.R;
import com.vellavo.skyevents.worldalmanac.data.Datum;

import java.util.Calendar;

public class EventDatumParser {

    /**
     * This is the only language code the class compares against. Any other value, including other
     * languages, gets the English titles and descriptions. Since equals is called on language
     * itself, language must not be null in any branch that checks it.
     */
    private static final String FRENCH = "fr";

    /**
     * event must not be null, because the first test calls equals on it. Each call builds and
     * returns a new Datum and keeps no state between calls, so it does not matter in which order
     * or how often it is called.
     */
    public static Datum getDatum(String language, Calendar date, String event) {
        // The title starts as the raw label. Branches that only call replaceFirst therefore keep
        // any text around the matched words, such as the AU figure that the perihelion and
        // aphelion branches translate. Branches that assign a whole string throw that extra text
        // away.
        String title = event;
        // The description stays null only when the last branch recognises no planet or Moon name.
        // Every other branch always assigns one.
        String description = null;
        // 0 means that no icon was picked. Only the Sun-conjunction branch and the last
        // hyphenated-pair branch ever set leftIcon, so every other event reaches Datum with a left
        // icon of 0.
        int leftIcon = 0;
        int rightIcon = 0;

        // These four phases use exact equality, not contains. A label with extra text, such as
        // "New Moon 12:00", matches none of the named branches and falls into the last branch.
        // There it finds no hyphenated body, so it keeps its raw title, gets a null description
        // and ends with the planet icon.
        if (event.equals("New Moon")) {
            rightIcon = R.drawable.ic_new_moon;
            if (language.equals(FRENCH)) {
                title = "Nouvelle lune";
                description = "La nouvelle lune est la 1ère phase lunaire, au cours de laquelle la Lune se trouve entre la Terre et le Soleil.";
            } else {
                description = "New moon is the first lunar phase, when the Moon is positioned between the Earth and Sun.";
            }
        } else if (event.equals("First Quarter")) {
            rightIcon = R.drawable.ic_first_quarter;
            if (language.equals(FRENCH)) {
                title = "Premier quartier";
                description = "Durant cette phase, la Lune est en quadrature Est avec le Soleil.";
            } else {
                description = "During this phase, the Moon is at eastern quadrature of the Sun.";
            }
        } else if (event.equals("Full Moon")) {
            rightIcon = R.drawable.ic_full_moon;
            if (language.equals(FRENCH)) {
                title = "Pleine lune";
                description = "La pleine lune est la phase lunaire durant laquelle la Lune apparaît complètement éclairée depuis la Terre.";
            } else {
                description = "A full moon is the lunar phase that occurs when the Moon is completely illuminated as seen from Earth.";
            }
        } else if (event.equals("Last Quarter")) {
            rightIcon = R.drawable.ic_last_quarter;
            if (language.equals(FRENCH)) {
                title = "Dernier quartier";
                description = "Durant cette phase, la Lune est en quadrature Ouest avec le Soleil.";
            } else {
                description = "During this phase, the Moon is at western quadrature of the Sun.";
            }
        } else if (event.contains("Moon Apogee")) {
            rightIcon = R.drawable.ic_moon;
            if (language.equals(FRENCH)) {
                // replaceFirst treats its first argument as a regular expression and swaps only
                // the first match. The plain-word patterns used here match themselves literally,
                // and a label with no match is returned as it was.
                title = title.replaceFirst("Moon Apogee", "Lune à l'apogée");
                description = "L'apogée est le point de l'orbite de la Lune le plus éloigné de la Terre.";
            } else {
                description = "Apogee is the point on the Moon's orbit farthest away from Earth.";
            }
        } else if (event.contains("Moon Perigee")) {
            rightIcon = R.drawable.ic_moon;
            if (language.equals(FRENCH)) {
                title = title.replaceFirst("Moon Perigee", "Lune au périgée");
                description = "Le périgée est le point de l'orbite de la Lune le plus proche de la Terre.";
            } else {
                description = "Perigee is the point on the Moon's orbit closest to Earth.";
            }
        } else if (event.contains("Moon Descending Node")) {
            rightIcon = R.drawable.ic_moon;
            if (language.equals(FRENCH)) {
                title = title.replaceFirst("Moon Descending Node", "Nœud lunaire descendant");
                description = "Le nœud lunaire descendant est le point de l'orbite de la Lune qui traverse l'écliptique (trajectoire apparente du Soleil sur la sphère céleste) en allant du Nord vers le Sud de l'écliptique.";
            } else {
                description = "The Moon descending node is the point where the orbit of the Moon crosses the ecliptic (apparent path of the Sun on the celestial sphere) going from North to South of the ecliptic.";
            }
        } else if (event.contains("Moon Ascending Node")) {
            rightIcon = R.drawable.ic_moon;
            if (language.equals(FRENCH)) {
                title = title.replaceFirst("Moon Ascending Node", "Nœud lunaire ascendant");
                description = "Le nœud lunaire ascendant est le point de l'orbite de la Lune qui traverse l'écliptique (trajectoire apparente du Soleil sur la sphère céleste) en allant du Sud vers le Nord de l'écliptique.";
            } else {
                description = "The Moon ascending node is the point where the orbit of the Moon crosses the ecliptic (apparent path of the Sun on the celestial sphere) going from South to North of the ecliptic.";
            }
        } else if (event.contains("Pen. Lunar Eclipse")) {
            rightIcon = R.drawable.ic_moon;
            if (language.equals(FRENCH)) {
                title = "Eclipse lunaire pénombrale";
                description = "Une éclipse lunaire pénombrale se produit quand la Lune traverse la pénombre de la Terre.";
            } else {
                title = "Penumbral Lunar Eclipse";
                description = "A penumbral lunar eclipse occurs when the Moon passes through the Earth's penumbra.";
            }
        } else if (event.contains("Partial Lunar Eclipse")) {
            rightIcon = R.drawable.ic_moon;
            if (language.equals(FRENCH)) {
                title = "Eclipse lunaire partielle";
                description = "Une éclipse lunaire partielle se produit quand seule une partie de la Lune entre dans l'ombre de la Terre.";
            } else {
                description = "A partial lunar eclipse occurs when only a portion of the Moon enters the Earth's umbra.";
            }
        } else if (event.contains("Total Lunar Eclipse")) {
            rightIcon = R.drawable.ic_moon;
            if (language.equals(FRENCH)) {
                title = "Eclipse lunaire totale";
                description = "Une éclipse lunaire totale se produit quand la Lune entre entièrement dans l'ombre de la Terre.";
            } else {
                description = "A total lunar eclipse occurs when the Moon completely enters the Earth's umbra.";
            }
        } else if (event.contains("Perihelion")) {
            rightIcon = R.drawable.ic_sun;
            if (language.equals(FRENCH)) {
                title = title.replaceFirst("Perihelion", "Périhélie");
                // This runs after the word swap, so it matches the unit in the label. The French
                // "Périhélie" contains no "AU" that could be hit first.
                title = title.replaceFirst("AU", "UA");
                description = "La périhélie est le point de l'orbite terrestre le plus proche du Soleil.";
            } else {
                description = "Perihelion is the point on Earth's orbit closest to the Sun.";
            }
        } else if (event.contains("Aphelion")) {
            rightIcon = R.drawable.ic_sun;
            if (language.equals(FRENCH)) {
                title = title.replaceFirst("Aphelion", "Aphélie");
                title = title.replaceFirst("AU", "UA");
                description = "L'aphélie est le point de l'orbite terrestre le plus éloigné du Soleil.";
            } else {
                description = "Aphelion is the point on Earth's orbit farthest from the Sun.";
            }
        } else if (event.contains("Total Solar Eclipse")) {
            rightIcon = R.drawable.ic_sun;
            if (language.equals(FRENCH)) {
                title = "Eclipse solaire totale";
                description = "Une éclipse solaire totale se produit lorsque la Lune se place entre le Soleil et la Terre, occultant ainsi totalement l'image du Soleil.";
            } else {
                description = "A total solar eclipse occurs when the Moon passes between the Sun and Earth, and fully occults the Sun.";
            }
        } else if (event.contains("Partial Solar Eclipse")) {
            rightIcon = R.drawable.ic_sun;
            if (language.equals(FRENCH)) {
                title = "Eclipse solaire partielle";
                description = "Une éclipse solaire partielle se produit lorsque la Lune se place entre le Soleil et la Terre, occultant ainsi partiellement l'image du Soleil.";
            } else {
                description = "A partial solar eclipse occurs when the Moon passes between the Sun and Earth, and partially occults the Sun.";
            }
        } else if (event.contains("Annular Solar Eclipse")) {
            rightIcon = R.drawable.ic_sun;
            if (language.equals(FRENCH)) {
                title = "Eclipse solaire annulaire";
                description = "Une éclipse solaire annulaire se produit lorsque la Lune se place entre le Soleil et la Terre. " +
                        "Le Soleil et la Lune sont parfaitement alignés avec la Terre, mais la taille apparente " +
                        "de la Lune est inférieure à celle du Soleil. Ainsi, le Soleil apparaît comme un anneau très " +
                        "brillant entourant le disque lunaire.";
            } else {
                description = "An annular solar eclipse occurs when the Moon passes between the Sun and Earth. " +
                        "The Sun and Moon are exactly in line with the Earth, but the apparent size of " +
                        "the Moon is smaller than that of the Sun. Hence the Sun appears as a very bright " +
                        "ring surrounding the dark disk of the Moon.";
            }
        } else if (event.contains("Hybrid Solar Eclipse")) {
            rightIcon = R.drawable.ic_sun;
            if (language.equals(FRENCH)) {
                title = "Eclipse solaire hybride";
                description = "Une éclipse solaire hybride oscille entre une éclipse totale et une éclipse annulaire selon le lieu d'observation sur Terre.";
            } else {
                description = "An hybrid solar eclipse shifts between a total and " +
                        "annular eclipse. At certain points on the surface of Earth, it appears " +
                        "as a total eclipse, whereas at other points it appears as annular.";
            }
        } else if (event.contains("Equinox")) {
            rightIcon = R.drawable.ic_sun;
            if (language.equals(FRENCH)) {
                title = title.replaceFirst("Vernal Equinox", "Equinoxe de printemps");
                title = title.replaceFirst("Autumnal Equinox", "Equinoxe d'automne");
                description = "Un équinoxe est un instant de l'année où le Soleil traverse le plan équatorial terrestre.\n\nDans l'hémisphère Nord, l'équinoxe de printemps a lieu en mars, et l'équinoxe d'automne en septembre. Dans l'hémisphère Sud, l'équinoxe de printemps a lieu en septembre, et l'équinoxe d'automne en mars.";
            } else {
                description = "An equinox is an astronomical event in which the Sun crosses the plane of Earth's equator.\n\nIn the northern hemisphere, the vernal equinox occurs in March and the autumnal equinox in September. In the southern hemisphere, the vernal equinox occurs in September and the autumnal equinox in March.";
            }
        } else if (event.contains("Solstice")) {
            rightIcon = R.drawable.ic_sun;
            if (language.equals(FRENCH)) {
                title = title.replaceFirst("Summer Solstice", "Solstice d'été");
                title = title.replaceFirst("Winter Solstice", "Solstice d'hiver");
                description = "Un solstice est un instant de l'année où le Soleil atteint son extrême méridional ou septentrional en fonction du plan de l'équateur céleste.\n\nDans l'hémisphère Nord, le solstice d'été a lieu en juin, et le solstice d'hiver en décembre. Dans l'hémisphère Sud, le solstice d'été a lieu en décembre, et le solstice d'hiver en juin.";
            } else {
                description = "A solstice is an astronomical event in which the Sun reaches its highest or lowest excursion relative to the celestial equator on the celestial sphere.\n\nIn the northern hemisphere, the summer solstice occurs in June and the winter solstice in December. In the southern hemisphere, the summer solstice occurs in December and the winter solstice in June.";
            }
        } else if (event.contains("Shower")) {
            rightIcon = R.drawable.ic_meteorites;
            if (language.equals(FRENCH)) {
                title = title.replaceFirst("Quadrantid Shower", "Pluie d'étoiles filantes des Quadrantides");
                title = title.replaceFirst("Lyrid Shower", "Pluie d'étoiles filantes des Lyrides");
                title = title.replaceFirst("Aquarid Shower", "Pluie d'étoiles filantes des Êta Aquarides");
                title = title.replaceFirst("Perseid Shower", "Pluie d'étoiles filantes des Perséides");
                title = title.replaceFirst("Orionid Shower", "Pluie d'étoiles filantes des Orionides");
                title = title.replaceFirst("Ursid Shower", "Pluie d'étoiles filantes des Ursides");
                title = title.replaceFirst("Leonid Shower", "Pluie d'étoiles filantes des Léonides");
                title = title.replaceFirst("Geminid Shower", "Pluie d'étoiles filantes des Géminides");
                title = title.replaceFirst("South Taurid Shower", "Pluie d'étoiles filantes des Taurides du Sud");
                title = title.replaceFirst("North Taurid Shower", "Pluie d'étoiles filantes des Taurides du Nord");
                // The hourly-rate abbreviation is swapped as well, to match the acronym defined in
                // the French description.
                title = title.replaceFirst("ZHR", "THZ");
                description = "Une pluie d'étoiles filantes, ou pluie de météores, est un phénomène provoqué par l'entrée dans l'atmosphère terrestre de corps solides à des vitesses extrêmement élevées et suivant des trajectoires parallèles.\n\nLe Taux Horaire Zénithal (THZ) d'une pluie de météores est le nombre d'étoiles filantes qu'un observateur pourrait voir en une heure lors du pic d'activité.";
            } else {
                description = "A meteor shower is a celestial event in which a number of cosmic debris called meteoroids enter Earth's atmosphere at extremely high speeds on parallel trajectories." +
                        "\n\nThe Zenithal Hourly Rate (ZHR) of a meteor shower is the number of meteors a single observer would see in an hour of peak activity.";
            }
        } else if (event.contains("Elongation")) {
            if (language.equals(FRENCH)) {
                description = "L'élongation d'une planète est l'angle séparant le Soleil et cette planète, vus depuis la Terre.";
            } else {
                description = "A planet's elongation is the angle between the Sun and the planet, with Earth as the reference point.";
            }

            // These are separate ifs rather than else-ifs. If a label names both planets, the
            // Venus check runs last and its icon wins.
            if (event.contains("Mercury")) {
                rightIcon = R.drawable.ic_mercury;
                if (language.equals(FRENCH)) {
                    title = title.replaceFirst("Mercury Elongation", "Elongation de Mercure");
                }
            }
            if (event.contains("Venus")) {
                rightIcon = R.drawable.ic_venus;
                if (language.equals(FRENCH)) {
                    title = title.replaceFirst("Venus Elongation", "Elongation de Vénus");
                }
            }
        } else if (event.contains("Opposition")) {
            // The English rewrite runs for both languages. For example, "Mars Opposition" becomes
            // "Mars at Opposition". For the five planets listed below, French then replaces the
            // whole title. For any other planet, French shows this English form.
            title = title.replaceFirst("Opposition", "at Opposition");
            if (language.equals(FRENCH)) {
                description = "Une planète est en opposition avec le Soleil lorsque, vus depuis la Terre, ils se trouvent à l'opposé l'un de l'autre dans le ciel.";
            } else {
                description = "A planet is in opposition to the Sun when, seen from the Earth, they are on opposite sides of the sky.";
            }

            // Each planet check can overwrite the title and icon set by an earlier one. When
            // several names appear, the last matching planet in this order decides the result.
            if (event.contains("Mars")) {
                rightIcon = R.drawable.ic_mars;
                if (language.equals(FRENCH)) {
                    title = "Mars en opposition";
                }
            }
            if (event.contains("Jupiter")) {
                rightIcon = R.drawable.ic_jupiter;
                if (language.equals(FRENCH)) {
                    title = "Jupiter en opposition";
                }
            }
            if (event.contains("Saturn")) {
                rightIcon = R.drawable.ic_saturn;
                if (language.equals(FRENCH)) {
                    title = "Saturne en opposition";
                }
            }
            if (event.contains("Uranus")) {
                rightIcon = R.drawable.ic_uranus;
                if (language.equals(FRENCH)) {
                    title = "Uranus en opposition";
                }
            }
            if (event.contains("Neptune")) {
                rightIcon = R.drawable.ic_neptune;
                if (language.equals(FRENCH)) {
                    title = "Neptune en opposition";
                }
            }
        } else if (event.contains("Conjunction")) {
            // The planet goes on the left and the Sun on the right. The right icon is fixed before
            // any planet check, so it is always the sun here.
            rightIcon = R.drawable.ic_sun;
            // For example, "Jupiter Conjunction" becomes "Jupiter in conjunction with Sun". French
            // then replaces the whole title for the five listed planets.
            title = title.replaceFirst("Conjunction", "in conjunction with Sun");
            if (language.equals(FRENCH)) {
                description = "Une planète est en conjonction avec le Soleil lorsque, vus depuis la Terre, ils apparaissent très proches l'un de l'autre dans le ciel. Ces deux objets ont la même ascension droite ou la même longitude écliptique.";
            } else {
                description = "A planet is in conjunction with the Sun when, seen from the Earth, they appear very close to one another in the sky. Those objects have either the same right ascension or the same ecliptic longitude.";
            }
            if (event.contains("Mars")) {
                leftIcon = R.drawable.ic_mars;
                if (language.equals(FRENCH)) {
                    title = "Mars en conjonction avec le Soleil";
                }
            }
            if (event.contains("Jupiter")) {
                leftIcon = R.drawable.ic_jupiter;
                if (language.equals(FRENCH)) {
                    title = "Jupiter en conjonction avec le Soleil";
                }
            }
            if (event.contains("Saturn")) {
                leftIcon = R.drawable.ic_saturn;
                if (language.equals(FRENCH)) {
                    title = "Saturne en conjonction avec le Soleil";
                }
            }
            if (event.contains("Uranus")) {
                leftIcon = R.drawable.ic_uranus;
                if (language.equals(FRENCH)) {
                    title = "Uranus en conjonction avec le Soleil";
                }
            }
            if (event.contains("Neptune")) {
                leftIcon = R.drawable.ic_neptune;
                if (language.equals(FRENCH)) {
                    title = "Neptune en conjonction avec le Soleil";
                }
            }
        } else if (event.contains("Inferior Conj.")) {
            // The abbreviation is expanded first, in both languages. The French patterns below
            // look for the expanded English phrase, for example "Mercury at Inferior Conjunction".
            // They would not match if this line ran after them or were removed.
            title = title.replaceFirst("Inferior Conj.", "at Inferior Conjunction");
            if (language.equals(FRENCH)) {
                description = "Une conjonction inférieure se produit lorsqu'une planète passe entre la Terre et le Soleil.";
            } else {
                description = "An inferior conjunction occurs when a planet passes between Earth and the Sun.";
            }
            if (event.contains("Mercury")) {
                rightIcon = R.drawable.ic_mercury;
                if (language.equals(FRENCH)) {
                    title = title.replaceFirst("Mercury at Inferior Conjunction", "Conjonction inférieur de Mercure");
                }
            }
            if (event.contains("Venus")) {
                rightIcon = R.drawable.ic_venus;
                if (language.equals(FRENCH)) {
                    title = title.replaceFirst("Venus at Inferior Conjunction", "Conjonction inférieur de Vénus");
                }
            }
        } else if (event.contains("Superior Conj.")) {
            // This follows the same order as the inferior case: expand first, so the French phrase
            // patterns can find their target.
            title = title.replaceFirst("Superior Conj.", "at Superior Conjunction");
            if (language.equals(FRENCH)) {
                description = "Une conjonction suppérieure se produit lorsqu'une planète est à l'opposé de la Terre par rapport au Soleil.";
            } else {
                description = "An superior conjunction occurs when a planet and the Earth are on opposite sides of the Sun.";
            }
            if (event.contains("Mercury")) {
                rightIcon = R.drawable.ic_mercury;
                if (language.equals(FRENCH)) {
                    title = title.replaceFirst("Mercury at Superior Conjunction", "Conjonction suppérieure de Mercure");
                }
            }
            if (event.contains("Venus")) {
                rightIcon = R.drawable.ic_venus;
                if (language.equals(FRENCH)) {
                    title = title.replaceFirst("Venus at Superior Conjunction", "Conjonction suppérieure de Vénus");
                }
            }
        } else {
            // The "A-" test comes first in each pair. When it matches, the "-A" test is skipped,
            // so a body is only ever counted on one side. The checks for different bodies are
            // independent, and a later body overwrites an earlier one on the same side.
            if (event.contains("Moon-")) {
                leftIcon = R.drawable.ic_moon;
            } else if (event.contains("-Moon")) {
                rightIcon = R.drawable.ic_moon;
                title = title.replaceFirst("-Moon", "-Moon Conjunction");
            }

            if (event.contains("Mercury-")) {
                leftIcon = R.drawable.ic_mercury;
            } else if (event.contains("-Mercury")) {
                rightIcon = R.drawable.ic_mercury;
                title = title.replaceFirst("-Mercury", "-Mercury Conjunction");
            }

            if (event.contains("Venus-")) {
                leftIcon = R.drawable.ic_venus;
            } else if (event.contains("-Venus")) {
                rightIcon = R.drawable.ic_venus;
                title = title.replaceFirst("-Venus", "-Venus Conjunction");
            }

            if (event.contains("Mars-")) {
                leftIcon = R.drawable.ic_mars;
            } else if (event.contains("-Mars")) {
                rightIcon = R.drawable.ic_mars;
                title = title.replaceFirst("-Mars", "-Mars Conjunction");
            }

            if (event.contains("Jupiter-")) {
                leftIcon = R.drawable.ic_jupiter;
            } else if (event.contains("-Jupiter")) {
                rightIcon = R.drawable.ic_jupiter;
                title = title.replaceFirst("-Jupiter", "-Jupiter Conjunction");
            }

            if (event.contains("Saturn-")) {
                leftIcon = R.drawable.ic_saturn;
            } else if (event.contains("-Saturn")) {
                rightIcon = R.drawable.ic_saturn;
                title = title.replaceFirst("-Saturn", "-Saturn Conjunction");
            }

            if (event.contains("Uranus-")) {
                leftIcon = R.drawable.ic_uranus;
            } else if (event.contains("-Uranus")) {
                rightIcon = R.drawable.ic_uranus;
                title = title.replaceFirst("-Uranus", "-Uranus Conjunction");
            }

            if (event.contains("Neptune-")) {
                leftIcon = R.drawable.ic_neptune;
            } else if (event.contains("-Neptune")) {
                rightIcon = R.drawable.ic_neptune;
                title = title.replaceFirst("-Neptune", "-Neptune Conjunction");
            }

            // This runs only if at least one known body was found on either side. Otherwise the
            // label keeps its raw title, a null description and both icons at 0 until the fallback
            // after the chain.
            if (leftIcon != 0 || rightIcon != 0) {
                if (language.equals(FRENCH)) {

                    // Only these four names differ in French. Mars, Jupiter, Uranus and Neptune
                    // are spelled the same, and only the first occurrence of each name is changed.
                    title = title.replaceFirst("Moon", "Lune");
                    title = title.replaceFirst("Mercury", "Mercure");
                    title = title.replaceFirst("Venus", "Vénus");
                    title = title.replaceFirst("Saturn", "Saturne");

                    // This drops the added suffix and puts the French word in front. For example,
                    // "Venus-Jupiter Conjunction" becomes "Vénus-Jupiter Conjunction" after the
                    // swaps above, and then "Conjonction Vénus-Jupiter". A title without the
                    // suffix just gets the prefix.
                    title = "Conjonction " + title.replaceFirst(" Conjunction", "");
                    description = "Une conjonction de deux objets célestes signifie que ces deux objets, vus depuis la Terre, apparaissent très proches l'un de l'autre dans le ciel. Ces deux objets ont la même ascension droite ou la même longitude écliptique.";
                } else {
                    description = "A conjunction occurs when two astronomical objects, seen from the Earth, appear very close to one another in the sky. Those objects have either the same right ascension or the same ecliptic longitude.";
                }

                // At least one side is already set at this point. The unrecognised side, which is
                // usually a star or cluster, gets the star icon so that both sides show something.
                if (leftIcon == 0) leftIcon = R.drawable.ic_star;
                if (rightIcon == 0) rightIcon = R.drawable.ic_star;

                // After the two fills above, this is true exactly when one side had no known body.
                // Only the first matching star name in this order adds its constellation note.
                if (leftIcon == R.drawable.ic_star || rightIcon == R.drawable.ic_star) {
                    // Worked example: "Moon-Aldebaran" sets the Moon on the left and the star on
                    // the right, and keeps the title "Moon-Aldebaran" in English. In French, it
                    // becomes "Conjonction Lune-Aldebaran" above and "Conjonction Lune-Aldébaran"
                    // here, and the description gets the Taurus line appended.
                    if (event.contains("Aldebaran")) {
                        if (language.equals(FRENCH)) {
                            title = title.replaceFirst("Aldebaran", "Aldébaran");
                            // The note is appended to the conjunction description set above with a
                            // blank line between them, so the description is never null when this
                            // runs.
                            description += "\n\nAldébaran appartient à la constellation zodiacale du Taureau.";
                        } else {
                            description += "\n\nAldebaran belongs to the zodiac constellation of Taurus.";
                        }
                    } else if (event.contains("Antares")) {
                        if (language.equals(FRENCH)) {
                            title = title.replaceFirst("Antares", "Antarès");
                            description += "\n\nAntarès appartient à la constellation zodiacale du Scorpion.";
                        } else {
                            description += "\n\nAntares belongs to the zodiac constellation of Scorpius.";
                        }
                    } else if (event.contains("Regulus")) {
                        if (language.equals(FRENCH)) {
                            title = title.replaceFirst("Regulus", "Régulus");
                            description += "\n\nRégulus appartient à la constellation zodiacale du Lion.";
                        } else {
                            description += "\n\nRegulus belongs to the zodiac constellation of Leo.";
                        }
                    } else if (event.contains("Pleiades")) {
                        if (language.equals(FRENCH)) {
                            title = title.replaceFirst("Pleiades", "Pléiades");
                            description += "\n\nLes Pléiades se situent dans la constellation zodiacale du Taureau.";
                        } else {
                            description += "\n\nPleiades are located in the zodiac constellation of Taurus.";
                        }
                    } else if (event.contains("Spica")) {
                        // Spica and Pollux are spelled the same in French, so only the description
                        // changes.
                        if (language.equals(FRENCH)) {
                            description += "\n\nSpica appartient à la constellation zodiacale de la Vierge.";
                        } else {
                            description += "\n\nSpica belongs to the zodiac constellation of Virgo.";
                        }
                    } else if (event.contains("Pollux")) {
                        if (language.equals(FRENCH)) {
                            description += "\n\nPollux appartient à la constellation zodiacale des Gémeaux.";
                        } else {
                            description += "\n\nPollux belongs to the zodiac constellation of Gemini.";
                        }
                    } else if (event.contains("Beehive")) {
                        if (language.equals(FRENCH)) {
                            // Only the French title is rewritten to the Messier name. The English
                            // title keeps "Beehive" from the raw label.
                            title = title.replaceFirst("Beehive", "M44 (La Ruche)");
                            description += "\n\nLa Ruche se situe dans la constellation zodiacale du Cancer.";
                        } else {
                            description += "\n\nThe Beehive Cluster is located in the zodiac constellation of Cancer.";
                        }
                    }
                }
            }
        }

        // This fallback catches every path that chose no right icon: unmatched or
        // exact-phase-with-extra labels, elongations, oppositions and inferior or superior
        // conjunctions of unlisted planets, and hyphenated labels that name no known body.
        // leftIcon is passed on as 0 when no branch set it.
        if (rightIcon == 0) rightIcon = R.drawable.ic_planet;
        // The date is not read or changed anywhere in this method. It is only forwarded into the
        // new Datum with the computed title, description and icons.
        return new Datum(date, title, description, leftIcon, rightIcon);
    }
}
