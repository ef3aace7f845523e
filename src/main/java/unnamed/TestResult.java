/*
 * One stored test result, as SdCardTestTask fills it and the result screens read it.
 */
package unnamed;

public final class TestResult {
    public String comment, internalFileSize, numberOfFiles, processedData, removableFileSize, runTime, speed,
            storagePath, storageType, testType, avgSpeedSeries, currentSpeedSeries, speedClass, memoryType,
            dataVerificationStatus, errorMessage, customSdCardName, rawTestType, rawSpeed, cardSize, cardFreeSpace,
            deviceName;
}
