/*
 * The report picker's selection rule (several results in the Pro version, one otherwise) and the
 * start of the AI report screen for the chosen ids.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.quasarel.sdcardtesterpro.aireport.AiReportActivity;

public final class ReportPickerSelectionHandler {
    public final Activity activity;
    public final boolean multiSelect;

    public ReportPickerSelectionHandler(Activity activity, boolean multiSelect) {
        this.activity = activity;
        this.multiSelect = multiSelect;
    }

    public boolean[] toggle(boolean[] current, int position) {
        boolean[] next = multiSelect ? current.clone() : new boolean[current.length];
        next[position] = !multiSelect || !current[position];
        return next;
    }

    public void open(int[] ids) {
        activity.startActivity(new Intent(activity, AiReportActivity.class)
                .putExtra("com.quasarel.sdcardtesterpro.aireport.RESULT_IDS", ids)
                .putExtra("com.quasarel.sdcardtesterpro.aireport.IS_PRO", multiSelect));
    }
}
