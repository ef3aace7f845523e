/*
 * Gives a screen transparent system bars over its dark window background. The content stays below
 * the platform action bar; the screens pad their bottom bar through InsetsListener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

public final class ActivitySetup {
    public static void apply(Activity activity) {
        Window w = activity.getWindow();
        w.setStatusBarColor(Color.TRANSPARENT);
        w.setNavigationBarColor(Color.TRANSPARENT);
    }
}
