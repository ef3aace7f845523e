/*
 * Immutable value object holding the top-level fields of a crash report: identifiers, version
 * strings, and optional session, native payload and app-exit data. equals, hashCode and toString
 * cover all twelve fields, and toBuilder gives a mutable ReportBuilder copy for deriving a changed
 * report. equals and hashCode dereference sdkVersion, gmpAppId, installationUuid, buildVersion and
 * displayVersion directly, so these must be non-null. The other reference fields may be null.
 */
package unnamed;

public final class CrashReportImpl extends ReportBase {
    public final String sdkVersion;
    public final String gmpAppId;
    public final int platform;
    public final String installationUuid;
    /**
     * Nullable, like the auth token and session id below. A null value equals only null and hashes
     * as 0.
     */
    public final String firebaseInstallationId;
    public final String firebaseAuthenticationToken;
    public final String appQualitySessionId;
    public final String buildVersion;
    public final String displayVersion;

    /**
     * These three nested parts are optional; equality and hashing delegate to their own equals and
     * hashCode.
     */
    public final ReportSession session;
    public final NdkPayload ndkPayload;
    public final AppExitInfo appExitInfo;

    /**
     * Stores the arguments as given, with no null or format checks, so the non-null rule for the
     * required strings is up to callers.
     */
    public CrashReportImpl(
            final String sdkVersion,
            final String gmpAppId,
            final int platform,
            final String installationUuid,
            final String firebaseInstallationId,
            final String firebaseAuthenticationToken,
            final String appQualitySessionId,
            final String buildVersion,
            final String displayVersion,
            final ReportSession session,
            final NdkPayload ndkPayload,
            final AppExitInfo appExitInfo
    ) {
        this.sdkVersion = sdkVersion;
        this.gmpAppId = gmpAppId;
        this.platform = platform;
        this.installationUuid = installationUuid;
        this.firebaseInstallationId = firebaseInstallationId;
        this.firebaseAuthenticationToken = firebaseAuthenticationToken;
        this.appQualitySessionId = appQualitySessionId;
        this.buildVersion = buildVersion;
        this.displayVersion = displayVersion;
        this.session = session;
        this.ndkPayload = ndkPayload;
        this.appExitInfo = appExitInfo;
    }

    /**
     * Copies every field so a caller can change chosen fields on the builder while this instance
     * stays as it is.
     */
    public final ReportBuilder toBuilder() {
        ReportBuilder builder = new ReportBuilder();
        builder.sdkVersion = sdkVersion;
        builder.gmpAppId = gmpAppId;
        builder.platform = platform;
        builder.installationUuid = installationUuid;
        builder.firebaseInstallationId = firebaseInstallationId;
        builder.firebaseAuthenticationToken = firebaseAuthenticationToken;
        builder.appQualitySessionId = appQualitySessionId;
        builder.buildVersion = buildVersion;
        builder.displayVersion = displayVersion;
        builder.session = session;
        builder.ndkPayload = ndkPayload;
        builder.appExitInfo = appExitInfo;
        // reportType is set to 1 on every builder made here; the report itself keeps no such
        // field.
        builder.reportType = 1;
        return builder;
    }

