/*
 * The launcher screen: pick the test type, storage, file size and threads, then Start runs the speed
 * test with a live dial, graph and progress bar. Write results also get the SD class chart. Results
 * picks stored results for the AI report; About opens the store listing.
 */
package com.quasarel.sdcardtesterpro;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.quasarel.sdcardtesterpro.gui.ProgressIndicator;
import com.quasarel.sdcardtesterpro.gui.SpeedMeter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import unnamed.BaseActivity;
import unnamed.ClickHandler;
import unnamed.CloseUtils;
import unnamed.GraphPoint;
import unnamed.GraphSeries;
import unnamed.ReportExecutor;
import unnamed.ReportPickLoader;
import unnamed.ReportPickerCallback;
import unnamed.ReportRunnable;
import unnamed.SeriesStyle;
import unnamed.SpeedClassifier;
import unnamed.SpeedLineGraph;
import unnamed.SpeedTestTask;
import unnamed.TestFilePlan;
import unnamed.TestResult;
import unnamed.ValuePair;

/**
 * Launcher activity. onCreate binds every view, fills the spinners, builds the two-line speed
 * graph, wires the Start, About and Results buttons, then calls refreshUi. Start hands this
 * activity to a new SpeedTestTask, so its public fields are reachable from that task.
 */
public class MainActivity extends BaseActivity {
    /** True while no test runs. */
    public static boolean interruptOperationFlag = true;

    /** Pro status: no purchase code exists, so it stays false in the app. */
    public boolean isProVersion = false;
    public boolean verifyAvailable = true;
    /**
     * Recomputed by refreshUi from getCustomPath; updateStorageOptions uses it to decide whether
     * the removable radio can ever be enabled.
     */
    public boolean customPathAvailable;
    public boolean chainedTest;
    public byte[] writtenDigest;
    public TestFilePlan fileSizePlan;
    public CountDownLatch testFinishedLatch;
    public final List writeSpeedLogs = new ArrayList();
    public final List readSpeedLogs = new ArrayList();

    public RadioGroup testTypeGroup;
    public RadioButton writeRadio, readRadio, internalStorageRadio, removableStorageRadio;
    public Spinner fileSizeSpinner, threadCountSpinner, blockSizeSpinner;
    public CheckBox verifyCheckBox;
    public EditText customNameField;
    public Button startButton, resultsButton, deleteButton, settingsButton, aboutButton;
    public View customPathButton, slowCardView, slowWriteView;
    public ProgressIndicator progressIndicator;
    public SpeedMeter speedMeter;
    public BarChart classificationChart;
    public TextView resultsText;
    public SpeedLineGraph graph;
    public GraphSeries avgSeries, currentSeries;
    public SpeedTestTask speedTestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so the Activity is initialised before its window gets a
        // content view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // findViewById only finds these views after setContentView has inflated the layout, so
        // every lookup must come after it.
        testTypeGroup = findViewById(R.id.radioGroupTestType);
        writeRadio = findViewById(R.id.radioWrite);
        readRadio = findViewById(R.id.radioRead);
        internalStorageRadio = findViewById(R.id.radioInternal);
        removableStorageRadio = findViewById(R.id.radioRemovable);
        fileSizeSpinner = findViewById(R.id.spinnerFileSize);
        threadCountSpinner = findViewById(R.id.spinnerThreads);
        blockSizeSpinner = findViewById(R.id.spinnerBlockSize);
        verifyCheckBox = findViewById(R.id.checkBoxVerify);
        customNameField = findViewById(R.id.editTextRemovableCustomSdCardName);
        startButton = findViewById(R.id.buttonStart);
        resultsButton = findViewById(R.id.buttonResults);
        deleteButton = findViewById(R.id.buttonDelete);
        settingsButton = findViewById(R.id.buttonSettings);
        aboutButton = findViewById(R.id.buttonAbout);
        customPathButton = findViewById(R.id.buttonCustomPath);
        slowCardView = findViewById(R.id.textViewSlowCardDetected);
        slowWriteView = findViewById(R.id.textViewWriteOperationSlow);
        progressIndicator = findViewById(R.id.progressIndicator);
        speedMeter = findViewById(R.id.speedmeterSpeed);
        classificationChart = findViewById(R.id.chartBarClassification);
        resultsText = findViewById(R.id.textViewClassificationWarning);

        // Index 3 selects the value 1000, the fourth entry of the list passed here.
        fileSizeSpinner.setAdapter(spinnerAdapter(10, 100, 500, 1000, 2000, 4000, 8000));
        fileSizeSpinner.setSelection(3);
        threadCountSpinner.setAdapter(spinnerAdapter(1, 2, 4));
        // The block size spinner offers the single value 1, so its selection can never change.
        blockSizeSpinner.setAdapter(spinnerAdapter(1));

