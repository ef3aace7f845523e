/*
 * Builds a prefixed message for a value and logs it as a warning.
 */
package unnamed;

import android.util.Log;

public final class MessageHelper {
    public static String describe(Object value, String prefix) {
        String message = prefix + value;
        Log.w("SDC", message);
        return message;
    }
}
