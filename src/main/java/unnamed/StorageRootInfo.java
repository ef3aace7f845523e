/*
 * The storage tree a test runs in when it goes through a document tree URI.
 */
package unnamed;

import android.net.Uri;

public final class StorageRootInfo {
    public Uri uri;
}
