// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android;

import java.util.Locale;

public final class CSLocale
{
    private CSLocale()
    {
    }

    /**
     * Metric unless the default locale is one of the countries that use Fahrenheit (US, Liberia, Myanmar).
     */
    public static boolean isMetric()
    {
        String country = Locale.getDefault().getCountry();
        return !"US".equals(country) && !"LR".equals(country) && !"MM".equals(country);
    }

    public static double fromCelsiusToLocale(int celsius)
    {
        return isMetric() ? celsius : celsius * 9.0 / 5 + 32;
    }

    public static double fromFahrenheitToLocale(int fahrenheit)
    {
        return isMetric() ? (fahrenheit - 32) * 5.0 / 9 : fahrenheit;
    }
}
