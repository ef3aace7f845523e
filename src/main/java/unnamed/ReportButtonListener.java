/*
 * The AI report screen's buttons: kind 0 copies the report text to the clipboard, kind 1 shares
 * the report file with the share message.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.quasarel.sdcardtesterpro.R;
import com.quasarel.sdcardtesterpro.aireport.AiReportActivity;

/**
 * There is one listener per button, and kind chooses the action. Both actions read the activity's
 * report and reportFile when tapped.
 */
public final class ReportButtonListener implements View.OnClickListener {
    public final AiReportActivity activity;
    public final byte kind;

    public ReportButtonListener(AiReportActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        AiReportActivity a = activity;
        // Until both the report and its file exist, taps do nothing.
        if (a.report == null || a.reportFile == null) {
            return;
        }
        if (kind == 0) {
            // The subtitle becomes the clip label and the body the copied text.
            a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(a.report.subtitle, a.report.body));
            Toast.makeText(a, R.string.ai_report_copied, Toast.LENGTH_SHORT).show();
            return;
        }
        // getUriForFile throws IllegalArgumentException if reportFile is not under a path
        // configured for the authority package name plus ".aireport".
        Uri uri = FileProvider.getUriForFile(a, a.getPackageName() + ".aireport", a.reportFile);
        // The file goes as the stream and the title as the message. The read grant lets the
        // receiving app open the content URI.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, a.report.title)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With no app able to receive the share, a toast replaces the chooser.
        try {
            a.startActivity(Intent.createChooser(send, a.getString(R.string.ai_report_send)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(a, R.string.ai_report_no_share_app, Toast.LENGTH_SHORT).show();
        }
    }
}
