/*
 * Opens GraphActivityForResult with the extras of a stored result and checks the parsed series,
 * titles, the class chart and its text, the error paths and the back button. writeResult builds a
 * removable-card write at 45 MB/s, with run time and processed data as parameters, so each test
 * varies only what it needs.
 */
package com.quasarel.sdcardtesterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.GraphPoint;
import unnamed.GraphSeries;

@RunWith(RobolectricTestRunner.class)
public class ResultGraphTest {
    private static Intent writeResult(String runTime, String processed) {
        return new Intent(RuntimeEnvironment.getApplication(), GraphActivityForResult.class)
                .putExtra("avgSpeedSeriesAsString", "0.0:0;1.5:40;3.0:45;")
                .putExtra("avgSpeed", "45 MB/s")
                .putExtra("currentSpeedSeriesAsString", "0.0:0;1.5:40;3.0:50.7;")
                .putExtra("storageType", "Removable SD card")
                .putExtra("pro_version", "False")
                .putExtra("rawTestType", "1")
                .putExtra("rawSpeed", "45")
                .putExtra("rawRunTime", runTime)
                .putExtra("rawProcessedData", processed);
    }

    private static GraphActivityForResult open(Intent intent) {
        return Robolectric.buildActivity(GraphActivityForResult.class, intent).setup().visible().get();
    }

    /**
     * Renders the samples as "seconds:speed;". The expected 50 for the 50.7 input shows that the
     * current series keeps only the whole part.
     */
    private static String points(GraphSeries s) {
        StringBuilder sb = new StringBuilder();
        for (GraphPoint p : s.samples) {
            sb.append(p.seconds).append(':').append(p.speed).append(';');
        }
        return sb.toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h900dp")
    public void storedWriteResultShowsBothSeriesAndItsClass() throws Exception {
        GraphActivityForResult screen = open(writeResult("20", "1200"));
        assertEquals("0.0:0;1.5:40;3.0:45;", points(screen.averageSpeedSeries));
        assertEquals("0.0:0;1.5:40;3.0:50;", points(screen.currentSpeedSeries));
        // A stored result has no live current speed, so only the average appears in the title.
        assertEquals("C: N/A, A: 45 MB/s", screen.graphView.getTitle());
        assertEquals("Storage type: Removable SD card", screen.titleView.getText().toString());
        assertEquals(View.VISIBLE, screen.barChart.getVisibility());
        // 45 MB/s reaches V30, and the chart stays visible for a write.
        assertEquals("Class 10, UHS-I (U3), V30", screen.warningView.getText().toString());
        assertEquals(false, screen.proVersion);

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Saves a screenshot; the working directory must contain a target folder or the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/screen-graph.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Counts pixels exactly equal to each line color and to the reached-class bar color. More
        // than 100 of each proves that both lines and the bars were drawn.
        int avgLine = 0, currentLine = 0, reachedBars = 0;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int p : pixels) {
            avgLine += p == Color.rgb(200, 50, 0) ? 1 : 0;
            currentLine += p == Color.rgb(90, 250, 0) ? 1 : 0;
            reachedBars += p == screen.getColor(R.color.class_reached) ? 1 : 0;
        }
        assertTrue(avgLine > 100 && currentLine > 100 && reachedBars > 100);
    }

    @Test
    public void shortWriteRunShowsTheShortRunText() {
        // A 14 s write shows the short-run text built with the arguments 15 and 1000.
        GraphActivityForResult screen = open(writeResult("14", "1200"));
        assertEquals(View.VISIBLE, screen.barChart.getVisibility());
        assertEquals(screen.getString(R.string.classification_short_run, 15, 1000), screen.warningView.getText().toString());
    }

    @Test
    public void readResultHidesTheChart() {
        // A read result hides both the class chart and its text.
        GraphActivityForResult screen = open(writeResult("20", "1200").putExtra("rawTestType", "0"));
        assertEquals(View.GONE, screen.barChart.getVisibility());
        assertEquals(View.GONE, screen.warningView.getVisibility());
    }

    @Test
    public void missingExtraShowsNoDataAndFinishes() {
        Intent intent = writeResult("20", "1200");
        intent.removeExtra("storageType");
        // Only create is run, because the screen finishes there once the storageType extra is
        // removed.
        GraphActivityForResult screen = Robolectric.buildActivity(GraphActivityForResult.class, intent).create().get();
        assertEquals("No data for graph! Please run a newer test.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void badSeriesPairSetsTheErrorTitle() {
        // A sample without ":" can't be parsed, and the graph title turns into the error text.
        GraphActivityForResult screen = open(writeResult("20", "1200").putExtra("currentSpeedSeriesAsString", "0.0:0;1.5;"));
        assertEquals("Unknown data during processing graph values!", screen.graphView.getTitle());
    }

    @Test
    public void backButtonFinishesTheScreen() {
        GraphActivityForResult screen = open(writeResult("20", "1200"));
        ((TextView) screen.findViewById(R.id.buttonGraphLayoutBack)).performClick();
        assertTrue(screen.isFinishing());
    }
}
