/*
 * Chooses a unit system from a locale's country: imperial for the US, Liberia and Burma, and
 * metric for any other country, including a locale with no country.
 */
package com.galsalin.zpro.uitl;

import java.util.Locale;

public class UnitLocale {
    public enum UnitSystem {
        METRIC, IMPERIAL
    }

    public static final String USA = "US";
    public static final String LIBERIA = "LR";
    public static final String BURMA = "MM";

    /**
     * Only the static methods are meant to be used, but being protected the constructor still
     * allows subclasses.
     */
    protected UnitLocale() {}

    public static UnitSystem getDefault() {
        return getFrom(Locale.getDefault());
    }

    public static UnitSystem getFrom(Locale locale) {
        // Locale stores country codes in upper case, so exact comparison with "US", "LR" and "MM"
        // is enough.
        String country = locale.getCountry();

        if (USA.equals(country)) {
            return UnitSystem.IMPERIAL;
        } else if (LIBERIA.equals(country)) {
            return UnitSystem.IMPERIAL;
        } else if (BURMA.equals(country)) {
            return UnitSystem.IMPERIAL;
        } else {
            // Europe and rest of the world use M/KM
            return UnitSystem.METRIC;
        }
    }
}
