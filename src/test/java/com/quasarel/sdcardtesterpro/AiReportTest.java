/*
 * Exercises the AI report feature on Robolectric: the picker behind the results button, the report
 * screen that writes and previews the text file, Pro copy and send, and closing on bad input. It
 * also hosts the helpers AiReportRulesTest reuses. store inserts a full default result row through
 * the content provider. build runs ReportBuilder directly and checks that the file it wrote equals
 * the returned body. json parses the fenced JSON block. await pumps the main looper until a
 * condition holds, so work that a background thread posts back to it can finish.
 */
package com.quasarel.sdcardtesterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.quasarel.sdcardtesterpro.aireport.AiReportActivity;

import unnamed.AiReport;
import unnamed.ReportBuilder;
import unnamed.ValuePair;

@RunWith(RobolectricTestRunner.class)
public class AiReportTest {
    /**
     * Extra keys of the report screen's intent; the tests put them into intents and read them back
     * from the intent MainActivity starts.
     */
    static final String IDS = "com.quasarel.sdcardtesterpro.aireport.RESULT_IDS";
    static final String IS_PRO = "com.quasarel.sdcardtesterpro.aireport.IS_PRO";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A stored write result of the internal memory, as SdCardTestTask stores it; pairs replace values. */
    int store(String... pairs) {
        ContentValues v = new ContentValues();
        v.put("internal_file_size", "1200 MB");
        v.put("number_of_files", "1");
        v.put("processed_data", "1200");
        v.put("run_time", "20");
        v.put("speed", "160 MB/s");
        v.put("key_raw_speed", "160");
        v.put("storage_path", "/data/user/0/com.quasarel.sdcardtesterpro/files");
        v.put("storage_type", "Internal memory");
        v.put("test_type", "Write");
        v.put("key_raw_test_type", "1");
        v.put("timestamp", "2026-12-01 10:00:00");
        v.put("avg_speed_series", "0.0:0;0.5:150;1.0:160;2.5:158;");
        v.put("current_speed_series", "0.0:0;0.5:150;1.0:170;2.5:150;");
        // The localized unknown text, which the report rules read as verification not_run.
        v.put("data_verification_status", app.getString(R.string.unknown_text));
        v.put("KEY_CARD_SIZE", "119000");
        v.put("KEY_CARD_FREE_SPACE", "50000");
        v.put("KEY_DEVICE_NAME", "Acme Phone");
        // Pairs come as column, value, and each one overrides a default. A null value clears a
        // column, and an odd count fails on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            v.put(pairs[i], pairs[i + 1]);
        }
        // The provider answers an insert with a URI whose string is just the new row id.
        return Integer.parseInt(app.getContentResolver().insert(MyContentProvider.CONTENT_URI, v).toString());
    }

    /**
     * Gives up after 20 s with a "timed out" failure. Each round runs queued main-looper tasks,
     * then sleeps 10 ms so worker threads can progress.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The report that ReportBuilder writes for these ids: its text, with the JSON parsed. */
    JSONObject json(String text) throws Exception {
        // The +8 skips "```json\n"; the JSON ends at the last closing fence.
        int start = text.indexOf("```json\n") + 8;
        return new JSONObject(text.substring(start, text.lastIndexOf("\n```")));
    }

    String build(int... ids) throws Exception {
        // createReport yields a pair of the report and the file it wrote. Comparing the two makes
        // every build also check the saved file.
        ValuePair pair = (ValuePair) new ReportBuilder(false, app, ids).createReport();
        String body = ((AiReport) pair.first).body;
        assertEquals(body, new String(Files.readAllBytes(((File) pair.second).toPath()), StandardCharsets.UTF_8));
        return body;
    }

    private AiReportActivity openReport(boolean pro, int... ids) {
        Intent intent = new Intent(app, AiReportActivity.class).putExtra(IDS, ids).putExtra(IS_PRO, pro);
        AiReportActivity screen = Robolectric.buildActivity(AiReportActivity.class, intent).setup().get();
        // Waits for either outcome, a finished report or a closing screen, so callers can test
        // both.
        await(() -> screen.report != null || screen.isFinishing());
        return screen;
    }

    /**
     * Returns the newly shown dialog, or null when only a new toast appeared. The dialog and toast
     * count are captured before the click so that a change can be detected.
     */
    private AlertDialog openPicker(MainActivity main) {
        Object before = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        main.resultsButton.performClick();
        await(() -> ShadowDialog.getLatestDialog() != before || ShadowToast.shownToastCount() > toasts);
        return (AlertDialog) (ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void resultsButtonPicksResultsAndOpensTheReport() {
        // The older row is a read and the newer one the default write; the list shows the newer
        // one first and checks it by default.
        int older = store("test_type", "Read", "key_raw_test_type", "0");
        int newer = store();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog picker = openPicker(main);
        ListView list = picker.findViewById(R.id.listViewAiReportPicker);
        assertEquals(2, list.getCount());
        assertEquals("Internal memory: 160 MB/s\n2026-12-01 10:00:00 · Write", list.getItemAtPosition(0));
        assertTrue(list.isItemChecked(0));

        // Not Pro: one result at a time.
        list.performItemClick(null, 1, 1);
        assertFalse(list.isItemChecked(0));
        picker.findViewById(R.id.buttonAiReportDeselectAll).performClick();
        assertFalse(picker.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        list.performItemClick(null, 1, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AiReportActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(older, started.getIntArrayExtra(IDS)[0]);
        assertEquals(1, started.getIntArrayExtra(IDS).length);
        assertFalse(started.getBooleanExtra(IS_PRO, true));

        // Pro (set by the test): several results.
        main.isProVersion = true;
        picker = openPicker(main);
        picker.findViewById(R.id.buttonAiReportSelectMenu).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(newer, started.getIntArrayExtra(IDS)[0]);
        assertEquals(older, started.getIntArrayExtra(IDS)[1]);
        assertTrue(started.getBooleanExtra(IS_PRO, false));
    }

    @Test
    public void noStoredResultsGiveTheUnavailableToast() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored rows no picker opens, and only the unavailable toast shows.
        assertNull(openPicker(main));
        assertEquals(app.getString(R.string.ai_report_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportScreenBuildsTheFileAndPreviewsIt() throws Exception {
        // A tiny two-sample series gives the rows [[0,0,0],[1,2,2]] checked below.
        int write = store("avg_speed_series", "0.0:0;1.0:2;", "current_speed_series", "0.0:0;1.0:2;");
        int read = store("test_type", "Read", "key_raw_test_type", "0", "speed", "900 MB/s", "key_raw_speed", "900");
        // Stores the language in the default preferences file. The screen must apply it to its own
        // configuration and mention it in the report.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("PREF_LANGUAGE", "de").commit();
        AiReportActivity screen = openReport(false, read, write);
        assertEquals("de", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());

        String text = new String(Files.readAllBytes(screen.reportFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(screen.reportFile.getParentFile().equals(new File(app.getCacheDir(), "ai_report")));
        // The file lives in the cache's ai_report folder and is named with an 8-digit and a
        // 6-digit stamp.
        assertTrue(screen.reportFile.getName().matches("sdcard-report-\\d{8}-\\d{6}\\.txt"));
        assertTrue(text.startsWith("# Storage speed test analysis request\n"));
        assertTrue(text.contains("(device language: de"));
        // Both rows share one group and one classification line. The read is listed first because
        // it was stored later.
        assertTrue(text.contains("### Storage group internal-119000@Acme Phone: internal, 119000 MB total\n"
                + "- #" + read + " 2026-12-01 10:00:00: read, internal, 900 MB/s, 20 s, 1200 MB, classification: UFS 2.1 (likely or better), verification: not_run\n"
                + "- #" + write + " 2026-12-01 10:00:00: write, internal, 160 MB/s, 20 s, 1200 MB, classification: UFS 2.1 (likely or better), verification: not_run\n"));
        JSONObject doc = json(text);
        assertEquals("sdcardtesterpro.ai-report/1", doc.getString("schema"));
        JSONArray ms = doc.getJSONArray("measurements");
        assertEquals(read, ms.getJSONObject(0).getInt("id"));
        assertEquals("read", ms.getJSONObject(0).getString("testType"));
        assertEquals(1200, ms.getJSONObject(1).getLong("fileSizeMb"));
        assertEquals(119000, ms.getJSONObject(1).getLong("cardTotalMb"));
        assertTrue(ms.getJSONObject(1).getBoolean("completedPlannedSize"));
        assertEquals("[[0,0,0],[1,2,2]]", ms.getJSONObject(1).getJSONObject("series").getJSONArray("windows")
                .getJSONObject(0).getJSONArray("rows").toString());
        JSONObject group = doc.getJSONArray("storageGroups").getJSONObject(0);
        assertEquals("internal-119000@Acme Phone", group.getString("key"));
        assertEquals("[" + read + "," + write + "]", group.getJSONArray("measurementIds").toString());

        // The preview is the title, the file name, then a prefix of the report cut at a line end,
        // and finally the truncation note. The check at 347 proves that the prefix matches the
        // file.
        String preview = screen.preview.getText().toString();
        assertTrue(preview.startsWith(screen.report.title + "\n\nFile: " + screen.reportFile.getName() + "\n\n# Storage"));
        assertTrue(preview.endsWith(app.getString(R.string.ai_report_preview_truncated)));
        int cut = preview.indexOf("\n\n" + app.getString(R.string.ai_report_preview_truncated));
        assertTrue(text.startsWith(preview.substring(preview.indexOf("# Storage"), cut) + "\n"));
        // Without Pro, building ends with the progress bar hidden, copy and send disabled, and the
        // Pro-only label shown.
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        assertFalse(screen.btnCopy.isEnabled());
        assertFalse(screen.btnSend.isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewAiReportProOnly).getVisibility());
    }

    @Test
    public void proCopiesAndSendsTheReport() {
        int id = store();
        AiReportActivity screen = openReport(true, id);
        assertTrue(screen.btnCopy.isEnabled());
        // Copy puts the whole body, not the preview, on the clipboard.
        screen.btnCopy.performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(screen.report.body, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Send opens a chooser around ACTION_SEND, with the title as text and the file as a
        // content URI under the ai_report path.
        screen.btnSend.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(screen.report.title, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.quasarel.sdcardtesterpro.aireport/ai_report/" + screen.reportFile.getName(), uri.toString());
    }

    @Test
    public void missingIdsOrUnknownResultsCloseTheScreen() {
        // Without the ids extra the screen finishes during setup. An id with no stored row
        // finishes it with the unavailable toast.
        AiReportActivity noIds = Robolectric.buildActivity(AiReportActivity.class, new Intent(app, AiReportActivity.class)).setup().get();
        assertTrue(noIds.isFinishing());
        AiReportActivity unknown = openReport(true, 4711);
        assertTrue(unknown.isFinishing());
        assertEquals(app.getString(R.string.ai_report_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
