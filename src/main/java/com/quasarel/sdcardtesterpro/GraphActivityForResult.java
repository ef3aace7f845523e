/*
 * Shows a stored test's speed history as two line series, current and average, built from intent
 * extras, and for one test type adds a classification bar chart. onCreate checks the four required
 * extras in turn. If any is missing, it shows a toast and finishes. Otherwise it builds the graph,
 * calls fillSeries once per series and then decides whether to show the bar chart. fillSeries
 * parses "x:y;x:y" strings into points, each series capped at the maxSeriesPoints that onCreate
 * sets.
 */
package com.quasarel.sdcardtesterpro;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.github.mikephil.charting.charts.BarChart;

import java.util.Locale;

import unnamed.ActivitySetup;
import unnamed.BaseActivity;
import unnamed.ClickHandler;
import unnamed.GraphPoint;
import unnamed.GraphSeries;
import unnamed.InsetsListener;
import unnamed.LegendPosition;
import unnamed.ScreenUtils;
import unnamed.SeriesStyle;
import unnamed.SpeedLabelFormatter;
import unnamed.SpeedLineGraph;
import unnamed.TestResult;

public class GraphActivityForResult extends BaseActivity {

    /**
     * Set to true only when the pro_version extra is exactly "True" (case-sensitive); it also
     * serves as the default for the zoom preference.
     */
    public boolean proVersion = false;
    public Button backButton;

    public GraphSeries currentSpeedSeries;
    public GraphSeries averageSpeedSeries;
    public static final int DEFAULT_TEST_TYPE = 0;

    // Maximum number of points kept in each series.
    public int maxSeriesPoints;

    public String storageType;
    public String avgSpeedSeriesData;
    public String currentSpeedSeriesData;
    public String avgSpeed;

    public SpeedLineGraph graphView;
    public BarChart barChart;

    /**
     * Parsed from the rawTestType extra; only the value 1 can enable the classification bar chart.
     */
    public int testType = DEFAULT_TEST_TYPE;
    /**
     * These raw values are copied into a TestResult for the classification chart; onCreate
     * overwrites them with the extras, so they may become null.
     */
    public String rawSpeed = "";
    public String rawRunTime = "";
    public String rawProcessedData = "";
    public TextView titleView;
    public TextView warningView;
    public TextView classificationView;