    @Override
    public final boolean equals(final Object that) {
        // Identity short-cut first. Otherwise every field must match: platform is compared as an
        // int, and nullable fields are compared null-safely.
        if (that == this) {
            return true;
        } else {
            if (that instanceof CrashReportImpl) {
                final CrashReportImpl thatReport = (CrashReportImpl) that;
                if (sdkVersion.equals(thatReport.sdkVersion)
                        && gmpAppId.equals(thatReport.gmpAppId)
                        && platform == thatReport.platform
                        && installationUuid.equals(thatReport.installationUuid)
                        && (firebaseInstallationId == null
                        ? thatReport.firebaseInstallationId == null
                        : firebaseInstallationId.equals(thatReport.firebaseInstallationId))
                        && (firebaseAuthenticationToken == null
                        ? thatReport.firebaseAuthenticationToken == null
                        : firebaseAuthenticationToken.equals(
                        thatReport.firebaseAuthenticationToken))
                        && (appQualitySessionId == null
                        ? thatReport.appQualitySessionId == null
                        : appQualitySessionId.equals(thatReport.appQualitySessionId))
                        && buildVersion.equals(thatReport.buildVersion)
                        && displayVersion.equals(thatReport.displayVersion)
                        && (session == null
                        ? thatReport.session == null
                        : session.equals(thatReport.session))
                        && (ndkPayload == null
                        ? thatReport.ndkPayload == null
                        : ndkPayload.equals(thatReport.ndkPayload))) {
                    // The last field is handled on its own: both null, or equal, gives true, and
                    // anything else falls through to false.
                    if (appExitInfo == null) {
                        if (thatReport.appExitInfo == null) {
                            return true;
                        }
                    } else if (appExitInfo.equals(thatReport.appExitInfo)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the fields that equals compares, in the same order, so equal reports get
        // equal hashes.
        int sdkVersionHash = sdkVersion.hashCode();
        int gmpAppIdHash = gmpAppId.hashCode();
        int platformValue = platform;
        int installationUuidHash = installationUuid.hashCode();
        String text = firebaseInstallationId;
        // Stays 0 when appExitInfo is null, matching how the other nullable fields hash.
        int appExitInfoHash = 0;
        int firebaseInstallationIdHash;
        if (text == null) {
            firebaseInstallationIdHash = 0;
        } else {
            firebaseInstallationIdHash = text.hashCode();
        }

        text = firebaseAuthenticationToken;
        int firebaseAuthenticationTokenHash;
        if (text == null) {
            firebaseAuthenticationTokenHash = 0;
        } else {
            firebaseAuthenticationTokenHash = text.hashCode();
        }

        text = appQualitySessionId;
        int appQualitySessionIdHash;
        if (text == null) {
            appQualitySessionIdHash = 0;
        } else {
            appQualitySessionIdHash = text.hashCode();
        }

        int buildVersionHash = buildVersion.hashCode();
        int displayVersionHash = displayVersion.hashCode();
        ReportSession sessionValue = session;
        int sessionHash;
        if (sessionValue == null) {
            sessionHash = 0;
        } else {
            sessionHash = sessionValue.hashCode();
        }

        NdkPayload ndkPayloadValue = ndkPayload;
        int ndkPayloadHash;
        if (ndkPayloadValue == null) {
            ndkPayloadHash = 0;
        } else {
            ndkPayloadHash = ndkPayloadValue.hashCode();
        }

        AppExitInfo appExitInfoValue = appExitInfo;
        if (appExitInfoValue != null) {
            appExitInfoHash = appExitInfoValue.hashCode();
        }

        // Each step XORs the next field's hash into the running value and multiplies by 1000003,
        // starting from sdkVersionHash ^ 1000003. If every hash were 0, the first step would give
        // 1000003 * 1000003, which already overflows and wraps as an int. Reordering the terms
        // changes the hash values but not their agreement with equals.
        return (((((((((((sdkVersionHash ^ 1000003) * 1000003
                ^ gmpAppIdHash) * 1000003
                ^ platformValue) * 1000003
                ^ installationUuidHash) * 1000003
                ^ firebaseInstallationIdHash) * 1000003
                ^ firebaseAuthenticationTokenHash) * 1000003
                ^ appQualitySessionIdHash) * 1000003
                ^ buildVersionHash) * 1000003
                ^ displayVersionHash) * 1000003
                ^ sessionHash) * 1000003
                ^ ndkPayloadHash) * 1000003
                ^ appExitInfoHash;
    }

    @Override
    public final String toString() {
        // Lists every field by name; null fields print as "null".
        return "CrashlyticsReport{sdkVersion="
                + sdkVersion
                + ", gmpAppId="
                + gmpAppId
                + ", platform="
                + platform
                + ", installationUuid="
                + installationUuid
                + ", firebaseInstallationId="
                + firebaseInstallationId
                + ", firebaseAuthenticationToken="
                + firebaseAuthenticationToken
                + ", appQualitySessionId="
                + appQualitySessionId
                + ", buildVersion="
                + buildVersion
                + ", displayVersion="
                + displayVersion
                + ", session="
                + session
                + ", ndkPayload="
                + ndkPayload
                + ", appExitInfo="
                + appExitInfo
                + "}";
    }
}
