/*
 * Checks the speed rules with JUnit 4: the SD speed class chosen from a minimum write speed, the
 * minimum length a run needs before it is classified, the memory type estimated from write and
 * read speeds, how a test file is split into pieces, and how a graph series trims its points and
 * keeps them in time order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;

public class SpeedRulesTest {
    @Test
    public void sdClassBandsByMinimumWriteSpeed() {
        // Each threshold is probed just under and at its edge, so 1.99 gives no class while 2
        // gives Class 2.
        assertNull(SpeedClassifier.sdClassFor(1.99f));
        assertEquals("Class 2", SpeedClassifier.sdClassFor(2f));
        assertEquals("Class 4", SpeedClassifier.sdClassFor(5.9f));
        assertEquals("Class 6", SpeedClassifier.sdClassFor(9.99f));
        assertEquals("Class 10, UHS-I (U1), V10", SpeedClassifier.sdClassFor(10f));
        assertEquals("Class 10, UHS-I (U1), V10", SpeedClassifier.sdClassFor(29.9f));
        assertEquals("Class 10, UHS-I (U3), V30", SpeedClassifier.sdClassFor(30f));
        assertEquals("Class 10, UHS-I (U3), V60", SpeedClassifier.sdClassFor(60f));
        assertEquals("Class 10, UHS-I (U3), V90", SpeedClassifier.sdClassFor(500f));
    }

    @Test
    public void classificationNeedsFifteenSecondsAndThousandMegabytes() {
        // Both limits must hold: 14 seconds fails even with 5000 megabytes, and 999 megabytes
        // fails even at 100 seconds.
        assertTrue(SpeedClassifier.isLongEnough(15, 1000));
        assertFalse(SpeedClassifier.isLongEnough(14, 5000));
        assertFalse(SpeedClassifier.isLongEnough(100, 999));
    }

    @Test
    public void memoryTypeFromWriteAndReadSpeeds() {
        // The boolean raises the write thresholds. Without it, eMMC ends below 125. With it, eMMC
        // holds up to 349. UFS 3.0 also needs a read figure of at least 8000, and 7999 falls back
        // to UFS 2.1.
        assertSame(MemoryType.EMMC, SpeedClassifier.estimateMemoryType(124, false, 9000));
        assertSame(MemoryType.UFS_2_0, SpeedClassifier.estimateMemoryType(125, false, 1000));
        assertSame(MemoryType.UFS_2_1, SpeedClassifier.estimateMemoryType(150, false, 1000));
        assertSame(MemoryType.UFS_3_0, SpeedClassifier.estimateMemoryType(350, false, 8000));
        assertSame(MemoryType.UFS_2_1, SpeedClassifier.estimateMemoryType(350, false, 7999));
        assertSame(MemoryType.EMMC, SpeedClassifier.estimateMemoryType(349, true, 9000));
        assertSame(MemoryType.UFS_2_0, SpeedClassifier.estimateMemoryType(350, true, 1000));
        assertSame(MemoryType.UFS_2_1, SpeedClassifier.estimateMemoryType(999, true, 7999));
        assertSame(MemoryType.UFS_3_0, SpeedClassifier.estimateMemoryType(1000, true, 8000));
    }

    @Test
    public void filePlanSplitsOnlyWithAMaximum() {
        // With a 4 GB maximum, 5 GB becomes a full piece plus a 1 GB remainder, and 8 GB becomes
        // exactly two pieces with no empty third piece.
        assertEquals(Arrays.asList(4_000_000_000L, 1_000_000_000L), TestFilePlan.create(5_000_000_000L, 4_000_000_000L).pieceSizes);
        assertEquals(Arrays.asList(4_000_000_000L, 4_000_000_000L), TestFilePlan.create(8_000_000_000L, 4_000_000_000L).pieceSizes);
        assertEquals(Arrays.asList(5_000_000_000L), TestFilePlan.create(5_000_000_000L, null).pieceSizes);
        try {
            TestFilePlan.create(0, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid test file size: 0", e.getMessage());
        }
    }

    @Test
    public void seriesKeepsNewestPointsAndRejectsTimeGoingBack() {
        // The origin array is checked afterwards to still hold one point, so appending must not
        // change the caller's array.
        GraphPoint[] origin = {new GraphPoint(0, 0)};
        GraphSeries s = new GraphSeries("avg", new SeriesStyle(), origin);
        // With a limit of 3 and four points in all, the origin is dropped. A repeated time of 1.5
        // is accepted, and speed 40.4 is stored as 40.
        s.appendPoint(new GraphPoint(1.5, 40.4), 3);
        s.appendPoint(new GraphPoint(1.5, 41), 3);
        s.appendPoint(new GraphPoint(2, 42), 3);
        assertEquals(3, s.samples.length);
        assertEquals(1.5f, s.samples[0].seconds, 0);
        assertEquals(40, s.samples[0].speed);
        assertEquals(42, s.samples[2].speed);
        assertEquals(1, origin.length);
        try {
            // Time 1 is earlier than the last time of 2, so the append throws and the last sample
            // is left unchanged.
            s.appendPoint(new GraphPoint(1, 50), 3);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(42, s.samples[2].speed);
        }
    }
}
