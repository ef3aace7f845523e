/*
 * A single function object whose behaviour is picked by a tag byte fixed at construction. apply
 * casts the captured payload and the argument to the types that tag expects. It returns either a
 * computed value or UnitValue.INSTANCE. The tags cover rendering a collection element, filling an
 * AI report preview, writing description fields, replacing corrupted session data, completing a
 * target and naming a descriptor element. Any other tag calls a supplier. A payload or argument of
 * the wrong type for its tag fails with ClassCastException.
 */
package unnamed;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarel.sdcardtesterpro.R;
import com.quasarel.sdcardtesterpro.aireport.AiReportActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class TaggedFunction implements UnaryFunction {
    public final byte tag;
    public final Object payload;

    public TaggedFunction(Object payload, byte tag) {
        this.tag = tag;
        this.payload = payload;
    }

    /**
     * The source argument is ignored; the tag is forced to 6, so apply only completes the target.
     */
    public TaggedFunction(CompletionTarget target, CompletionSource source) {
        this.tag = 6;
        this.payload = target;
    }

    @Override
    public final Object apply(Object obj) {
        Object result;
        Object unit = UnitValue.INSTANCE;
        Object captured = this.payload;
        switch (this.tag) {
            case 0:
                BaseCollection collection = (BaseCollection) captured;
                // The identity check prints a placeholder instead of recursing when a collection
                // contains itself.
                result = obj == collection ? "(this Collection)" : String.valueOf(obj);
                return result;
            case 1:
                AiReportActivity aiReportActivity = (AiReportActivity) captured;
                ValuePair pair = (ValuePair) obj;
                // A null pair leaves both report and file null, which leads to the unavailable
                // toast and finish().
                ReportPreview report = pair != null ? (ReportPreview) pair.first : null;
                File file = pair != null ? (File) pair.second : null;
                // Nothing is touched once the activity is finishing or destroyed, but unit is
                // still returned.
                if (!aiReportActivity.isFinishing() && !aiReportActivity.isDestroyed()) {
                    if (report != null && file != null) {
                        aiReportActivity.report = report;
                        aiReportActivity.reportFile = file;
                        String str = report.body;
                        String string = aiReportActivity.getString(R.string.ai_report_preview_truncated);
                        if (str.length() > 5000) {
                            int scaleFactor = StringUtils.lastIndexOf(str, '\n', 4);
                            // A positive scaleFactor is used as the cut point. Otherwise the cut
                            // is at 5000, or at 4999 when char 4999 is a high surrogate, so a
                            // surrogate pair is never split. Example: a 6000-char body with a
                            // surrogate starting at 4999 and no positive scaleFactor keeps 4999
                            // chars.
                            String cutSpace = str.substring(0, scaleFactor > 0 ? scaleFactor : Character.isHighSurrogate(str.charAt(4999)) ? 4999 : 5000);

                            // drop trailing whitespace
                            int end = cutSpace.length() - 1;
                            // If the whole prefix is whitespace, end reaches -1 and the kept text
                            // is empty.
                            while (end >= 0 && KotlinHelpers.isWhitespace(cutSpace.charAt(end))) {
                                end--;
                            }
                            String trimmedText = cutSpace.substring(0, end + 1);
                            str = trimmedText + "\n\n" + string;
                        }
                        TextView textView = aiReportActivity.preview;
                        // A null preview means the view was never initialized; this throws rather
                        // than silently skipping the update.
                        if (textView == null) {
                            KotlinHelpers.throwUninitializedProperty("preview");
                            throw null;
                        }
                        textView.setText(aiReportActivity.getString(R.string.ai_report_preview_format, report.title, report.subtitle, str));
                        // The content is marked ready only after the text has been set.
                        aiReportActivity.setContentReady(true);
                    } else {
                        Toast.makeText(aiReportActivity, R.string.ai_report_unavailable, 0).show();
                        aiReportActivity.finish();
                    }
                }
                result = unit;
                return result;
            case 2:
                ClassifiedEntry entry = (ClassifiedEntry) captured;
                DescriptionBuilder builder = (DescriptionBuilder) obj;
                // getClass() acts as a null check, so a null builder fails here with
                // NullPointerException.
                builder.getClass();
                builder.stringField("scheme", entry.classification.scheme.name);
                Classification classification = entry.classification;
                builder.key("classified");
                // "classified" is true exactly when value is non-null. It is appended raw rather
                // than through stringField.
                builder.out.append(String.valueOf(classification.value != null));
                builder.stringField("value", classification.value);
                builder.stringField("qualifier", classification.qualifier);
                ClassificationReason reason = classification.reason;
                // A missing reason is written as a null field rather than being omitted.
                builder.stringField("reason", reason != null ? reason.text : null);
                result = unit;
                return result;
            case 3:
                ValueTriple triple = (ValueTriple) captured;
                DescriptionBuilder tripleBuilder = (DescriptionBuilder) obj;
                tripleBuilder.getClass();
                tripleBuilder.value(triple.first, null);
                tripleBuilder.value(triple.second, null);
                tripleBuilder.value(triple.third, null);
                result = unit;
                return result;
            case 4:
                ArrayList arrayList = (ArrayList) captured;
                DescriptionBuilder listBuilder = (DescriptionBuilder) obj;
                listBuilder.getClass();
                Iterator it = KotlinHelpers.toArrayList(arrayList).iterator();
                while (it.hasNext()) {
                    ConversionEntry conversion = (ConversionEntry) it.next();
                    // Each conversion is written in its own brace-delimited block by a tag-1
                    // TaggedAction.
                    listBuilder.block(null, '{', '}', new TaggedAction(conversion, (byte) 1));
                }
                result = unit;
                return result;
            case 5:
                SessionDataSerializer serializer = (SessionDataSerializer) captured;
                StoreCorruptionException exception = (StoreCorruptionException) obj;
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", exception);
                // Corrupted stored data is discarded rather than rethrown. A fresh session from
                // sessionFactory.create(null) replaces it, with the other two fields null.
                return new SessionData(serializer.sessionFactory.create(null), null, null);
            case 6:
                CompletionTarget target = (CompletionTarget) captured;
                target.complete(null);
                result = unit;
                return result;
            case 7:
                GeneratedDescriptor descriptor = (GeneratedDescriptor) captured;
                // The argument is an element index; the result reads "elementName: serialName" for
                // that index.
                return descriptor.elementNames[((Integer) obj).intValue()] + ": " + descriptor.getElementDescriptor(((Integer) obj).intValue()).getSerialName();
            default:
                ValueSupplier supplier = (ValueSupplier) captured;
                // Rejects a null argument with NullPointerException before the supplier is called.
                obj.getClass();
                return supplier.get();
        }
    }
}
