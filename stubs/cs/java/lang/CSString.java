// Stand-in for the maker's cs.java framework: written from its callers in src/main/java.
package cs.java.lang;

import java.security.SecureRandom;
import java.util.Locale;

public final class CSString
{
    private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private CSString()
    {
    }

    public static String generateRandomStringOfLength(int length)
    {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) text.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        return text.toString();
    }

    public static boolean containsCaseInsensitive(String text, String part)
    {
        return text != null && part != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }
}
