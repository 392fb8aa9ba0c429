/*
 * Picks a default temperature unit from the device locale's country and converts between
 * Fahrenheit and Celsius.
 */
package com.zendavik.linuxcontrolcenterbase.utils;

import java.util.Locale;

public class UnitUtils {
    /**
     * Returns 0 for the country codes US, LR and MM, and 1 for every other country.
     */
    public static int getDefault () {
        Locale l = Locale.getDefault();
        String country = l.getCountry();
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return 0; //Fahrenheit
        }
        return 1; //Celcius
    }

    /**
     * Example: 212 gives (212 - 32) * 5 / 9 = 100.
     */
    public static float convertFahrenheitToCelcius (float degree) {
        return ((degree - 32) * 5.0f / 9.0f);
    }

    public static float convertCelsiusToFahrenheit (float degree) {
        return (degree * 9.0f / 5.0f + 32);
    }

}
