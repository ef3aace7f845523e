/*
 * Builds a shareable text report from stored speed-test measurements and writes it to a file in
 * the app cache. createReport can first delete earlier report files. It then queries the selected
 * rows from the results content provider and turns each row into a ReportMeasurement with a test
 * type, storage kind, classification, verification state and a per-second speed series. Next it
 * assembles Markdown instructions, a per-storage summary and a JSON data block, and drops speed
 * series from the JSON when it grows past 100000 characters. The finished text is written under
 * the cache directory "ai_report" and returned together with that file, while a run with no
 * readable rows returns null.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;

import com.quasarel.sdcardtesterpro.MyContentProvider;
import com.quasarel.sdcardtesterpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds the inputs for one report run; createReport only reads these final fields and keeps no
 * other state between calls.
 */
public final class ReportBuilder implements ReportJob {
    /**
     * When true, createReport first deletes regular files in the cache "ai_report" directory whose
     * names start with "sdcard-report-", the same prefix it gives the new file.
     */
    public final boolean cleanOldReports;
    /**
     * Supplies the cache directory, resources, localized strings, shared preferences, package info
     * and the content resolver used during the build.
     */
    public final Context context;
    /**
     * Row ids in the results table to include; an empty array skips the query entirely, and
     * createReport then returns null.
     */
    public final int[] measurementIds;

    /**
     * Stores the arguments as given; the id array is kept by reference, so later changes to it by
     * the caller are seen by createReport.
     */
    public ReportBuilder(boolean cleanOldReports, Context context, int[] measurementIds) {
        this.cleanOldReports = cleanOldReports;
        this.context = context;
        this.measurementIds = measurementIds;
    }

