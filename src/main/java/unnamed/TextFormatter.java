/*
 * The two lines of a report picker entry: "name: 85 MB/s" and "timestamp · Write".
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the labels by dropping null or empty parts and joining the rest with a separator, so a
 * missing part leaves no stray separator.
 */
public final class TextFormatter {
    public static String formatHeadline(String name, String speed, String unit) {
        // The unit is added only when a speed is present: (null, "85", "MB/s") gives "85 MB/s",
        // and ("Card", "", "MB/s") gives "Card".
        String speedText = speed == null || speed.isEmpty() ? null : unit == null ? speed : speed + " " + unit;
        return joinNonEmpty(": ", name, speedText);
    }

    public static String formatDetails(String details, String summary) {
        return joinNonEmpty(" · ", details, summary);
    }

    private static String joinNonEmpty(String sep, String... parts) {
        List<String> kept = new ArrayList<>();
        for (String p : parts) {
            if (p != null && !p.isEmpty()) {
                kept.add(p);
            }
        }
        return String.join(sep, kept);
    }
}
