/*
 * Reads stored speed series ("seconds:speed;" pairs) and cuts per-second rows into windows.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SeriesHelper {
    /** The pairs in text order; pieces that are not two numbers are skipped. */
    public static Map parseSeries(String text) {
        Map<Double, Double> points = new LinkedHashMap<>();
        if (text == null) {
            return points;
        }
        for (String piece : text.split(";")) {
            String[] xy = piece.split(":");
            if (xy.length == 2) {
                try {
                    points.put(Double.valueOf(xy[0].trim()), Double.valueOf(xy[1].trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return points;
    }

    /** The rows whose second lies in [from, toExclusive). */
    public static ArrayList window(List rows, int from, int toExclusive) {
        ArrayList kept = new ArrayList();
        for (Object r : rows) {
            int second = ((ValueTriple) r).first;
            if (second >= from && second < toExclusive) {
                kept.add(r);
            }
        }
        return kept;
    }
}
