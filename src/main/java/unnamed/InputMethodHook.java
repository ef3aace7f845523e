/*
 * Base hook for an InputMethodManager whose defaults decline to handle any manager and supply no
 * token or view.
 */
package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class InputMethodHook {
    public boolean shouldHandle(InputMethodManager inputMethodManager) {
        return false;
    }

    public Object getToken(InputMethodManager inputMethodManager) {
        return null;
    }

    public View getView(InputMethodManager inputMethodManager) {
        return null;
    }
}
