/*
 * The type of a stored test; key is the lower-case name used in the report.
 */
package unnamed;

import java.util.Locale;

public enum TestType {
    WRITE, READ, UNKNOWN;

    public final String key = name().toLowerCase(Locale.ROOT);
}
