/*
 * Posts the test's progress notification, creating its channel first.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.quasarel.sdcardtesterpro.R;

/**
 * Register the channel in the constructor before the first post: on Android O and later, a
 * notification on an unregistered channel is not shown.
 */
public final class NotificationPoster {
    public final Context context;

    public NotificationPoster(Context context) {
        this.context = context;
        // Channels exist only from API 26. Older versions skip this step and post without a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "SDCARDTESTCHANNEL_ID", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void post(Notification n) {
        // The id is always 1, so each post replaces the previous progress notification instead of
        // adding another one.
        NotificationManagerCompat.from(context).notify(1, n);
    }
}
