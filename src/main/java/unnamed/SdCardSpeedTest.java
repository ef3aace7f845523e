/*
 * Runs a timed storage read or write speed test off the UI thread and turns its outcome into a
 * stored result. doInBackground fills a 1 MiB random buffer, starts threadCount IoWorkerThread
 * instances that share a CountDownLatch and a one-slot error array, and polls until they finish, a
 * stop is requested or an error appears. While it polls it posts UiUpdateTask objects, and
 * onProgressUpdate turns processedBytes and the elapsed time into average and current speeds for
 * the meter, graph, progress bar and notification. onPostExecute reads the totals back from the
 * SpeedMeter, builds a TestRecord, queues a content-provider insert, restores MainActivity's
 * controls and, in write-read-all mode, starts the read test after a write.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarel.sdcardtesterpro.MainActivity;
import com.quasarel.sdcardtesterpro.MyContentProvider;
import com.quasarel.sdcardtesterpro.R;
import com.quasarel.sdcardtesterpro.gui.SpeedMeter;
import com.quasarel.sdcardtesterpro.gui.TextProgressBar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

public final class SdCardSpeedTest extends BackgroundTask {
    /**
     * Static, so it must be assigned before any run reaches onPostExecute with data to record; it
     * queues the insert of the finished TestRecord.
     */
    public static ContentInsertHandler insertHandler;

    /**
     * Checked by the polling loop and by onProgressUpdate; onProgressUpdate sets it when a graph
     * point is rejected, and a stopped run suppresses the result dialog, the toast and
     * write-read-all chaining.
     */
    public boolean stopRequested;
    /**
     * Total bytes handled by all workers together; reset to 0 at the start of doInBackground and
     * read for the speed, the percentage and the short-read check in read mode.
     */
    public AtomicLong processedBytes;
    /**
     * Value of processedBytes at the start of the current-speed window; onProgressUpdate moves it
     * forward once a window reaches one second.
     */
    public AtomicLong lastSampleBytes;
    public int threadCount;
    public long fileSizeBytes;
    public boolean usesDocumentTree;
    public boolean usesExternalStorage;
    public SafVolume documentVolume;
    public String internalPath;
    public String externalPath;
    public ArrayList avgSpeedSamples;
    public ArrayList currentSpeedSamples;
    /**
     * fileSizeBytes times threadCount, computed again at the start of each run; the divisor for
     * the progress percentage and the target of the short-read check.
     */
    public long expectedBytes;
    public MainActivity uiActivity;
    public ProgressDialog progressDialog;
    public TestRecord testRecord;
    public String avgSpeedSeriesText;
    public String currentSpeedSeriesText;
    /**
     * Passed unchanged to SpeedSeries.addPoint with every graph point.
     */
    public int sampleInterval;
    public byte[] writtenDigest;
    public byte[] readDigest;
    public boolean verifyData;
    public MessageDigest writeMessageDigest;
    public MessageDigest readMessageDigest;
    public Random random;
    public String fileSystemType;
    public long cardSizeBytes;
    public long freeSpaceBytes;
    public ProgressNotificationBuilder notificationBuilder;
    public NotificationSender notificationSender;
    public MainActivity mainActivity;
    public boolean isProVersion;
    public StorageHelper storageHelper;
    public TestSettings settings;
    public SpeedMeter speedMeter;
    public SpeedGraphView graphView;
    public SpeedSeries currentSpeedSeries;
    public SpeedSeries avgSpeedSeries;
    public TextProgressBar textProgressBar;

    public RadioButton radioWrite;
    public RadioButton radioRead;
    public RadioButton radioBoth;

    public TextView writeSpeedTextView;
    public TextView readSpeedTextView;
    public TextView speedWarningTextView1;
    public TextView speedWarningTextView2;
    public TextView readResultTextView;
    public TextView writeResultTextView;
    public EditText commentTextView;

    public long startNanos;
    public long lastSampleNanos;
    /**
     * Elapsed seconds of the last accepted graph point; 0 means no point yet, and a later update
     * with a smaller time is skipped.
     */
    public float lastGraphSeconds;
    /**
     * Wall-clock time of the last posted notification, used to limit non-forced notifications to
     * one every 2000 ms.
     */
    public long lastNotificationMillis;

    /**
     * Each byte is masked to 0..255 before conversion, so a negative byte such as -1 gives "ff"
     * instead of a sign-extended value, and single-digit results are padded, so 10 gives "0a". A
     * null array returns null, which the dialogs concatenate as the text "null".
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();

        for (byte b : bytes) {
            int intValue = b & 0xFF;

            String hexString = Integer.toHexString(intValue);
            if (hexString.length() == 1) {
                buffer.append('0');
            }
            buffer.append(hexString);
        }

        return buffer.toString();
    }

    /**
     * Writes every point as "x:y;" in array order with nothing else between them, so a series with
     * no points gives an empty string.
     */
    public static String formatSeries(SpeedSeries series) {
        StringBuilder sb = new StringBuilder();
        int index = 0;

        while (index < series.points.length) {
            SpeedPoint point = series.points[index];
            String line = point.x + ":" + point.y + ";";
            sb.append(line);
            index++;
        }
        return sb.toString();
    }

    /**
     * Only the polling thread runs here; the worker threads do the I/O. The return value is null
     * on success or an error text, which onPostExecute shows in a dialog and stores in the record.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        MainActivity activity = this.mainActivity;
        this.internalPath = activity.getFilesDir().getPath();
        this.externalPath = activity.getRemovableSdPath();

        // For example, 1000000000 bytes per file and 4 threads give 4000000000 expected bytes;
        // this overwrites any value left by adjustForFat32Limit.
        this.expectedBytes = this.fileSizeBytes * this.threadCount;
        AtomicLong processed = this.processedBytes;
        processed.set(0L);
        this.lastSampleBytes.set(0L);
        // One random 1 MiB buffer is made per run and handed to every worker.
        byte[] buffer = new byte[1048576];
        this.random.nextBytes(buffer);
        // Removable-storage runs fail early, before any worker starts, unless
        // Environment.getExternalStorageState() reports "mounted".
        if (this.usesDocumentTree || this.usesExternalStorage) {
            if (!"mounted".equals(Environment.getExternalStorageState())) {
                return activity.getString(R.string.error_removable_sd_not_writable);
            }
        }

        // Separate SHA-1 digests for the write and read sides; if SHA-1 is unavailable the run
        // ends with the exception message as its error.
        if (this.verifyData) {
            try {
                this.writeMessageDigest = MessageDigest.getInstance("SHA-1");
                this.readMessageDigest = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }

        String error;
        // Mode 1, the write test, passes 0 as the last IoWorkerThread argument; the read branch
        // below passes 1 and otherwise differs only in its short-read check.
        if (getTestMode() == 1) {
            // The latch starts at threadCount; result is a one-element array shared by all workers
            // for the first error text.
            CountDownLatch latch = new CountDownLatch(this.threadCount);
            this.startNanos = System.nanoTime();
            String[] result = new String[1];

            for (int i = 0; i < threadCount; i++) {
                new IoWorkerThread(this, i, result, buffer, latch, (byte) 0).start();
            }

            long lastUpdateNs = 0;

            // The first pass only records the time and sleeps 300 ms; the next pass finds at least
            // 300 ms gone and posts a non-forced update without sleeping, so updates alternate
            // with sleeps about every 300 ms. The loop ends when all workers have counted down, a
            // stop is requested or any worker has set an error.
            while (latch.getCount() > 0 && !stopRequested && result[0] == null) {
                long nowNs = System.nanoTime();
                if (lastUpdateNs == 0) lastUpdateNs = nowNs;

                if ((nowNs - lastUpdateNs) / 1000000L >= 300L) {
                    handler.post(new UiUpdateTask(this, new Boolean[]{false}, (byte) 1));
                    lastUpdateNs = nowNs;
                } else {
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A last update with true forces onProgressUpdate to post the notification whatever
            // the 2000 ms limit says.
            handler.post(new UiUpdateTask(this, new Boolean[]{true}, (byte) 1));
            error = result[0];
        } else {
            CountDownLatch latch = new CountDownLatch(this.threadCount);
            this.startNanos = System.nanoTime();
            String[] result = new String[1];

            for (int i = 0; i < threadCount; i++) {
                new IoWorkerThread(this, i, result, buffer, latch, (byte) 1).start();
            }

            long lastUpdateNs = 0;

            while (latch.getCount() > 0 && !stopRequested && result[0] == null) {
                long nowNs = System.nanoTime();
                if (lastUpdateNs == 0) lastUpdateNs = nowNs;

                if ((nowNs - lastUpdateNs) / 1000000L >= 300L) {
                    handler.post(new UiUpdateTask(this, new Boolean[]{false}, (byte) 1));
                    lastUpdateNs = nowNs;
                } else {
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A read run that ended normally but counted fewer bytes than expected becomes an
            // error; clearing readDigest also makes the later data check fail, since a null digest
            // never matches.
            if (processed.get() < expectedBytes && result[0] == null && !stopRequested) {
                result[0] = activity.getString(R.string.error_unknown_error) + "\n " + processed.get()
                        + " read bytes < " + expectedBytes + " expected bytes.\n\n"
                        + activity.getString(R.string.dialog_read_error);
                if (verifyData) {
                    this.readDigest = null;
                }
            }

            handler.post(new UiUpdateTask(this, new Boolean[]{true}, (byte) 1));
            error = result[0];
        }
        // The series are turned into text after the polling loop so the stored strings hold every
        // point added up to here.
        this.avgSpeedSeriesText = formatSeries(this.avgSpeedSeries);
        this.currentSpeedSeriesText = formatSeries(this.currentSpeedSeries);
        return error;
    }

    @Override
    public final void onPostExecute(Object result) {
        String msg = (String) result;

        speedMeter.invalidate();
        radioRead.setEnabled(true);
        radioWrite.setEnabled(true);
        radioBoth.setEnabled(true);

        boolean verificationMatched = false;
        // A record is built and stored only if some time passed or some data was processed;
        // otherwise just the dialogs and the control reset below run.
        if (speedMeter.getElapsedTime() > 0 || speedMeter.getProcessedDataSize() > 0L) {
            testRecord.processedData = String.valueOf(speedMeter.getProcessedDataSize());
            testRecord.runTime = String.valueOf(speedMeter.getElapsedTime());
            testRecord.numberOfFiles = String.valueOf(threadCount);

            TestRecord speedRecord = testRecord;
            Locale locale = Locale.US;
            // Speeds are rounded to whole MB/s under Locale.US, so 45.6 becomes "46 MB/s" and raw
            // "46".
            speedRecord.speed = String.format(locale, "%.0f MB/s", speedMeter.getAvgSpeed());
            testRecord.rawSpeed = String.format(locale, "%.0f", speedMeter.getAvgSpeed());

            TestRecord typeRecord = testRecord;
            if (getTestMode() == 1) {
                typeRecord.testType = mainActivity.getString(R.string.write_title);
                TestRecord classRecord = testRecord;
                float avgSpeed = speedMeter.getAvgSpeed();
                int runtimeSeconds = speedMeter.getElapsedTime();
                long processedDataMb = speedMeter.getProcessedDataSize();
                // Example: a 20 s write of 2000 MB at 45 MB/s falls in the 30 to 60 band and is
                // stored as "Class 10, UHS-I (U3), V30"; a 10 s run gets the short-run text
                // instead.
                String sdClass = "Not classified";
                // A class is given only for runs of at least 15 s and 1000 MB. From 4 MB/s up, the
                // bands are below 6, 10, 30, 60 and 90 MB/s, then V90. Speeds from 2 up to 4 MB/s
                // give Class 2; below 2 MB/s the run stays not classified.
                if (runtimeSeconds >= 15 && processedDataMb >= 1000L) {
                    if (avgSpeed >= 4.0F) {
                        if (avgSpeed < 6.0F) {
                            sdClass = "Class 4";
                        } else if (avgSpeed < 10.0F) {
                            sdClass = "Class 6";
                        } else if (avgSpeed < 30.0F) {
                            sdClass = "Class 10, UHS-I (U1), V10";
                        } else if (avgSpeed < 60.0F) {
                            sdClass = "Class 10, UHS-I (U3), V30";
                        } else if (avgSpeed < 90.0F) {
                            sdClass = "Class 10, UHS-I (U3), V60";
                        } else if (avgSpeed >= 90.0F) {
                            sdClass = "Class 10, UHS-I (U3), V90";
                        }
                    } else if (avgSpeed >= 2.0F) {
                        sdClass = "Class 2";
                    }
                } else {
                    sdClass = mainActivity.getString(R.string.classification_short_run, 15, 1000);
                }

                classRecord.sdClass = sdClass;
            } else {
                // Read runs are never given an SD class.
                typeRecord.testType = mainActivity.getString(R.string.read_title);
                testRecord.sdClass = mainActivity.getString(R.string.text_sd_class_not_rated);
            }

            testRecord.rawTestType = String.valueOf(getTestMode());
            // Internal-storage runs: the memory-type guess is stored in formatted form in the
            // record and shown raw, without the resource text, in the result view of the active
            // mode.
            if (!usesDocumentTree && !usesExternalStorage) {
                testRecord.storageType = mainActivity.getString(R.string.internal_sd_card);
                // Decimal megabytes, so 4000000000 expected bytes give "4000 MB".
                testRecord.internalFileSize = expectedBytes / 1000000L + " MB";
                TestRecord storageRecord = testRecord;
                storageRecord.removableFileSize = null;
                storageRecord.storagePath = internalPath;

                storageRecord.memoryType = classifyMemoryType(
                        speedMeter.getAvgSpeed(),
                        getTestMode() != 1,
                        speedMeter.getElapsedTime(),
                        speedMeter.getProcessedDataSize(),
                        false
                );

                testRecord.customSdCardName = "";

                if (getTestMode() == 1) {
                    writeResultTextView.setText(classifyMemoryType(
                            speedMeter.getAvgSpeed(),
                            getTestMode() != 1,
                            speedMeter.getElapsedTime(),
                            speedMeter.getProcessedDataSize(),
                            true
                    ));
                } else {
                    readResultTextView.setText(classifyMemoryType(
                            speedMeter.getAvgSpeed(),
                            getTestMode() != 1,
                            speedMeter.getElapsedTime(),
                            speedMeter.getProcessedDataSize(),
                            true
                    ));
                }
            } else {
                TestRecord storageRecord;
                testRecord.storageType = mainActivity.getString(R.string.removable_sd_card);
                storageRecord = testRecord;
                storageRecord.internalFileSize = null;
                storageRecord.removableFileSize = expectedBytes / 1000000L + " MB";

                // Document-tree runs store the tree URI's encoded path with each "%3A" turned back
                // into ":"; direct external runs store the removable path only when it is not
                // empty.
                if (usesDocumentTree && documentVolume != null) {
                    Uri treeUri = documentVolume.treeUri;
                    if (treeUri != null) {
                        testRecord.storagePath = treeUri.getEncodedPath().replace("%3A", ":");
                    }
                } else if (usesExternalStorage && !externalPath.isEmpty()) {
                    testRecord.storagePath = externalPath;
                }

                // Removable runs get the warning text as memory type and the user's comment as the
                // custom card name.
                testRecord.memoryType = mainActivity.getString(R.string.memory_type_warning_message);
                testRecord.customSdCardName = commentTextView.getText().toString();

                // The class text appears in the write result view only for write runs that met the
                // 15 s and 1000 MB limits; otherwise that view keeps the empty text set in
                // onPreExecute.
                if (speedMeter.getElapsedTime() >= 15 && speedMeter.getProcessedDataSize() >= 1000L && getTestMode() == 1) {
                    writeResultTextView.setText(testRecord.sdClass);
                }
            }

            testRecord.avgSpeedSeries = avgSpeedSeriesText;
            testRecord.currentSpeedSeries = currentSpeedSeriesText;
            // Stays "unknown" unless this is a verified read run, and is replaced below for
            // non-pro runs.
            testRecord.dataVerificationStatus = mainActivity.getString(R.string.unknown_text);

            if (verifyData && getTestMode() == 0) {
                byte[] expected = writtenDigest;
                byte[] actual = readDigest;
                // A match needs both digests present and byte-for-byte equal; a missing digest on
                // either side counts as failure.
                verificationMatched = expected != null && actual != null && Arrays.equals(writtenDigest, readDigest);
                if (verificationMatched) {
                    testRecord.dataVerificationStatus = mainActivity.getString(R.string.success_text);
                } else {
                    testRecord.dataVerificationStatus = "" + mainActivity.getString(R.string.failed_text);
                }
            }

            if (!isProVersion) {
                testRecord.dataVerificationStatus = mainActivity.getString(R.string.setting_pro_summary);
            }

            // Card size and free space are stored in decimal megabytes.
            testRecord.cardSize = String.valueOf(cardSizeBytes / 1000000L);
            testRecord.cardFreeSpace = String.valueOf(freeSpaceBytes / 1000000L);
            testRecord.deviceName = Build.MANUFACTURER + " " + Build.MODEL;
            testRecord.errorMessage = msg; // error message

            // Insert into database
            ContentValues values = new ContentValues();
            values.put("comment", testRecord.comment);
            values.put("internal_file_size", testRecord.internalFileSize);
            values.put("number_of_files", testRecord.numberOfFiles);
            values.put("processed_data", testRecord.processedData);
            values.put("removable_file_size", testRecord.removableFileSize);
            values.put("run_time", testRecord.runTime);
            values.put("speed", testRecord.speed);
            values.put("storage_path", testRecord.storagePath);
            values.put("storage_type", testRecord.storageType);
            values.put("test_type", testRecord.testType);
            // The timestamp uses the device's local time in a fixed Locale.US pattern.
            values.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            values.put("avg_speed_series", testRecord.avgSpeedSeries);
            values.put("current_speed_series", testRecord.currentSpeedSeries);
            values.put("key_class", testRecord.sdClass);
            values.put("memory_type", testRecord.memoryType);
            values.put("data_verification_status", testRecord.dataVerificationStatus);
            values.put("error_message", testRecord.errorMessage);
            values.put("key_custom_sd_card_name", testRecord.customSdCardName);
            values.put("key_raw_test_type", testRecord.rawTestType);
            values.put("key_raw_speed", testRecord.rawSpeed);
            values.put("KEY_CARD_SIZE", testRecord.cardSize);
            values.put("KEY_CARD_FREE_SPACE", testRecord.cardFreeSpace);
            values.put("KEY_DEVICE_NAME", testRecord.deviceName);

            // Token -1 and a null cookie; the insert goes to MyContentProvider.CONTENT_URI.
            insertHandler.startInsert(-1, null, MyContentProvider.CONTENT_URI, values);
        }

        // Uses verificationMatched from the record block; if that block was skipped, it is still
        // false and the failure dialog is shown.
        if (verifyData && getTestMode() == 0) {
            byte[] expected = writtenDigest;
            byte[] actual = readDigest;
            MainActivity dialogActivity = mainActivity;

            if (!dialogActivity.isFinishing()) {
                String failMessage = dialogActivity.getString(R.string.dialog_data_verification_message_fail);
                String title = dialogActivity.getString(R.string.dialog_data_verification_title_failed);
                String message;
                int icon;
                if (verificationMatched) {
                    String successMessage = dialogActivity.getString(R.string.dialog_data_verification_message_success);
                    message = successMessage + "\n\n" + toHex(actual) + " == " + toHex(expected);
                    title = dialogActivity.getString(R.string.dialog_data_verification_title_success);
                    icon = R.drawable.status_green_pipe;
                } else {
                    message = failMessage + "\n\n" + toHex(actual) + " <> " + toHex(expected);
                    icon = R.drawable.status_red_cross;
                }

                new AlertDialog.Builder(dialogActivity, R.style.DarkDialogStyle)
                        .setTitle(title)
                        .setMessage(message)
                        .setIcon(icon)
                        .setPositiveButton(dialogActivity.getString(android.R.string.yes), new DialogOkListener())
                        .show();
            }
        }

        // onProgressUpdate normally dismisses the dialog already; this covers a run that ended
        // before any progress update.
        if (progressDialog != null && progressDialog.isShowing() && !mainActivity.isFinishing()) {
            progressDialog.dismiss();
        }

        // The results are handed to uiActivity: the written digest is copied over and the sample
        // lists are appended while holding the lock on the activity's own lists.
        MainActivity activity = uiActivity;
        ArrayList avgSamples = avgSpeedSamples;
        ArrayList currentSamples = currentSpeedSamples;
        byte[] digest = writtenDigest;
        boolean stopped = stopRequested;
        TestRecord record = testRecord;
        activity.writtenDigest = digest;
        if (activity.verificationAvailable) {
            activity.verifyCheckBox.setEnabled(true);
        }

        activity.startButton.setEnabled(true);
        activity.resultsButton.setEnabled(true);
        activity.runningIndicator.setRunning(false);
        activity.startButton.setTextColor(activity.getColor(R.color.dark_theme_orange));
        activity.resultsButton.setTextColor(activity.getColor(R.color.dark_theme_orange));
        if (!activity.verifyCheckBox.isChecked()) {
            activity.optionsButton.setEnabled(true);
            activity.optionsButton.setTextColor(activity.getColor(R.color.dark_theme_orange));
        }

        activity.optionsButton.setEnabled(true);
        activity.optionsButton.setTextColor(activity.getColor(R.color.dark_theme_orange));
        synchronized (activity.avgSpeedSamples) {
            activity.avgSpeedSamples.addAll(avgSamples);
        }
        synchronized (activity.currentSpeedSamples) {
            activity.currentSpeedSamples.addAll(currentSamples);
        }

        if (!activity.autoTestCheckBox.isChecked()) {
            if (!activity.customSizeCheckBox.isChecked()) {
                activity.setSizeOptionsEnabled(true);
            }

            activity.customSizeCheckBox.setEnabled(true);
        }

        activity.settingsButton.setEnabled(true);
        activity.settingsButton.setTextColor(activity.getColor(R.color.dark_theme_orange));
        activity.extraOptionView.setEnabled(activity.extraOptionAllowed);
        activity.historyButton.setEnabled(true);
        activity.historyButton.setTextColor(activity.getColor(R.color.dark_theme_orange));
        // Sets the static finished flag and counts down the activity's latch, if any, so anything
        // waiting on the test can go on.
        MainActivity.testFinished = true;
        if (activity.testFinishedLatch != null) {
            activity.testFinishedLatch.countDown();
        }

        if (!stopped) {
            if (activity.writeRadioButton.isChecked()) {
                MainActivity.showTestResult(activity, activity.resultHistory, record, activity.resultContainer);
            }
            // In write-read-all mode a finished write test starts the read test
            if (activity.writeReadAllRunning) {
                if (activity.writeRadioButton.isChecked()) {
                    activity.testTypeRadioGroup.check(R.id.radioRead);
                    (activity.runningTask = new TestStarterTask(activity, false)).execute(new String[]{""});
                } else if (activity.readRadioButton.isChecked()) {
                    activity.writeReadAllRunning = false;
                    activity.testTypeRadioGroup.check(R.id.rbtnWriteReadAll);
                }
            }
        } else {
            // A stopped run always ends write-read-all chaining.
            activity.writeReadAllRunning = false;
        }

        activity.sizeSelector.setEnabled(true);
        activity.threadSelector.setEnabled(true);
        activity.storageSelector.setEnabled(true);
        activity.shareButton.setEnabled(true);
        activity.shareButton.setTextColor(activity.getColor(R.color.dark_theme_orange));
        boolean verifyChecked = activity.verifyCheckBox.isChecked();
        boolean writeChecked = activity.writeRadioButton.isChecked();
        float avgSpeed = activity.speedMeter.getAvgSpeed();
        View warningIcon = activity.speedWarningIcon;
        View warningView = activity.speedWarningView;
        // 0 and 8 are View.VISIBLE and View.GONE: the warning shows only for a write run without
        // verification whose average stayed under 6 MB/s.
        if (!verifyChecked && writeChecked && avgSpeed < 6.0F) {
            warningIcon.setVisibility(0);
            warningView.setVisibility(0);
        } else {
            warningIcon.setVisibility(8);
            warningView.setVisibility(8);
        }

        if (activity.writeRadioButton.isChecked()) {
            MainActivity.showTestResult(activity, activity.resultHistory, record, activity.resultContainer);
        }

        activity.commentEditText.setEnabled(true);
        activity.startButton.setFocusableInTouchMode(false);
        // An error text opens a dialog and returns early, so the "finished" toast appears only for
        // runs without an error; stopped runs show neither.
        if (!mainActivity.isFinishing() && !stopRequested) {
            if (msg != null) {
                new AlertDialog.Builder(mainActivity, R.style.DarkDialogStyle)
                        .setTitle(mainActivity.getString(R.string.general_error))
                        .setMessage(msg)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(mainActivity.getString(android.R.string.ok), new DialogOkListener())
                        .show();
                return;
            }
            String finishedText = mainActivity.getString(R.string.test_finished);
            Activity owner = mainActivity;
            if (owner != null && !owner.isFinishing()) {
                Toast.makeText(owner, finishedText, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onPreExecute() {
        boolean selected = this.getTestMode() == 1;
        this.radioRead.setEnabled(false);
        this.radioWrite.setEnabled(false);
        this.radioBoth.setEnabled(false);

        MainActivity activity = mainActivity;
        progressDialog = new ProgressDialog(activity, R.style.DarkDialogStyle);
        progressDialog.setMessage(activity.getString(R.string.dialog_starting_test));
        progressDialog.setCancelable(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getString(android.R.string.cancel),
                new DialogCancelListener(this, (byte) 6));

        if (!activity.isFinishing()) {
            progressDialog.show();
        }

        if (selected) {
            this.writeResultTextView.setText("");
        } else {
            this.readResultTextView.setText("");
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        Boolean[] flags = (Boolean[]) values;
        MainActivity activity = this.mainActivity;
        AtomicLong sampleBytes = this.lastSampleBytes;
        // An empty array counts as a forced update.
        boolean forceUpdate = flags.length > 0 ? flags[0] : true;
        long processed = this.processedBytes.get();
        long nowNs = System.nanoTime();
        float elapsedSeconds = (nowNs - this.startNanos) / 1.0E9F;
        float processedFloat = processed;
        // Decimal MB/s: 300000000 bytes after 6 s give 50 MB/s.
        float avgSpeed = processedFloat / elapsedSeconds / 1000000.0F;
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }

        // Floor of the share done, e.g. 250000000 of 1000000000 bytes gives 25; 0 is raised to 1,
        // so the setProgress(percent - 1) call below never gets a negative value.
        int percent = (int) (processedFloat / this.expectedBytes * 100.0F);
        if (percent == 0) {
            percent = 1;
        }

        // Seeds the graph time on the first update so its first point passes the time check below.
        if (this.lastGraphSeconds == 0.0F) {
            this.lastGraphSeconds = elapsedSeconds;
        }

        // On the first update the current-speed window starts at the test's start time with zero
        // bytes.
        if (this.lastSampleNanos == 0L) {
            this.lastSampleNanos = this.startNanos;
            sampleBytes.set(0L);
        }

        float sampleSeconds = (nowNs - this.lastSampleNanos) / 1.0E9F;
        // Current speed is measured over the open window; windows shorter than 0.1 s report 0.
        // Once a window reaches one second it closes: for example, 60000000 bytes over 1.2 s give
        // 50 MB/s, then the window restarts at this time and byte count.
        float currentSpeed = sampleSeconds >= 0.1 ? (processed - sampleBytes.get()) / sampleSeconds / 1000000.0F : 0.0F;
        if (sampleSeconds >= 1.0F) {
            sampleBytes.set(processed);
            this.lastSampleNanos = nowNs;
        }

        String speedText = String.format(Locale.US, "%.0f MB/s", avgSpeed);
        if (speedMeter.isShown()) {
            // The needle angle scales linearly: if getMaxDegree() returned 240 and getMaxValue()
            // 400, 100 MB/s would give 60. If the average is above the scale, the scale is raised
            // by 200 and the needle keeps its old angle until a later update.
            int degree = Math.round((float) speedMeter.getMaxDegree() / speedMeter.getMaxValue() * avgSpeed);
            if (avgSpeed > speedMeter.getMaxValue()) {
                speedMeter.setMaxValue(speedMeter.getMaxValue() + 200);
            } else {
                speedMeter.needleDegree = degree;
            }

            speedMeter.setValueString(speedText);
            speedMeter.invalidate();
        }

        if (radioWrite.isChecked()) {
            if (writeSpeedTextView.isShown()) {
                writeSpeedTextView.setText(speedText);
            }
        } else if (readSpeedTextView.isShown()) {
            readSpeedTextView.setText(speedText);
        }

        float lastSeconds = this.lastGraphSeconds;
        // Only add graph points when the time did not go backwards
        if (elapsedSeconds >= lastSeconds && elapsedSeconds >= 0.0F) {
            try {
                SpeedSeries avgSeries = this.avgSpeedSeries;
                // The elapsed time is rounded to two decimals by formatting and parsing it back,
                // so 3.14159 s becomes 3.14; speeds are rounded to whole MB/s.
                double time = Float.valueOf(String.format(Locale.US, "%.2f", elapsedSeconds)).floatValue();
                double avgValue = Math.round(avgSpeed);
                avgSeries.addPoint(new SpeedPoint(time, avgValue), this.sampleInterval);
                SpeedSeries currentSeries = this.currentSpeedSeries;
                double currentTime = Float.valueOf(String.format(Locale.US, "%.2f", elapsedSeconds)).floatValue();
                double currentValue = Math.round(currentSpeed);
                currentSeries.addPoint(new SpeedPoint(currentTime, currentValue), this.sampleInterval);
                this.lastGraphSeconds = elapsedSeconds;
            } catch (IllegalArgumentException e) {
                String errorText = activity.getString(R.string.error, e.getMessage());
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show();
                }

                this.stopRequested = true;
            }
        } else {
            Log.e("SDCARDTESTER", "Graph: skipped value as it went back to the past; " + elapsedSeconds + " < " + lastSeconds);
        }

        graphView.setTitle(String.format(Locale.US, "C: %.0f MB/s, A: %.0f MB/s", currentSpeed, avgSpeed));
        if (graphView.isShown()) {
            boolean verify = this.verifyData;
            boolean writeTest = this.getTestMode() == 1;
            View warning1 = this.speedWarningTextView1;
            View warning2 = this.speedWarningTextView2;
            // Unlike the end-of-run warning, this one follows the current speed, not the average.
            if (!verify && writeTest && currentSpeed < 6.0F) {
                warning1.setVisibility(0);
                warning2.setVisibility(0);
            } else {
                warning1.setVisibility(8);
                warning2.setVisibility(8);
            }

            graphView.refresh();
        }

        // For example, "250/1000 MB in 5 s".
        String progressText = String.format(Locale.US, "%.0f/%s MB in %s s", processedFloat / 1000000.0F,
                String.valueOf(this.expectedBytes / 1000000L), Math.round(elapsedSeconds));
        if (textProgressBar.isShown()) {
            textProgressBar.setProgress(percent - 1);
            textProgressBar.setProgress(percent);
            textProgressBar.setText(progressText);
        }

        String notificationText = (radioWrite.isChecked() ? activity.getString(R.string.write_title) : activity.getString(R.string.read_title)) + ": " + speedText + ", " + progressText;
        CharSequence contentText = notificationText;
        ProgressNotificationBuilder builder = this.notificationBuilder;
        if (!this.stopRequested) {
            long nowMillis = System.currentTimeMillis();
            // Notifications are limited to one every 2000 ms unless the update is forced, and none
            // are sent once a stop is requested.
            if (forceUpdate || nowMillis - this.lastNotificationMillis >= 2000L) {
                this.lastNotificationMillis = nowMillis;
                // From API 33 on, any non-zero result from the permission check skips the
                // notification and only logs it.
                if (Build.VERSION.SDK_INT >= 33 && PermissionUtils.checkNotificationPermission(activity) != 0) {
                    Log.i("SDCARDTESTER", "POST_NOTIFICATIONS is not granted, the progress notification is skipped");
                } else {
                    if (forceUpdate) {
                        builder.setFlag(2, false);
                    }

                    // The text is cut to its first 5120 characters before it goes into the
                    // notification.
                    if (notificationText.length() > 1024 * 5) {
                        contentText = notificationText.subSequence(0, 1024 * 5);
                    }

                    builder.contentText = contentText;
                    builder.progressMax = 100;
                    builder.progress = percent;

                    // Failures to post are logged and never stop the test or the UI update.
                    try {
                        this.notificationSender.post(builder.build());
                    } catch (SecurityException e) {
                        Log.w("SDCARDTESTER", "Not allowed to post the progress notification", e);
                    } catch (Exception e) {
                        Log.e("SDCARDTESTER", "Unable to update the progress notification", e);
                    }
                }
            }
        }

        // These stored values are what onPostExecute reads back for the record, the class and the
        // memory type.
        speedMeter.setElapsedTime(Math.round(elapsedSeconds));
        speedMeter.setAvgSpeed(avgSpeed);
        speedMeter.setProcessedDataSize(processed / 1000000L);
    }

    /**
     * With rawValue true the bare name is returned; otherwise it is put into the given string
     * resource.
     */
    public final String formatMemoryString(int resId, String memoryType, boolean rawValue) {
        if (rawValue) {
            return memoryType;
        }

        return mainActivity.getString(resId, new Object[]{memoryType});
    }

    /**
     * Takes speed in MB/s, runtime in whole seconds and data in decimal MB. Runs under 15 s or
     * 1000 MB give "" in raw form or the short-run text. Read runs need 8000 MB and 1000 MB/s for
     * UFS 3.0, then 500 for UFS 2.1 and 350 for UFS 2.0; write runs use 8000 MB and 350, then 150
     * and 125. Anything slower falls back to eMMC. A read of 5000 MB at 1200 MB/s gives UFS 2.1
     * because it moved under 8000 MB.
     */
    public final String classifyMemoryType(float averageSpeedMbPerSecond, boolean readTest, int runtimeSeconds, long processedDataMb, boolean isRawData) {
        String fallback = formatMemoryString(R.string.memory_type_likely, "eMMC", isRawData);
        if (runtimeSeconds >= 15 && processedDataMb >= 1000L) {
            if (readTest) {
                if (processedDataMb >= 8000L && averageSpeedMbPerSecond >= 1000.0F) {
                    return formatMemoryString(R.string.memory_type_likely_or_better, "UFS 3.0", isRawData);
                } else if (averageSpeedMbPerSecond >= 500.0F) {
                    return formatMemoryString(R.string.memory_type_likely_or_better, "UFS 2.1", isRawData);
                } else {
                    return averageSpeedMbPerSecond >= 350.0F
                            ? formatMemoryString(R.string.memory_type_likely_or_better, "UFS 2.0", isRawData)
                            : fallback;
                }
            } else if (processedDataMb >= 8000L && averageSpeedMbPerSecond >= 350.0F) {
                return formatMemoryString(R.string.memory_type_likely_or_better, "UFS 3.0", isRawData);
            } else if (averageSpeedMbPerSecond >= 150.0F) {
                return formatMemoryString(R.string.memory_type_likely_or_better, "UFS 2.1", isRawData);
            } else {
                return averageSpeedMbPerSecond >= 125.0F
                        ? formatMemoryString(R.string.memory_type_likely_or_better, "UFS 2.0", isRawData)
                        : fallback;
            }
        } else {
            if (isRawData) {
                return "";
            }
            return mainActivity.getString(R.string.classification_short_run, 15, 1000);
        }
    }

    /**
     * 1 only while the write radio button is checked; every other selection counts as 0.
     */
    public final int getTestMode() {
        return this.radioWrite.isChecked() ? 1 : 0;
    }

    // On VFAT storage the test data is split into files of 4000000000 bytes; returns the number of files
    public final long adjustForFat32Limit() {
        // Internal storage always uses a single file, and only a file system type containing
        // "VFAT" is split; on removable storage fileSystemType must not be null.
        if (!this.usesDocumentTree && !this.usesExternalStorage) {
            return 1L;
        }

        if (this.fileSystemType.contains("VFAT")) {
            long sizeMb = this.expectedBytes / 1000000L;
            // For example, 10000 MB gives 10000 / 4000 = 2 files, expectedBytes 8000000000 and
            // fileSizeBytes 4000000000, so the remaining 2000 MB are not tested; exactly 4000 MB
            // stays unchanged. doInBackground later sets expectedBytes again from fileSizeBytes
            // times threadCount.
            if (sizeMb > 4000L) {
                long fileCount = sizeMb / 4000L;
                this.expectedBytes = fileCount * 4000000000L;
                this.fileSizeBytes = 4000000000L;
                return fileCount;
            }
        }

        return 1L;
    }
}
