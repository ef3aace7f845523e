/*
 * Runs process-level setup when the application starts. On API 28+, a process whose name differs
 * from the package name has that name passed to ProcessCompat.applyProcessSuffix, and on API 30+
 * past process exit reasons are read.
 */
package com.quasarel.sdcardtesterpro;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import unnamed.ExitInfoReader;
import unnamed.ProcessCompat;

public class SdCardTesterApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = ProcessCompat.processName();
            if (processName != null && !processName.equals(getPackageName())) {
                try {
                    ProcessCompat.applyProcessSuffix(processName);
                } catch (IllegalStateException ignored) {
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // Failures are logged rather than thrown, so startup continues.
                ExitInfoReader.read(this);
            } catch (Exception e) {
                Log.e("SDC", "Unable to read historical process exit reasons", e);
            }
        }
    }
}
