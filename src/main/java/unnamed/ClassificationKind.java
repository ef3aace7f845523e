/*
 * Which classification scheme applies to a measurement; key is the lower-case name used in the report.
 */
package unnamed;

import java.util.Locale;

public enum ClassificationKind {
    INTERNAL_MEMORY_TYPE, SD_SPEED_CLASS, NONE;

    public final String key = name().toLowerCase(Locale.ROOT);
}
