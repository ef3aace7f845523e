/*
 * Axis labels of the speed graphs: x in whole seconds, y in whole MB/s.
 */
package unnamed;

import java.util.Locale;

public final class SpeedLabelFormatter {
    public String formatLabel(double value, boolean isX) {
        return String.format(Locale.US, isX ? "%.0f s" : "%.0f MB/s", value);
    }
}
