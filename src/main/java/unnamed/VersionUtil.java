package unnamed;

/**
 * Version names.
 */
public class VersionUtil {

    /** Compares dotted version names part by part as numbers: negative, 0 or positive. */
    public static int compare(final String version, final String version2) {
        final String[] parts = version.split("\\.");
        final String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts.length, parts2.length); i++) {
            final int n = i < parts.length ? number(parts[i]) : 0;
            final int n2 = i < parts2.length ? number(parts2[i]) : 0;
            if (n != n2) {
                return n < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    /** The leading digits of a part ("3beta" is 3). */
    public static int number(final String part) {
        int n = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            n = n * 10 + (part.charAt(i) - '0');
        }
        return n;
    }
}
