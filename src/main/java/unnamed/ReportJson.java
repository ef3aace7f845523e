/*
 * The AI report's JSON document (schema "sdcardtesterpro.ai-report/1"): app, device, storage
 * groups and the measurements in list order (newest first).
 */
package unnamed;

import android.os.Build;

import java.util.List;

public final class ReportJson {
    /**
     * Builds the whole document in one ReportWriter. Each writeBlock lambda runs between its
     * brackets, and the writer's stack places the commas. The lambdas return UnitValue.INSTANCE
     * only because FileEventListener.apply needs a result.
     */
    public static String write(JsonOptions options, ReportInfo info, List measurements) {
        ReportWriter w = new ReportWriter();
        // The root has no name, so writeName emits no key for it.
        w.writeBlock(null, '{', '}', root -> {
            w.writeString("schema", "sdcardtesterpro.ai-report/1");
            w.writeString("createdAt", info.createdAt);
            w.writeBlock("app", '{', '}', x -> {
                w.writeString("name", info.appName);
                w.writeString("version", info.versionName);
                return UnitValue.INSTANCE;
            });
            w.writeBlock("device", '{', '}', x -> {
                // The device name comes from the running device, not from info.
                w.writeString("name", Build.MANUFACTURER + " " + Build.MODEL);
                w.writeValue(info.sdkInt, "androidSdk");
                w.writeString("language", info.languageTag);
                return UnitValue.INSTANCE;
            });
            w.writeBlock("storageGroups", '[', ']', x -> {
                // Each element must be a ReportMeasurement, or the cast in groupByStorage fails.
                // The groups come from the same list, so every id in measurementIds also appears
                // under "measurements".
                for (Object g : ReportSupport.groupByStorage(measurements)) {
                    StorageGroup group = (StorageGroup) g;
                    w.writeBlock(null, '{', '}', y -> {
                        w.writeString("key", group.key);
                        w.writeString("storage", group.storage.key);
                        // A null total is written as the JSON literal null.
                        w.writeValue(group.totalMb, "cardTotalMb");
                        w.writeBlock("measurementIds", '[', ']', z -> {
                            for (Integer id : group.measurementIds) {
                                // A null name writes bare array elements, for example [3,1].
                                w.writeValue(id, null);
                            }
                            return UnitValue.INSTANCE;
                        });
                        return UnitValue.INSTANCE;
                    });
                }
                return UnitValue.INSTANCE;
            });
            w.writeBlock("measurements", '[', ']', x -> {
                for (Object m : measurements) {
                    w.writeBlock(null, '{', '}', new ReportFieldsWriter(m, options, (byte) 0));
                }
                return UnitValue.INSTANCE;
            });
            return UnitValue.INSTANCE;
        });
        // Example start: {"schema":"sdcardtesterpro.ai-report/1","createdAt":...,"app":{"name":...
        return w.out.toString();
    }
}
