/*
 * One row of the results table as stored, column texts only.
 */
package unnamed;

public final class StoredResult {
    public int id;
    public String date, testTypeCode, testTypeText, sdCardTotal, internalTotal, path, runTime, processed, avgSpeed,
            speedText, customName, comment, numberOfFiles, fileSizeMb, freeSpaceMb, deviceName, sdClassText,
            memoryTypeText, verificationText, extraInfo, averageSpeeds, currentSpeeds, storageType;
}
