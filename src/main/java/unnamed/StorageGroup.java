/*
 * Measurements of one physical storage: its key, kind, size (null when unknown) and the ids.
 */
package unnamed;

import java.util.ArrayList;

public final class StorageGroup {
    public final String key;
    public final StorageKind storage;
    public final Long totalMb;
    public final ArrayList<Integer> measurementIds;

    public StorageGroup(String key, StorageKind storage, Long totalMb, ArrayList<Integer> measurementIds) {
        this.key = key;
        this.storage = storage;
        this.totalMb = totalMb;
        this.measurementIds = measurementIds;
    }
}
