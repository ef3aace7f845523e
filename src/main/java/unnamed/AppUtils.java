/*
 * The storage group of a measurement: measurements of the same storage kind and size (and, for
 * internal storage, the same device) are the same physical storage.
 */
package unnamed;

public final class AppUtils {
    /** For example "removable-30000", "internal-119000@Google Pixel 8" or "unknown-#7". */
    public static String storageGroupOf(ReportMeasurement m) {
        if (m.storage == StorageKind.UNKNOWN || m.cardTotalMb == null || m.cardTotalMb <= 0) {
            return m.storage.key + "-#" + m.id;
        }
        String key = m.storage.key + "-" + m.cardTotalMb;
        return m.storage == StorageKind.INTERNAL && m.deviceName != null ? key + "@" + m.deviceName : key;
    }
}
