/*
 * The report picker's select buttons: kind 0 selects all (only the first when one may be picked),
 * kind 1 selects none.
 */
package unnamed;

import android.view.View;

public final class ReportSelectButtonListener implements View.OnClickListener {
    public final ReportPickerHolder holder;
    public final byte kind;

    public ReportSelectButtonListener(ReportPickerHolder holder, byte kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        boolean[] selected = new boolean[holder.results.size()];
        if (kind == 0) {
            for (int i = 0; i < selected.length; i++) {
                selected[i] = holder.handler.multiSelect || i == 0;
            }
        }
        holder.updateSelection(selected);
    }
}
