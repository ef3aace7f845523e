/*
 * The report picker's shared state: dialog builder, list, dialog, the selection and the results.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

import com.quasarel.sdcardtesterpro.R;

import java.util.List;

public final class ReportPickerHolder {
    public final AlertDialog.Builder builder;
    public final List results;
    public final ReportPickerSelectionHandler handler;
    public ListView listView;
    public Dialog dialog;
    public boolean[] selection;

    public ReportPickerHolder(Activity activity, int initialSelection, List results, ReportPickerSelectionHandler handler) {
        this.builder = new AlertDialog.Builder(activity, R.style.DarkDialogStyle);
        this.results = results;
        this.handler = handler;
        boolean[] selected = new boolean[results.size()];
        if (initialSelection >= 0 && initialSelection < selected.length) {
            selected[initialSelection] = true;
        }
        this.selection = selected;
    }

    /** Stores the selection, checks the list rows and enables OK only when something is selected. */
    public void updateSelection(boolean[] selected) {
        selection = selected;
        boolean any = false;
        for (int i = 0; i < selected.length; i++) {
            listView.setItemChecked(i, selected[i]);
            any |= selected[i];
        }
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(any);
    }
}
