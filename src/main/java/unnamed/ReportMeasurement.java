/*
 * One stored result as the AI report describes it; the field names are the report's JSON keys.
 */
package unnamed;

/**
 * Immutable record of one result. The boxed numeric fields and the object fields can hold null.
 */
public final class ReportMeasurement {
    /**
     * groupByStorage adds this id to its group's measurementIds. It also uses it in the fallback
     * group key storage.key + "-#" + id.
     */
    public final int id;
    public final String timestamp;
    public final TestType testType;
    /**
     * Its key is also written as a storage group's "storage".
     */
    public final StorageKind storage;
    public final AccessMethod accessMethod;
    public final String customName, comment;
    /**
     * The unit is in the name: megabytes, seconds, or MB/s for avgSpeedMBps.
     */
    public final Long fileSizeMb;
    public final Integer numberOfFiles;
    public final Long runTimeS, processedMb;
    public final Float avgSpeedMBps;
    /**
     * cardTotalMb of the first measurement in a group becomes the group's total, unless the group
     * key is the per-measurement fallback, in which case the total is null.
     */
    public final Long cardTotalMb, cardFreeMbBeforeTest;
    public final String deviceName;
    public final Classification classification;
    public final String sdClass, memoryType;
    public final VerificationState verificationState;
    public final String rawText, error;
    public final Series series;

    /**
     * Stores every argument as given, with no checks. series and its windows list are kept by
     * reference.
     */
    public ReportMeasurement(int id, String timestamp, TestType testType, StorageKind storage, AccessMethod accessMethod,
                             String customName, String comment, Long fileSizeMb, Integer numberOfFiles, Long runTimeS,
                             Long processedMb, Float avgSpeedMBps, Long cardTotalMb, Long cardFreeMbBeforeTest,
                             String deviceName, Classification classification, String sdClass, String memoryType,
                             VerificationState verificationState, String rawText, String error, Series series) {
        this.id = id;
        this.timestamp = timestamp;
        this.testType = testType;
        this.storage = storage;
        this.accessMethod = accessMethod;
        this.customName = customName;
        this.comment = comment;
        this.fileSizeMb = fileSizeMb;
        this.numberOfFiles = numberOfFiles;
        this.runTimeS = runTimeS;
        this.processedMb = processedMb;
        this.avgSpeedMBps = avgSpeedMBps;
        this.cardTotalMb = cardTotalMb;
        this.cardFreeMbBeforeTest = cardFreeMbBeforeTest;
        this.deviceName = deviceName;
        this.classification = classification;
        this.sdClass = sdClass;
        this.memoryType = memoryType;
        this.verificationState = verificationState;
        this.rawText = rawText;
        this.error = error;
        this.series = series;
    }
}
