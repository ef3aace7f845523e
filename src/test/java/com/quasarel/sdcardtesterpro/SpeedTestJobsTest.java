/*
 * Runs real speed test passes through MainActivity on Robolectric and checks the stored rows,
 * dialogs, chart and notification they leave behind. start picks the test type, file size and
 * thread count, installs a CountDownLatch for the expected passes and presses Start. waitFor then
 * pumps the main looper until the activity has counted that latch down. rows polls the content
 * provider, because the insert runs on a worker thread. Later tests cover verification digests,
 * Pro gating, cancelling, a removable volume faked by a shadow, the FAT file plan and the about
 * button.
 */
package com.quasarel.sdcardtesterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.SdCardTestTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestJobsTest {
    /**
     * Spinner positions of the 10 MB and 100 MB file sizes.
     */
    private static final int MB10 = 0, MB100 = 1;

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /** Picks the settings, presses Start and runs the looper until the given passes finished. */
    static void start(MainActivity main, int testTypeId, int sizePosition, int threadsPosition, int passes) {
        main.testTypeGroup.check(testTypeId);
        main.fileSizeSpinner.setSelection(sizePosition);
        main.threadCountSpinner.setSelection(threadsPosition);
        // The latch must be in place before the click, since the passes count it down.
        main.testFinishedLatch = new CountDownLatch(passes);
        main.startButton.performClick();
        waitFor(main, passes);
    }

    /**
     * Fails with "passes left" if the latch is still above zero after 60 s.
     */
    static void waitFor(MainActivity main, int passes) {
        long end = System.currentTimeMillis() + 60_000;
        while (main.testFinishedLatch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals("passes left", 0, main.testFinishedLatch.getCount());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The stored rows, newest first, once count of them are there (the insert runs on a worker). */
    static List<Map<String, String>> rows(Context context, int count) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            List<Map<String, String>> rows = new ArrayList<>();
            try (Cursor c = context.getContentResolver().query(MyContentProvider.CONTENT_URI, null, null, null, null)) {
                while (c.moveToNext()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        row.put(c.getColumnName(i), c.getString(i));
                    }
                    rows.add(row);
                }
            }
            if (rows.size() >= count || System.currentTimeMillis() > end) {
                assertEquals(count, rows.size());
                return rows;
            }
            sleep();
        }
    }

    /**
     * The message text of the newest dialog, which a pass uses for its result or error.
     */
    private static String latestDialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void writeTestStoresRowAndShowsResult() {
        MainActivity main = main();
        // Granting the notification permission lets the finished pass post its notification,
        // checked at 755.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        start(main, R.id.radioWrite, MB10, 0, 1);

        Map<String, String> row = rows(main, 1).get(0);
        assertEquals("Write", row.get("test_type"));
        assertEquals("1", row.get("key_raw_test_type"));
        assertTrue(row.get("speed"), row.get("speed").matches("\\d+ MB/s"));
        assertTrue(row.get("avg_speed_series"), row.get("avg_speed_series").matches("0\\.0:0;(\\d+(\\.\\d+)?:\\d+;)*"));
        assertTrue(main.avgSeries.samples.length > 1);
        assertEquals(SdCardTestTask.seriesToString(main.currentSeries), row.get("current_speed_series"));
        assertEquals("10", row.get("processed_data"));
        assertEquals("10 MB", row.get("internal_file_size"));
        // A 10 MB write takes under 15 s, so the short-run text is stored both as class and as
        // memory type and shown as the result.
        String shortRun = main.getString(R.string.classification_short_run, 15, 1000);
        assertEquals(shortRun, row.get("key_class"));
        assertEquals(shortRun, row.get("memory_type"));
        assertEquals(main.getString(R.string.setting_pro_summary), row.get("data_verification_status"));
        assertEquals(main.getFilesDir().getPath(), row.get("storage_path"));
        // Sizes are decimal: 10 MB is 10_000_000 bytes on disk.
        assertTrue(new File(main.getFilesDir(), "sdcardtesterpro-file-0-0.txt").length() == 10_000_000L);

        assertEquals(shortRun, main.resultsText.getText().toString());
        assertEquals(View.VISIBLE, main.classificationChart.getVisibility());
        assertEquals(8, main.classificationChart.getData().dataSets.size());
        assertEquals(main.getString(R.string.test_finished), ShadowToast.getTextOfLatestToast());
        assertTrue(main.startButton.isEnabled());
        assertTrue(MainActivity.interruptOperationFlag);
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("SDCARDTESTCHANNEL_ID"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void readTestReadsLastWriteAndReportsShortRead() {
        MainActivity main = main();
        start(main, R.id.radioWrite, MB10, 0, 1);
        // The read uses the file the previous write left.
        start(main, R.id.radioRead, MB10, 0, 1);
        Map<String, String> read = rows(main, 2).get(0);
        assertEquals("Read", read.get("test_type"));
        assertEquals(null, read.get("error_message"));
        assertEquals("10", read.get("processed_data"));
        assertEquals(main.getString(R.string.text_sd_class_not_rated), read.get("key_class"));

        // Reading 100 MB when only 10 MB was written gives a short-read error with both byte
        // counts. The error is also stored in the row.
        start(main, R.id.radioRead, MB100, 0, 1);
        String message = latestDialogMessage();
        assertTrue(message, message.contains("10000000 read bytes < 100000000 expected bytes."));
        assertTrue(rows(main, 3).get(0).get("error_message").contains("read bytes <"));
    }

    @Test
    public void writePlusReadChainsTheReadPass() {
        MainActivity main = main();
        // With thread position 1 each pass uses two files, hence 2 files and 20 MB. The newest row
        // is the chained read. After the chain, the flag is cleared and the radio choice restored.
        start(main, R.id.rbtnWriteReadAll, MB10, 1, 2);
        List<Map<String, String>> rows = rows(main, 2);
        assertEquals("Read", rows.get(0).get("test_type"));
        assertEquals("Write", rows.get(1).get("test_type"));
        assertEquals("2", rows.get(0).get("number_of_files"));
        assertEquals("20", rows.get(0).get("processed_data"));
        assertFalse(main.chainedTest);
        assertEquals(R.id.rbtnWriteReadAll, main.testTypeGroup.getCheckedRadioButtonId());
    }

    @Test
    public void verifyComparesDigestsOfWrittenAndReadData() {
        MainActivity main = main();
        main.isProVersion = true;
        main.verifyCheckBox.setChecked(true);
        start(main, R.id.rbtnWriteReadAll, MB10, 0, 2);
        assertEquals(main.getString(R.string.success_text), rows(main, 2).get(0).get("data_verification_status"));
        String message = latestDialogMessage();
        // The dialog ends with two equal 40-hex-digit digests, one of the written data and one of
        // the read data.
        assertTrue(message, message.matches("(?s).*\\n\\n([0-9a-f]{40}) == \\1"));

        // Data changed behind the app's back fails the check.
        main.writtenDigest = new byte[20];
        start(main, R.id.radioRead, MB10, 0, 1);
        assertEquals(main.getString(R.string.failed_text), rows(main, 3).get(0).get("data_verification_status"));
        assertTrue(latestDialogMessage().contains(" <> 0000000000000000000000000000000000000000"));
    }

    @Test
    public void verifyIsProOnlyInStoredStatusAndNeedsOneThread() {
        MainActivity main = main();
        main.verifyCheckBox.setChecked(true);
        start(main, R.id.rbtnWriteReadAll, MB10, 0, 2);
        // Without Pro, verification isn't run and the status stores the Pro summary text.
        assertEquals(main.getString(R.string.setting_pro_summary), rows(main, 2).get(0).get("data_verification_status"));

        // Verification with two threads is refused with a dialog, and no row is added, so the
        // count stays at 2.
        start(main, R.id.radioWrite, MB10, 1, 1);
        assertEquals(main.getString(R.string.verify_written_data_error_msg), latestDialogMessage());
        rows(main, 2);
    }

    @Test
    public void cancelStopsTheWorkersAndEndsTheChain() {
        MainActivity main = main();
        main.testTypeGroup.check(R.id.rbtnWriteReadAll);
        // A large size is picked so the pass is still running when it is cancelled from the
        // starting dialog.
        main.fileSizeSpinner.setSelection(6);
        main.testFinishedLatch = new CountDownLatch(1);
        main.startButton.performClick();
        ProgressDialog starting = (ProgressDialog) ShadowDialog.getLatestDialog();
        starting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(main, 1);
        // Extra rounds let late posted work run before the checks. No Read row proves that the
        // chain ended, and a file under 800 MB proves that writing stopped early.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertFalse(main.chainedTest);
        assertTrue(MainActivity.interruptOperationFlag);
        assertTrue(new File(main.getFilesDir(), "sdcardtesterpro-file-0-0.txt").length() < 8_000_000_000L / 10);
        Cursor c = main.getContentResolver().query(MyContentProvider.CONTENT_URI, null, "test_type = 'Read'", null, null);
        assertEquals(0, c.getCount());
    }

    /** A device with a removable volume: its app folder is the second external files dir. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowCardVolume extends ShadowContextImpl {
        static final File CARD = new File(System.getProperty("java.io.tmpdir"), "card-" + System.nanoTime());

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            CARD.mkdirs();
            return new File[]{super.getExternalFilesDir(type), CARD};
        }
    }

    @Test
    @Config(shadows = ShadowCardVolume.class)
    public void removableStorageRunsInTheCardsAppFolder() {
        // A mounted state is needed for the removable option to be enabled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = main();
        assertTrue(main.removableStorageRadio.isEnabled());
        main.removableStorageRadio.setChecked(true);
        main.customNameField.setText("Blue card");
        start(main, R.id.radioWrite, MB10, 0, 1);

        Map<String, String> row = rows(main, 1).get(0);
        assertEquals(main.getString(R.string.removable_sd_card), row.get("storage_type"));
        assertEquals(ShadowCardVolume.CARD.getPath(), row.get("storage_path"));
        assertEquals("10 MB", row.get("removable_file_size"));
        assertEquals("Blue card", row.get("key_custom_sd_card_name"));
        assertEquals(10_000_000L, new File(ShadowCardVolume.CARD, "sdcardtesterpro-file-0-0.txt").length());
    }

    @Test
    public void fatCardPlanIsSplitAndAnUnmountedCardStopsThePass() {
        MainActivity main = main();
        // doInBackground runs on the test thread here. With a VFAT path and two threads, 9 GB per
        // thread is split into pieces of 4, 4 and 1 GB, and 2 × 9 GB gives 18 GB expected. The
        // plan exists even though the pass then stops with the not-writable error.
        SdCardTestTask task = new SdCardTestTask(main, main.graph, main.avgSeries, main.currentSeries, false);
        task.usesCustomPath = true;
        task.filesystemType = "VFAT";
        task.threadCount = 2;
        task.testFileSize = 9_000_000_000L;
        assertEquals(main.getString(R.string.error_removable_sd_not_writable), task.doInBackground(new Object[0]));
        assertEquals(Arrays.asList(4_000_000_000L, 4_000_000_000L, 1_000_000_000L), task.testFilePlan.pieceSizes);
        assertEquals(18_000_000_000L, task.expectedBytes);
    }

    @Test
    public void aboutOpensTheStoreListing() {
        MainActivity main = main();
        // The about button opens the store listing with ACTION_VIEW.
        main.aboutButton.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.quasarel.sdcardtesterpro&utm_source=sd_card_test_pro", intent.getDataString());
    }
}
