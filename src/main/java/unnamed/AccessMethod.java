/*
 * How a test reached its storage (a file path, the Storage Access Framework, or unknown); key is
 * the lower-case name used in the report.
 */
package unnamed;

import java.util.Locale;

public enum AccessMethod {
    PATH, SAF, UNKNOWN;

    public final String key = name().toLowerCase(Locale.ROOT);
}