        // Both series may share this one-point origin array because GraphSeries clones the array
        // it is given.
        GraphPoint[] origin = {new GraphPoint(0, 0)};
        SeriesStyle currentStyle = new SeriesStyle();
        currentStyle.color = Color.rgb(90, 250, 0);
        currentStyle.thickness = 4;
        SeriesStyle avgStyle = new SeriesStyle();
        avgStyle.color = Color.rgb(200, 50, 0);
        avgStyle.thickness = 4;
        currentSeries = new GraphSeries(getString(R.string.visualization_tab_current_speed), currentStyle, origin);
        avgSeries = new GraphSeries(getString(R.string.visualization_tab_average_speed), avgStyle, origin);
        graph = new SpeedLineGraph(this);
        graph.addSeries(currentSeries);
        graph.addSeries(avgSeries);
        graph.setShowLegend(true);
        // The C and A in the title stand for the current and average speed, both zero before any
        // sample arrives.
        graph.setTitle("C: 0 MB/s, A: 0 MB/s");
        ((LinearLayout) findViewById(R.id.layoutGraph)).addView(graph, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Each tap builds a fresh SpeedTestTask with this activity and the flag true, keeps it in
        // speedTestTask, and executes it with one empty string argument.
        startButton.setOnClickListener(v -> (speedTestTask = new SpeedTestTask(this, true)).execute(new String[]{""}));
        aboutButton.setOnClickListener(new ClickHandler(this, getPackageName()));
        resultsButton.setOnClickListener(v -> {
            // The static flag turns further taps into no-ops until something sets it back to
            // false. It is set before the work is queued, so a second tap arriving while the job
            // is still queued is ignored too.
            if (!CloseUtils.reportPickerShowing) {
                CloseUtils.reportPickerShowing = true;
                // The loader runs on the shared executor. The callback gets this activity, 0 and
                // isProVersion, so the picker sees the current pro state at tap time.
                ReportExecutor.executor.execute(new ReportRunnable(new ReportPickLoader(getApplicationContext()),
                        new ReportPickerCallback(this, 0, isProVersion), (byte) 0));
            }
        });

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the request. It is asked with request code 0 on every onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
        // Runs last because it enables or disables radio buttons that were only bound above.
        refreshUi();
    }

    /**
     * Each Integer is shown through its toString. The drop-down layout is set separately so the
     * open list uses the roomier item view.
     */
    private ArrayAdapter<Integer> spinnerAdapter(Integer... values) {
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** The app folder on the removable volume, or "" when the device has none. */
    public String getCustomPath() {
        // Index 0 is the primary storage. Later entries are secondary volumes and can be null
        // while a volume is unavailable. With a single entry, or a null second entry, the result
        // is "".
        File[] dirs = getExternalFilesDirs(null);
        return dirs.length > 1 && dirs[1] != null ? dirs[1].getPath() : "";
    }

    public void updateStorageOptions(boolean enabled) {
        internalStorageRadio.setEnabled(enabled);
        // Removable needs both the caller's permission and an existing removable folder, so
        // without a card it stays disabled even when enabled is true.
        removableStorageRadio.setEnabled(enabled && customPathAvailable);
    }

    public void refreshUi() {
        // Checked again on every call, so a card inserted or removed since the last refresh is
        // picked up.
        customPathAvailable = !getCustomPath().isEmpty();
        updateStorageOptions(true);
    }

    /**
     * Draws the measured write speed beside the SD class minimums and writes the class, or why
     * there is none, into warning.
     */
    public static void updateClassificationChart(Activity activity, BarChart chart, TestResult result, TextView warning) {
        float speed;
        long runTime;
        long processed;
        try {
            // Only the first space-separated token of the speed text is parsed, e.g. "45.3 MB/s"
            // gives 45.3. Any null or unparsable field hides the chart and returns early, so
            // warning keeps its previous text.
            speed = Float.parseFloat(result.speed.split(" ")[0]);
            runTime = Long.parseLong(result.runTime);
            processed = Long.parseLong(result.processedData);
        } catch (NumberFormatException | NullPointerException e) {
            chart.setVisibility(View.GONE);
            return;
        }
        // The measured speed is bar 0. Each class bar takes x = sets.size() at the moment it is
        // built, giving x = 1, 2, … in SD_CLASSES order.
        List<BarDataSet> sets = new ArrayList<>();
        BarDataSet measured = new BarDataSet(Collections.singletonList(new BarEntry(0, speed)),
                String.format(Locale.US, "%.0f MB/s", speed));
        measured.setColor(activity.getColor(R.color.dark_theme_orange));
        sets.add(measured);
        for (ValuePair c : SpeedClassifier.SD_CLASSES) {
            float min = (Float) c.first;
            BarDataSet set = new BarDataSet(Collections.singletonList(new BarEntry(sets.size(), min)), (String) c.second);
            // A class counts as reached when the speed is at least its minimum. For example, 45.3
            // reaches a minimum of 30 but misses 60.
            set.setColor(activity.getColor(speed >= min ? R.color.class_reached : R.color.class_missed));
            sets.add(set);
        }
        chart.setData(new BarData(sets.toArray(new BarDataSet[0])));
        chart.setVisibility(View.VISIBLE);
        // Forces a redraw so the new data and visibility show at once.
        chart.invalidate();
        String sdClass = SpeedClassifier.sdClassFor(speed);
        // A run that is too short overrides any class. Otherwise the text is the class from
        // sdClassFor, or the fixed English "Not classified" when it returns null.
        warning.setText(!SpeedClassifier.isLongEnough(runTime, processed)
                ? activity.getString(R.string.classification_short_run, 15, 1000)
                : sdClass != null ? sdClass : "Not classified");
    }
}
