/*
 * Inserts result rows through the ContentResolver off the main thread.
 */
package unnamed;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public final class ContentInsertHandler extends AsyncQueryHandler {
    public ContentInsertHandler(ContentResolver cr) {
        super(cr);
    }
}
