/*
 * Runs one timed pass of a storage speed test, either writing or reading, across threadCount
 * worker threads; shows live speed while it runs, then records the outcome. doInBackground sizes
 * the test files and fills a random buffer, then runTestPass starts the TestThread workers. While
 * the workers add to bytesProcessed, the calling thread posts ProgressUpdateRunnable about every
 * 300 ms. onProgressUpdate turns the shared counters into average and current speeds for the speed
 * meter, graph series, progress bar and notification. onPostExecute fills the TestResult, inserts
 * it through the static insertHandler and compares the write and read digests when verifyData is
 * set; it then re-enables MainActivity's controls and can chain a read pass after a write pass.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.IconCompat;

import com.quasarel.sdcardtesterpro.MainActivity;
import com.quasarel.sdcardtesterpro.MyContentProvider;
import com.quasarel.sdcardtesterpro.R;
import com.quasarel.sdcardtesterpro.gui.SpeedMeter;
import com.quasarel.sdcardtesterpro.gui.TextProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * TestThread, WorkerCallback, CancelTestListener and ProgressUpdateRunnable all receive this
 * instance, and its public fields carry the shared state between them, the polling loop and the
 * progress code.
 */
public final class SdCardTestTask extends BackgroundTask {
    private static final String TAG = "SDCARDTESTER";

    public final ProgressNotificationBuilder progressNotification;
    public final NotificationPoster notificationPoster;
    public final SpeedMeter speedMeter;
    public final TextProgressBar progressBar;
    /**
     * Both lists are synchronized; onPostExecute appends their whole contents to MainActivity's
     * writeSpeedLogs and readSpeedLogs while holding those lists' locks.
     */
    public final List writeSpeedLog = Collections.synchronizedList(new ArrayList<>());
    public final List readSpeedLog = Collections.synchronizedList(new ArrayList<>());
    public final Random random;
    public final RadioButton writeRadio;
    public final RadioButton readRadio;
    public final TextView writeSpeedView;
    public final TextView readSpeedView;
    public final TextView slowCardWarningView;
    public final TextView writeOperationSlowView;
    public final EditText customNameEdit;
    public final TextView readSpeedClassView;
    public final TextView writeSpeedClassView;
    public final SpeedLineGraph graphView;

    public final MainActivity mainActivityRef;
    public final GraphSeries avgSpeedSeries;
    public final GraphSeries currentSpeedSeries;

    public final MainActivity activity;
    public final RadioButton writeReadAllRadio;
    public final TestResult result;
    public final TestFilePlan sizeBuckets;
    /**
     * writtenDigest comes from a write pass and readDigest from a read pass. Verification succeeds
     * only when both are non-null and Arrays.equals holds; a short read sets readDigest to null,
     * so verification fails.
     */
    public byte[] writtenDigest;
    public byte[] readDigest;
    public ProgressDialog progressDialog;
    /**
     * Zero means no sample yet: the first onProgressUpdate seeds lastSampleNanos with startNanos
     * and lastGraphSeconds with the current elapsed time.
     */
    public long lastSampleNanos = 0;
    public float lastGraphSeconds = 0;
    public boolean usesSafUri;
    public StorageRootInfo safRootInfo;
    public long startNanos;
    /**
     * Volatile because the polling loop in runTestPass reads it on the background thread, while
     * onProgressUpdate sets it when a graph series rejects a sample.
     */
    public volatile boolean cancelled = false;
    /** Total bytes processed so far across all threads; written by the worker threads. */
    public final AtomicLong bytesProcessed = new AtomicLong();
    /** bytesProcessed at the last current-speed sample; same thread as lastSampleNanos. */
    public final AtomicLong bytesAtLastSample = new AtomicLong();
    /**
     * Sum of one thread's planned piece sizes times threadCount; it is the denominator for the
     * progress percentage and the target for the short-read check.
     */
    public long expectedBytes;
    public long testFileSize;
    /**
     * Must stay 1 when verifyData is set, or doInBackground returns an error before any I/O
     * starts.
     */
    public int threadCount = 1;
    public boolean usesCustomPath;
    public String customPath = "";
    public String filesDirPath;
    // Series are snapshotted as strings once the test pass has finished.
    public String avgSeriesText;
    public String currentSeriesText;
    public boolean verifyData = false;
    public String filesystemType = "";
    public long cardSizeBytes, cardFreeBytes;
    /** Notification update timestamp; touched from onProgressUpdate only. */
    public long lastNotifyMillis = 0;
    public boolean isProVersion = false;
    /**
     * Static, and replaced by every new instance with a handler on this activity's
     * ContentResolver; onPostExecute hands the result row to it.
     */
    public static ContentInsertHandler insertHandler;
    public TestFilePlan testFilePlan;
    /**
     * Passed to both GraphSeries.appendPoint calls in onPostExecute's progress path as the cap for the
     * series.
     */
    public int maxSeriesSize;

