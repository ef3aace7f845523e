/*
 * How the report's JSON is written: compact series (every second row) and the ids whose series
 * are left out.
 */
package unnamed;

import java.util.Set;

public final class JsonOptions {
    public final boolean compact;
    public final Set omittedSeriesIds;

    public JsonOptions(boolean compact, Set omittedSeriesIds) {
        this.compact = compact;
        this.omittedSeriesIds = omittedSeriesIds;
    }

    /**
     * A copy: mask bit 1 keeps compact (else compact becomes true), bit 2 keeps the omitted ids
     * (else they become ids).
     */
    public static JsonOptions copy(JsonOptions o, Set ids, int mask) {
        return new JsonOptions((mask & 1) != 0 ? o.compact : true, (mask & 2) != 0 ? o.omittedSeriesIds : ids);
    }
}
