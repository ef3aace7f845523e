/*
 * Holds an unstable ContentProviderClient acquired for one URI, plus a mode byte that only decides
 * how close2 gives it back. Both constructor branches acquire the client the same way. close2 ends
 * the handle's use of the client and rethrows any failure unchecked.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;

import java.util.concurrent.ExecutorService;

public final class ProviderHandle {
    public final byte closeMode;
    public final ContentProviderClient provider;

    /**
     * The platform returns null when no provider matches the URI, so provider may be null; close2
     * tolerates that.
     */
    public ProviderHandle(Context context, Uri uri, byte mode) {
        this.closeMode = mode;
        switch (mode) {
            case 1:
                this.provider = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                return;
            default:
                this.provider = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                return;
        }
    }

    // Mode 0 releases the client directly; other modes close it as a resource.
    public final void close2() {
        try {
            ContentProviderClient contentProviderClient = this.provider;
            byte mode = this.closeMode;
            switch (mode) {
                case 0:
                    if (contentProviderClient != null) {
                        contentProviderClient.release();
                        return;
                    }
                    return;
                default:
                    if (contentProviderClient != null) {
                        // Where the platform's ContentProviderClient implements AutoCloseable this
                        // branch runs close(); otherwise the fallbacks apply, ending in release().
                        if (contentProviderClient instanceof AutoCloseable) {
                            ((AutoCloseable) contentProviderClient).close();
                            return;
                        } else if (contentProviderClient instanceof ExecutorService) {
                            ConcurrencyUtils.closeExecutor((ExecutorService) contentProviderClient);
                            return;
                        } else {
                            contentProviderClient.release();
                            return;
                        }
                    }
                    return;
            }
        } catch (Throwable th) {
            // Checked exceptions from close() escape unwrapped through sneakyThrow, which always
            // throws, so this throw statement is never reached.
            throw sneakyThrow(th);
        }
    }

    /**
     * The cast to T is erased at runtime, so any Throwable, checked or not, is rethrown without a
     * throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
