/*
 * The outcome of the written-data verification of a measurement; key is the lower-case name used in the report.
 */
package unnamed;

import java.util.Locale;

public enum VerificationState {
    NOT_RUN, PASSED, FAILED, NOT_AVAILABLE, UNRECOGNIZED;

    public final String key = name().toLowerCase(Locale.ROOT);
}
