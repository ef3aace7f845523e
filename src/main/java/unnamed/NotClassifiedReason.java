/*
 * Why a measurement got no classification; key is the lower-case name used in the report.
 */
package unnamed;

import java.util.Locale;

public enum NotClassifiedReason {
    UNKNOWN_TEST, SD_CLASS_NEEDS_WRITE_TEST, NO_SPEED, SHORT_RUN, BELOW_CLASS_2;

    public final String key = name().toLowerCase(Locale.ROOT);
}
