/*
 * The test's progress notification: the values SdCardTestTask sets, built through
 * NotificationCompat.Builder on channel channelId.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

/**
 * Callers set the fields, then call build. notification must be set before setFlag or build,
 * because both read its flags, icon and when.
 */
public final class ProgressNotificationBuilder {
    public ArrayList actions, personList, invisibleActions, people;
    public boolean showWhen, allowSystemGeneratedContextualActions;
    public Notification notification;
    public Context context;
    public String channelId, groupKey;
    public IconCompat largeIcon;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int progressMax, progress;

    /**
     * Example: setFlag(FLAG_ONGOING_EVENT, true) sets that bit, and false clears only that bit,
     * leaving the other flags as they were.
     */
    public void setFlag(int mask, boolean on) {
        notification.flags = on ? notification.flags | mask : notification.flags & ~mask;
    }

    /**
     * Only ONLY_ALERT_ONCE, ONGOING_EVENT and AUTO_CANCEL are carried over from
     * notification.flags; other bits are not passed on. The bar is always determinate, and
     * progressMax 0 with progress 0 shows no bar. actions and the people lists are not used here.
     */
    public Notification build() {
        int flags = notification.flags;
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setWhen(notification.when)
                .setShowWhen(showWhen)
                .setLargeIcon(largeIcon == null ? null : largeIcon.getBitmap())
                .setContentText(contentText)
                .setGroup(groupKey)
                .setContentIntent(contentIntent)
                .setProgress(progressMax, progress, false)
                .setOnlyAlertOnce((flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setOngoing((flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setAutoCancel((flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .build();
    }
}
