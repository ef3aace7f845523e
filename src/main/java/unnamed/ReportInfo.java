/*
 * Facts about the app and the device that created an AI report.
 */
package unnamed;

public final class ReportInfo {
    public final String appName, versionName;
    public final int sdkInt;
    public final String languageTag, createdAt;

    public ReportInfo(String appName, String versionName, int sdkInt, String languageTag, String createdAt) {
        this.appName = appName;
        this.versionName = versionName;
        this.sdkInt = sdkInt;
        this.languageTag = languageTag;
        this.createdAt = createdAt;
    }
}
