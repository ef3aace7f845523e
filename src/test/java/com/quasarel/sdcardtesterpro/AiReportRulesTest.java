/*
 * Checks the rules ReportBuilder applies when it turns stored results into the JSON block of the
 * AI report: classification scheme and reason, verification state, storage groups, speed-series
 * windows and the 100000-character cap. Each test stores rows through AiReportTest.store, which
 * writes a full internal write result and lets column/value pairs override it. It then builds one
 * report for the returned ids and parses the fenced JSON back. Assertions look measurements up by
 * id through the measurements helper, so they don't depend on the order of the array.
 */
package com.quasarel.sdcardtesterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AiReportRulesTest {
    /**
     * A plain helper object, not run as a test from here; it supplies store, build and json, which
     * need the Robolectric application this runner provides.
     */
    private final AiReportTest report = new AiReportTest();

    /**
     * Indexes the measurements array by its "id" field; with a duplicate id the later entry would
     * win.
     */
    private Map<Integer, JSONObject> measurements(JSONObject doc) throws Exception {
        Map<Integer, JSONObject> byId = new HashMap<>();
        JSONArray ms = doc.getJSONArray("measurements");
        for (int i = 0; i < ms.length(); i++) {
            byId.put(ms.getJSONObject(i).getInt("id"), ms.getJSONObject(i));
        }
        return byId;
    }

    /**
     * Flattens the classification object into one comparable string: "scheme|value|qualifier" when
     * classified, with an empty qualifier for JSON null, and "scheme|reason" otherwise. So a
     * likely eMMC gives "internal_memory_type|eMMC|likely", and an unqualified SD class ends in a
     * bare "|", as in "sd_speed_class|Class 6|".
     */
    private static String classification(JSONObject m) throws Exception {
        JSONObject c = m.getJSONObject("classification");
        return c.getString("scheme") + "|" + (c.getBoolean("classified") ? c.getString("value") + "|" + (c.isNull("qualifier") ? "" : c.getString("qualifier"))
                : c.getString("reason"));
    }

    @Test
    public void classificationFollowsTheRulesInOrder() throws Exception {
        // Overrides that turn the default internal result into a removable card: the internal size
        // becomes null, a removable size is set and the path lies under /storage. It goes first
        // into concat, so pairs given after it override it, because store applies pairs in order.
        String[] card = {"internal_file_size", null, "removable_file_size", "1200 MB", "storage_path", "/storage/AB12/x"};
        // Raw type 9 is neither read nor write. The row keeps its internal defaults, so the scheme
        // stays internal_memory_type while the reason is unknown_test.
        int unknownTest = report.store("key_raw_test_type", "9", "test_type", "Other");
        // With no internal size and a path outside /storage the storage kind can't be told. The
        // scheme is then "none", and the group key falls back to the row id (checked below).
        int unknownStorage = report.store("internal_file_size", null, "storage_path", "/mnt/usb");
        // A card read is never given an SD speed class; the reason says a write test is needed.
        int sdRead = report.store(concat(card, "key_raw_test_type", "0", "test_type", "Read"));
        int noSpeed = report.store(concat(card, "key_raw_speed", null, "speed", null));
        // A 14 s run is rejected as short_run, while the default 20 s run passes this rule.
        int shortRun = report.store(concat(card, "run_time", "14"));
        // 1.5 MB/s is under the 2 MB/s that the SD Class 2 rating requires.
        int below2 = report.store(concat(card, "key_raw_speed", "1.5"));
        // 45 MB/s clears the 30 MB/s of U3 and V30, so the full label is "Class 10, UHS-I (U3),
        // V30".
        int v30 = report.store(concat(card, "key_raw_speed", "45"));
        // Both rows measure 9.8 MB/s, for which the computed label is "Class 6". The stored higher
        // label is kept, while a stored "Class 2" is replaced by the computed one.
        int storedClassKept = report.store(concat(card, "key_raw_speed", "9.8", "key_class", "Class 10, UHS-I (U1), V10"));
        int storedClassIgnored = report.store(concat(card, "key_raw_speed", "9.8", "key_class", "Class 2"));
        // The default row is an internal write with no memory_type text, so 100 MB/s is classed as
        // likely eMMC.
        int emmc = report.store("key_raw_speed", "100");
        // A memory_type text naming UFS 3.0 "or better" wins over the speed rule and sets the
        // qualifier likely_or_better.
        int ufsFromText = report.store("key_raw_speed", "100", "memory_type", "Memory type: likely UFS 3.0 or better");
        Map<Integer, JSONObject> ms = measurements(report.json(report.build(unknownTest, unknownStorage, sdRead, noSpeed,
                shortRun, below2, v30, storedClassKept, storedClassIgnored, emmc, ufsFromText)));

        assertEquals("internal_memory_type|unknown_test", classification(ms.get(unknownTest)));
        assertEquals("none|unknown_test", classification(ms.get(unknownStorage)));
        assertEquals("sd_speed_class|sd_class_needs_write_test", classification(ms.get(sdRead)));
        assertEquals("sd_speed_class|no_speed", classification(ms.get(noSpeed)));
        assertEquals("sd_speed_class|short_run", classification(ms.get(shortRun)));
        assertEquals("sd_speed_class|below_class_2", classification(ms.get(below2)));
        assertEquals("sd_speed_class|Class 10, UHS-I (U3), V30|", classification(ms.get(v30)));
        assertEquals("sd_speed_class|Class 10, UHS-I (U1), V10|", classification(ms.get(storedClassKept)));
        assertEquals("sd_speed_class|Class 6|", classification(ms.get(storedClassIgnored)));
        assertEquals("internal_memory_type|eMMC|likely", classification(ms.get(emmc)));
        assertEquals("internal_memory_type|UFS 3.0|likely_or_better", classification(ms.get(ufsFromText)));
        // A removable group is keyed by the card size, which is the default KEY_CARD_SIZE of
        // 119000 from store.
        assertEquals("removable-119000", ms.get(v30).getString("storageGroup"));
        // A row whose storage can't be told gets its own group, keyed by "#" and its id.
        assertEquals("unknown-#" + unknownStorage, ms.get(unknownStorage).getString("storageGroup"));
    }

    /**
     * Joins two arrays, keeping their order, so the pairs in b override those in a when store
     * applies them.
     */
    private static String[] concat(String[] a, String... b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void verificationStatesAndStorageGroups() throws Exception {
        // The default status is the localized unknown text, which maps to not_run.
        int notRun = report.store("data_verification_status", "Unknown");
        // Leading or trailing spaces and lower case still give passed. The other device name puts
        // this row in a separate group.
        int passed = report.store("data_verification_status", "  success ", "KEY_DEVICE_NAME", "Other Phone");
        int failed = report.store("data_verification_status", "Failed", "KEY_CARD_SIZE", "64000");
        // Even with a doubled inner space, the Pro-only text maps to not_available.
        int notAvailable = report.store("data_verification_status", "Available in  the Pro version");
        // Text no rule knows is kept verbatim in rawText.
        int unrecognized = report.store("data_verification_status", "checksum mismatch?");
        // A null status counts as not_run. A null card size makes the group key fall back to the
        // row id and leaves cardTotalMb null.
        int none = report.store("data_verification_status", null, "KEY_CARD_SIZE", null);
        JSONObject doc = report.json(report.build(notRun, passed, failed, notAvailable, unrecognized, none));
        Map<Integer, JSONObject> ms = measurements(doc);
        assertEquals("not_run", ms.get(notRun).getJSONObject("dataVerification").getString("state"));
        assertEquals("passed", ms.get(passed).getJSONObject("dataVerification").getString("state"));
        assertEquals("failed", ms.get(failed).getJSONObject("dataVerification").getString("state"));
        assertEquals("not_available", ms.get(notAvailable).getJSONObject("dataVerification").getString("state"));
        assertEquals("unrecognized", ms.get(unrecognized).getJSONObject("dataVerification").getString("state"));
        assertEquals("checksum mismatch?", ms.get(unrecognized).getJSONObject("dataVerification").getString("rawText"));
        assertEquals("not_run", ms.get(none).getJSONObject("dataVerification").getString("state"));

        // Four groups result: the id-keyed one, 119000 MB on the default device, 64000 MB on that
        // device, and 119000 MB on the other device. Ids within a group are listed newest first,
        // so the three default rows appear in reverse insertion order.
        JSONArray groups = doc.getJSONArray("storageGroups");
        assertEquals(4, groups.length());
        assertEquals("internal-#" + none, groups.getJSONObject(0).getString("key"));
        assertTrue(groups.getJSONObject(0).isNull("cardTotalMb"));
        assertEquals("internal-119000@Acme Phone", groups.getJSONObject(1).getString("key"));
        assertEquals("[" + unrecognized + "," + notAvailable + "," + notRun + "]",
                groups.getJSONObject(1).getJSONArray("measurementIds").toString());
        assertEquals("internal-64000@Acme Phone", groups.getJSONObject(2).getString("key"));
        assertEquals("internal-119000@Other Phone", groups.getJSONObject(3).getString("key"));
    }

    /**
     * Builds "s.0:v;" for every second from "from" to "to" inclusive, with v = 100 + s % 7 cycling
     * from 100 to 106. For example, series(0, 2) gives "0.0:100;1.0:101;2.0:102;".
     */
    private static String series(int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int s = from; s <= to; s++) {
            sb.append(s).append(".0:").append(100 + s % 7).append(';');
        }
        return sb.toString();
    }

    @Test
    public void seriesWindowsForShortAndLongRuns() throws Exception {
        // All samples fall under 2 s, so one "all" window holds every row. The three samples below
        // 1 s collapse into the single row for second 0.
        int shortRun = report.store("avg_speed_series", "0.0:0;0.4:80;0.9:90;1.2:100;", "current_speed_series", "0.0:0;0.4:80;0.9:100;");
        // 301 whole seconds, 0 to 300, with a matching run_time. Three windows of 60 rows are
        // taken: start at 0, middle at (300 − 60) / 2 = 120, and end covering 241 to 300.
        int longRun = report.store("avg_speed_series", series(0, 300), "current_speed_series", series(0, 300), "run_time", "301");
        Map<Integer, JSONObject> ms = measurements(report.json(report.build(shortRun, longRun)));

        JSONObject s = ms.get(shortRun).getJSONObject("series");
        assertEquals(1, s.getJSONArray("windows").length());
        assertEquals("all", s.getJSONArray("windows").getJSONObject(0).getString("name"));
        assertEquals("[[0,60,90],[1,100,100]]", s.getJSONArray("windows").getJSONObject(0).getJSONArray("rows").toString());

        JSONObject l = ms.get(longRun).getJSONObject("series");
        assertEquals(0, l.getInt("firstS"));
        assertEquals(300, l.getInt("lastS"));
        assertTrue(l.getString("note").endsWith("covers seconds 0 to 300 of a 301 s run."));
        JSONArray windows = l.getJSONArray("windows");
        String[] names = {"start", "middle", "end"};
        int[] firstSecond = {0, 120, 241};
        for (int i = 0; i < 3; i++) {
            JSONObject w = windows.getJSONObject(i);
            assertEquals(names[i], w.getString("name"));
            assertEquals(60, w.getJSONArray("rows").length());
            assertEquals(firstSecond[i], w.getJSONArray("rows").getJSONArray(0).getInt(0));
        }
    }

    @Test
    public void jsonPastHundredThousandCharactersIsShrunkOldestSeriesFirst() throws Exception {
        // Sixty rows, each with 171 seconds in both series, are enough to push the JSON past
        // 100000 characters.
        int[] ids = new int[60];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = report.store("avg_speed_series", series(0, 170), "current_speed_series", series(0, 170));
        }
        String text = report.build(ids);
        // The +8 skips the "```json\n" fence. lastIndexOf takes the final closing fence.
        String json = text.substring(text.indexOf("```json\n") + 8, text.lastIndexOf("\n```"));
        assertTrue(json.length() <= 100000);
        JSONArray ms = new JSONObject(json).getJSONArray("measurements");
        JSONObject newest = ms.getJSONObject(0).getJSONObject("series");
        // Measurements are newest first, so index 0 is ids[59]. Thinning seconds 0 to 170 to every
        // 2nd keeps 0, 2, …, 170, which is 86 rows.
        assertTrue(newest.getString("note").endsWith(" Rows thinned to every 2nd second."));
        assertEquals(86, newest.getJSONArray("windows").getJSONObject(0).getJSONArray("rows").length());
        // The oldest measurement, at the last index, loses its series entirely, while index 20
        // still has one; series are dropped oldest first.
        assertTrue(ms.getJSONObject(59).isNull("series"));
        assertEquals(ids[0], ms.getJSONObject(59).getInt("id"));
        assertFalse(ms.getJSONObject(20).isNull("series"));
    }
}
