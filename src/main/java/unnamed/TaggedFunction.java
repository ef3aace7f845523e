/*
 * A single function object whose behaviour is picked by a tag byte fixed at construction. apply
 * casts the captured payload and the argument to the types that tag expects. It returns either a
 * computed value or UnitValue.INSTANCE. The tags cover filling an AI report preview (1) and writing
 * the report's classification (2), series row (3) and series windows (4). A payload or argument of
 * the wrong type for its tag fails with ClassCastException.
 */
package unnamed;

import android.widget.TextView;
import android.widget.Toast;

import com.quasarel.sdcardtesterpro.R;
import com.quasarel.sdcardtesterpro.aireport.AiReportActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class TaggedFunction implements FileEventListener {
    public final byte tag;
    public final Object payload;

    public TaggedFunction(Object payload, byte tag) {
        this.tag = tag;
        this.payload = payload;
    }

    @Override
    public final Object apply(Object obj) {
        Object unit = UnitValue.INSTANCE;
        Object captured = this.payload;
        switch (this.tag) {
            case 1:
                AiReportActivity aiReportActivity = (AiReportActivity) captured;
                ValuePair pair = (ValuePair) obj;
                // A null pair leaves both report and file null, which leads to the unavailable
                // toast and finish().
                AiReport report = pair != null ? (AiReport) pair.first : null;
                File file = pair != null ? (File) pair.second : null;
                // Nothing is touched once the activity is finishing or destroyed, but unit is
                // still returned.
                if (!aiReportActivity.isFinishing() && !aiReportActivity.isDestroyed()) {
                    if (report != null && file != null) {
                        aiReportActivity.report = report;
                        aiReportActivity.reportFile = file;
                        String body = report.body;
                        String truncatedNote = aiReportActivity.getString(R.string.ai_report_preview_truncated);
                        if (body.length() > 5000) {
                            int lineBreak = body.lastIndexOf('\n', 5000);
                            // A positive lineBreak is used as the cut point. Otherwise the cut
                            // is at 5000, or at 4999 when char 4999 is a high surrogate, so a
                            // surrogate pair is never split. Example: a 6000-char body with a
                            // surrogate starting at 4999 and no positive lineBreak keeps 4999
                            // chars.
                            String cutText = body.substring(0, lineBreak > 0 ? lineBreak : Character.isHighSurrogate(body.charAt(4999)) ? 4999 : 5000);

                            // drop trailing whitespace
                            int end = cutText.length() - 1;
                            // If the whole prefix is whitespace, end reaches -1 and the kept text
                            // is empty.
                            while (end >= 0 && KotlinHelpers.isWhitespace(cutText.charAt(end))) {
                                end--;
                            }
                            String trimmedText = cutText.substring(0, end + 1);
                            body = trimmedText + "\n\n" + truncatedNote;
                        }
                        TextView textView = aiReportActivity.preview;
                        // A null preview means the view was never initialized; this throws rather
                        // than silently skipping the update.
                        if (textView == null) {
                            KotlinHelpers.throwUninitializedProperty("preview");
                            throw null;
                        }
                        textView.setText(aiReportActivity.getString(R.string.ai_report_preview_format, report.title, report.subtitle, body));
                        // The content is marked ready only after the text has been set.
                        aiReportActivity.setBusy(true);
                    } else {
                        Toast.makeText(aiReportActivity, R.string.ai_report_unavailable, Toast.LENGTH_SHORT).show();
                        aiReportActivity.finish();
                    }
                }
                return unit;
            case 2:
                ReportMeasurement entry = (ReportMeasurement) captured;
                ReportWriter builder = (ReportWriter) obj;
                // getClass() acts as a null check, so a null builder fails here with
                // NullPointerException.
                builder.getClass();
                builder.writeString("scheme", entry.classification.scheme.key);
                Classification classification = entry.classification;
                builder.writeName("classified");
                // "classified" is true exactly when value is non-null. It is appended raw rather
                // than through writeString.
                builder.out.append(String.valueOf(classification.value != null));
                builder.writeString("value", classification.value);
                builder.writeString("qualifier", classification.qualifier);
                NotClassifiedReason reason = classification.reason;
                // A missing reason is written as a null field rather than being omitted.
                builder.writeString("reason", reason != null ? reason.key : null);
                return unit;
            case 3:
                ValueTriple triple = (ValueTriple) captured;
                ReportWriter tripleBuilder = (ReportWriter) obj;
                tripleBuilder.getClass();
                tripleBuilder.writeValue(triple.first, null);
                tripleBuilder.writeValue(triple.second, null);
                tripleBuilder.writeValue(triple.third, null);
                return unit;
            case 4:
                ArrayList windows = (ArrayList) captured;
                ReportWriter listBuilder = (ReportWriter) obj;
                listBuilder.getClass();
                Iterator it = KotlinHelpers.toArrayList(windows).iterator();
                while (it.hasNext()) {
                    SeriesWindow window = (SeriesWindow) it.next();
                    // Each window is written in its own brace-delimited block by a TaggedAction.
                    listBuilder.writeBlock(null, '{', '}', new TaggedAction(window));
                }
                return unit;
            default:
                return unit;
        }
    }
}
