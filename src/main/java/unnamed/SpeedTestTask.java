/*
 * Starts one pass of the speed test from the main screen: takes the settings from its controls,
 * locks them, resets the live graph and dial and executes an SdCardTestTask. A user start with
 * write+read checked runs the write pass first; SdCardTestTask chains the read pass.
 */
package unnamed;

import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.View;

import com.quasarel.sdcardtesterpro.MainActivity;
import com.quasarel.sdcardtesterpro.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public final class SpeedTestTask {
    public final MainActivity main;
    public final boolean userStart;

    public SpeedTestTask(MainActivity main, boolean userStart) {
        this.main = main;
        this.userStart = userStart;
    }

    public void execute(Object[] unused) {
        MainActivity m = this.main;
        if (userStart) {
            m.chainedTest = m.testTypeGroup.getCheckedRadioButtonId() == R.id.rbtnWriteReadAll;
            if (m.chainedTest) {
                m.testTypeGroup.check(R.id.radioWrite);
            }
        }
        for (View v : new View[]{m.startButton, m.resultsButton, m.deleteButton, m.settingsButton, m.aboutButton,
                m.customPathButton, m.verifyCheckBox, m.fileSizeSpinner, m.threadCountSpinner, m.blockSizeSpinner,
                m.customNameField}) {
            v.setEnabled(false);
        }
        m.updateStorageOptions(false);
        m.progressIndicator.setActive(true);
        MainActivity.interruptOperationFlag = false;

        GraphPoint[] origin = {new GraphPoint(0, 0)};
        m.avgSeries.resetPoints(origin);
        m.currentSeries.resetPoints(origin);
        m.speedMeter.currentDegree = 0;
        m.speedMeter.setElapsedTime(0);
        m.speedMeter.setAvgSpeed(0);
        m.speedMeter.setProcessedDataSize(0);

        SdCardTestTask t = new SdCardTestTask(m, m.graph, m.avgSeries, m.currentSeries, m.isProVersion);
        t.threadCount = (Integer) m.threadCountSpinner.getSelectedItem();
        t.testFileSize = (Integer) m.fileSizeSpinner.getSelectedItem() * 1_000_000L;
        t.verifyData = m.verifyAvailable && m.verifyCheckBox.isChecked();
        t.usesCustomPath = m.removableStorageRadio.isChecked();
        String dir = t.usesCustomPath ? m.getCustomPath() : m.getFilesDir().getPath();
        t.filesystemType = t.usesCustomPath ? filesystemTypeOf(dir) : "";
        StatFs fs = new StatFs(dir);
        t.cardSizeBytes = fs.getTotalBytes();
        t.cardFreeBytes = fs.getAvailableBytes();
        long seconds = PreferenceManager.getDefaultSharedPreferences(m).getLong("PREF_NUMBER_OF_SECONDS_GRAPH", 40);
        t.maxSeriesSize = Math.max(1, 3 * (int) (seconds * 0.9));
        t.writtenDigest = m.writtenDigest;
        t.execute(new Object[0]);
    }

    /**
     * The upper-cased file system type (such as "VFAT") of the volume that holds a removable path
     * /storage/<volume id>/..., read from its /mnt/media_rw mount; "" when not found.
     */
    static String filesystemTypeOf(String dir) {
        String[] parts = dir.split("/");
        if (parts.length < 3) {
            return "";
        }
        try (BufferedReader mounts = new BufferedReader(new FileReader("/proc/mounts"))) {
            for (String line; (line = mounts.readLine()) != null; ) {
                String[] f = line.split(" ");
                if (f.length > 2 && f[1].equals("/mnt/media_rw/" + parts[2])) {
                    return f[2].toUpperCase(Locale.US);
                }
            }
        } catch (IOException ignored) {
        }
        return "";
    }
}