    /**
     * Looks up all views from the activity once, so the activity's layout must already be
     * inflated. It also prepares the progress notification builder that onProgressUpdate fills in
     * and posts.
     */
    public SdCardTestTask(MainActivity activity, SpeedLineGraph graphView, GraphSeries avgSpeedSeries, GraphSeries currentSpeedSeries, final boolean isProVersion) {
        this.activity = activity;
        speedMeter = activity.findViewById(R.id.speedmeterSpeed);
        progressBar = activity.findViewById(R.id.tpbStatus);
        writeRadio = activity.findViewById(R.id.radioWrite);
        readRadio = activity.findViewById(R.id.radioRead);
        writeReadAllRadio = activity.findViewById(R.id.rbtnWriteReadAll);
        writeSpeedView = activity.findViewById(R.id.textViewWriteSpeed);
        readSpeedView = activity.findViewById(R.id.textViewReadSpeed);
        slowCardWarningView = activity.findViewById(R.id.textViewSlowCardDetected);
        writeOperationSlowView = activity.findViewById(R.id.textViewWriteOperationSlow);
        customNameEdit = activity.findViewById(R.id.editTextRemovableCustomSdCardName);
        result = new TestResult();
        readSpeedClassView = activity.findViewById(R.id.textViewReadSpeedClassification);
        writeSpeedClassView = activity.findViewById(R.id.textViewWriteSpeedClassification);
        sizeBuckets = activity.fileSizePlan;
        this.graphView = graphView;
        this.avgSpeedSeries = avgSpeedSeries;
        this.currentSpeedSeries = currentSpeedSeries;
        mainActivityRef = activity;
        random = new Random();
        final ContentResolver cr = this.activity.getContentResolver();
        SdCardTestTask.insertHandler = new ContentInsertHandler(cr);
        this.isProVersion = isProVersion;

        {
            // Tapping the notification relaunches MainActivity with the launcher action and
            // category; FLAG_IMMUTABLE keeps the receiver from altering the wrapped intent.
            final Intent resumeIntent = new Intent(activity, MainActivity.class);
            resumeIntent.setAction(Intent.ACTION_MAIN);
            resumeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final PendingIntent pending = PendingIntent.getActivity(activity, 0, resumeIntent, PendingIntent.FLAG_IMMUTABLE);

            final ProgressNotificationBuilder builder = new ProgressNotificationBuilder();
            builder.actions = new ArrayList<>();
            builder.personList = new ArrayList<>();
            builder.invisibleActions = new ArrayList<>();
            builder.showWhen = true;
            final Notification notification = new Notification();
            builder.notification = notification;
            builder.context = activity;
            builder.channelId = "SDCARDTESTCHANNEL_ID";
            notification.when = System.currentTimeMillis();
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            builder.people = new ArrayList<>();
            builder.allowSystemGeneratedContextualActions = true;
            notification.icon = R.drawable.sdcard_notification;

            Bitmap largeIcon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            // Stays null when the launcher bitmap cannot be decoded, and then the builder gets no
            // large icon.
            IconCompat icon = null;
            if (largeIcon != null) {
                // Shrink the large icon to the notification's maximum size on older releases.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                    final Resources resources = activity.getResources();
                    final int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                    final int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                    if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                        // The scale keeps the aspect ratio. For example, with a 64x64 limit a
                        // 192x96 bitmap gets min(64/192, 64/96) = 0.333 and becomes 64x32.
                        // Math.max(1, ...) guards the division against a zero dimension.
                        final double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                                (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                        largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
                                (int) Math.ceil(largeIcon.getHeight() * scale), true);
                    }
                }
                icon = IconCompat.createWithBitmap(largeIcon);
            }
            builder.largeIcon = icon;
            builder.contentText = "";
            builder.groupKey = "progress";
            builder.contentIntent = pending;
            // ONLY_ALERT_ONCE keeps the repeated progress updates from alerting again. ONGOING
            // stays set until onProgressUpdate's final update clears it, and AUTO_CANCEL removes
            // the notification when it is tapped.
            builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
            builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
            progressNotification = builder;
        }

        // Posts the notification objects that onProgressUpdate builds.
        notificationPoster = new NotificationPoster(activity);
    }

    /**
     * Masks each byte with 0xff so negative bytes do not sign-extend, and pads single digits. For
     * example, byte -1 gives "ff" and byte 10 gives "0a". Null input returns null, and an empty
     * array returns "".
     */
    public static String bytesToHex(final byte[] in) {
        if (in == null) return null;
        final StringBuffer buffer = new StringBuffer();
        for (final byte ch : in) {
            String hexText = Integer.toHexString(ch & 0xff);
            if (hexText.length() == 1) {
                buffer.append('0');
            }
            buffer.append(hexText);
        }
        return buffer.toString();
    }

    /**
     * Serializes every sample as "seconds:speed;", so a sample at 1.5 s with speed 40 gives
     * "1.5:40;". This is the text stored in the result row's series columns.
     */
    public static String seriesToString(final GraphSeries series) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < series.samples.length; i++) {
            final GraphPoint sample = series.samples[i];
            sb.append(sample.seconds + ":" + sample.speed + ";");
        }
        return sb.toString();
    }

    /**
     * Locale.US keeps the digits ASCII; fileIndex 3 and bucketIndex 1 give a name ending in
     * "-file-3-1.txt".
     */
    public static String testFileName(final int fileIndex, final int bucketIndex) {
        return String.format(Locale.US, "%s-file-%d-%d.txt", "sdcardtesterpro", fileIndex, bucketIndex);
    }

    @Override
    public final Object doInBackground(final Object[] args) {
        this.filesDirPath = this.activity.getFilesDir().getPath();
        this.customPath = this.activity.getCustomPath();
        // Both counters start at zero so that progress, speed and the short-read check describe
        // only this pass.
        this.bytesProcessed.set(0);
        this.bytesAtLastSample.set(0);

        // Digest verification needs a single thread, so this case returns the localized error
        // before any test file is planned.
        if (this.verifyData && this.threadCount != 1) {
            return this.activity.getString(R.string.verify_written_data_error_msg);
        }

        try {
            // FAT file systems cap a single file at 4 GB, so removable storage gets split files.
            final Long maxFileSize = !this.usesSafUri && !this.usesCustomPath || this.filesystemType == null
                    || !this.filesystemType.contains("VFAT")
                    ? null
                    : 4_000_000_000L;
            this.testFilePlan = TestFilePlan.create(this.testFileSize, maxFileSize);
        } catch (final IllegalArgumentException ex) {
            Log.e(SdCardTestTask.TAG, "Invalid test file size: " + this.testFileSize, ex);
            return ex.getMessage();
        }
        // Every thread processes the whole plan, so pieces of 4,000,000,000 and 1,000,000,000
        // bytes with 4 threads give expectedBytes = 20,000,000,000.
        long bytesPerThread = 0;
        for (final long pieceSize : this.testFilePlan.pieceSizes) bytesPerThread += pieceSize;
        this.expectedBytes = bytesPerThread * this.threadCount;

        // One 1 MiB buffer is filled with random bytes once and shared by all workers.
        final byte[] buffer = new byte[PassRunner.BLOCK];
        this.random.nextBytes(buffer);

        // Removable or custom targets need mounted external storage; otherwise the task stops with
        // an error before any thread starts.
        if (this.usesSafUri || this.usesCustomPath) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return this.activity.getString(R.string.error_removable_sd_not_writable);
            }
        }

        String error;
        // Type 1 means the write radio is checked; every other case runs a read pass.
        if (this.getTestType() == 1) {
            ValuePair r = this.runTestPass(buffer, true);
            this.writtenDigest = (byte[]) r.first;
            error = (String) r.second;
        } else {
            ValuePair r = this.runTestPass(buffer, false);
            this.readDigest = (byte[]) r.first;
            error = (String) r.second;
            // A read pass that ended without an error or cancel but processed fewer bytes than
            // planned counts as a failure. For example, 1,500,000,000 read of 2,000,000,000
            // expected builds the message, and readDigest is cleared so verification cannot pass.
            if (this.bytesProcessed.get() < this.expectedBytes && error == null && !this.cancelled) {
                error = this.activity.getString(R.string.error_unknown_error)
                        + "\n " + this.bytesProcessed.get()
                        + " read bytes < " + this.expectedBytes
                        + " expected bytes.\n\n"
                        + this.activity.getString(R.string.dialog_read_error);
                this.readDigest = null;
            }
        }
        return error;

    }

    @Override
    public final void onPostExecute(final Object o) {
        String errorMessage = (String) o;
        this.speedMeter.invalidate();
        this.readRadio.setEnabled(true);
        this.writeRadio.setEnabled(true);
        this.writeReadAllRadio.setEnabled(true);
        boolean dataVerificationSuccess = false;
        // The result row is built and inserted only when the meter recorded some time or data; a
        // pass stopped before any progress update saves nothing.
        if (this.speedMeter.getElapsedTime() > 0 || this.speedMeter.getProcessedDataSize() > 0) {
            this.result.processedData = String.valueOf(this.speedMeter.getProcessedDataSize());
            this.result.runTime = String.valueOf(this.speedMeter.getElapsedTime());
            this.result.numberOfFiles = String.valueOf(this.threadCount);
            this.result.speed = String.format(Locale.US, "%.0f MB/s", this.speedMeter.getAvgSpeed());
            this.result.rawSpeed = String.format(Locale.US, "%.0f", this.speedMeter.getAvgSpeed());
            String writeReadRateStr = "";
            if (this.getTestType() == 1) {
                this.result.testType = this.activity.getString(R.string.write_title);
                // Write tests are classified only when SpeedClassifier.isLongEnough accepts the
                // run; otherwise the short-run message is formatted with 15 and 1000. These are
                // the same seconds and MB limits tested below for removable storage.
                if (SpeedClassifier.isLongEnough(this.speedMeter.getElapsedTime(), this.speedMeter.getProcessedDataSize())) {
                    final String classification = SpeedClassifier.sdClassFor(this.speedMeter.getAvgSpeed());
                    writeReadRateStr = classification != null ? classification
                            : "Not classified";
                } else {
                    writeReadRateStr = this.activity.getString(
                            R.string.classification_short_run,
                            15,
                            1000);
                }
                this.result.speedClass = writeReadRateStr;
            } else {
                this.result.testType = this.activity.getString(R.string.read_title);
                writeReadRateStr = this.activity.getString(R.string.text_sd_class_not_rated);
                this.result.speedClass = writeReadRateStr;
            }
            this.result.rawTestType = String.valueOf(this.getTestType());
            if (!this.usesSafUri && !this.usesCustomPath) {
                this.result.storageType = this.activity.getString(R.string.internal_sd_card);
                // Integer division to decimal megabytes, so 2,500,000,000 bytes becomes "2500 MB".
                this.result.internalFileSize = this.expectedBytes / 1000000L + " MB";
                this.result.removableFileSize = null;
                this.result.storagePath = this.filesDirPath;
                // With rawValue false this stores the full sentence; the view below gets only the
                // raw label, which is empty for a short run.
                this.result.memoryType = classificationText(
                        this.speedMeter.getAvgSpeed(),
                        this.getTestType() != 1,
                        this.speedMeter.getElapsedTime(),
                        this.speedMeter.getProcessedDataSize(),
                        false
                );
                this.result.customSdCardName = "";
                if (this.getTestType() == 1) {
                    this.writeSpeedClassView.setText(classificationText(
                            this.speedMeter.getAvgSpeed(),
                            this.getTestType() != 1,
                            this.speedMeter.getElapsedTime(),
                            this.speedMeter.getProcessedDataSize(),
                            true
                    ));
                } else {
                    this.readSpeedClassView.setText(classificationText(
                            this.speedMeter.getAvgSpeed(),
                            this.getTestType() != 1,
                            this.speedMeter.getElapsedTime(),
                            this.speedMeter.getProcessedDataSize(),
                            true
                    ));
                }
            } else {
                this.result.storageType = this.activity.getString(R.string.removable_sd_card);
                this.result.internalFileSize = null;
                this.result.removableFileSize = this.expectedBytes / 1000000L + " MB";

                if ((this.usesSafUri) && this.safRootInfo != null) {
                    if (this.safRootInfo.uri != null) {
                        // Only the %3A escape is turned back into a colon; any other escapes in
                        // the encoded path stay as they are.
                        this.result.storagePath = this.safRootInfo.uri.getEncodedPath().replace("%3A", ":");
                    }
                } else if ((this.usesCustomPath) && !this.customPath.isEmpty()) {
                    this.result.storagePath = this.customPath;
                }
                this.result.memoryType = this.activity.getString(R.string.memory_type_warning_message);
                this.result.customSdCardName = this.customNameEdit.getText().toString();
                // A removable card's write class is shown only after at least 15 s and 1000 MB.
                // Read tests never set the view here.
                if (this.speedMeter.getElapsedTime() >= 15
                        && this.speedMeter.getProcessedDataSize() >= 1000L) {
                    if (this.getTestType() == 1) {
                        // Show the classification for the removable SD card test if it has run long enough.
                        this.writeSpeedClassView.setText(this.result.speedClass);
                    }
                }
            }
            // The series are converted on the UI thread after the final progress update, so the
            // text holds every sample added during the pass.
            this.avgSeriesText = seriesToString(this.avgSpeedSeries);
            this.currentSeriesText = seriesToString(this.currentSpeedSeries);
            this.result.avgSpeedSeries = this.avgSeriesText;
            this.result.currentSpeedSeries = this.currentSeriesText;

            // Stays "unknown" unless this is a read pass with verifyData set. When isProVersion is
            // false, the status is replaced with the text in R.string.setting_pro_summary,
            // whatever the outcome.
            this.result.dataVerificationStatus = this.activity.getString(R.string.unknown_text);
            if (this.verifyData && this.getTestType() == 0) {
                if (this.verifyData && this.getTestType() == 0) {
                    dataVerificationSuccess = (this.writtenDigest != null && this.readDigest != null &&
                            Arrays.equals(this.writtenDigest, this.readDigest));
                }
                this.result.dataVerificationStatus = dataVerificationSuccess ? this.activity.getString(R.string.success_text) : this.activity.getString(R.string.failed_text);
            }
            if (!isProVersion) {
                this.result.dataVerificationStatus = activity.getString(R.string.setting_pro_summary);
            }
            // Card size and free space are stored in decimal megabytes, with the fraction
            // truncated.
            this.result.cardSize = String.valueOf(this.cardSizeBytes / 1000000);
            this.result.cardFreeSpace = String.valueOf(this.cardFreeBytes / 1000000);
            this.result.deviceName = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
            this.result.errorMessage = errorMessage;
            final ContentValues values = new ContentValues();

            {
                values.put("comment", this.result.comment);
                values.put("internal_file_size", this.result.internalFileSize);
                values.put("number_of_files", this.result.numberOfFiles);
                values.put("processed_data", this.result.processedData);
                values.put("removable_file_size", this.result.removableFileSize);
                values.put("run_time", this.result.runTime);
                values.put("speed", this.result.speed);
                values.put("storage_path", this.result.storagePath);
                values.put("storage_type", this.result.storageType);
                values.put("test_type", this.result.testType);
                // Local wall-clock time, formatted with Locale.US so the digits stay ASCII.
                values.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                values.put("avg_speed_series", this.result.avgSpeedSeries);
                values.put("current_speed_series", this.result.currentSpeedSeries);
                values.put("key_class", this.result.speedClass);
                values.put("memory_type", this.result.memoryType);
                values.put("data_verification_status", this.result.dataVerificationStatus);
                values.put("error_message", this.result.errorMessage);
                values.put("key_custom_sd_card_name", this.result.customSdCardName);
                values.put("key_raw_test_type", this.result.rawTestType);
                values.put("key_raw_speed", this.result.rawSpeed);
                values.put("KEY_CARD_SIZE", this.result.cardSize);
                values.put("KEY_CARD_FREE_SPACE", this.result.cardFreeSpace);
                values.put("KEY_DEVICE_NAME", this.result.deviceName);
                SdCardTestTask.insertHandler.startInsert(-1, null, MyContentProvider.CONTENT_URI, values);
            }
        }

        // The verification dialog appears even when no result row was saved. Its message joins
        // both digests in hex with "==" or "<>", and a missing digest shows as "null".
        if (this.verifyData && this.getTestType() == 0) {
            byte[] written = this.writtenDigest;
            byte[] read = this.readDigest;
            MainActivity act = this.activity;
            if (!act.isFinishing()) {
                String message = act.getString(R.string.dialog_data_verification_message_fail);
                String title = act.getString(R.string.dialog_data_verification_title_failed);
                int iconId = R.drawable.status_red_cross;
                if (dataVerificationSuccess) {
                    message = act.getString(R.string.dialog_data_verification_message_success) +
                            "\n\n" + bytesToHex(read) +
                            " == " +
                            bytesToHex(written);
                    title = act.getString(R.string.dialog_data_verification_title_success);
                    iconId = R.drawable.status_green_pipe;
                } else {
                    message += "\n\n" + bytesToHex(read) + " <> " + bytesToHex(written);
                }
                new AlertDialog.Builder(act, R.style.DarkDialogStyle)
                        .setTitle(title)
                        .setMessage(message)
                        .setIcon(iconId)
                        .setPositiveButton(act.getString(android.R.string.yes), new DialogOkListener())
                        .show();
            }
        }
        // Dismisses the starting dialog here in case no progress update ran to close it.
        if (this.progressDialog != null && this.progressDialog.isShowing() && !this.activity.isFinishing()) {
            this.progressDialog.dismiss();
        }

        // Copies the fields into locals, then restores MainActivity's controls, which onPreExecute
        // and the activity disabled for the run.
        final MainActivity main = this.mainActivityRef;
        final List writeLog = this.writeSpeedLog;
        final List readLog = this.readSpeedLog;
        final byte[] wsDigest = this.writtenDigest;
        final boolean userCancel = this.cancelled;
        final TestResult testRes = this.result;

        // Hands the write digest to the activity, where a later verifying read can use it.
        main.writtenDigest = wsDigest;
        if (main.verifyAvailable) {
            main.verifyCheckBox.setEnabled(true);
        }

        main.startButton.setEnabled(true);

        main.progressIndicator.setActive(false);
        main.startButton.setTextColor(main.getColor(R.color.dark_theme_orange));

        if (!main.verifyCheckBox.isChecked()) {
            main.resultsButton.setEnabled(true);
            main.resultsButton.setTextColor(main.getColor(R.color.dark_theme_orange));
        }
        main.resultsButton.setEnabled(true);
        main.resultsButton.setTextColor(main.getColor(R.color.dark_theme_orange));

        // Locks on MainActivity's lists while appending this pass's logs.
        synchronized (main.writeSpeedLogs) {
            main.writeSpeedLogs.addAll(writeLog);
        }
        synchronized (main.readSpeedLogs) {
            main.readSpeedLogs.addAll(readLog);
        }

        if (!main.internalStorageRadio.isChecked()) {
            if (!main.removableStorageRadio.isChecked()) {
                main.updateStorageOptions(true);
            }
            main.removableStorageRadio.setEnabled(true);
        }
        main.deleteButton.setEnabled(true);
        main.deleteButton.setTextColor(main.getColor(R.color.dark_theme_orange));

        main.customPathButton.setEnabled(main.customPathAvailable);
        main.settingsButton.setEnabled(true);
        main.settingsButton.setTextColor(main.getColor(R.color.dark_theme_orange));

        MainActivity.interruptOperationFlag = true;
        main.refreshUi();
        // Counting down after the UI is restored lets a thread waiting on testFinishedLatch see
        // the finished state.
        if (main.testFinishedLatch != null) {
            main.testFinishedLatch.countDown();
        }

        // A user cancel ends any chain. Otherwise a finished write in a chain checks the read
        // radio and starts a read-only SpeedTestTask, and a finished read ends the chain and
        // re-selects the write+read radio.
        if (userCancel) {
            main.chainedTest = false;
        } else {
            if (main.writeRadio.isChecked()) {
                MainActivity.updateClassificationChart(main, main.classificationChart, testRes, main.resultsText);
            }
            if (main.chainedTest) {
                if (main.writeRadio.isChecked()) {
                    // The write pass of a write+read run is followed by the read pass.
                    main.testTypeGroup.check(R.id.radioRead);
                    (main.speedTestTask = new SpeedTestTask(main, false)).execute(new String[]{""});
                } else if (main.readRadio.isChecked()) {
                    main.chainedTest = false;
                    main.testTypeGroup.check(R.id.rbtnWriteReadAll);
                }
            }
        }

        main.fileSizeSpinner.setEnabled(true);
        main.threadCountSpinner.setEnabled(true);
        main.blockSizeSpinner.setEnabled(true);
        main.aboutButton.setEnabled(true);
        main.aboutButton.setTextColor(main.getColor(R.color.dark_theme_orange));

        // Flags a slow card when a non-verifying write averaged below 6 MB/s; the live check in
        // onProgressUpdate uses the current speed instead.
        if (!main.verifyCheckBox.isChecked() && main.writeRadio.isChecked() && main.speedMeter.getAvgSpeed() < 6.0f) {
            main.slowCardView.setVisibility(View.VISIBLE);
            main.slowWriteView.setVisibility(View.VISIBLE);
        } else {
            main.slowCardView.setVisibility(View.GONE);
            main.slowWriteView.setVisibility(View.GONE);
        }

        if (main.writeRadio.isChecked()) {
            MainActivity.updateClassificationChart(main, main.classificationChart, testRes, main.resultsText);
        }

        main.customNameField.setEnabled(true);
        main.startButton.setFocusableInTouchMode(false);

        // No dialog or toast is shown while the activity is finishing or after a cancel. An error
        // opens an alert, and success only shows the finished toast.
        if (this.activity.isFinishing()) {
            return;
        }

        if (this.cancelled) return;

        if (errorMessage != null) {
            new AlertDialog.Builder(this.activity, R.style.DarkDialogStyle)
                    .setTitle(this.activity.getString(R.string.general_error))
                    .setMessage(errorMessage)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(this.activity.getString(android.R.string.ok), new DialogOkListener())
                    .show();
        } else {
            errorMessage = this.activity.getString(R.string.test_finished);
            if (this.activity != null && !this.activity.isFinishing()) {
                Toast.makeText(this.activity, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns "" (raw) or the short-run message when SpeedClassifier.isLongEnough rejects the
     * run. Otherwise it guesses the memory type: EMMC is worded as "likely" and every other type
     * as "likely or better". With rawValue true, only the type's label is returned.
     */
    public final String classificationText(final float avgSpeedMBps, final boolean isRead, final int runTimeSeconds, final long processedDataMB,
                                           final boolean rawValue) {
        final String value;
        if (!SpeedClassifier.isLongEnough(runTimeSeconds, processedDataMB)) {
            value = rawValue ? "" : this.activity.getString(
                    R.string.classification_short_run,
                    15,
                    1000
            );
            return value;
        }
        final MemoryType type = SpeedClassifier.estimateMemoryType(avgSpeedMBps, isRead, processedDataMB);
        final int messageRes = type == MemoryType.EMMC
                ? R.string.memory_type_likely
                : R.string.memory_type_likely_or_better;
        value = rawValue ? type.label : this.activity.getString(messageRes, type.label);
        return value;
    }

    @Override
    public final void onPreExecute() {
        this.readRadio.setEnabled(false);
        this.writeRadio.setEnabled(false);
        this.writeReadAllRadio.setEnabled(false);
        MainActivity act = this.activity;
        this.progressDialog = new ProgressDialog(act, R.style.DarkDialogStyle);
        this.progressDialog.setMessage(act.getString(R.string.dialog_starting_test));
        this.progressDialog.setCancelable(false);
        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, act.getString(android.R.string.cancel), new CancelTestListener(this));
        if (!act.isFinishing()) {
            this.progressDialog.show();
        }
        if (this.getTestType() == 1) {
            this.writeSpeedClassView.setText("");
        } else {
            this.readSpeedClassView.setText("");
        }
    }

    @Override
    public final void onProgressUpdate(final Object[] params) {
        final Boolean[] values = (Boolean[]) params;
        // The first flag marks the final update; an empty array counts as final.
        final boolean finalUpdate = values.length > 0 ? values[0] : true;

        final long bytes = this.bytesProcessed.get();
        final long now = System.nanoTime();
        final float elapsedSeconds = (now - this.startNanos) / 1_000_000_000f;
        // Decimal megabytes per second: 300,000,000 bytes after 10 s gives 30 MB/s.
        final float avgSpeed = bytes / elapsedSeconds / 1_000_000f;

        // The first progress update closes the "starting test" dialog.
        if (this.progressDialog != null && this.progressDialog.isShowing() && !this.activity.isFinishing()) {
            this.progressDialog.dismiss();
        }

        // Percentage of expectedBytes, e.g. 1,500,000,000 of 6,000,000,000 gives 25. A zero is
        // raised to 1 so the setProgress(totalProgress - 1) call below never gets -1.
        int totalProgress = (int) (((float) bytes / this.expectedBytes) * 100.0f);
        if (totalProgress == 0) totalProgress = 1;

        if (this.lastGraphSeconds == 0) this.lastGraphSeconds = elapsedSeconds;
        // Refresh the current-speed window every 1 s, sampling from 0.1 s deltas to keep the value stable.
        if (this.lastSampleNanos == 0) {
            this.lastSampleNanos = this.startNanos;
            this.bytesAtLastSample.set(0);
        }
        // Current speed covers the bytes since the last sample point and needs a window of at
        // least 0.1 s, otherwise it reads 0. For example, 200 MB at 2.0 s and 230 MB at 2.5 s give
        // 30 / 0.5 = 60 MB/s. Once the window reaches 1 s it restarts at now.
        final float sampleElapsed = (now - this.lastSampleNanos) / 1_000_000_000f;
        float currentSpeed = 0.0f;
        if (sampleElapsed >= 0.1) {
            currentSpeed = (bytes - this.bytesAtLastSample.get()) / sampleElapsed / 1_000_000f;
        }
        if (sampleElapsed >= 1.0f) {
            this.bytesAtLastSample.set(bytes);
            this.lastSampleNanos = now;
        }

        final String speedStr = String.format(Locale.US, "%.0f MB/s", avgSpeed);

        if (this.speedMeter.isShown()) {
            // Maps the speed onto the dial: maxDegree 270, maxValue 200 and 50 MB/s give
            // round(1.35 * 50) = 68. A speed over maxValue instead widens the scale by 200 and
            // leaves the needle where it is for this update.
            final int ratio = Math.round((float) this.speedMeter.getMaxDegree() / this.speedMeter.getMaxValue() * avgSpeed);
            if (avgSpeed > this.speedMeter.getMaxValue()) {
                this.speedMeter.setMaxValue(this.speedMeter.getMaxValue() + 200);
            } else {
                this.speedMeter.currentDegree = ratio;
            }
            this.speedMeter.setValueString(speedStr);
            this.speedMeter.invalidate();
        }

        if (this.writeRadio.isChecked()) {
            if (this.writeSpeedView.isShown()) {
                this.writeSpeedView.setText(speedStr);
            }
        } else {
            if (this.readSpeedView.isShown()) {
                this.readSpeedView.setText(speedStr);
            }
        }

        // Adds a point only when time has not gone backwards. Elapsed seconds are rounded to two
        // decimals by formatting and parsing with Locale.US, so a comma decimal separator cannot
        // break Float.valueOf.
        if (elapsedSeconds >= this.lastGraphSeconds && elapsedSeconds >= 0) {
            try {
                this.avgSpeedSeries.appendPoint(new GraphPoint(Float.valueOf(String.format(Locale.US, "%.2f", elapsedSeconds)), Math.round(avgSpeed)), this.maxSeriesSize);
                this.currentSpeedSeries.appendPoint(new GraphPoint(Float.valueOf(String.format(Locale.US, "%.2f", elapsedSeconds)), Math.round(currentSpeed)), this.maxSeriesSize);
                this.lastGraphSeconds = elapsedSeconds;
            } catch (final IllegalArgumentException ex) {
                final String errorMsg = this.activity.getString(R.string.error, ex.getMessage());
                if (this.activity != null && !this.activity.isFinishing()) {
                    Toast.makeText(this.activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
                this.cancelled = true;
            }
        } else {
            Log.e(SdCardTestTask.TAG, "Graph: skipped value as it went back to the past; " + elapsedSeconds + " < " + this.lastGraphSeconds);
        }

        // The title shows current (C) and average (A) speed; it is set even while the graph is
        // hidden, so it is current when shown.
        this.graphView.setTitle(String.format(Locale.US, "C: %.0f MB/s, A: %.0f MB/s", currentSpeed, avgSpeed));
        if (this.graphView.isShown()) {
            final boolean isVerify = this.verifyData;
            final boolean isWrite = this.getTestType() == 1;
            // The live slow warning uses the current speed and appears only for non-verifying
            // writes below 6 MB/s.
            if (!isVerify && isWrite && currentSpeed < 6.0f) {
                this.slowCardWarningView.setVisibility(View.VISIBLE);
                this.writeOperationSlowView.setVisibility(View.VISIBLE);
            } else {
                this.slowCardWarningView.setVisibility(View.GONE);
                this.writeOperationSlowView.setVisibility(View.GONE);
            }
            this.graphView.refresh();
        }

        // Reads as e.g. "1500/6000 MB in 25 s"; the same text is reused in the notification.
        final String progressText = String.format(Locale.US, "%.0f/%s MB in %s s", bytes / 1_000_000f, String.valueOf(this.expectedBytes / 1_000_000), Integer.valueOf(Math.round(elapsedSeconds)));
        if (this.progressBar.isShown()) {
            this.progressBar.setProgress(totalProgress - 1);
            this.progressBar.setProgress(totalProgress);
            this.progressBar.setText(progressText);
        }

        final String testTypeLabel = this.writeRadio.isChecked() ? this.activity.getString(R.string.write_title) : this.activity.getString(R.string.read_title);
        final String notificationText = testTypeLabel + ": " + speedStr + ", " + progressText;

        // Posts at most once every 2 s, but the final update always posts. From Android 13
        // (TIRAMISU) on, POST_NOTIFICATIONS must be granted or the update is only logged.
        if (!this.cancelled) {
            final long nowMs = System.currentTimeMillis();
            if (finalUpdate || nowMs - this.lastNotifyMillis >= 2000) {
                this.lastNotifyMillis = nowMs;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        || this.activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    if (finalUpdate) {
                        // The final notification drops the ongoing flag so the user can dismiss
                        // it.
                        this.progressNotification.setFlag(Notification.FLAG_ONGOING_EVENT, false);
                    }
                    CharSequence contentText = notificationText;
                    // Text longer than 5120 characters is cut to its first 5120.
                    if (notificationText.length() > 5120) {
                        contentText = notificationText.subSequence(0, 5120);
                    }
                    this.progressNotification.contentText = contentText;
                    this.progressNotification.progressMax = 100;
                    this.progressNotification.progress = totalProgress;
                    // Posting failures are only logged, so the progress display keeps updating.
                    try {
                        this.notificationPoster.post(this.progressNotification.build());
                    } catch (final SecurityException ex) {
                        Log.w(SdCardTestTask.TAG, "Not allowed to post the progress notification", ex);
                    } catch (final Exception ex) {
                        Log.e(SdCardTestTask.TAG, "Unable to update the progress notification", ex);
                    }
                } else {
                    Log.i(SdCardTestTask.TAG, "POST_NOTIFICATIONS is not granted, the progress notification is skipped");
                }
            }
        }

        // onPostExecute later reads these values: rounded seconds, the average speed and whole
        // megabytes.
        this.speedMeter.setElapsedTime(Math.round(elapsedSeconds));
        this.speedMeter.setAvgSpeed(avgSpeed);
        this.speedMeter.setProcessedDataSize(bytes / 1000000);
    }

    /**
     * Reads the write radio at call time: checked means 1 (write), otherwise 0 (read).
     */
    public final int getTestType() {
        return this.writeRadio.isChecked() ? 1 : 0;
    }

    /**
     * Joins the resource text and the details with one space; null details leave a trailing space.
     */
    public final String buildErrorMessage(final int messageResId, final String details) {
        final String detailText = details != null ? details : "";
        return String.format(Locale.US, "%s %s", this.activity.getString(messageResId), detailText);
    }

    /**
     * Starts threadCount TestThread workers on the shared buffer, each with its own index and the
     * same latch, error and digest references. The calling thread then polls until every worker
     * counts down, cancelled is set or a worker stores an error. It returns the digest and the
     * first error.
     */
    public final ValuePair runTestPass(final byte[] buffer, final boolean isWrite) {
        final CountDownLatch finished = new CountDownLatch(this.threadCount);
        final AtomicReference<String> errorRef = new AtomicReference<>();
        final AtomicReference<byte[]> digestRef = new AtomicReference<>();
        final WorkerCallback callback = new WorkerCallback(this, errorRef);
        this.startNanos = System.nanoTime();
        for (int i = 0; i < this.threadCount; i++) {
            new TestThread(this, buffer, callback, isWrite, i, errorRef, digestRef, finished).start();
        }
        // Zero means no publish yet, so the first progress update is posted about 300 ms after
        // polling starts. Between posts the loop sleeps 300 ms.
        long lastPublishNanos = 0;
        while (finished.getCount() > 0 && !this.cancelled && errorRef.get() == null) {
            final long now = System.nanoTime();
            if (lastPublishNanos == 0) {
                lastPublishNanos = now;
            }
            if ((now - lastPublishNanos) / 1_000_000 >= 300) {
                handler.post(new ProgressUpdateRunnable(this, new Boolean[]{false}));
                lastPublishNanos = now;
            } else {
                try {
                    Thread.sleep(300);
                } catch (final InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // After a cancel or error the workers may still be running, so the code waits at most 30
        // s. If they have not all finished by then, the digest is reported as null.
        boolean finishedInTime = false;
        try {
            finishedInTime = finished.await(30, TimeUnit.SECONDS);
            if (!finishedInTime) {
                Log.w(SdCardTestTask.TAG, finished.getCount() + " worker thread(s) still running after 30 s, the digest is dropped");
            }
        } catch (final InterruptedException ex) {
            Thread.currentThread().interrupt();
            Log.w(SdCardTestTask.TAG, "Interrupted while waiting for the worker threads, the digest is dropped", ex);
        }
        // The digest is read only after the workers finished, so the deadline caps the wait.
        handler.post(new ProgressUpdateRunnable(this, new Boolean[]{true}));
        return new ValuePair(finishedInTime ? digestRef.get() : null, errorRef.get());
    }
}
