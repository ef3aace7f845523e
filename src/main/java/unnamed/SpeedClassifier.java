/*
 * The classification rules: a run counts only from 15 s and 1000 MB; SD speed classes by their
 * minimum write speed; the likely internal memory type from the speed and the amount processed.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class SpeedClassifier {
    /** Minimum speed in MB/s and class name, ascending. */
    public static final List<ValuePair> SD_CLASSES = Arrays.asList(
            new ValuePair(2f, "Class 2"),
            new ValuePair(4f, "Class 4"),
            new ValuePair(6f, "Class 6"),
            new ValuePair(10f, "Class 10, UHS-I (U1), V10"),
            new ValuePair(30f, "Class 10, UHS-I (U3), V30"),
            new ValuePair(60f, "Class 10, UHS-I (U3), V60"),
            new ValuePair(90f, "Class 10, UHS-I (U3), V90"));

    public static boolean isLongEnough(long runTimeS, long processedMb) {
        return runTimeS >= 15 && processedMb >= 1000;
    }

    /** The highest class whose minimum the speed reaches, or null below 2 MB/s. */
    public static String sdClassFor(float mbps) {
        String label = null;
        for (ValuePair c : SD_CLASSES) {
            if (mbps >= (Float) c.first) {
                label = (String) c.second;
            }
        }
        return label;
    }

    public static MemoryType estimateMemoryType(float mbps, boolean isRead, long processedMb) {
        if (mbps >= (isRead ? 1000 : 350) && processedMb >= 8000) {
            return MemoryType.UFS_3_0;
        }
        if (mbps >= (isRead ? 500 : 150)) {
            return MemoryType.UFS_2_1;
        }
        if (mbps >= (isRead ? 350 : 125)) {
            return MemoryType.UFS_2_0;
        }
        return MemoryType.EMMC;
    }
}
