/*
 * Where a test ran; ReportBuilder maps the ordinals in this order; key is the lower-case name used in the report.
 */
package unnamed;

import java.util.Locale;

public enum StorageKind {
    INTERNAL, REMOVABLE, UNKNOWN;

    public final String key = name().toLowerCase(Locale.ROOT);
}
