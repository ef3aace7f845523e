/*
 * Thin static wrappers over platform window-inset, system-bar, accessibility and process-exit
 * APIs. WindowInsets.Type, ACTION_IME_ENTER, ACTION_PRESS_AND_HOLD, setSystemBarsAppearance and
 * ApplicationExitInfo all first appear in API level 30. Callers must check the SDK version before
 * reaching any of these methods, or they will hit missing classes or methods. Each method returns
 * the platform value unchanged.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

public abstract class CompatApi {
    public static int systemGesturesType() {
        return WindowInsets.Type.systemGestures();
    }

    public static int mandatorySystemGesturesType() {
        return WindowInsets.Type.mandatorySystemGestures();
    }

    public static int tappableElementType() {
        return WindowInsets.Type.tappableElement();
    }

    /**
     * Reports insets for the type mask even while those bars are hidden, so the size they would
     * take is still known.
     */
    public static Insets getInsetsIgnoringVisibility(WindowInsets windowInsets, int typeMask) {
        return windowInsets.getInsetsIgnoringVisibility(typeMask);
    }

    /**
     * WindowInsets.CONSUMED is the platform's fully consumed insets value.
     */
    public static WindowInsets consumedInsets() {
        return WindowInsets.CONSUMED;
    }

    public static int displayCutoutType() {
        return WindowInsets.Type.displayCutout();
    }

    public static int statusBarsType() {
        return WindowInsets.Type.statusBars();
    }

    /**
     * Only the appearance bits that are set in the mask are changed.
     */
    public static void setSystemBarsAppearance(WindowInsetsController windowInsetsController, int appearance, int mask) {
        windowInsetsController.setSystemBarsAppearance(appearance, mask);
    }

    public static int navigationBarsType() {
        return WindowInsets.Type.navigationBars();
    }

    /**
     * Unlike getInsetsIgnoringVisibility, this counts only the currently visible parts of the
     * types in the mask.
     */
    public static Insets getInsets(WindowInsets windowInsets, int typeMask) {
        return windowInsets.getInsets(typeMask);
    }

    public static int imeType() {
        return WindowInsets.Type.ime();
    }

    public static AccessibilityNodeInfo.AccessibilityAction imeEnterAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER;
    }

    public static AccessibilityNodeInfo.AccessibilityAction pressAndHoldAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD;
    }

    public static List getHistoricalExitReasons(ActivityManager activityManager) {
        // A null package means the calling app's own package, pid 0 means every process, and
        // maxNum 0 means no limit on records.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static List getRecentExitReasons(ActivityManager activityManager) {
        // Same query but capped at the 5 most recent exit records.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 5);
    }

    /**
     * Casts one element of the lists above; any other object throws ClassCastException.
     */
    public static ApplicationExitInfo asExitInfo(Object obj) {
        return (ApplicationExitInfo) obj;
    }

    public static int getExitPid(ApplicationExitInfo applicationExitInfo) {
        return applicationExitInfo.getPid();
    }

    public static int getReasonCode(ApplicationExitInfo applicationExitInfo) {
        return applicationExitInfo.getReason();
    }

    /**
     * Returns the same getReason() value as getReasonCode.
     */
    public static int getExitReason(ApplicationExitInfo applicationExitInfo) {
        return applicationExitInfo.getReason();
    }

    /**
     * The platform reports PSS and RSS in kilobytes.
     */
    public static long getExitPss(ApplicationExitInfo applicationExitInfo) {
        return applicationExitInfo.getPss();
    }

    public static long getExitRss(ApplicationExitInfo applicationExitInfo) {
        return applicationExitInfo.getRss();
    }

    /**
     * Wall-clock time of the exit in milliseconds since the epoch.
     */
    public static long getExitTimestamp(ApplicationExitInfo applicationExitInfo) {
        return applicationExitInfo.getTimestamp();
    }

    public static int getExitImportance(ApplicationExitInfo applicationExitInfo) {
        return applicationExitInfo.getImportance();
    }

    public static String getExitProcessName(ApplicationExitInfo applicationExitInfo) {
        return applicationExitInfo.getProcessName();
    }

    public static String getExitDescription(ApplicationExitInfo applicationExitInfo) {
        return applicationExitInfo.getDescription();
    }

    /**
     * Returns the platform's own text form of the whole exit record.
     */
    public static String describeExit(ApplicationExitInfo applicationExitInfo) {
        return applicationExitInfo.toString();
    }
}