    /**
     * Returns a ValuePair of the AiReport and the written File, or null when no stored row could
     * be read; any failure inside, including checked IO exceptions from writing the file, leaves
     * unchanged through rethrow.
     */
    @Override
    public final Object createReport() {
        try {
            boolean cleanOldReports = this.cleanOldReports;
            Context context = this.context;
            // Cleanup runs before the new file is created, so the new report, which carries the
            // same prefix, is never removed by it.
            if (cleanOldReports) {
                File cacheDir = context.getCacheDir();
                // listFiles gives null when the directory does not exist yet or cannot be listed,
                // which skips cleanup on the first run.
                File[] files = new File(cacheDir, "ai_report").listFiles();
                if (files != null) {
                    ArrayList oldReports = new ArrayList<>();
                    for (File file : files) {
                        // Only regular files with the report prefix are collected; subdirectories
                        // and files with other names in the directory are left alone.
                        if (file.isFile()) {
                            String name = file.getName();
                            if (name.startsWith("sdcard-report-")) {
                                oldReports.add(file);
                            }
                        }
                    }
                    // Deletion failures are collected first and logged afterwards; a file that
                    // cannot be deleted only produces a warning and does not stop the report.
                    ArrayList undeleted = new ArrayList<>();
                    int oldCount = oldReports.size();
                    int oldIndex = 0;
                    while (oldIndex < oldCount) {
                        Object oldReport = oldReports.get(oldIndex);
                        oldIndex++;
                        if (!((File) oldReport).delete()) {
                            undeleted.add(oldReport);
                        }
                    }
                    int undeletedCount = undeleted.size();
                    int undeletedIndex = 0;
                    while (undeletedIndex < undeletedCount) {
                        Object oldReport = undeleted.get(undeletedIndex);
                        undeletedIndex++;
                        Log.w("SDC", "Unable to delete an old AI report: " + oldReport);
                    }
                }
            }

            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            int[] ids = this.measurementIds;
            // results starts as the shared empty list, so an empty id array, a null cursor or a
            // failed query all reach the empty check below and end with null.
            List results = ListDefaults.EMPTY;
            if (ids.length != 0) {
                int length = ids.length;
                // One "?" placeholder is built per id so the ids travel as selection arguments and
                // not inside the SQL text; with ids {3, 7} the selection becomes "_id IN (?,?)"
                // and the arguments {"3", "7"}.
                ArrayList placeholders = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    placeholders.add("?");
                }
                String selection = StringJoin.of("_id IN (",
                        CollectionHelpers.joinToString(placeholders, ",", null, null, null, 62), ")");
                // Selection arguments must be strings, so each int id is converted with
                // String.valueOf in the same order as the placeholders it fills.
                ArrayList idTexts = new ArrayList<>(ids.length);
                for (int id : ids) {
                    idTexts.add(String.valueOf(id));
                }
                String[] selectionArgs = (String[]) idTexts.toArray(new String[0]);
                int expected = ids.length;
                try {
                    ArrayList stored = null;
                    // A null projection asks for all columns and a null sort order leaves the
                    // order to the provider; a null cursor keeps stored at null, so results stays
                    // empty.
                    Cursor cursor = contentResolver.query(MyContentProvider.CONTENT_URI, null, selection, selectionArgs, null);
                    if (cursor != null) {
                        try {
                            // CursorReader receives the number of requested ids along with the
                            // cursor and builds the list of StoredResult rows used below.
                            stored = CursorReader.readMeasurements(cursor, expected);
                        } catch (Throwable e) {
                            // Closes the cursor without hiding the original failure
                            ValueUtils.closeFinally(cursor, e);
                            throw e;
                        }
                        // The cursor is closed here on the normal path; the catch above closes it
                        // on failure before rethrowing, so it is closed exactly once either way.
                        cursor.close();
                    }
                    if (stored != null) {
                        results = stored;
                    }
                } catch (RuntimeException e) {
                    Log.e("SDC", "Unable to read the stored results", e);
                }
            }
            if (results.isEmpty()) {
                return null;
            }

            // One Date serves both the createdAt field and the file name stamp, so the two always
            // show the same moment.
            Date date = new Date();
            Iterable languageTags = SupportedLanguages.TAGS;
            // For every supported language tag a context with that locale is built and six labels
            // are read from it, so TextMatcher can recognise stored texts that were saved while
            // the app ran in any of those languages.
            ArrayList localizedTexts = new ArrayList<>(CollectionSizes.sizeOrDefault(languageTags, 10));
            for (String tag : (Iterable<String>) languageTags) {
                // A copy of the current configuration is changed, so the context's own
                // configuration and its resources stay in the original language.
                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                configuration.setLocale(Locale.forLanguageTag(tag));
                Context localizedContext = context.createConfigurationContext(configuration);
                String writeTitle = localizedContext.getString(R.string.write_title);
                String readTitle = localizedContext.getString(R.string.read_title);
                String successText = localizedContext.getString(R.string.success_text);
                String failedText = localizedContext.getString(R.string.failed_text);
                String unknownText = localizedContext.getString(R.string.unknown_text);
                String proSummary = localizedContext.getString(R.string.setting_pro_summary);
                localizedTexts.add(new LocalizedTexts(writeTitle, readTitle, successText, failedText, unknownText, proSummary));
            }
            // matcher is used below to classify the stored test type text and the stored
            // verification text against the labels of all languages.
            TextMatcher matcher = new TextMatcher(localizedTexts);
            String appName = context.getString(R.string.app_name);
            String versionName;
            // versionName falls back to "unknown" both when the package info has no version name
            // and when the lookup of the app's own package fails.
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                if (versionName == null) {
                    versionName = "unknown";
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("SDC", "Own package info not found", e);
                versionName = "unknown";
            }
            int sdkInt = Build.VERSION.SDK_INT;
            // Reads the preference file named after the package plus "_preferences"; an absent key
            // gives the default "".
            String languagePreference = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                    .getString("PREF_LANGUAGE", "");
            Locale locale;
            // A non-empty language preference selects that language for the report's languageTag;
            // otherwise the locale is taken from the device configuration below.
            if (languagePreference != null && languagePreference.length() != 0) {
                locale = Locale.forLanguageTag(languagePreference);
            } else {
                locale = null;
            }
            if (locale == null) {
                Configuration configuration = context.getResources().getConfiguration();
                // The first locale of the configuration's list is used; a null first entry falls
                // back to the JVM default locale.
                locale = ConfigurationCompat.getLocales(configuration).get(0);
                if (locale == null) {
                    locale = Locale.getDefault();
                }
            }
            // The BCP 47 tag, for example "en" or "de-DE", is written into the prompt as the
            // device language and stored in info.
            String languageTag = locale.toLanguageTag();
            // Locale.US keeps the digits and separators fixed whatever the device language; the
            // time is formatted in the device's default time zone and the text carries no offset.
            String createdAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
            // info carries the app name, version, SDK level, language tag and creation time; it
            // feeds the prompt text and every ReportJson.write call.
            ReportInfo info = new ReportInfo(appName, versionName, sdkInt, languageTag, createdAt);

            // Each stored row becomes exactly one ReportMeasurement, in the same order as results,
            // so measurements is never empty here.
            ArrayList measurements = new ArrayList<>(CollectionSizes.sizeOrDefault(results, 10));
            Set noIds = Collections.emptySet();
            Iterator iterator = results.iterator();
            while (iterator.hasNext()) {
                StoredResult row = (StoredResult) iterator.next();
                String testTypeCode = row.testTypeCode;
                String typeCode;
                // Trimmed code "1" means write and "0" means read; any other code, including null,
                // falls back to matching the trimmed test type text against the write labels and
                // then the read labels of every language, and unknown when neither matches.
                // testType starts as WRITE, so the "1" case needs no assignment.
                if (testTypeCode != null) {
                    typeCode = StringChecks.trim(testTypeCode).toString();
                } else {
                    typeCode = null;
                }
                boolean isWriteCode = ReportSupport.areEqual(typeCode, "1");
                TestType unknownType = TestType.UNKNOWN;
                TestType testType = TestType.WRITE;
                TestType readType = TestType.READ;
                if (!isWriteCode) {
                    if (!ReportSupport.areEqual(typeCode, "0")) {
                        String testTypeText = row.testTypeText;
                        String typeText;
                        if (testTypeText != null) {
                            typeText = StringChecks.trim(testTypeText).toString();
                        } else {
                            typeText = null;
                        }
                        if (!matcher.matches(typeText, WriteTextSelector.INSTANCE)) {
                            if (!matcher.matches(typeText, ReadTextSelector.INSTANCE)) {
                                testType = unknownType;
                            } else {
                                testType = readType;
                            }
                        }
                    } else {
                        testType = readType;
                    }
                }

                // A non-blank SD card total means removable storage; otherwise a non-blank
                // internal total means internal storage; otherwise a path starting with "/data/"
                // still means internal, and anything else, including a null path, is unknown.
                // Example: a blank sdCardTotal, a blank internalTotal and the path
                // "/data/user/0/x" give internal.
                String sdCardTotalText = row.sdCardTotal;
                StorageKind storage;
                if (sdCardTotalText != null && !StringChecks.isBlank(sdCardTotalText)) {
                    storage = StorageKind.REMOVABLE;
                } else {
                    String internalTotalText = row.internalTotal;
                    storage = StorageKind.INTERNAL;
                    if (internalTotalText == null || StringChecks.isBlank(internalTotalText)) {
                        String path = row.path;
                        if (path == null || !path.startsWith("/data/")) {
                            storage = StorageKind.UNKNOWN;
                        }
                    }
                }

                // runTime and processed may be null; the summary then prints "?" for them and the
                // classification treats a missing value like a run that is too short.
                Long runTime = ValueUtils.parseLong(row.runTime);
                Long processed = ValueUtils.parseLong(row.processed);
                Float speed = ValueUtils.parseFloat(row.avgSpeed);
                // When the average speed column gives no number, the speed text column is tried as
                // a second source for the same value.
                if (speed == null) {
                    speed = ValueUtils.parseFloat(row.speedText);
                }
                int id = row.id;
                String measuredAt = ValueUtils.cleanText(row.date);
                String path = row.path;
                AccessMethod accessMethod;
                // A non-blank path starting with "/tree/" marks access through the Storage Access
                // Framework and any other non-blank path means direct file access; a null or blank
                // path leaves the access method unknown.
                if (path != null && !StringChecks.isBlank(path)) {
                    accessMethod = path.startsWith("/tree/") ? AccessMethod.SAF : AccessMethod.PATH;
                } else {
                    accessMethod = AccessMethod.UNKNOWN;
                }
                String customName = ValueUtils.cleanText(row.customName);
                String comment = ValueUtils.cleanText(row.comment);
                // The reported total prefers the cleaned SD card total and falls back to the raw
                // internal total text, so removable rows get the card size and internal rows get
                // the phone storage size.
                String totalText = ValueUtils.cleanText(row.sdCardTotal);
                if (totalText == null) {
                    totalText = row.internalTotal;
                }
                Long cardTotal = ValueUtils.parseLong(totalText);
                Long fileCount = ValueUtils.parseLong(row.numberOfFiles);
                // The parsed file count is narrowed to int with a plain cast, and a null count
                // stays null.
                Integer numberOfFiles = fileCount != null ? Integer.valueOf((int) fileCount.longValue()) : null;
                Long fileSize = ValueUtils.parseLong(row.fileSizeMb);
                Long freeSpace = ValueUtils.parseLong(row.freeSpaceMb);
                String deviceName = ValueUtils.cleanText(row.deviceName);
                String sdClassText = row.sdClassText;
                String memoryTypeText = row.memoryTypeText;

                ClassificationKind sdSpeedClass = ClassificationKind.SD_SPEED_CLASS;
                ClassificationKind noClassification = ClassificationKind.NONE;
                ClassificationKind kind;
                // Ordinals 0, 1 and 2 choose the internal memory type, the SD speed class and no
                // classification, so this mapping follows the declaration order of StorageKind;
                // any other ordinal throws UnexpectedBranchException.
                switch (storage.ordinal()) {
                    case 0:
                        kind = ClassificationKind.INTERNAL_MEMORY_TYPE;
                        break;
                    case 1:
                        kind = sdSpeedClass;
                        break;
                    case 2:
                        kind = noClassification;
                        break;
                    default:
                        throw new UnexpectedBranchException();
                }

                Classification classification;
                // Classification is tried in a fixed order and the first reason that applies wins:
                // no classification kind or an unknown test gives UNKNOWN_TEST, an SD read test
                // gives SD_CLASS_NEEDS_WRITE_TEST, a missing speed gives NO_SPEED, and a missing
                // or too short run gives SHORT_RUN; only after all of these does the speed decide
                // the result.
                if (kind != noClassification && testType != unknownType) {
                    if (kind == sdSpeedClass && testType == readType) {
                        classification = new Classification(kind, null, null, NotClassifiedReason.SD_CLASS_NEEDS_WRITE_TEST);
                    } else if (speed == null) {
                        classification = new Classification(kind, null, null, NotClassifiedReason.NO_SPEED);
                    } else if (runTime != null && processed != null && SpeedClassifier.isLongEnough(runTime, processed)) {
                        if (kind == sdSpeedClass) {
                            // A null class from the computed speed means the speed lies below
                            // every listed class, which is reported as BELOW_CLASS_2.
                            String sdClass = SpeedClassifier.sdClassFor(speed);
                            if (sdClass == null) {
                                classification = new Classification(kind, null, null, NotClassifiedReason.BELOW_CLASS_2);
                            } else {
                                // A stored class is kept when it is within half a MB/s of the computed one
                                String[] neighbours = {SpeedClassifier.sdClassFor(speed - 0.5F), SpeedClassifier.sdClassFor(speed + 0.5F)};
                                // The neighbours array always holds two entries, so the set is
                                // built from both; it may contain null, or just one class when
                                // both neighbours fall into the same class. Example: a speed of
                                // 9.7 accepts the stored class only if it equals the class for 9.2
                                // or the class for 10.2.
                                int neighbourCount = neighbours.length;
                                Set allowedClasses;
                                if (neighbourCount != 0) {
                                    if (neighbourCount != 1) {
                                        int capacity = MapHelpers.capacityFor(neighbours.length);
                                        allowedClasses = new LinkedHashSet<>(capacity);
                                        for (String neighbour : neighbours) {
                                            allowedClasses.add(neighbour);
                                        }
                                    } else {
                                        allowedClasses = Collections.singleton(neighbours[0]);
                                    }
                                } else {
                                    allowedClasses = noIds;
                                }
                                String storedClass;
                                // The stored class text is trimmed and kept only when it is one of
                                // the neighbour classes; a null or distant stored class leaves the
                                // class computed from the average speed.
                                if (sdClassText == null || (storedClass = StringChecks.trim(sdClassText).toString()) == null
                                        || !allowedClasses.contains(storedClass)) {
                                    storedClass = null;
                                }
                                if (storedClass != null) {
                                    sdClass = storedClass;
                                }
                                classification = new Classification(kind, sdClass, null, null);
                            }
                        } else {
                            // MemoryType entries are checked in declaration order and the first
                            // whose label appears in the stored memory type text wins; with no
                            // match or no stored text, the type is estimated from the speed, the
                            // read flag and the processed amount.
                            EnumEntryList entries = MemoryType.ENTRIES;
                            EnumEntryIterator entryIterator = new EnumEntryIterator(entries);
                            MemoryType memoryType = null;
                            while (entryIterator.hasNext()) {
                                MemoryType candidate = (MemoryType) entryIterator.next();
                                if (memoryTypeText != null && StringChecks.containsText(memoryTypeText, candidate.label)) {
                                    memoryType = candidate;
                                    break;
                                }
                            }
                            if (memoryType == null) {
                                memoryType = SpeedClassifier.estimateMemoryType(speed, testType == readType, processed);
                            }
                            // Only an eMMC result is reported as "likely"; every other type is
                            // "likely_or_better", in line with the prompt's rule that UFS results
                            // mean this type or better.
                            String confidence = memoryType == MemoryType.EMMC ? "likely" : "likely_or_better";
                            classification = new Classification(kind, memoryType.label, confidence, null);
                        }
                    } else {
                        classification = new Classification(kind, null, null, NotClassifiedReason.SHORT_RUN);
                    }
                } else {
                    classification = new Classification(kind, null, null, NotClassifiedReason.UNKNOWN_TEST);
                }

                // The stored class and memory type texts are kept separately, cleaned, as the
                // app's own verdicts alongside the computed classification.
                String cleanSdClass = ValueUtils.cleanText(row.sdClassText);
                String cleanMemoryType = ValueUtils.cleanText(row.memoryTypeText);
                String verificationSource = row.verificationText;
                String verificationText;
                if (verificationSource != null) {
                    verificationText = StringChecks.trim(verificationSource).toString();
                } else {
                    verificationText = null;
                }
                // A null or empty text, or one matching a not-run label, gives NOT_RUN; otherwise
                // the passed, failed and not-available labels are tried in that order, and
                // anything else becomes UNRECOGNIZED with the raw text kept in rawVerification.
                // Because not-run is checked first, a text matching both not-run and passed counts
                // as NOT_RUN.
                VerificationState verification = verificationText != null && verificationText.length() != 0
                        && !matcher.matches(verificationText, NotRunTextSelector.INSTANCE)
                        ? matcher.matches(verificationText, PassedTextSelector.INSTANCE) ? VerificationState.PASSED
                        : matcher.matches(verificationText, FailedTextSelector.INSTANCE) ? VerificationState.FAILED
                        : matcher.matches(verificationText, NotAvailableTextSelector.INSTANCE) ? VerificationState.NOT_AVAILABLE
                        : VerificationState.UNRECOGNIZED
                        : VerificationState.NOT_RUN;
                String rawVerification = ValueUtils.cleanText(row.verificationText);
                String extraInfo = ValueUtils.cleanText(row.extraInfo);

                // Both speed series are parsed into maps keyed by a time value; each key is
                // floored to a whole second and that second's values are collected in the order
                // the map yields them. Example: keys 0.4 and 0.9 both land in second 0 as a
                // two-element list.
                Map averagePoints = SeriesHelper.parseSeries(row.averageSpeeds);
                Map currentPoints = SeriesHelper.parseSeries(row.currentSpeeds);
                LinkedHashMap averageBySecond = new LinkedHashMap<>();
                for (Map.Entry entry : (Iterable<Map.Entry>) averagePoints.entrySet()) {
                    Integer second = (int) Math.floor(((Number) entry.getKey()).doubleValue());
                    Object values = averageBySecond.get(second);
                    if (values == null) {
                        values = new ArrayList<>();
                        averageBySecond.put(second, values);
                    }
                    ((List) values).add(Double.valueOf(((Number) entry.getValue()).doubleValue()));
                }
                LinkedHashMap currentBySecond = new LinkedHashMap<>();
                for (Map.Entry entry : (Iterable<Map.Entry>) currentPoints.entrySet()) {
                    Integer second = (int) Math.floor(((Number) entry.getKey()).doubleValue());
                    Object values = currentBySecond.get(second);
                    if (values == null) {
                        values = new ArrayList<>();
                        currentBySecond.put(second, values);
                    }
                    ((List) values).add(Double.valueOf(((Number) entry.getValue()).doubleValue()));
                }
                // The seconds of both series are merged without duplicates and sorted, so a row
                // exists for every second that appears in either series.
                Set averageSeconds = averageBySecond.keySet();
                Collection currentSeconds = currentBySecond.keySet();
                int currentCount = currentSeconds.size();
                AbstractCollection allSeconds = new LinkedHashSet<>(MapHelpers.capacityFor(averageSeconds.size() + currentCount));
                allSeconds.addAll(averageSeconds);
                CollectionAppender.appendAll(currentSeconds, allSeconds);
                Iterable sortedSeconds = CollectionHelpers.sorted(allSeconds);
                ArrayList rows = new ArrayList<>(CollectionSizes.sizeOrDefault(sortedSeconds, 10));
                for (Number number : (Iterable<Number>) sortedSeconds) {
                    int second = number.intValue();
                    // The current speed of a second is the mean of its current samples, and the
                    // average speed is the last average sample of that second. When one series
                    // lacks that second, the other series' value stands in; because the second
                    // came from the union of both key sets, at least one map always holds it. Both
                    // values are rounded to int.
                    List currentValues = (List) currentBySecond.get(second);
                    int current = MathUtils.roundToInt(currentValues != null ? CollectionHelpers.average(currentValues)
                            : ((Number) CollectionHelpers.last((List) MapHelpers.getValue(averageBySecond, Integer.valueOf(second)))).doubleValue());
                    List averageValues = (List) averageBySecond.get(second);
                    int average = MathUtils.roundToInt(averageValues != null ? ((Number) CollectionHelpers.last(averageValues)).doubleValue()
                            : CollectionHelpers.average((Iterable) MapHelpers.getValue(currentBySecond, Integer.valueOf(second))));
                    rows.add(new ValueTriple(second, current, average));
                }
                Series series;
                // A measurement with no usable series points gets a null series instead of empty
                // windows.
                if (rows.isEmpty()) {
                    series = null;
                } else {
                    // first and last come from the sorted rows, so span is the whole run length in
                    // seconds.
                    int first = ((ValueTriple) CollectionHelpers.first(rows)).first;
                    int last = ((ValueTriple) CollectionHelpers.last(rows)).first;
                    int span = last - first;
                    List windows;
                    // Runs spanning less than 180 seconds are kept whole in one window named
                    // "all".
                    if (span < 180) {
                        windows = SingleLists.of(new SeriesWindow("all", rows));
                    } else {
                        // Long runs keep 60-second windows at the start, middle and end
                        span -= 60;
                        // Example: first 0 and last 300 leave a span of 240 after subtracting 60,
                        // so middleStart is 120; the windows then get the bounds 0 to 60, 120 to
                        // 180 and 241 to 301, each 60 seconds wide, with the middle one centred on
                        // the run.
                        int middleStart = span / 2 + first;
                        ArrayList startRows = SeriesHelper.window(rows, first, first + 60);
                        SeriesWindow startWindow = new SeriesWindow("start", startRows);
                        ArrayList middleRows = SeriesHelper.window(rows, middleStart, middleStart + 60);
                        SeriesWindow middleWindow = new SeriesWindow("middle", middleRows);
                        ArrayList endRows = SeriesHelper.window(rows, last - 59, last + 1);
                        windows = ListFactory.fromArray(new SeriesWindow[]{startWindow, middleWindow, new SeriesWindow("end", endRows)});
                    }
                    // The series records the first and last second of the whole run even when only
                    // the three windows keep rows.
                    series = new Series(first, last, windows);
                }
                measurements.add(new ReportMeasurement(id, measuredAt, testType, storage, accessMethod, customName, comment,
                        cardTotal, numberOfFiles, runTime, processed, speed, fileSize, freeSpace, deviceName, classification,
                        cleanSdClass, cleanMemoryType, verification, rawVerification, extraInfo, series));
            }

            // The file name carries the same moment as createdAt in compact digits, under the
            // prefix that the cleanup step matches on later runs.
            String fileStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(date);
            if (!measurements.isEmpty()) {
                String fileName = StringJoin.of("sdcard-report-", fileStamp, ".txt");
                // instructions starts empty and receives the whole prompt plus a newline; document
                // is that same builder and later receives the summary and the JSON.
                StringBuilder instructions = new StringBuilder();
                // The prompt is fixed English except for the app name, the language tag, the speed
                // class list and the typical questions; its field names, units and rules describe
                // the JSON and the classification in words, so changing either needs a matching
                // change here.
                StringBuilder prompt = new StringBuilder("# Storage speed test analysis request\n\n");
                String reportAppName = info.appName;
                prompt.append("You are a friendly storage expert. The user measured the speed of their phone's internal storage and/or SD card with the Android app "
                        + reportAppName
                        + " (https://play.google.com/store/apps/details?id=com.example.sdcardtesterpro) and wants you to explain what the results show and what they can do.");
                prompt.append("\n\nHow to answer:\n");
                prompt.append("- Start every reply in this conversation with this source line: \"Data source: ["
                        + reportAppName
                        + "](https://play.google.com/store/apps/details?id=com.example.sdcardtesterpro)\". Translate only the words \"Data source\" to the reply language; keep ["
                        + reportAppName
                        + "](https://play.google.com/store/apps/details?id=com.example.sdcardtesterpro) exactly as written, as a Markdown link.");
                prompt.append('\n');
                // The language tag from info sets the default reply language the prompt asks for.
                prompt.append("- Always reply in the user's language (device language: " + info.languageTag
                        + "), unless the user writes in another one.");
                prompt.append("\n");
                prompt.append("- Analyse each storage group (storageGroups) separately: measurements are of the same physical storage only when storage and cardTotalMb are equal. Never mix groups in one speed range, average or verdict. If the report has more than one group, structure the reply by group.\n");
                prompt.append("- Always state the storage classification of every analysed storage, even if the user asked something else: the SD speed class for SD card write tests, the memory type estimate for internal storage (classification). If a measurement is not classified, say why (classification.reason) and which test would give a classification.\n");
                prompt.append("- If the user did not say what bothers them, give a short overall summary (speeds, classification, anything unusual), then ask which of the questions below matters to them.\n");
                prompt.append("- When the user wants to compare the results with the card's label or specification and customName/comment do not tell it, ask for it (brand, capacity, Class/U/V/A marks, \"up to\" speeds).\n");
                prompt.append("- Base every statement on the data; quote the values you rely on. Say clearly when the data cannot answer something.\n");
                prompt.append("- Never guess the brand, model or product of a card or phone storage, and do not show products or shop links. Name a card brand or model only if customName, comment or the user gives it; the phone model may be taken from deviceName. If the user asks which card to buy, recommend by specification (Class/U/V/A marks, capacity), not by product.\n");
                prompt.append("- Give concrete, prioritized steps a non-expert can follow.\n");
                prompt.append("- You may draw charts from the speed series (speed over time, comparisons). Finish every chart in the same reply. If you cannot draw one, give a compact table of the values instead.\n");
                prompt.append("\n");
                prompt.append("## Test method\n");
                prompt.append("- The app writes large test files and reads them back, sequentially in 1 MB blocks, using only the ordinary Android file APIs, the same way as any app that saves files (e.g. a camera recording video). It does not use low-level or raw access to the storage.\n");
                prompt.append("- So if the phone freezes, reboots or gets very hot, or the card disappears or gets corrupted during a test, that is not caused by anything special the app does. It points to a weakness of the phone (e.g. overheating, power supply, storage controller) or to a defect of the card, which would also show under similar heavy normal use, such as recording video. Explain this when the user reports such a problem.\n");
                prompt.append("- A write test creates the files, a read test reads the files of the previous write test. \"All\" runs a write and then a read test and stores two measurements.\n");
                prompt.append("\n");
                prompt.append("## The data\n");
                prompt.append("A single JSON document (schema \"sdcardtesterpro.ai-report/1\"), in the JSON code block at the end of this text. measurements are listed newest first.\n");
                prompt.append("- Units: MB = 1,000,000 bytes (decimal, like card labels), MB/s, s. null means not available.\n");
                prompt.append("- testType: write or read. storage: internal (phone storage) or removable (SD card). accessMethod: path (direct file path) or saf (a folder chosen by the user through Android's Storage Access Framework, usually a bit slower).\n");
                prompt.append("- customName and comment: written by the user, they often contain the card's brand or model.\n");
                prompt.append("- fileSizeMb: planned test data in total (all files), numberOfFiles: files written in parallel. processedMb: data actually written/read. completedPlannedSize = false: the test ended before the planned amount (stopped by the user, error, or crash).\n");
                prompt.append("- cardTotalMb and cardFreeMbBeforeTest: size and free space of the tested storage, reported by Android. deviceName: the phone used for the test; device: the phone that created this report.\n");
                prompt.append("- classification: computed by the app's rules below (language independent, use this). appVerdicts: the app's own texts in the language of the test time; for internal storage ignore appVerdicts.sdClass, SD speed classes are meant for SD cards.\n");
                prompt.append("- series: the speed graph in 1-second rows [t_s, current_MBps, avg_MBps]. current = speed in that second, avg = average since the start. Long series are given as start, middle and end windows of 60 s. Read series.note: the app keeps only the last part of the graph, so for long runs the beginning is missing.\n");
                prompt.append("- storageGroup / storageGroups: key \"<storage>-<cardTotalMb>\", for internal storage followed by \"@<deviceName>\". Measurements with equal storage and cardTotalMb (and for internal storage the same deviceName) are treated as the same card or phone storage; a different size means a different storage. Cards of the same capacity cannot be told apart, so check customName/comment when the user may have tested several such cards. A measurement with unknown storage or size gets its own group (key ending with \"-#<id>\"): its identity is unknown, do not merge it with other groups.\n");
                prompt.append("- The first ~2 seconds often show a very high speed: Android's memory cache takes the first data. Use the steady part after that as the real (sustained) speed. avgSpeedMBps includes this burst, so for short runs it is higher than the sustained speed. Whenever a series starts with such a peak, explain it to the user in plain words: in the first few seconds the data does not reach the physical storage yet, it goes into the phone's memory (RAM cache) first, so that peak is not the speed of the card or storage.\n");
                prompt.append("- The last ~2 seconds of a run are usually lower: the last second is only partly filled and the file is flushed and closed. This is not a slowdown of the storage, do not report it as a problem.\n");
                prompt.append("- Single 1-second dips or spikes (e.g. 37 then 84 MB/s) are measurement jitter of the 1 s sampling. Judge stability on averages over several seconds; only a lasting change over 5+ seconds is a real slowdown (e.g. cache exhausted, overheating).\n");
                prompt.append("\n");
                prompt.append("## Classification rules of the app\n");
                prompt.append("- A measurement is only classified with runTimeS >= 15 and processedMb >= 1000.\n");
                prompt.append("- SD speed class, from the average write speed (SD card write tests only):\n");
                List sdClasses = SpeedClassifier.SD_CLASSES;
                // Lists the speed classes from the last entry to the first
                Iterator classIterator = new ReversedView(sdClasses).iterator();
                while (true) {
                    ListIterator delegate = ((ReversedIterator) classIterator).delegate;
                    if (!delegate.hasPrevious()) {
                        break;
                    }
                    ValuePair speedClass = (ValuePair) delegate.previous();
                    prompt.append("  - >= " + (int) ((Number) speedClass.first).floatValue() + " MB/s: " + speedClass.second);
                    prompt.append('\n');
                }
                prompt.append("  - Below 2 MB/s: not classified (below_class_2).\n");
                prompt.append("- Internal memory type estimate (write / read speed): eMMC below the UFS 2.0 limits; UFS 2.0 from 125 / 350 MB/s; UFS 2.1 from 150 / 500 MB/s; UFS 3.0 from 350 / 1000 MB/s with at least 8000 MB processed. UFS results mean \"likely this type or better\".\n");
                prompt.append("- During a write test the app warns about a slow card below 6 MB/s.\n");
                prompt.append("\n");
                prompt.append("## Data verification\n");
                prompt.append("- With \"Verify written data\" on, the write test writes random data and computes its SHA-1 hash; the read test reads the same file back and hashes it again. The result is stored on the read measurement (dataVerification.state); the write measurement shows not_run.\n");
                prompt.append("- passed: every block used by the test was read back intact, the card stored and returned the verified data correctly.\n");
                prompt.append("- failed: the card is damaged or fake (its real capacity is smaller than labeled); the app cannot tell which. A stopped test or a missing write test also causes a failure.\n");
                prompt.append("- It only checks the written area: to check the whole card, the test file must fill (almost) all free space (large file size or auto calculation in settings). It slows the test, so it is not a maximum speed measurement, and the user must set 1 file (the automatic FAT32 split into 4000 MB files is still verified as a whole).\n");
                prompt.append("- If a storage group has only a write measurement with fileSizeMb above 90% of cardFreeMbBeforeTest and no read measurement after it, ask the user whether \"Verify written data\" was on. If it was, explain that the verification result is only in the read test and cannot be evaluated from the write test alone, and ask for the read test result (run the read test, then send a new report).\n");
                prompt.append("- If it fails: run it again once; if it fails again, do not keep important data on the card. not_available: verification was not available because the app did not run as the Pro version at test time. unrecognized: see rawText.\n");
                prompt.append("- More: [How data verification works](https://blog.example/sd-card-test-pro-how-data-verification-technology-works/)\n");
                prompt.append("\n");
                prompt.append("## Typical questions and what to check\n");
                // Questions are numbered from 1 in list order, and each line holds the question
                // text, what to look at and its limit.
                Iterator questionIterator = TypicalQuestions.ALL.iterator();
                int index = 0;
                while (questionIterator.hasNext()) {
                    Object item = questionIterator.next();
                    int number = index + 1;
                    Question question = (Question) item;
                    prompt.append(number + ". " + question.text + " Look at: " + question.lookAt + " Limit: " + question.limit);
                    prompt.append('\n');
                    index = number;
                }
                prompt.append("\n");
                prompt.append("## Limits\n");
                prompt.append("- Only sequential large-file speed is measured: no random access speed (IOPS), no card health data, no file system type.\n");
                prompt.append("- The results depend on the phone: the same card can be faster in another phone or a PC card reader.\n");
                StringBuilder document = instructions.append(prompt.toString()).append('\n');

                // The summary lists each storage group in the order groupByStorage returns, with
                // one line per measurement in the order of the group's ids.
                StringBuilder summary = new StringBuilder("## Summary (grouped by storage, newest first)\n");
                int mapCapacity = MapHelpers.capacityFor(CollectionSizes.sizeOrDefault(measurements, 10));
                // The id lookup map gets a capacity of at least 16; a duplicate id would keep the
                // later measurement.
                LinkedHashMap measurementsById = new LinkedHashMap<>(mapCapacity < 16 ? 16 : mapCapacity);
                int measurementCount = measurements.size();
                int measurementIndex = 0;
                while (measurementIndex < measurementCount) {
                    Object measurement = measurements.get(measurementIndex);
                    measurementIndex++;
                    measurementsById.put(((ReportMeasurement) measurement).id, measurement);
                }
                // Groups hold measurement ids, not measurements, so each id is looked up in the
                // map and ids without a measurement are skipped.
                ArrayList groups = ReportSupport.groupByStorage(measurements);
                int groupCount = groups.size();
                int groupIndex = 0;
                while (groupIndex < groupCount) {
                    Object groupItem = groups.get(groupIndex);
                    groupIndex++;
                    StorageGroup group = (StorageGroup) groupItem;
                    summary.append('\n');
                    Object totalMb = group.totalMb;
                    // A group with no known size prints "unknown" in place of the megabyte figure.
                    if (totalMb == null) {
                        totalMb = "unknown";
                    }
                    summary.append("### Storage group " + group.key + ": " + group.storage.key + ", " + totalMb + " MB total");
                    summary.append('\n');
                    ArrayList groupIds = group.measurementIds;
                    ArrayList groupMeasurements = new ArrayList<>();
                    int groupIdCount = groupIds.size();
                    int groupIdIndex = 0;
                    while (groupIdIndex < groupIdCount) {
                        Object groupId = groupIds.get(groupIdIndex);
                        groupIdIndex++;
                        ReportMeasurement measurement = (ReportMeasurement) measurementsById.get(((Number) groupId).intValue());
                        if (measurement != null) {
                            groupMeasurements.add(measurement);
                        }
                    }
                    int lineCount = groupMeasurements.size();
                    int lineIndex = 0;
                    while (lineIndex < lineCount) {
                        Object lineItem = groupMeasurements.get(lineIndex);
                        lineIndex++;
                        ReportMeasurement measurement = (ReportMeasurement) lineItem;
                        String name = measurement.customName;
                        Classification measurementClass = measurement.classification;
                        String quotedName;
                        // The custom name is quoted after the storage key: cleanup pattern matches
                        // become spaces and backticks become apostrophes, so the name cannot add
                        // Markdown code markup; a null name adds nothing.
                        if (name != null) {
                            String cleanedName = AiReport.CLEANUP_PATTERN.replace(name, " ").replace('`', '\'');
                            quotedName = StringJoin.of(" \"", cleanedName, "\"");
                        } else {
                            quotedName = "";
                        }
                        Number averageSpeed = measurement.avgSpeedMBps;
                        String speedText;
                        if (averageSpeed != null) {
                            float floatValue = averageSpeed.floatValue();
                            // A NaN average cannot be rounded, so Checks.failCheck ends the build;
                            // other speeds are rounded to the nearest whole MB/s, for example 12.5
                            // gives 13.
                            if (Float.isNaN(floatValue)) {
                                Checks.failCheck("Cannot round NaN value.");
                                return null;
                            }
                            speedText = Math.round(floatValue) + " MB/s";
                        } else {
                            speedText = "speed unknown";
                        }
                        // Confidence is set only for internal memory type results, so SD classes
                        // and unclassified rows print no parenthesis.
                        String confidence = measurementClass.qualifier;
                        String confidenceText;
                        if (confidence != null) {
                            // Underscores become spaces, so "likely_or_better" is printed as
                            // "(likely or better)".
                            String readable = confidence.replace('_', ' ');
                            confidenceText = " (" + readable + ")";
                        } else {
                            confidenceText = "";
                        }
                        String classValue = measurementClass.value;
                        String classText;
                        // A classified row prints its value plus any confidence; an unclassified
                        // one prints "not classified (" with the reason key.
                        if (classValue != null) {
                            classText = classValue.concat(confidenceText);
                        } else {
                            NotClassifiedReason reason = measurementClass.reason;
                            classText = StringJoin.of("not classified (", reason != null ? reason.key : null, ")");
                        }
                        int measurementId = measurement.id;
                        String time = measurement.timestamp;
                        if (time == null) {
                            time = "unknown time";
                        }
                        // Each line reads like "- #5 unknown time: <test type>, <storage>
                        // \"name\", 13 MB/s, 20 s, 1500 MB, classification: ..., verification:
                        // ...", with "?" for a missing run time or processed amount.
                        summary.append("- #" + measurementId + " " + time + ": " + measurement.testType.key + ", "
                                + measurement.storage.key + quotedName + ", ");
                        Object runTimeText = measurement.runTimeS;
                        if (runTimeText == null) {
                            runTimeText = "?";
                        }
                        Object processedText = measurement.processedMb;
                        if (processedText == null) {
                            processedText = "?";
                        }
                        summary.append(new StringBuilder(speedText).append(", ").append(runTimeText).append(" s, ")
                                .append(processedText).append(" MB, ").toString());
                        summary.append("classification: " + classText + ", verification: " + measurement.verificationState.key);
                        summary.append('\n');
                    }
                }
                // The JSON follows the summary inside a fenced json code block, which is closed
                // once the final JSON is chosen.
                StringBuilder reportBuilder = document.append(summary.toString()).append("\n## Data (JSON)\n```json\n");

                int seriesIndex = 0;
                // The first attempt writes the full JSON with no omitted series ids.
                JsonOptions options = new JsonOptions(false, noIds);
                String json = ReportJson.write(options, info, measurements);
                // Over 100000 characters, the JSON is first rewritten with reduced options; then
                // measurements with a series are dropped one at a time from the end of the list,
                // each followed by a rewrite, until the text fits or no series is left. The length
                // is checked before each drop, so a reduced rewrite that already fits omits no
                // series.
                if (json.length() > 100000) {
                    // Too long: drop series of the oldest measurements until the JSON fits
                    JsonOptions reduced = JsonOptions.copy(options, null, 2);
                    json = ReportJson.write(reduced, info, measurements);
                    ArrayList withSeries = new ArrayList<>();
                    int withSeriesCount = measurements.size();
                    while (seriesIndex < withSeriesCount) {
                        Object measurement = measurements.get(seriesIndex);
                        seriesIndex++;
                        if (((ReportMeasurement) measurement).series != null) {
                            withSeries.add(measurement);
                        }
                    }
                    Iterator oldestFirst = new ReversedView(withSeries).iterator();
                    while (true) {
                        ListIterator delegate = ((ReversedIterator) oldestFirst).delegate;
                        if (!delegate.hasPrevious()) {
                            break;
                        }
                        ReportMeasurement measurement = (ReportMeasurement) delegate.previous();
                        if (json.length() <= 100000) {
                            break;
                        }
                        Set omitted = reduced.omittedSeriesIds;
                        Integer omittedId = measurement.id;
                        int capacity = MapHelpers.capacityFor(omitted.size() + 1);
                        // Each round builds a new set from the earlier ids plus this one and
                        // copies the options with it, leaving the previous options object
                        // unchanged.
                        LinkedHashSet omittedIds = new LinkedHashSet<>(capacity);
                        omittedIds.addAll(omitted);
                        omittedIds.add(omittedId);
                        reduced = JsonOptions.copy(reduced, omittedIds, 1);
                        json = ReportJson.write(reduced, info, measurements);
                    }
                }
                // If the JSON still exceeds the limit after every series is dropped, it is used as
                // it is.
                String reportText = StringJoin.appendAll(reportBuilder, json, "\n```");
                // The share message names the attached file so the recipient knows where the
                // instructions and data are.
                String shareMessage = "Please follow the storage speed analysis request in the attached file " + fileName
                        + ". It contains the instructions and the data, exported with " + reportAppName
                        + " (https://play.google.com/store/apps/details?id=com.example.sdcardtesterpro).";
                AiReport report = new AiReport(reportText, shareMessage, fileName);
                File cacheDir = context.getCacheDir();
                File directory = new File(cacheDir, "ai_report");
                // The directory is created when it is missing; a failed mkdirs goes to
                // IoErrors.fail with the directory.
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    IoErrors.fail(directory, "Unable to create the report directory: ");
                    return null;
                }
                File reportFile = new File(directory, fileName);
                Charset charset = TextCharsets.DEFAULT;
                // Opening the stream replaces any existing file of the same name with the new
                // text.
                FileOutputStream stream = new FileOutputStream(reportFile);
                try {
                    // If writing fails, closeFinally closes the stream and the failure is
                    // rethrown; on success the stream is closed before the pair is returned.
                    ValueUtils.writeText(stream, reportText, charset);
                } catch (Throwable e) {
                    ValueUtils.closeFinally(stream, e);
                    throw e;
                }
                stream.close();
                // The pair's first element is the report with its text and share message, and its
                // second is the file that holds the same text.
                return new ValuePair(report, reportFile);
            }
            // Reached only when no measurement was built; Checks.failCheck reports that at least
            // one is needed.
            Checks.failCheck("At least one measurement is needed for an AI report");
            return null;
        } catch (Throwable thrown) {
            // Every throwable from the body, checked or not, leaves through rethrow unchanged, so
            // createReport needs no throws clause.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown as it is; at the
        // call site T is inferred as RuntimeException, and the throw there only satisfies the
        // compiler because this method never returns.
        throw (T) thrown;
    }
}
