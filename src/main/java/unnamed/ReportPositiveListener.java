/*
 * The report picker's OK: opens the AI report for the selected results.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public final class ReportPositiveListener implements DialogInterface.OnClickListener {
    public final ReportPickerHolder holder;

    public ReportPositiveListener(ReportPickerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Collects the ids of the checked rows in list order. Example: selection [true,false,true]
        // yields the ids of rows 0 and 2.
        boolean[] selected = holder.selection;
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                ids.add(((ReportPickItem) holder.results.get(i)).id);
            }
        }
        // With nothing selected, no screen opens.
        if (!ids.isEmpty()) {
            holder.handler.open(ids.stream().mapToInt(Integer::intValue).toArray());
        }
    }
}
