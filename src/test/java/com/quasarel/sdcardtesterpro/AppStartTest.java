/*
 * Checks that the manifest installs SdCardTesterApplication, and that ExitInfoReader.read logs an
 * earlier process exit under tag SDC as a line starting "Earlier exit: " that holds its pid and
 * description.
 */
package com.quasarel.sdcardtesterpro;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

import unnamed.ExitInfoReader;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void manifestApplicationStartsAndLogsEarlierExits() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SdCardTesterApplication);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ShadowActivityManager shadow = Shadow.extract(am);
        // A fake crash record with a known pid and description, added before reading.
        shadow.addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setPid(4242).setReason(ApplicationExitInfo.REASON_CRASH).setDescription("boom").build());
        // Clears the log so that only lines from this read can match.
        ShadowLog.clear();
        ExitInfoReader.read(app);
        assertTrue(ShadowLog.getLogsForTag("SDC").stream()
                .anyMatch(l -> l.msg.startsWith("Earlier exit: ") && l.msg.contains("4242") && l.msg.contains("boom")));
    }
}
