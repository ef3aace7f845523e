/*
 * Report helpers: null-safe equality and grouping measurements by storage.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ReportSupport {
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** The storage groups in order of first appearance, each with its ids in list order. */
    public static ArrayList groupByStorage(List measurements) {
        Map<String, StorageGroup> groups = new LinkedHashMap<>();
        for (Object o : measurements) {
            ReportMeasurement m = (ReportMeasurement) o;
            String key = AppUtils.storageGroupOf(m);
            StorageGroup group = groups.get(key);
            if (group == null) {
                Long total = key.equals(m.storage.key + "-#" + m.id) ? null : m.cardTotalMb;
                group = new StorageGroup(key, m.storage, total, new ArrayList<>());
                groups.put(key, group);
            }
            group.measurementIds.add(m.id);
        }
        return new ArrayList<>(groups.values());
    }
}
