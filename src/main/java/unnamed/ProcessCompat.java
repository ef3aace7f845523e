/*
 * API 28 platform calls for the application's start: the current process name and a WebView data
 * directory suffix per process.
 */
package unnamed;

import android.app.Application;
import android.webkit.WebView;

public final class ProcessCompat {
    public static String processName() {
        return Application.getProcessName();
    }

    /**
     * Throws IllegalStateException once WebView has been initialised in this process.
     */
    public static void applyProcessSuffix(String suffix) {
        WebView.setDataDirectorySuffix(suffix);
    }
}
