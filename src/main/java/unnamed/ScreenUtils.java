/*
 * Screen helpers: phones are kept in portrait, tablets may rotate.
 */
package unnamed;

import android.app.Activity;

public final class ScreenUtils {
    public static boolean shouldLockPortrait(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
