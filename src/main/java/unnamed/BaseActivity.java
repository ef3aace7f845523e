/*
 * The base of the app's screens.
 */
package unnamed;

import android.app.Activity;

public class BaseActivity extends Activity {
}
