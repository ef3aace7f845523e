/*
 * A tap on a report picker row changes the selection.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class ReportItemClickListener implements AdapterView.OnItemClickListener {
    public final ReportPickerHolder holder;

    public ReportItemClickListener(ReportPickerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // toggle derives a new array from the current selection and the tapped row: with one pick
        // only that row is set, with several its state flips. updateSelection then checks the rows
        // and enables OK.
        holder.updateSelection(holder.handler.toggle(holder.selection, position));
    }
}