    public boolean zoomEnabled = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.apply(this);
        setContentView(R.layout.graph_layout_for_test_result);
        if (ScreenUtils.shouldLockPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.linearLayoutBottomGraphBack), new InsetsListener());

        Bundle extras = getIntent().getExtras();
        // Each required extra is checked in order; a missing one shows the toast and falls through
        // to finish() below, while the full success path returns before reaching it.
        if (extras == null) {
            showNoDataToast();
        } else {
            avgSpeedSeriesData = extras.getString("avgSpeedSeriesAsString");
            if (avgSpeedSeriesData == null) {
                showNoDataToast();
            } else {
                avgSpeed = extras.getString("avgSpeed");
                if (avgSpeed == null) {
                    showNoDataToast();
                } else {
                    currentSpeedSeriesData = extras.getString("currentSpeedSeriesAsString");
                    if (currentSpeedSeriesData == null) {
                        showNoDataToast();
                    } else {
                        storageType = extras.getString("storageType");
                        if (storageType == null) {
                            showNoDataToast();
                        } else {
                            // A missing pro_version key leaves proVersion false.
                            if (extras.getString("pro_version") != null) {
                                proVersion = extras.getString("pro_version").equals("True");
                            }

                            String testTypeStr = extras.getString("rawTestType");
                            // A non-numeric value such as "abc" falls back to DEFAULT_TEST_TYPE
                            // (0), while "1" gives 1.
                            if (testTypeStr != null && !testTypeStr.isEmpty()) {
                                try {
                                    testType = Integer.valueOf(testTypeStr);
                                } catch (Exception e) {
                                    testType = DEFAULT_TEST_TYPE;

                                }
                            }

                            rawSpeed = extras.getString("rawSpeed");
                            rawRunTime = extras.getString("rawRunTime");
                            rawProcessedData = extras.getString("rawProcessedData");


                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            // The graph length in seconds is cut to 90 percent and truncated to an
                            // int, so the default 40 gives 36.
                            int numberOfSeconds = (int) (prefs.getLong("PREF_NUMBER_OF_SECONDS_GRAPH", 40) * 0.9);

                            // Three points per second with a floor of 1; with the default 36
                            // seconds the cap is 108.
                            maxSeriesPoints = Math.max(1, 3 * numberOfSeconds);
                            // When the user has never set the zoom preference, zoom follows
                            // proVersion.
                            zoomEnabled = prefs.getBoolean("PREF_ENABLE_GRAPH_ZOOM", proVersion);

                            backButton = findViewById(R.id.buttonGraphLayoutBack);
                            backButton.requestFocus();
                            backButton.setBackgroundResource(R.drawable.btn_selector_dark);
                            backButton.setTextColor(getColor(R.color.dark_theme_orange));
                            backButton.setOnClickListener(new ClickHandler(this, (byte) 2));

                            titleView = findViewById(R.id.tvResultGraphTitle);

                            warningView = findViewById(R.id.textViewSpeedStoredResultClassificationWarning);
                            classificationView = findViewById(R.id.textViewSpeedStoredResultClassification);

                            barChart = findViewById(R.id.chartBarStoredResultClassification);

                            // Both series start from this same one-point array; further down each
                            // is reset to a fresh origin point before the stored data is appended.
                            GraphPoint[] series = new GraphPoint[1];
                            series[0] = new GraphPoint(0, 0);

                            SeriesStyle averageStyle = new SeriesStyle();
                            SeriesStyle currentStyle = new SeriesStyle();

                            averageStyle.color = Color.rgb(200, 50, 0);
                            averageStyle.thickness = 4;

                            currentStyle.color = Color.rgb(90, 250, 0);
                            currentStyle.thickness = 4;

                            currentSpeedSeries = new GraphSeries(getString(R.string.visualization_tab_current_speed),
                                    currentStyle,
                                    series);

                            averageSpeedSeries = new GraphSeries(getString(R.string.visualization_tab_average_speed),
                                    averageStyle,
                                    series);

                            graphView = new SpeedLineGraph(this);
                            graphView.addSeries(currentSpeedSeries);
                            graphView.addSeries(averageSpeedSeries);
                            graphView.setShowLegend(true);

                            graphView.getGraphViewStyle().gridColor = getColor(R.color.white);
                            graphView.getGraphViewStyle().horizontalLabelsColor = getColor(R.color.white);
                            graphView.getGraphViewStyle().verticalLabelsColor = getColor(R.color.white);

                            graphView.setScrollable(true);

                            // Displays under 480 px wide get a smaller legend box and smaller
                            // legend text.
                            if (getWindowManager().getDefaultDisplay().getWidth() < 480) {
                                graphView.getGraphViewStyle().legendWidth = 180;
                                graphView.getGraphViewStyle().legendTextSize = 15f;
                            } else {
                                graphView.getGraphViewStyle().legendWidth = 250;
                                graphView.getGraphViewStyle().legendTextSize = 30f;
                            }

                            graphView.setLegendAlign(LegendPosition.BOTTOM);

                            graphView.setScalable(zoomEnabled);

                            graphView.setMaxYOverFlowPerCent(1.1f);

                            ((LinearLayout) findViewById(R.id.graphSpeedForTestRunDetails)).addView(graphView);

                            graphView.setManualYMaxBound(200);

                            GraphPoint[] testSeries = {new GraphPoint(0, 0)};
                            graphView.setManualMaxY(false);
                            averageSpeedSeries.resetPoints(testSeries);
                            currentSpeedSeries.resetPoints(testSeries);

                            graphView.setCustomLabelFormatter(new SpeedLabelFormatter());
                            // The second setTitle replaces the first, so the title shows the
                            // passed average speed with no current value; a parse failure in
                            // fillSeries replaces it again.
                            graphView.setTitle("C: 0 MB/s, A: 0 MB/s");
                            graphView.setTitle(String.format(Locale.US, "C: N/A, A: %s", avgSpeed));

                            if (!fillSeries(averageSpeedSeries, avgSpeedSeriesData)) {
                                graphView.setTitle("Unknown data during processing graph values!");
                            }
                            if (!fillSeries(currentSpeedSeries, currentSpeedSeriesData)) {
                                graphView.setTitle("Unknown data during processing graph values!");
                            }
                            // Redraws once, after both series hold their data.
                            graphView.refresh();

                            titleView.setText(getString(R.string.results_storage_type_title) + ": " + storageType);

                            boolean drawBarChartOnDetailsScreen = false;
                            // The bar chart needs test type 1, non-null raw values and a non-empty
                            // speed; otherwise the chart and its two text views are hidden.
                            if (testType == 1) {
                                drawBarChartOnDetailsScreen = true;
                            }
                            if (rawSpeed == null || rawSpeed.isEmpty() || rawProcessedData == null || rawRunTime == null) {
                                drawBarChartOnDetailsScreen = false;
                            }

                            if (drawBarChartOnDetailsScreen) {
                                barChart.setVisibility(View.VISIBLE);
                                warningView.setVisibility(View.VISIBLE);
                                classificationView.setVisibility(View.VISIBLE);

                                TestResult testResultInfo = new TestResult();
                                testResultInfo.speed = rawSpeed;
                                testResultInfo.runTime = rawRunTime;
                                testResultInfo.processedData = rawProcessedData;

                                MainActivity.updateClassificationChart(this, barChart, testResultInfo, warningView);
                            } else {
                                barChart.setVisibility(View.GONE);
                                warningView.setVisibility(View.GONE);
                                classificationView.setVisibility(View.GONE);
                            }
                            // Returning here keeps the successful path from reaching finish().
                            return;
                        }
                    }
                }
            }
        }

        finish();
    }

    /**
     * Splits data on ';' into "x:y" pairs and appends each pair as a point, rounding x to two
     * decimals and truncating y to an int. For example, "0.5:12.7;1.234:15" gives (0.5, 12) and
     * (1.23, 15). It returns false at the first pair that is not two parseable numbers, and points
     * appended before that pair stay in the series. Input made only of separators splits to
     * nothing, so it returns true with a "No data" title.
     */
    public final boolean fillSeries(GraphSeries series, String data) {
        String[] speedData = data.split(";");
        if (speedData.length == 0) {
            graphView.setTitle("No data");
            return true;
        }

        // Caps this series at its own point count or the shared cap, whichever is lower; the
        // shared cap itself stays, so the other series is not cut.
        int maxPoints = Math.min(speedData.length, maxSeriesPoints);

        for (String s : speedData) {
            double x;
            double y;

            try {
                // A piece without ':' throws ArrayIndexOutOfBoundsException on [1], which the
                // catch treats as a parse failure.
                x = Double.parseDouble(s.split(":")[0]);
                y = Double.parseDouble(s.split(":")[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // Round to 2 decimals.
            x = Float.valueOf(String.format(Locale.US, "%.2f", x));
            // x passes through a float, so the stored value can differ slightly from the
            // two-decimal text; the int cast moves y toward zero, so 12.9 becomes 12.
            series.appendPoint(new GraphPoint(x, (int) y),
                    maxPoints);
        }

        return true;
    }

    public final void showNoDataToast() {
        // Skipped while the activity is already finishing.
        if (!isFinishing()) {
            Toast.makeText(this,
                    "No data for graph! Please run a newer test.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
