/*
 * Shows a dialog where the user picks test results from a list that is handed in once it is ready.
 * apply first clears the shared CloseUtils.reportPickerShowing flag. It then stops for
 * a dying activity or an empty list, and otherwise builds one text label per result. A
 * ReportPickerHolder owns the dialog builder, the list view, the selection state and the dialog
 * itself. The item, button and OK listeners all get that same holder, so they act on one shared
 * selection. The dialog is stored in the holder before it is shown, and the selection is applied
 * after showing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quasarel.sdcardtesterpro.R;

import java.util.ArrayList;
import java.util.List;

public final class ReportPickerCallback implements FileEventListener {
    /**
     * Activity that hosts the dialog and gives the context for the toast.
     */
    public final Activity activity;
    /**
     * Passed to the holder as the starting selection index.
     */
    public final int initialSelection;
    /**
     * Passed to the selection handler, which decides whether several results may be picked at
     * once.
     */
    public final boolean multiSelect;

    public ReportPickerCallback(Activity activity, int initialSelection, boolean multiSelect) {
        this.activity = activity;
        this.initialSelection = initialSelection;
        this.multiSelect = multiSelect;
    }

    @Override
    public final Object apply(Object obj) {
        List<ReportPickItem> results = (List) obj;
        // The flag is cleared before any early return, so it is reset even when no dialog appears.
        CloseUtils.reportPickerShowing = false;
        Activity act = this.activity;
        // Nothing is shown for an activity that is finishing or already destroyed, not even the
        // toast.
        if (act.isFinishing() || act.isDestroyed()) {
            return UnitValue.INSTANCE;
        }
        if (results == null || results.isEmpty()) {
            // A null or empty list only gives a short notice and no dialog.
            Toast.makeText(act, R.string.ai_report_unavailable, Toast.LENGTH_SHORT).show();
            return UnitValue.INSTANCE;
        }
        boolean multi = this.multiSelect;
        ReportPickerSelectionHandler handler = new ReportPickerSelectionHandler(act, multi);
        int selectionIndex = this.initialSelection;
        ReportPickerHolder holder = new ReportPickerHolder(act, selectionIndex, results, handler);
        AlertDialog.Builder builder = holder.builder;
        Context context = builder.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_ai_report_picker, null);
        ListView pickerList = v.findViewById(R.id.listViewAiReportPicker);
        // One label per result, in result order, so list position i stands for results index i,
        // which the holder also receives.
        ArrayList labels = new ArrayList(CollectionSizes.sizeOrDefault(results, 10));
        for (ReportPickItem testResult : results) {
            String testName = testResult.name;
            String shortName = null;
            if (testName != null) {
                // A null name leaves shortName null. Otherwise the StringChecks.trim output is
                // capped at 16 characters: a 20-character "Internal memory card" becomes "Internal
                // memory ".
                shortName = StringChecks.trim(testName).toString();
                if (shortName != null) {
                    // Keep at most the first 16 characters of the name
                    shortName = shortName.substring(0, Math.min(shortName.length(), 16));
                }
            }
            String headline = TextFormatter.formatHeadline(shortName, testResult.speed, testResult.unit);
            String details = TextFormatter.formatDetails(testResult.details, testResult.summary);
            Iterable candidates = ListFactory.fromArray(new String[]{headline, details});
            ArrayList nonEmpty = new ArrayList<>();
            // Empty parts are dropped, so a result without details gets a one-line label with no
            // trailing blank line.
            for (Object part : candidates) {
                if (((String) part).length() > 0) {
                    nonEmpty.add(part);
                }
            }
            labels.add(CollectionHelpers.joinToString(nonEmpty, "\n", null, null, null, 62));
        }
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.item_ai_report_pick, labels);
        pickerList.setAdapter(adapter);
        pickerList.setOnItemClickListener(new ReportItemClickListener(holder));
        // The holder keeps the list so later selection changes from the buttons can reach it.
        holder.listView = pickerList;
        v.findViewById(R.id.buttonAiReportSelectMenu).setOnClickListener(new ReportSelectButtonListener(holder, (byte) 0));
        v.findViewById(R.id.buttonAiReportDeselectAll).setOnClickListener(new ReportSelectButtonListener(holder, (byte) 1));
        // Cancel has no listener and only closes the dialog; only OK acts, through
        // ReportPositiveListener and the holder.
        Dialog dialog = builder.setTitle(R.string.ai_report_picker_title).setView(v)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new ReportPositiveListener(holder)).create();
        holder.dialog = dialog;
        dialog.show();
        boolean[] selection = holder.selection;
        // Runs after show(), pushing the holder's current selection array through updateSelection.
        holder.updateSelection(selection);
        return UnitValue.INSTANCE;
    }
}
